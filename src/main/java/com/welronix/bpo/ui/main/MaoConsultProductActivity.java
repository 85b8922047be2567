/*
 * Shows loan platforms matching the amount and period chosen on MaoConsultActivity. init reads the
 * three intent extras, shows the amount and period label, and starts a request for the platform
 * list with the amount and day count. When the list arrives, each entry becomes an inflated row
 * added to allLoanLayout. A row's apply button reports the click to the server and to analytics,
 * then opens the platform's link in a web screen. Both goBack and consultModify close this screen.
 */
package com.welronix.bpo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.user.UserStatus;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.service.platform.PlatformEntity;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.util.Formatter;

import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;

public class MaoConsultProductActivity extends BaseFragmentActivity implements View.OnClickListener{

    @Res
    ViewGroup allLoanLayout;
    @Res
    ImageView goBack;
    @Res
    TextView consultModify;

    /**
     * Filled from the extras amount, consulKey and consulValue. They stay null when the intent
     * lacks them, and consultDays is what gets sent as the period in the request.
     */
    String amount;
    String consultPeriod;
    String consultDays;
    @Res
    TextView consulAmount;
    @Res
    TextView consulKey;


    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_mao_consult_product;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent!=null){
            amount = intent.getStringExtra("amount");
            consultPeriod = intent.getStringExtra("consulKey");
            consultDays = intent.getStringExtra("consulValue");

        }
        consultModify.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this,view);
                finish();
            }
        });
        consulAmount.setText(amount);
        consulKey.setText(consultPeriod);
        goBack.setOnClickListener(this);
        loadConsultInfo();
    }

    /**
     * Built when the activity is constructed, before init runs, so loadConsultInfo and
     * reportAdClick can use it; it targets the host from Constants.HOST.getLoanRiverHost().
     */
    protected Retrofit platformRetrofit = DRApplication.createRetrofit(Constants.HOST.getLoanRiverHost());
    private void addLoanItem(String url, String loanName, String quota, String term, String loanNumber, String lendUrl) {
        // Inflated without a parent and appended to allLoanLayout at the end, so rows appear in
        // the order of the calls.
        View loanView = MaoConsultProductActivity.this.getLayoutInflater().inflate(R.layout.item_hot_loan, null);
        TextView loanNameTv = (TextView) loanView.findViewById(R.id.tvLoanName);
        ImageView loanIconIv = (ImageView) loanView.findViewById(R.id.ivLoanIcon);
        TextView loanRangeTv = (TextView) loanView.findViewById(R.id.tvLoanRange);
        TextView loanTermTv = (TextView) loanView.findViewById(R.id.tvLoanTerm);
        TextView loanInterestTv = (TextView) loanView.findViewById(R.id.tvLoanInterest);
        Button loanApplyBtn = (Button) loanView.findViewById(R.id.btnLoanApply);

        loanNameTv.setText(loanName);
        ImageLoader.loadImage(url, loanIconIv);
        loanRangeTv.setText(quota);
        loanTermTv.setText(term);
        loanInterestTv.setText(String.format(getString(R.string.lp_counter), loanNumber));
        // Name and link are stored as tags on the button so the shared click handler reads them
        // back from the clicked view rather than from captured variables.
        loanApplyBtn.setTag(R.string.tagName, loanName);
        loanApplyBtn.setTag(R.string.tagUrl, lendUrl);
        loanApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                String url = String.valueOf(v.getTag(R.string.tagUrl));
                String name = String.valueOf(v.getTag(R.string.tagName));
                reportAdClick(name);
                DRWebControllerActivity.openLink(MaoConsultProductActivity.this, url, name);
            }
        });

        allLoanLayout.addView(loanView);
    }


    private void reportAdClick(String appName) {
        // The same map goes to the post-click request and to the click_ads analytics event; phone
        // is added only when a user is signed in.
        HashMap<String, String> param = new HashMap<>();
        param.put("appName", appName);
        param.put("sourceFrom", "SHUO_JIE_ANDROID");
        if (UserStatus.getUser() != null) {
            param.put("phone", UserStatus.getUser().getPhone());
        }

        addRequest("post-click", platformRetrofit.create(PlatformService.class).postClick(param),
                MaoConsultProductActivity::onPostClickResult);
        DRAnalytics.getInstance().trackEvent(this, "click_ads", param);
    }

    /**
     * The post-click response is ignored.
     */
    private static void onPostClickResult(ContentWrapper contentWrapper) throws Exception {

    }

    private void loadConsultInfo() {
        // amount and consultDays are passed as text exactly as received in the intent.
        addRequestV3("get-platformInfo", platformRetrofit.create(PlatformService.class).getConsulInfo(amount, consultDays),
                this::onConsultInfoLoaded);
    }

    private void onConsultInfoLoaded(ContentWrapper contentWrapper) throws Exception {

        PlatformEntity platformEntity = (PlatformEntity) contentWrapper.getContent();

        // A null entity, a null list or an empty list adds no rows, leaving allLoanLayout as laid
        // out.
        if (platformEntity != null && platformEntity.getList() != null && platformEntity.getList().size() != 0) {
            List<PlatformEntity.PlatformInfo> platformInfos = platformEntity.getList();
            for (int i = 0; i < platformInfos.size(); i++) {
                PlatformEntity.PlatformInfo platformInfo = platformInfos.get(i);
                // The rate, formatted by Formatter.formatGrouped, is passed in the term slot and
                // so shows in tvLoanTerm. The counter becomes text by concatenation and fills the
                // lp_counter format.
                addLoanItem(platformInfo.getLogo(), platformInfo.getName(), platformInfo.getQuota(),Formatter.formatGrouped(platformInfo.getRate()),
                        platformInfo.getCounter() + "", platformInfo.getUrl());
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this,view);
        // Only goBack is registered with this listener; consultModify has its own handler.
        if(view == goBack){
            finish();
        }
    }
}
