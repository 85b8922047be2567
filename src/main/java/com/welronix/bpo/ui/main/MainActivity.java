/*
 * Hosts the bottom-tab home screen: a RadioGroup selects among home, big-loan, credit-card and
 * user-center fragments, all added to one container and switched by hide and show through
 * showFragment, which tracks the single visible fragment. An intent carrying the switch action and
 * a fragment class name replaces the home-slot fragment with one created by reflection, either at
 * creation or through onNewIntent. init then sends server requests whose consumers set shared
 * Constants fields, toggle the big-loan tab and, only while newComerMode is set, redirect to
 * another card or activity. Login events, session expiry through the auto-login factory, and
 * permission results drive reloads, a fresh login and the upgrade check.
 */
package com.welronix.bpo.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;
import com.solmero.android.upgrade.controller.UpgradeManager;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;
import com.instabug.library.Instabug;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.service.borrowerinfo.SwitchController;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.service.platform.H5URLEntity;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.service.user.BorrowerInfo;
import com.welronix.bpo.service.user.ProfileService;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.loan.MaoLoanProductFragment;
import com.welronix.bpo.ui.mine.MineFragment;
import com.welronix.bpo.util.EventUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.reactivestreams.Publisher;

import retrofit2.Retrofit;

public class MainActivity extends BaseFragmentActivity {

    /**
     * Both codes are taken from Constants.nextRequestCode when the class loads;
     * permissionRequestCode is matched only in onRequestPermissionsResult.
     */
    private final static int permissionRequestCode = Constants.nextRequestCode();
    public final static int defaultRequestCode = Constants.nextRequestCode();

    /**
     * Its checked id drives switchTab, and checking a tab from code also runs the listener, which
     * several methods here rely on.
     */
    @Res
    RadioGroup radioGroupHome;

    @Res
    RadioButton radioBtnHome;

    /**
     * Shown or hidden by BigLoanFeatureConsumer, which writes this package-private field directly.
     */
    @Res
    RadioButton radioBtnBigLoan;

    @Res
    RadioButton radioBtnUserCenter;

    /**
     * Tab fragments are created lazily in switchTab or showLoanProducts and reused afterwards, so
     * each keeps its state while hidden.
     */
    private Fragment homeFragment;
    private Fragment loanProductFragment;
    private Fragment creditCardFragment;
    @Res
    private TextView tvEntrance;
    private Fragment mineFragment;
    /**
     * Set only by replaceHomeFragment; onBackPressed uses it to decide whether back returns to the
     * loan products.
     */
    private Fragment currentFragment;
    private Fragment visibleFragment;

    /**
     * Class name from the launch intent or the latest switch intent; init falls back to
     * HomeNewComerFragment when none is given.
     */
    private String fragmentClassName;
    /**
     * 新人模式下显示核心操作页，不允许点击低3个按钮.
     */
    private boolean newComerMode;

    @Res
    private ImageView goBack;

    /**
     * Clients for two hosts, built in the constructor: primaryRetrofit serves feature-home and the
     * channel upload, secondaryRetrofit the H5 URL request, while borrower requests use the
     * inherited retrofit.
     */
    protected Retrofit primaryRetrofit;
    protected Retrofit secondaryRetrofit;

    /**
     * Instance that last installed the auto-login factory; onDestroy clears the factory only while
     * this instance still owns it, so a newer instance's registration survives an older one being
     * destroyed.
     */
    private static MainActivity autoLoginActivity;

    /**
     * Starts MainActivity on the given card and finishes the caller; CLEAR_TOP closes activities
     * above any MainActivity already in the task.
     */
    public static void restartActivityAtFragment(Activity activity, String fragmentClassName) {
        activity.startActivity(createFragmentIntent(activity, fragmentClassName));
        activity.finish();// 结束之前activity.
    }

    /**
     * Unlike restartActivityAtFragment, does nothing for a null or empty class name and leaves the
     * caller running.
     */
    public static void startActivityAtFragment(Activity activity, String fragmentClassName) {
        if (!TextUtils.isEmpty(fragmentClassName)) {
            activity.startActivity(createFragmentIntent(activity, fragmentClassName));
        }
    }

