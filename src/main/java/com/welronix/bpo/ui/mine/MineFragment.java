/*
 * Shows the account page: each time it becomes visible it either loads the borrower profile to
 * fill in the name or, when the user status is not ready, switches the main screen to the newcomer
 * fragment and opens login after a short delay. A shared Handler holds that delayed login task,
 * and onDestroy removes it. init wires every clickable row to onClick. Most rows record a tracking
 * event, then open the loans page, the profile, settings, help or a web page.
 */
package com.welronix.bpo.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.NetImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.instabug.library.Instabug;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.service.user.BorrowerInfo;
import com.welronix.bpo.service.user.ProfileService;
import com.welronix.bpo.ui.main.HomeNewComerFragment;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.widget.ItemView;

import io.reactivex.functions.Consumer;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Latest profile from the server, or null when the response carried no content; only its name
     * is read on this page.
     */
    private BorrowerInfo borrowerInfo;

    private Handler handler = new Handler();
    /**
     * Kept in a field so onDestroy can remove the same Runnable that onVisible posted; a newly
     * created lambda would not match it.
     */
    private Runnable logoutTask = () -> logout();

    @Res
    NetImageView ivAvatar;
    @Res
    TextView tvUserName;
    @Res
    TextView tvLevel;
    @Res
    View layoutUserInfo;
    @Res
    ItemView itemCard;
    @Res
    ItemView itemHelp;
    @Res
    ItemView itemSetting;
    @Res
    ItemView itemMyLoan;
    @Res
    TextView tvVersionCode;

    @Res
    LinearLayout quickLoanLayout;
    @Res
    LinearLayout bigLoanLayout;
    @Res
    LinearLayout creditCardLayout;

    final void logout() {
        DRAccountUtils.startLogin(getActivity());
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A ready user gets the profile request. Otherwise the user is moved to the newcomer
        // fragment first, and login opens on top of it 500 ms later.
        if (UserStatus.isReady()) {
            fetchBorrowerInfo();
        } else {
            MainActivity.startActivityAtFragment(getActivity(), HomeNewComerFragment.class.getName());
            // 延迟后触发登录
            handler.postDelayed(logoutTask, 500);
        }
    }

    private void fetchBorrowerInfo() {
        // The "borrower/info" key names the request passed to addRequest; the outcome arrives
        // through the success and error consumers below.
        addRequest("borrower/info",
            retrofit.create(ProfileService.class).getBorrowerInfo(),
            (Consumer<ContentWrapper<BorrowerInfo>>) wrapper -> handleBorrowerInfo(wrapper),
            (Consumer<Throwable>) o -> handleBorrowerError(o));
    }

    private void handleBorrowerInfo(ContentWrapper<BorrowerInfo> wrapper) throws Exception {
        borrowerInfo = wrapper.getContent();
        // A response without content empties the name rather than leaving a previous name on
        // screen.
        if (borrowerInfo != null) {
            tvUserName.setText(borrowerInfo.name);

        } else {
            tvUserName.setText("");

        }
    }

    private void handleBorrowerError(Throwable e) throws Exception {
        // A failed load shows an empty name instead of keeping old text.
        tvUserName.setText(null);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        layoutUserInfo.setOnClickListener(this);
        itemCard.setOnClickListener(this);
        itemHelp.setOnClickListener(this);
        itemSetting.setOnClickListener(this);
        itemMyLoan.setOnClickListener(this);

        quickLoanLayout.setOnClickListener(this);
        bigLoanLayout.setOnClickListener(this);
        creditCardLayout.setOnClickListener(this);

        // A version name of "1.2.0" shows as "V1.2.0".
        tvVersionCode.setText("V" + ContextUtils.getVersionName(AppContext.getContext()));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Three cases open the same loans page. Of these, only the my-loans row records a tracking
        // event first.
        switch (v.getId()) {
            //借款管理
            case R.id.quickLoanLayout://速贷
                openLoans();
                break;
            case R.id.bigLoanLayout://大额分期
                openLoans();
                break;
            case R.id.layoutUserInfo://用户信息
                EventUtils.trackEvent(getActivity(),EventUtils.personalHeadClick);
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);

                startActivity(intent);
                break;
            case R.id.creditCardLayout://信用卡
                EventUtils.trackEvent(getActivity(),EventUtils.personalCreapplycheckClick);
                DRWebControllerActivity.openLink(getActivity()
                    , "http://www.huishuaka.com/5/coop/jinduchaxun.html?ichannelid=", "");
                break;
            case R.id.itemMyLoan://我的借款

                EventUtils.trackEvent(getActivity(),EventUtils.personalMyloanClick);
                openLoans();
                break;
            case R.id.itemHelp://帮助
                EventUtils.trackEvent(getActivity(),EventUtils.personalHelpClick);
                Instabug.showIntroMessage();
                break;
            case R.id.itemSetting://设置
                EventUtils.trackEvent(getActivity(),EventUtils.personalSettingClick);
                startActivity(SettingActivity.class);
                break;
            default:
                break;

        }
    }

    /**
     * 打开贷款页面
     */
    private void openLoans() {
        // The loans page is opened through the generic BlankActivity, which receives the layout to
        // show and the page title as extras.
        Intent loansIntent = new Intent(getActivity(), BlankActivity.class);
        loansIntent.putExtra("layoutId", R.layout.activity_loans);
        loansIntent.putExtra("title", getString(R.string.loans_title));
        startActivity(loansIntent);
    }

    @Override
    public void onDestroy() {
        // Cancels a login launch still pending from onVisible, so it cannot run once the fragment
        // is destroyed.
        handler.removeCallbacks(logoutTask);
        super.onDestroy();
    }
}
