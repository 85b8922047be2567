/*
 * Builds a home screen from three independent server loads: a CMS host fills three small-loan and
 * three large-loan slots, a platform host supplies up to two hot-loan rows, and a third client
 * supplies up to three credit-card rows. Each load shows a shared loading dialog, fills views when
 * its response arrives, and then schedules the dialog's hide. Taps go through onClick() or per-row
 * listeners. Pages that need an account first check login status, then set an auth cookie for an
 * API domain, then open a web page built from an environment-dependent prefix. A pull-to-refresh
 * sets the refreshing flag and reruns all three loads, and only the credit-card response clears
 * the flag.
 */
package com.welronix.bpo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.CMSService;
import com.welronix.bpo.service.cms.BigSmallLoanEntity;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.service.platform.CreditCardEntity;
import com.welronix.bpo.service.platform.PlatformEntity;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.widget.CoverScrollView;
import com.welronix.bpo.widget.MaoLoadingDialog;
import com.welronix.bpo.widget.MaoSwipeRefreshLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;

public class MaoIndexFragment extends BaseFragment implements View.OnClickListener, MaoSwipeRefreshLayout.OnRefreshListener
{
    @Res
    MaoSwipeRefreshLayout mSwipeLayout;
    /**
     * mianzx, lowFree and zhima are the small-loan entries, whose tags carry the product filter.
     * bigLoansb, bigLoanyx and bigLoansx are the large-loan entries, which map to steps 0, 1 and
     * 2.
     */
    @Res
    LinearLayout lowFree, creditcardListView, mianzx, zhima, bigLoansb, bigLoanyx, bigLoansx;
    @Res
    TextView lowFreeText, creditCardTitle, zhimaText, mianzxText,
            bigLoansbText, bigLoanyxText, bigLoansxText, creditCardMore, hotLoanMore;
    @Res
    ImageView lowFreeImage, zhimaImage, mianzxImage, maoSloga,
            maoClaw, bigLoansbImage, bigLoanyxImage, bigLoansxImage;
    @Res
    CoverScrollView maoIndexScrollView;
    @Res
    ViewGroup hotLoanLayout, smallLoanLayout;

    /**
     * Null whenever no dialog is showing. showLoadingDialog() uses null as its cue to create one,
     * and the delayed hide sets it back to null.
     */
    private MaoLoadingDialog loadingDialog;
    private final String defaultTag = "other";
    protected Retrofit platformRetrofit;
    protected Retrofit cmsRetrofit;

    {
        // The instance initializer runs at construction, before init(), so both clients exist when
        // loadAllData() first creates services. platformRetrofit serves hot loans and ad-click
        // posts, and cmsRetrofit serves the big/small loan entries.
        platformRetrofit = DRApplication.createRetrofit(Constants.HOST.getLoanRiverHost());
        cmsRetrofit = DRApplication.createRetrofit(Constants.HOST.getSiteHost());
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_mao_index_new;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Wires listeners, seeds default tags, installs scroll handling, then starts the first
        // load. The default tags on mianzx, lowFree and zhima are used in product URLs until
        // loadBigSmallLoans() replaces them with server tags.
        mSwipeLayout.setOnRefreshListener(this);
        creditCardTitle.setOnClickListener(this);
        smallLoanLayout.setOnClickListener(this);
        mianzx.setOnClickListener(this);
        mianzx.setTag("热门借款");
        lowFree.setOnClickListener(this);
        lowFree.setTag("普惠借款");
        zhima.setOnClickListener(this);
        zhima.setTag("芝麻信用");
        bigLoansb.setOnClickListener(this);
        bigLoanyx.setOnClickListener(this);
        bigLoansx.setOnClickListener(this);
        creditCardMore.setOnClickListener(this);
        hotLoanMore.setOnClickListener(this);
        maoIndexScrollView.setonScrollViewListener(new CoverScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(CoverScrollView view, int l, int t, int oldl, int oldt) {
                // The slogan reappears only at the very top. It hides only when one event scrolls
                // down by more than 10 px: t=40 with oldt=25 gives 15 and hides it, while t=30
                // with oldt=25 gives 5 and leaves it. Upward scrolls away from the top never
                // change it.
                if (t == 0) {
                    if (maoSloga.getVisibility() == View.GONE)
                        maoSloga.setVisibility(View.VISIBLE);
                } else {
                    if (t - oldt > 10) {
                        if (maoSloga.getVisibility() == View.VISIBLE)
                            maoSloga.setVisibility(View.GONE);
                    }
                }
            }
        });