    /**
     * init and onNewIntent recognise this intent by its action; the class-name extra is put only
     * when non-empty, so the receiver then falls back to its default card.
     */
    private static Intent createFragmentIntent(Activity activity, String fragmentClassName) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("main_fragment_switch_action");// 显示界面动作.
        if (!TextUtils.isEmpty(fragmentClassName)) {
            intent.putExtra("fragment_class_name", fragmentClassName);
        }
        return intent;
    }

    /**
     * The clients exist before init runs, so the requests sent in init can use them.
     */
    public MainActivity() {
        primaryRetrofit = DRApplication.createRetrofit(Constants.HOST.getLoanRiverHost());
        secondaryRetrofit = DRApplication.createRetrofit(Constants.HOST.getDemoAwareHost());
    }

    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        fragmentClassName = getIntent().getStringExtra("fragment_class_name");// 主Fragment.
        if (TextUtils.isEmpty(fragmentClassName)) {
            fragmentClassName = HomeNewComerFragment.class.getName();
        }
        // 推送.
        DRPush.getInstance().onAppStart(getApplicationContext());
        DRPush.getInstance().enable(getApplicationContext());
        // The listener is attached before the check() below, so checking the initial tab creates
        // and shows its fragment through switchTab.
        radioGroupHome.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(group, checkedId);
            }
        });
        // Example: a MineFragment class name checks the user-center tab, which sends a logged-out
        // user to login and back to home; any other name, including the HomeNewComerFragment
        // default, checks home.
        radioGroupHome.check(getTabIdForFragment(fragmentClassName));
        // A fresh instance started to show a card shows it as onNewIntent would.
        if ("main_fragment_switch_action".equals(getIntent().getAction())) {
            // Commits the add that switchTab just queued, so findFragmentByTag in
            // replaceHomeFragment finds the MaoIndexFragment tagged with the home id and removes
            // it.
            getSupportFragmentManager().executePendingTransactions();
            replaceHomeFragment(createFragment(fragmentClassName));
        }
        // The back arrow is visible only in newcomer mode; tapping it leaves that mode through
        // showLoanProducts.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoanProducts();
            }
        });

        // Lets onLogin receive intents posted on the bus.
        OttoBus.register(this);

        // The home features (big-loan tab and layouts) come from the server.
        BigLoanFeatureConsumer featureConsumer = new BigLoanFeatureConsumer();
        featureConsumer.mainActivity = this;
        // The response goes to BigLoanFeatureConsumer, which needs the activity reference assigned
        // just above.
        addRequestV3("feature-home", primaryRetrofit.create(PlatformService.class).initFeatureHome(), featureConsumer);

        // Installed on every creation and again in onLogin, so ServiceCreator's login publisher
        // comes from this instance's sessionExpiredPublisher.
        registerAutoLogin();
        // Requests that need a session are sent only when the user is ready and a token is
        // present. After login or request code 11, onLogin and onActivityResult load them again.
        if (UserStatus.isReady() && !TextUtils.isEmpty(UserStatus.getToken())) {
            loadBorrowerInfo();
            loadLoanAccounts();
            loadSwitchController();
        }

        // On Android 6.0 and later the upgrade check waits for the permission result; earlier
        // versions check at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermission(permissionRequestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        else
            checkUpgrade();

    }

    /**
     * Runs on every checked change. The big-loan and user-center tabs require
     * UserStatus.isReady(); otherwise login starts and the check moves back to home, which
     * re-enters this method and shows the home fragment.
     */
    private void switchTab(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radioBtnHome) {
            if (homeFragment == null) {
                homeFragment = new MaoIndexFragment();
            }
            showFragment(homeFragment, checkedId);
        } else if (checkedId == R.id.radioBtnBigLoan) {
            if (!UserStatus.isReady()) {
                DRAccountUtils.startLogin(this);
                radioGroupHome.check(R.id.radioBtnHome);
            } else {
                EventUtils.trackEvent(this, EventUtils.bigloanClick);
                if (loanProductFragment == null) {
                    loanProductFragment = new MaoLoanProductFragment();
                }
                showFragment(loanProductFragment, checkedId);
            }
        } else if (checkedId == R.id.radioBtnCreditCard) {
            // Credit card is the only tab besides home that needs no login.
            EventUtils.trackEvent(this, EventUtils.creditcardClick);
            if (creditCardFragment == null) {
                creditCardFragment = new CreditCardFragment();
            }
            showFragment(creditCardFragment, checkedId);
        } else if (checkedId == R.id.radioBtnUserCenter) {
            if (!UserStatus.isReady()) {
                DRAccountUtils.startLogin(this);
                radioGroupHome.check(R.id.radioBtnHome);
            } else {
                EventUtils.trackEvent(this, EventUtils.personalClick);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                showFragment(mineFragment, checkedId);
            }
        }
    }

    /**
     * Leaves newcomer mode by restoring the tab bar and hiding the back arrow. If big-loan was
     * already checked, check() fires nothing and the showFragment call below does the showing;
     * otherwise switchTab has shown it and that call returns early.
     */
    public void showLoanProducts() {
        if (!UserStatus.isReady()) {
            DRAccountUtils.startLogin(this);
            radioGroupHome.check(R.id.radioBtnHome);
        } else {
            // 跳转大额贷产品
            EventUtils.trackEvent(this, EventUtils.loanproductsClick);
            if (loanProductFragment == null) {
                loanProductFragment = new MaoLoanProductFragment();
            }
            newComerMode = false;
            radioGroupHome.setVisibility(View.VISIBLE);
            goBack.setVisibility(View.GONE);
            radioGroupHome.check(R.id.radioBtnBigLoan);
            showFragment(loanProductFragment, R.id.radioBtnBigLoan);
        }
    }

    /**
     * Enters newcomer mode and shows a new HomeNewComerFragment on each call, tagged with the
     * big-loan id though the checked tab stays unchanged. newComerMode gates the redirects in
     * navigateByOverview and loadSwitchController.
     */
    public void showNewComerHome() {
        newComerMode = true;
        radioGroupHome.setVisibility(View.GONE);
        goBack.setVisibility(View.VISIBLE);
        showFragment(new HomeNewComerFragment(), R.id.radioBtnBigLoan);
    }

    // 处理单例情况下，Intent方法.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Intents with another action or no action are ignored.
        if (!TextUtils.isEmpty(action)) {
            if ("main_fragment_switch_action".equals(action)) {
                // May be null here; getTabIdForFragment then picks home and createFragment builds
                // a HomeNewComerFragment.
                fragmentClassName = intent.getStringExtra("fragment_class_name");
                // The tab is selected first, as in init, so its switch doesn't hide the new card.
                radioGroupHome.check(getTabIdForFragment(fragmentClassName));
                // Flushes the transaction the tab switch may have queued, so the home-tagged
                // fragment it added is found and removed.
                getSupportFragmentManager().executePendingTransactions();
                replaceHomeFragment(createFragment(fragmentClassName));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; loadH5Urls sends nothing once both Constants.userId and userName
        // are set.
        loadH5Urls();
    }

    private void loadH5Urls() {
        // Requests while either value is empty, so a response with no matching version entry leads
        // to another request on the next resume.
        if (TextUtils.isEmpty(Constants.userId) || TextUtils.isEmpty(Constants.userName)) {
            Consumer<ContentWrapper<H5URLEntity>> consumer = new Consumer<ContentWrapper<H5URLEntity>>() {
                @Override
                public void accept(@NonNull ContentWrapper<H5URLEntity> urlEntityContentWrapper) throws Exception {
                    applyH5Urls(urlEntityContentWrapper);
                }

                public void applyH5Urls(@NonNull ContentWrapper<H5URLEntity> urlEntityContentWrapper) throws Exception {
                    H5URLEntity h5URLEntity = urlEntityContentWrapper.getContent();
                    // A null content leaves every Constants field as it was.
                    if (h5URLEntity == null) {
                        return;
                    }
                    Constants.phoneNumber = h5URLEntity.getAndroidParams().getLargeLoanParams();
                    Constants.deviceId = h5URLEntity.getAndroidParams().getCreditCardParams();
                    List<H5URLEntity.ShuoJieUrl> urlList = h5URLEntity.getShuoJieUrlList();
                    String appVersion = ContextUtils.getVersionName(AppContext.getContext());

                    // "0.0.0" applies to every version; an exact version match wins and ends the search.
                    for (H5URLEntity.ShuoJieUrl url : urlList) {
                        String version = url.getAndroid();
                        if (version.equals("0.0.0")) {
                            Constants.userId = url.getDemoUrl();
                            Constants.userName = url.getProdUrl();
                        }
                        // Example: for app version V and entries [0.0.0, V], the wildcard values
                        // are set, then overwritten by V's, and the loop stops; for [V, 0.0.0] the
                        // loop stops at V, so the wildcard never applies.
                        if (version.equals(appVersion)) {
                            Constants.userId = url.getDemoUrl();
                            Constants.userName = url.getProdUrl();
                            break;
                        }
                    }
                }
            };

            // Uses the secondary host, unlike the feature request in init.
            PlatformService platformService = secondaryRetrofit.create(PlatformService.class);
            addRequestV3("init-H5", platformService.getH5URL(), consumer);
        }
    }

    /**
     * 显示fragment.
     */
    private void showFragment(Fragment fragment, @IdRes int tabId) {
        // visibleFragment holds the one fragment on screen, and it is hidden before the new one
        // goes in. Each fragment is tagged with its tab id as a string, which replaceHomeFragment
        // relies on to find it. Passing null leaves visibleFragment null.
        // RadioGroup.check() reports the change twice; the fragment on screen stays as it is.
        if (fragment != null && fragment == visibleFragment) {
            return;
        }
        // Hiding and showing instead of replacing keeps each tab fragment's views and state alive.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (visibleFragment != null) {
            transaction.hide(visibleFragment);
        }
        if (fragment != null) {
            if (!fragment.isAdded()) {
                transaction.add(R.id.frameLayoutHomeContent, fragment, String.valueOf(tabId));
            } else {
                transaction.show(fragment);
            }
        }

        visibleFragment = fragment;
        // commit() runs the transaction later on the main thread, which is why init and
        // onNewIntent call executePendingTransactions before they look fragments up by tag.
        transaction.commit();
    }

    /**
     * Puts a fragment in the home slot: anything tagged with the home id is removed and the new
     * fragment is added under that tag. visibleFragment and currentFragment both point to it
     * afterwards, even when it stays hidden.
     */
    private void replaceHomeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment shownHomeFragment = fm.findFragmentByTag(String.valueOf(R.id.radioBtnHome));
        if (shownHomeFragment != null) {
            ft.remove(shownHomeFragment);
        }

        // The user-center fragment is removed while logged out and hidden otherwise.
        Fragment userCenterFragment = fm.findFragmentByTag(String.valueOf(R.id.radioBtnUserCenter));
        if (userCenterFragment != null) {
            if (!UserStatus.isReady()) {
                ft.remove(userCenterFragment);
            } else {
                ft.hide(userCenterFragment);
            }
        }

        if (fragment != null) {
            if (!fragment.isAdded()) {
                // A newly added fragment is visible whichever tab is checked; an already added one
                // is shown only while the home tab is checked.
                ft.add(R.id.frameLayoutHomeContent, fragment, String.valueOf(R.id.radioBtnHome));
            } else if (radioBtnHome.isChecked()) {
                ft.show(fragment);
            }

            // Recorded even when not shown, so the next showFragment call hides it before showing
            // its own fragment.
            visibleFragment = fragment;
            currentFragment = fragment;
        }

        ft.commit();
    }

    /**
     * Only MineFragment maps to a tab other than home; null or unknown names map to home.
     */
    private int getTabIdForFragment(String className) {
        int tabId;
        if (MineFragment.class.getName().equals(className)) {
            tabId = R.id.radioBtnUserCenter;// 我的.
        } else {
            tabId = R.id.radioBtnHome;// 缺省.
        }
        return tabId;
    }

    /**
     * 根据FragmentClassName动态创建实例.
     */
    private Fragment createFragment(String fragmentClassName) {
        Fragment fragment = null;

        // Each of the three caught reflection failures falls back to HomeNewComerFragment. The
        // class needs an accessible no-argument constructor, and a class that is not a Fragment
        // raises ClassCastException, which these handlers do not catch.
        if (TextUtils.isEmpty(fragmentClassName)) {
            fragment = new HomeNewComerFragment();// 首页Fragment.
        } else {
            try {
                fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
                fragment = new HomeNewComerFragment();
            } catch (InstantiationException ie) {
                ie.printStackTrace();
                fragment = new HomeNewComerFragment();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
                fragment = new HomeNewComerFragment();
            }
        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        // This mirrors OttoBus.register and enable in init.
        OttoBus.unregister(this);
        // Clears the factory only if no newer MainActivity has registered since.
        if (autoLoginActivity == this) {
            autoLoginActivity = null;
            ServiceCreator.setAutoLoginServiceFactory(null);
        }
        UpgradeManager.getInstance().destroy();
        DRPush.getInstance().disable(getApplicationContext());
        super.onDestroy();
    }

    /**
     * Uses the inherited retrofit client; a result only sets the Instabug cellphone attribute, and
     * errors go to ignoreError.
     */
    protected void loadBorrowerInfo() {
        ProfileService profileService = retrofit.create(ProfileService.class);
        Consumer<ContentWrapper<BorrowerInfo>> borrowerInfoConsumer = new Consumer<ContentWrapper<BorrowerInfo>>() {
            @Override
            public void accept(ContentWrapper<BorrowerInfo> wrapper) throws Exception {
                setInstabugUserPhone(wrapper);
            }
        };
        Consumer<Throwable> borrowerErrorConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ignoreError(throwable);
            }
        };

        addRequest("borrower/info", profileService.getBorrowerInfo(), borrowerInfoConsumer, borrowerErrorConsumer);
    }

    /**
     * Static, so it holds no reference to the activity; a null content sets nothing.
     */
    static void setInstabugUserPhone(ContentWrapper<BorrowerInfo> wrapper) throws Exception {
        BorrowerInfo info = wrapper.getContent();
        if (info != null) {
            Instabug.setUserAttribute("cellphone", info.cellphone);
        }
    }

    /**
     * Discards the error of the borrower request.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
        // ignore
    }


    /**
     * Asks for the entryPage switch and, in newcomer mode, may open LoanPlatformActivity.
     */
    private void loadSwitchController() {
        BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
        Consumer<ContentWrapper<SwitchController>> redirectConsumer = new Consumer<ContentWrapper<SwitchController>>() {
            @Override
            public void accept(@NonNull ContentWrapper<SwitchController> wrapper) throws Exception {
                applySwitchController(wrapper);
            }

            public void applySwitchController(@NonNull ContentWrapper<SwitchController> wrapper) throws Exception {
                SwitchController controller = wrapper.getContent();
                if (controller != null) {
                    // Boolean.valueOf gives false for null or for any string other than a
                    // case-insensitive "true", so only an explicit true suppresses the redirect.
                    boolean userEntryFlag = Boolean.valueOf(controller.getEntryPage());
                    if (!userEntryFlag && newComerMode) {
                        for (String id : controller.getAndroidId()) {
                            // Matches the wildcard 0.0.0 or this app's exact version name; the
                            // first match opens the activity once and ends the loop.
                            if ("0.0.0".equals(id) || ContextUtils.getVersionName(AppContext.getContext()).equals(id)) {
                                openActivity(LoanPlatformActivity.class);
                                break;
                            }
                        }
                    }
                }
            }
        };

        addRequestV3("init-Quota", service.switchController("entryPage"), redirectConsumer);
    }

    /**
     * Asks the checking-process endpoint for LOANRIVER; the card chosen from the answer is opened
     * only in newcomer mode.
     */
    protected void loadLoanAccounts() {
        // 确定跳转到哪个Fragment
        BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
        Consumer<ContentWrapper<OverviewEntity>> redirectConsumer = new Consumer<ContentWrapper<OverviewEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<OverviewEntity> overviewEntityContentWrapper) throws Exception {
                navigateByOverview(overviewEntityContentWrapper);
            }
        };

        addRequestV3("borrow-accounts/self", service.checkingProcess("LOANRIVER"), redirectConsumer);
    }

    private void navigateByOverview(ContentWrapper<OverviewEntity> wrapper) throws Exception {
        String fragmentClassName = getFragmentClassForOverview(wrapper.getContent());
        // startActivityAtFragment would also skip an empty name; the switch intent is then handled
        // by init or onNewIntent.
        if (!TextUtils.isEmpty(fragmentClassName) && newComerMode) {
            startActivityAtFragment(this, fragmentClassName);
        }
    }

    /**
     * 根据Overview数据，返回跳转到哪个Fragment.
     */
    protected String getFragmentClassForOverview(OverviewEntity overview) {
        // EVALUATING picks speed-line reviewing when the left quota is above zero, else the
        // loan-line card. COMPLETED with SETTLED needs a positive total quota, then the left quota
        // chooses reviewing or newcomer; NEW, OVERDUE and NORMAL need only a positive total; a
        // zero total gives third-party recommendations.
        String className = null;
        if (null != overview) {
            String borrowerStatus = overview.getBorrowerLoanStatus();// 借贷状态
            String creditStatus = overview.getCreditEvaluationStatus();// 评估状态
            double checkProcess = overview.getCheckingProgress();
            double creditAmount = overview.getLoanRiverLeftQuota();
            double totalCreditAmount = overview.getLoanRiverQuota();
            // Example: EVALUATING with left quota 0 gives HomeCalLoanLineFragment; COMPLETED and
            // SETTLED with total 5000 and left 0 give HomeNewComerFragment.
            if ("EVALUATING".equals(creditStatus)) {
                if (creditAmount > 0) {
                    className = HomeSpeedLineReviewingFragment.class.getName();
                } else {
                    className = HomeCalLoanLineFragment.class.getName();
                }
            } else if ("COMPLETED".equals(creditStatus)) {
                if ("SETTLED".equals(borrowerStatus)) {
                    if (totalCreditAmount > 0) {
                        if (creditAmount > 0) {
                            className = HomeSpeedLineReviewingFragment.class.getName();
                        } else {
                            className = HomeNewComerFragment.class.getName();
                        }
                    } else {
                        className = HomeThirdRecommendProductFragment.class.getName();
                    }
                } else if ("NEW".equals(borrowerStatus) || "OVERDUE".equals(borrowerStatus) || "NORMAL".equals(borrowerStatus)) {
                    if (totalCreditAmount > 0) {
                        className = HomeSpeedLineReviewingFragment.class.getName();
                    } else {
                        className = HomeThirdRecommendProductFragment.class.getName();
                    }
                } else if ("UNKNOWN".equals(borrowerStatus)) {
                }
            } else {
                // Progress 0.5 picks filling-info even when the status is NONE; progress 0 or 1
                // falls through to the NONE check.
                if (checkProcess > 0 && checkProcess < 1) {
                    className = HomeFillingInfoFragment.class.getName();// 填写资料
                } else if ("NONE".equals(creditStatus)) {
                    className = HomeNewComerFragment.class.getName();
                }
            }
        }

        // Null means no switch: a null overview, COMPLETED with UNKNOWN or an unlisted borrower
        // status, or another status with progress outside (0, 1) that is not NONE.
        return className;
    }

    /**
     * Handles only the logged-in action: stores the login phone on the current or a new User,
     * reinstalls the auto-login factory and uploads the channel. Loan accounts and the switch are
     * reloaded in onActivityResult instead.
     */
    @Subscribe
    public void onLogin(Intent intent) {
        if (TextUtils.equals(intent.getAction(), "com.solmero.android.common.ACTION_LOGGED_IN")) {
            loadBorrowerInfo();
            String phone = intent.getStringExtra("extra_login_id");
            EventUtils.trackEvent(this, EventUtils.loginSuccess);
            EventUtils.reportEvent(phone);
            if (UserStatus.getUser() == null) {
                User user = new User();
                user.setPhone(phone);
                UserStatus.setUser(user);
            } else {
                UserStatus.getUser().setPhone(phone);
                UserStatus.setUser(UserStatus.getUser());
            }
            // Saves whatever token UserStatus holds at this point; sessionExpiredError clears it
            // again.
            JWTPrefs.saveToken(UserStatus.getToken());
            registerAutoLogin();
            uploadChannelId();
        }
    }

    /**
     * Reports the install channel with a fixed product code; the response is ignored.
     */
    private void uploadChannelId() {
        Map<String, String> params = new HashMap<>();
        params.put("marketChannel", ContextUtils.getChannel());
        params.put("productCode", "SHUO_JIE_APP");
        Consumer<ContentWrapper<EmptyEntity>> consumer = new Consumer<ContentWrapper<EmptyEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<EmptyEntity> riverUserEntityContentWrapper) throws Exception {
                ignoreContent(riverUserEntityContentWrapper);
            }
        };

        addRequest("upload-channelid", primaryRetrofit.create(PlatformService.class).uploadChannelId(params), consumer);
    }

    private static void ignoreContent(ContentWrapper<EmptyEntity> riverUserEntityContentWrapper) throws Exception {
        // ignore
    }

    /**
     * Replaces any factory set before, including another MainActivity's, and records this instance
     * as owner for onDestroy.
     */
    private void registerAutoLogin() {
        autoLoginActivity = this;
        ServiceCreator.setAutoLoginServiceFactory(new ServiceCreator.AutoLoginServiceFactory() {
            @Override
            public Publisher createLoginPublisher() {
                return sessionExpiredPublisher();
            }
        });
    }

    /**
     * Flowable.error with a Callable creates the error only when a subscriber arrives, so the
     * logout steps in sessionExpiredError run on each subscription, not when the publisher is
     * built.
     */
    final Publisher sessionExpiredPublisher() {
        return Flowable.error(new Callable() {
            @Override
            public Object call() throws Exception {
                return sessionExpiredError();
            }
        });
    }

    /**
     * Clears the stored and in-memory token, marks the user not ready and opens login before
     * returning the Throwable the publisher emits.
     */
    final Throwable sessionExpiredError() throws Exception {
        JWTPrefs.clearToken();
        UserStatus.setToken(null);
        UserStatus.setReady(false);
        DRAccountUtils.startLogin(this);
        return new Throwable("SessionExpired");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @android.support.annotation.NonNull final String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the order
            // requested in init; if it is denied, no upgrade check runs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUpgrade();
            }
        }
    }

    private void checkUpgrade() {
        // AppContext is initialised with this activity before the channel is read; builds on the
        // google channel skip the check.
        AppContext.init(this);
        if (!ContextUtils.getChannel().equals("google")) {
            UpgradeManager.getInstance().check(this, "https://www.upgrade-host.example/", "YOUR_UPGRADE_APP_ID", ContextUtils.getChannel());
        }
    }

    @Override
    public void onBackPressed() {
        // The credit-card and loan-product fragments get the press first while not hidden, and
        // consume it when they return true; only the first of these branches that matches is
        // tried.
        if ((null != creditCardFragment) && (!creditCardFragment.isHidden())) {
            if (((CreditCardFragment) creditCardFragment).goBackIfPossible()) {
                return;
            }
        } else if ((null != loanProductFragment) && (!loanProductFragment.isHidden())) {
            if (((MaoLoanProductFragment) loanProductFragment).handleBackPressed()) {
                return;
            }
        } else if ((null != currentFragment) && (!currentFragment.isHidden())) {
            showLoanProducts();// 返回大额贷产品界面.
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code of the login started for result (code 11) triggers the reload, but only
        // if the user is ready by then.
        if (11 == requestCode) {
            // Borrower info is not reloaded here; onLogin requests it when the login event
            // arrives.
            if (UserStatus.isReady()) {
                loadLoanAccounts();
                loadSwitchController();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