        loadAllData();
    }

    /**
     * Each loader calls showLoadingDialog(), but only the first call creates a dialog. Each response
     * then schedules its own hide.
     */
    private void loadAllData() {
        loadBigSmallLoans();
        loadHotLoans();
        loadCreditCards();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity, and branch order matters only for readability because each
        // view matches at most one branch.
        if (smallLoanLayout == v) {
            EventUtils.trackEvent(getRealActivity(), EventUtils.homepageConsultClick);
            startActivity(new Intent(getRealActivity(), MaoConsultActivity.class));
        } else if (v == mianzx || v == lowFree || v == zhima) {
            // The demo environment uses Constants.userId as the URL prefix, and any other
            // environment uses Constants.userName. The tapped view's current tag is appended, e.g.
            // prefix + "#/products?tag=" + the server tag from slot 0 when mianzx is tapped.
            String url = (URLChooser.getUrlType() == URLChooser.BaseURLType.Demo ?
                    Constants.userId : Constants.userName) + "#/products?tag=";
            if (v == mianzx) {
                EventUtils.trackEvent(getRealActivity(), EventUtils.homepageSection1Click);
                url = url + mianzx.getTag();
            } else if (v == lowFree) {
                EventUtils.trackEvent(getRealActivity(), EventUtils.homepageSection2Click);
                url = url + lowFree.getTag();
            } else if (v == zhima) {
                EventUtils.trackEvent(getRealActivity(), EventUtils.homepageSection3Click);
                url = url + zhima.getTag();
            }
            DRWebControllerActivity.openLink(getContext(), url, "");
        } else if (v == bigLoansb || v == bigLoanyx || v == bigLoansx) {
            if (v == bigLoansb) {
                EventUtils.trackEvent(getRealActivity(), EventUtils.homepageSection4Click);
            } else if (v == bigLoanyx) {
                EventUtils.trackEvent(getRealActivity(), EventUtils.homepageSection5Click);
            } else if (v == bigLoansx) {
                EventUtils.trackEvent(getRealActivity(), EventUtils.homepageSection6Click);
            }
            // The event is tracked before openLargeLoanPage() checks login, so it is recorded even
            // when the user is sent to the login screen instead.
            openLargeLoanPage(v);
        } else if (v == creditCardMore) {
            EventUtils.trackEvent(getRealActivity(), EventUtils.homepageHotcredmoreClick);
            openCreditCardPage();
        } else if (v == hotLoanMore) {
            EventUtils.trackEvent(getRealActivity(), EventUtils.homepageHotloanmoreClick);
            openHotLoanTab();
        }
    }

    /**
     * Casts the host to MainActivity, so this fragment must be attached to that activity.
     */
    private void openHotLoanTab() {
        ((MainActivity) getActivity()).showLoanProducts();
    }

    private void openCreditCardPage() {
        String baseUrl = "";
        String domainUrl = "";
        //判断用户是否已登录
        if (!UserStatus.isReady()) {
            // When not logged in, only the login screen opens. No cookie is set and the page is
            // not opened, so the user must tap again after logging in.
            DRAccountUtils.startLogin(getActivity());
        } else {
            boolean isDemo = URLChooser.getUrlType() == URLChooser.BaseURLType.Demo;
            if (isDemo) {
                baseUrl = Constants.userId;
                domainUrl = "https://api-demo.solmero.com";
            } else {
                baseUrl = Constants.userName;
                domainUrl = "https://api.solmero.com";
            }
            // The page URL is prefix + "#/credit-card/navigation?" + Constants.deviceId. The token
            // cookie is set for domainUrl, not for the page prefix.
            String creditCardUrl = baseUrl + "#/credit-card/navigation?" + Constants.deviceId;
            // WEB鉴权
            setAuthCookie(getContext(), domainUrl, UserStatus.getToken());
            DRWebControllerActivity.openLink(getContext(), creditCardUrl, "");
        }
    }

    private void openLargeLoanPage(View v) {
        String baseUrl = "";
        String domainUrl = "";
        //判断用户是否已登录
        if (!UserStatus.isReady()) {
            DRAccountUtils.startLogin(getActivity());
        } else {
            boolean isDemo = URLChooser.getUrlType() == URLChooser.BaseURLType.Demo;
            if (isDemo) {
                baseUrl = Constants.userId + "#/large?step=";
                domainUrl = "https://api-demo.solmero.com";
            } else {
                baseUrl = Constants.userName + "#/large?step=";
                domainUrl = "https://api.solmero.com";
            }
            // The step index follows the tapped entry: bigLoansb gives 0, bigLoanyx gives 1, and
            // any other view gives 2. For example, bigLoanyx yields prefix + "#/large?step=1&" +
            // Constants.phoneNumber.
            if (v == bigLoansb) {
                baseUrl += "0";
            } else if (v == bigLoanyx) {
                baseUrl += "1";
            } else {
                baseUrl += "2";
            }
            baseUrl += ("&" + Constants.phoneNumber);
            // WEB鉴权
            setAuthCookie(getContext(), domainUrl, UserStatus.getToken());
            DRWebControllerActivity.openLink(getContext(), baseUrl, "");
        }
    }

    /**
     * 获取信用卡列表
     */
    private void loadCreditCards() {
        showLoadingDialog();
        // Clears old cards before the request so a refresh does not append a second set.
        if (creditcardListView != null)
            creditcardListView.removeAllViews();
        PlatformService platformService = retrofit.create(PlatformService.class);
        addRequestV3("get-creditCardList", platformService.getCreditCardList("m_bolrdsjand01_ccd", "HOME"), new Consumer<ContentWrapper<CreditCardEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<CreditCardEntity> response) throws Exception {
                hideLoadingDialog();
                if (response.getContent() != null) {
                    List<CreditCardEntity.Data> dataList = response.getContent().getData();
                    if (dataList != null) {
                        //添加信用卡信息
                        int max = 3;
                        // Caps the list at three cards: a list of 5 yields 3 views and a list of 2
                        // yields 2. Null entries are skipped but still count toward the cap.
                        max = dataList.size() < 3 ? dataList.size() : max;
                        for (int i = 0; i < max; i++) {
                            CreditCardEntity.Data data = dataList.get(i);
                            if (data != null)
                                addCreditCardView(data);
                        }
                    }
                }
                // Only this response ends a pull-to-refresh. The other two loaders never call
                // finishRefresh(), so the spinner stops when the credit cards arrive, whatever the
                // state of the others.
                finishRefresh();
            }
        });
    }

    /**
     * 添加信用卡信息
     */
    private void addCreditCardView(final CreditCardEntity.Data data) {
        // Inflated with no parent, so the row takes default layout params when addView() puts it
        // into creditcardListView.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.creditcard_item, null);
        ImageView iv = (ImageView) convertView.findViewById(R.id.creditCardImg);
        ImageLoader.loadImage(data.getCreditCard().getImageUrl(), iv);
        ((TextView) convertView.findViewById(R.id.creditCardTitle)).setText(data.getCardName());
        TextView creditCardContent1 = (TextView) convertView.findViewById(R.id.creditCardContent1);
        TextView creditCardContent2 = (TextView) convertView.findViewById(R.id.creditCardContent2);
        TextView creditCardContent3 = (TextView) convertView.findViewById(R.id.creditCardContent3);

        int max = 3;
        // Up to three privilege titles fill the three fixed text slots in order. With one
        // privilege only creditCardContent1 is set, and the other two keep what the layout gives
        // them.
        max = data.getExclusivePriviledges().size() < 3 ? data.getExclusivePriviledges().size() : max;
        for (int i = 0; i < max; i++) {
            if (i == 0) {
                creditCardContent1.setText(data.getExclusivePriviledges().get(0).getTitle());
            } else if (i == 1) {
                creditCardContent2.setText(data.getExclusivePriviledges().get(1).getTitle());
            } else if (i == 2) {
                creditCardContent3.setText(data.getExclusivePriviledges().get(2).getTitle());
            }
        }
        // The login check runs at tap time, not when the row is built, so a card built while
        // logged out opens its detail page once the user has logged in.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserStatus.isReady()) {
                    DRAccountUtils.startLogin(getActivity());
                } else {
                    EventUtils.trackEventWithName(getRealActivity(), EventUtils.homepageHotcredmoreClick, data.getCardName());
                    boolean isDemo = URLChooser.getUrlType() == URLChooser.BaseURLType.Demo;
                    String domainUrl;
                    String baseUrl;
                    if (isDemo) {
                        baseUrl = Constants.userId;
                        domainUrl = "https://api-demo.solmero.com";
                    } else {
                        baseUrl = Constants.userName;
                        domainUrl = "https://api.solmero.com";
                    }
                    setAuthCookie(getContext(), domainUrl, UserStatus.getToken());
                    // The detail URL is prefix + "#/credit-card/detail?cardId=" + the card id +
                    // "&" + Constants.deviceId.
                    String creditcardUrl = baseUrl + "#/credit-card/detail?cardId=" + data.getCreditCard().getId() + "&" + Constants.deviceId;
                    DRWebControllerActivity.openLink(getContext(), creditcardUrl, "");
                }
            }
        });
        creditcardListView.addView(convertView);
    }

    /**
     * 加载首页大小贷信息
     */
    private void loadBigSmallLoans() {
        // Nothing is cleared here because the three fixed slots are overwritten in place, so a
        // refresh simply replaces texts, images and tags.
        showLoadingDialog();
        CMSService service = cmsRetrofit.create(CMSService.class);
        addRequestV3("get-platformInfo", service.getCMSLoanInfo(), new Consumer<ContentWrapper<BigSmallLoanEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<BigSmallLoanEntity> response) throws Exception {
                hideLoadingDialog();
                if (response != null && response.getContent() != null) {
                    BigSmallLoanEntity entity = response.getContent();
                    List<BigSmallLoanEntity.SmallLoan> smallLoans = entity.getSmallLoan();
                    List<BigSmallLoanEntity.BigLoan> bigLoans = entity.getBigLoan();

                    // The loop length comes from smallLoans, and each index reads bigLoans at the
                    // same position, pairing one small and one large entry per slot. Indices above
                    // 2 fill nothing.
                    for (int i = 0; i < smallLoans.size(); i++) {
                        BigSmallLoanEntity.SmallLoan smallLoan = smallLoans.get(i);
                        BigSmallLoanEntity.BigLoan bigLoan = bigLoans.get(i);
                        String title = smallLoan.getName();
                        String img = smallLoan.getImage();
                        String tag = smallLoan.getTag();
                        String bigLoanTitle = bigLoan.getName();
                        String bigLoanImage = bigLoan.getImage();
                        if (i == 0) {
                            // Replacing the tag changes the URL that onClick() builds for this
                            // entry from then on.
                            mianzx.setTag(tag);
                            mianzxText.setText(title);
                            ImageLoader.loadImage(img, mianzxImage);
                            bigLoansbText.setText(bigLoanTitle);
                            ImageLoader.loadImage(bigLoanImage, bigLoansbImage);
                        } else if (i == 1) {
                            lowFree.setTag(tag);
                            lowFreeText.setText(title);
                            ImageLoader.loadImage(img, lowFreeImage);
                            bigLoanyxText.setText(bigLoanTitle);
                            ImageLoader.loadImage(bigLoanImage, bigLoanyxImage);
                        } else if (i == 2) {
                            zhima.setTag(tag);
                            zhimaText.setText(title);
                            ImageLoader.loadImage(img, zhimaImage);
                            bigLoansxText.setText(bigLoanTitle);
                            ImageLoader.loadImage(bigLoanImage, bigLoansxImage);
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载热门借款
     */
    private void loadHotLoans() {
        showLoadingDialog();
        // Removes earlier rows so a refresh does not duplicate them.
        if (hotLoanLayout != null) {
            hotLoanLayout.removeAllViews();
        }
        PlatformService platformService = platformRetrofit.create(PlatformService.class);
        addRequestV3("get-platformInfo", platformService.getPlatformInfo("lr-app-smallads"), new Consumer<ContentWrapper<PlatformEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<PlatformEntity> platformEntityWrapper) throws Exception {
                hideLoadingDialog();
                PlatformEntity platformEntity = platformEntityWrapper.getContent();
                if (platformEntity != null && platformEntity.getList() != null && platformEntity.getList().size() != 0) {
                    List<PlatformEntity.PlatformInfo> lists = platformEntity.getList();
                    // The loop stops right after index 1, so at most two rows are added: a list of
                    // 5 gives rows for entries 0 and 1 only.
                    for (int i = 0; i < lists.size(); i++) {
                        PlatformEntity.PlatformInfo info = lists.get(i);
                        // Arguments are positional. The slot named term receives the rate
                        // formatted by Formatter.formatGrouped, and the slot named interest
                        // receives the counter as text, which is shown through the lp_counter
                        // format string.
                        addHotLoanView(info.getLogo(), info.getName(), info.getQuota(),
                                Formatter.formatGrouped(info.getRate()), info.getCounter() + "", info.getUrl());
                        //只显示两个
                        if (i == 1) break;
                    }
                }
            }
        });
    }

    /**
     * 添加热门借款
     */
    private void addHotLoanView(String logoUrl, final String title, String range, String term, String interest, final String url) {
        View convertView = MaoIndexFragment.this.getRealActivity().getLayoutInflater().inflate(R.layout.item_hot_loan, null);
        TextView tvLoanName = (TextView) convertView.findViewById(R.id.tvLoanName);
        ImageView ivLoanIcon = (ImageView) convertView.findViewById(R.id.ivLoanIcon);
        TextView tvLoanRange = (TextView) convertView.findViewById(R.id.tvLoanRange);
        TextView tvLoanTerm = (TextView) convertView.findViewById(R.id.tvLoanTerm);
        TextView tvLoanInterest = (TextView) convertView.findViewById(R.id.tvLoanInterest);
        Button btnLoanApply = (Button) convertView.findViewById(R.id.btnLoanApply);
        tvLoanName.setText(title);
        ImageLoader.loadImage(logoUrl, ivLoanIcon);
        tvLoanRange.setText(range);
        tvLoanTerm.setText(term);
        tvLoanInterest.setText(String.format(getString(R.string.lp_counter), interest));
        // Title and URL are stored on the button under resource-id keys and read back from the
        // clicked view. Each row's button therefore opens its own URL, even though all rows share
        // the same listener code.
        btnLoanApply.setTag(R.string.tagName, title);
        btnLoanApply.setTag(R.string.tagUrl, url);
        btnLoanApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserStatus.isReady()) {
                    DRAccountUtils.startLogin(getActivity());
                } else {
                    String addUrl = String.valueOf(view.getTag(R.string.tagUrl));
                    String addTitle = String.valueOf(view.getTag(R.string.tagName));
                    //广告点击上报
                    reportAdClick(addTitle);
                    // Each tap runs the server report, the analytics event and the page open, in
                    // that order.
                    EventUtils.trackEventWithName(MaoIndexFragment.this.getRealActivity(), EventUtils.homepageHotloanapplyClick, addTitle);
                    DRWebControllerActivity.openLink(MaoIndexFragment.this.getRealActivity(), addUrl, addTitle);
                }
            }
        });
        hotLoanLayout.addView(convertView);
    }


    private void reportAdClick(String adName) {
        // One map feeds both the server POST and the "click_ads" analytics event, so both carry
        // appName, sourceFrom and, when a user exists, phone.
        HashMap<String, String> params = new HashMap<>();
        params.put("appName", adName);
        params.put("sourceFrom", "SHUO_JIE_ANDROID");

        // phone is added only when a user object exists. Otherwise the key is absent from both the
        // request and the analytics event.
        if (UserStatus.getUser() != null) {
            params.put("phone", UserStatus.getUser().getPhone());
        }
        addRequestV3("post-click", platformRetrofit.create(PlatformService.class).postClick(params), new
                Consumer<ContentWrapper<ContentWrapper<EmptyEntity>>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ContentWrapper<ContentWrapper<EmptyEntity>> voidContentWrapper) throws Exception {
                        onAdClickReported(voidContentWrapper);
                    }
                });
        DRAnalytics.getInstance().trackEvent(getRealActivity(), "click_ads", params);
    }

    static void onAdClickReported(ContentWrapper<ContentWrapper<EmptyEntity>> voidAdWrapper) throws Exception {
    }

    /**
     * 添加WEB鉴权
     */
    private void setAuthCookie(Context context, String url, String token) {
        // Any exception from cookie setup is logged and swallowed, so callers go on to open the
        // page either way.
        try {
            // createInstance() must run before CookieSyncManager.getInstance() is used in the
            // older-version branch.
            CookieSyncManager.createInstance(context);
            final CookieManager cookieManager = CookieManager.getInstance();
            // The cookie has no expiry attribute, so it is itself a session cookie, and the next
            // call's session-cookie removal clears it before the new one is set.
            final String cookieValue = "auth-jwt=" + token;
            cookieManager.setAcceptCookie(true);
            cookieManager.acceptCookie();
            // From Lollipop on, removal is asynchronous. The new cookie is set and flushed only in
            // the callback, after the session cookies are gone, so the removal cannot wipe it.
            // Older versions remove, set and sync synchronously.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        cookieManager.setCookie(url, cookieValue);
                        cookieManager.flush();
                    }
                });
            } else {
                cookieManager.removeSessionCookie();
                cookieManager.setCookie(url, cookieValue);
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            Log.e("webView.failed", e.toString());
        }
    }

    /**
     * Set only by onRefresh(). finishRefresh() does nothing while it is false, so ordinary loads
     * never touch the swipe layout.
     */
    private boolean refreshing = false;

    private void finishRefresh() {
        if (refreshing) {
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout.resetToStart();
            refreshing = false;
        }
    }

    @Override
    public void onPullBelowThreshold() {
    }

    @Override
    public void onPullPastThreshold() {
        // Slides maoClaw down by 1.2 times its own height over one second. fillAfter keeps it at
        // the end position, since nothing here moves it back.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,            0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,            0,
                Animation.RELATIVE_TO_SELF,            1.2f);
        translateAnimation.setDuration(1000);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        maoClaw.startAnimation(animationSet);
    }

    @Override
    public void onRefresh() {
        // The flag must be set before loading so that finishRefresh(), called from the credit-card
        // response, stops the spinner.
        refreshing = true;
        loadAllData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ends any refresh still marked as running, so a refresh started before the fragment
        // paused does not keep spinning after it resumes.
        finishRefresh();
    }

    /**
     * 显示加载框
     */
    protected void showLoadingDialog() {
        // With three loaders started together, only the first call shows a dialog. Later calls see
        // a non-null field and do nothing.
        if (loadingDialog == null) {
            loadingDialog = new MaoLoadingDialog();
            loadingDialog.showDialog(getFragmentManager(), "maoDialogFragment");
        }
    }

    /**
     * 隐藏加载框
     */
    protected void hideLoadingDialog() {
        // Runs 1000 ms later on the calling thread's looper. Nulling the field lets the next
        // showLoadingDialog() create a fresh dialog. With three responses, the first run dismisses
        // the dialog, and later runs find null and skip.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissDialog();
                    loadingDialog = null;
                }
            }
        }, 1000);
    }
}
