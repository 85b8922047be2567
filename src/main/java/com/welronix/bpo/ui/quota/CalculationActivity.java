/*
 * Shows a credit-quota calculation screen: a grid of six basic verification items and a list of
 * three higher-level items, all backed by AuthBean objects indexed by the item names the server
 * uses. Each resume sends three requests (an overview of progress, product checking items and
 * per-item status); the responses are attached to matching beans, both adapters are refreshed, and
 * view holders redraw the status icons. Tapping an item first checks that earlier items are valid
 * in a fixed order, then opens its page. The evaluate button starts locating, and a location fix
 * triggers a location save and a credit evaluation.
 */
package com.welronix.bpo.ui.quota;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.utils.CommonAdapter;
import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.devicefingerprint.utils.SystemInfoHelper;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.LocationHelper;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.service.loan.AuthEntity;
import com.welronix.bpo.service.loan.AuthInfoEntity;
import com.welronix.bpo.service.loan.AuthService;
import com.welronix.bpo.ui.auth.facedetect.FaceDetectActivity;
import com.welronix.bpo.ui.auth.idcard.IDCardVerifyActivity;
import com.welronix.bpo.ui.auth.taobao.TaobaoWebAnalyzeActivity;
import com.welronix.bpo.ui.main.HomeCalLoanLineFragment;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.widget.ExpandListView;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculationActivity extends BaseFragmentActivity implements LocationHelper.LocationListener{
    //--Views
    @Res
    private TextView tvIntegrity;
    /**
     * Receives the formatted checking-item quota; written only when progress is above zero.
     */
    @Res
    private TextView tvAmount;
    /**
     * Visible when there is no overview or progress rounds down to zero percent; the two progress
     * views below are then hidden, and vice versa.
     */
    @Res
    private View layoutReady;
    @Res
    private View layoutDoing0;
    @Res
    private View tvDoing1;
    /**
     * Grid holding the basic items, in the order set by initAuthLists.
     */
    @Res
    private GridView gridBasic;
    @Res
    private ExpandListView listHeightLevelItem;
    /**
     * Enabled only when the overview reports at least one loanable product; a click starts
     * locating rather than sending a request.
     */
    @Res
    private Button btnEvaluate;

    //--Services
    private AuthService authService;

    //--Adapters
    private CommonAdapter<AuthBean> basicAdapter;
    /**
     * Both adapters wrap the list fields directly, so changes to the beans inside those lists show
     * up after notifyDataSetChanged.
     */
    private CommonAdapter<AuthBean> heightLevelAdapter;

    //-- Auth item keys
    private final String identityCardKey = "IDENTITY_CARD_INFO";
    /**
     * Each key must equal the name field returned by the server, because responses are matched to
     * beans by looking these strings up in authBeanMap.
     */
    private final String baseInfoKey = "BASE_INFO";
    private final String contactInfoKey = "CONTACT_INFO";
    private final String faceRecognitionKey = "FACE_RECOGNITION";
    private final String mobileCarrierKey = "MOBILE_CARRIER";
    private final String zhimaCreditKey = "CREDIT_ZHIMA_AGENCY";
    private final String creditCardKey = "CREDIT_CARD";
    private final String taobaoAgencyKey = "TAOBAO_AGENCY";
    private final String jingdongAgencyKey = "JINGDONG_AGENCY";
    private final String sinaWeiboKey = "SINA_WEIBO";
    //--Map of auth beans keyed by their auth item name
    private Map<String, AuthBean> authBeanMap = new HashMap<>();
    //--List of auth beans
    private List<AuthBean> basicItems = new ArrayList<AuthBean>();
    /**
     * Three higher-level items: credit card and the two online-account items, filled in that
     * order.
     */
    private List<AuthBean> heightLevelItems = new ArrayList<AuthBean>();
    //--

    private LocationHelper locationHelper;
    @Override
    protected boolean hasToolbarLayout(){return false;}
    @Override
    protected int getContentViewResId() {
        // Layout must contain views whose ids match the @Res fields.
        return R.layout.activity_quota_calculation;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Beans must be created and the lists filled before the adapters are built, since the
        // adapters are given the list instances.
        setTitle(R.string.quotaCalculation_title);
        locationHelper = new LocationHelper(this);

        //  set holder bean to authbean
        //  init authbean
        initAuthBeans();

        // AuthService is reused by the checking-item loaders and by evaluateCredit.
        authService = retrofit.create(AuthService.class);

        basicAdapter = new CommonAdapter<AuthBean>(this, basicItems, basicBinder, R.layout.list_quotacalculation_basic_item);
        gridBasic.setAdapter(basicAdapter);

        heightLevelAdapter = new CommonAdapter<AuthBean>(this, heightLevelItems, heightLevelBinder, R.layout.list_quota_calculation_heightlevel_item);
        listHeightLevelItem.setAdapter(heightLevelAdapter);

        // Location must arrive before evaluation, so the click only asks LocationHelper to start;
        // the rest continues in onLocationReceived.
        btnEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvaluateClick(v);
            }
        });

    }

    private void onEvaluateClick(View v) {
        locationHelper.startLocating();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The three requests are independent and may complete in any order; each handler updates
        // only its own part of the screen.
        loadProductCheckingItems();
        loadCheckingItems();
        loadOverview();
    }

    private void loadOverview(){
        BorrowerInfoService borrowerInfoService = retrofit.create(BorrowerInfoService.class);
        // The first argument is the request tag; onApiFailed matches failures on this string.
        addRequestV3("checking-process", borrowerInfoService.checkingProcess("LOANRIVER"), content -> {
            onOverviewLoaded(content);
        });
    }
    /**
     * Passes the content straight on; updateOverview handles a null entity by showing the ready
     * state and disabling the button.
     */
    private void onOverviewLoaded(ContentWrapper<OverviewEntity> content) throws Exception {
        OverviewEntity overview = content.getContent();
        updateOverview(overview);
    }
    /*
         * 通知产品查询授信项;
         */
    private void loadProductCheckingItems() {
        // Tag differs from loadCheckingItems ("LOAN_RIVER/checking-items" vs "checking-items") so
        // the two calls stay distinct.
        addRequestV3("LOAN_RIVER/checking-items", authService.getProductCheckingItems(), content -> {
            onCheckingItemsLoaded(content);
        });
    }

    /*
         * 授信项加载完成
         */
    private void onCheckingItemsLoaded(ContentWrapper<List<AuthEntity>> content) throws Exception {
        // Items whose name has no bean in the map are skipped, so server items without a matching
        // key never appear on screen.
        List<AuthEntity> authEntities = content.getContent();
        //-- Update quotacaltype bean
        for (AuthEntity authEntity : authEntities) {
            String name = authEntity.getName();
            AuthBean authBean = authBeanMap.get(name);
            if (authBean == null) {
                continue;
            }
            authBean.setAuthEntity(authEntity);
        }

        // Both adapters are refreshed because an entity may belong to either list.
        basicAdapter.notifyDataSetChanged();
        heightLevelAdapter.notifyDataSetChanged();
    }

    /*
    * Loads authentication status.
    * */
    private void loadCheckingItems() {
        // Per-item status (PENDING, VALID, INVALID, expiry) comes from this call and drives both
        // the status icons and checkAuthRequirements.
        addRequestV3("checking-items", authService.getCheckingItems("LOANRIVER"), content -> {
            onCheckingListLoaded(content);
        });
    }
    private void onCheckingListLoaded(ContentWrapper<List<AuthInfoEntity>> content) throws Exception{
        List<AuthInfoEntity> authInfoEntities = content.getContent();
        //-- Update quotacaltype bean
        for (AuthInfoEntity authInfoEntity : authInfoEntities) {
            String name = authInfoEntity.getName();
            AuthBean authBean = authBeanMap.get(name);
            if (authBean == null) {
                continue;
            }
            // Replaces any status from an earlier load; a bean absent from this response keeps its
            // previous entity.
            authBean.setAuthInfoEntity(authInfoEntity);
        }
        basicAdapter.notifyDataSetChanged();
        heightLevelAdapter.notifyDataSetChanged();
    }
    /**
     * 授信点数据绑定器;
     */
    private CommonAdapter.ViewBinder<AuthBean> basicBinder = new CommonAdapter.ViewBinder<AuthBean>() {
        // Reuses the holder stored in the view tag, so @Res lookups run only once per recycled
        // row.
        @Override
        public void bindView(Context context, View view, AuthBean authBean, int i) {
            BasicViewHolder basicViewHolder = (BasicViewHolder) view.getTag();
            if (basicViewHolder == null) {
                basicViewHolder = new BasicViewHolder(view);
                view.setTag(basicViewHolder);
            }

            basicViewHolder.bind(authBean);
        }
    };

    /*
     * Initializes the dataset.
     * */
    private void initAuthBeans() {
        //-- Identification card
        AuthBean cardAuthBean = new AuthBean(R.drawable.icon_idcard, R.string.quotaCalculation_IDCard, IDCardVerifyActivity.class);
        // Beans built with an activity class open that activity; beans built with a layout id are
        // shown inside BlankActivity by openAuthPage.
        authBeanMap.put(identityCardKey, cardAuthBean);

        //-- Basic info
        AuthBean basicInfoAuthBean = new AuthBean(R.drawable.icon_basicinfo, R.string.quotaCalculation_basicInfo, R.layout.activity_basic_info_verify);
        authBeanMap.put(baseInfoKey, basicInfoAuthBean);

        //-- Contact info
        AuthBean contactAuthBean = new AuthBean(R.drawable.icon_contacts, R.string.quotaCalculation_contacts, R.layout.activity_contacts_verify);
        authBeanMap.put(contactInfoKey, contactAuthBean);

        //-- Face recognition
        AuthBean faceAuthBean = new AuthBean(R.drawable.icon_face, R.string.quotaCalculation_face, FaceDetectActivity.class);
        authBeanMap.put(faceRecognitionKey, faceAuthBean);

        //-- Mobile carrier
        AuthBean mobileAuthBean = new AuthBean(R.drawable.icon_phone, R.string.mobilePhone_title, R.layout.activity_mobile_phone);
        authBeanMap.put(mobileCarrierKey, mobileAuthBean);

        //-- Zhima credit
        AuthBean zhimaAuthBean = new AuthBean(R.drawable.icon_zhimacredit, R.string.quotaCalculation_zhima, R.layout.activity_zhima_credit);
        authBeanMap.put(zhimaCreditKey, zhimaAuthBean);

        //-- Credit card
        AuthBean bankAuthBean = new AuthBean(R.drawable.icon_creditcard, R.string.quotaCalculation_credit, getResources().getString(R.string.quotaCalculation_credit_desc_1), getResources().getString(R.string.quotaCalculation_credit_desc_2), R.layout.activity_creditcard);
        // The two extra strings are the two description lines shown by HeightLevelViewHolder.
        authBeanMap.put(creditCardKey, bankAuthBean);

        //-- Taobao
        AuthBean taobaoAuthBean = new AuthBean(R.drawable.icon_taobao, R.string.authTaobao_title, getResources().getString(R.string.quotaCalculation_taobao_desc_1), getResources().getString(R.string.quotaCalculation_taobao_desc_2), TaobaoWebAnalyzeActivity.class);
        authBeanMap.put(taobaoAgencyKey, taobaoAuthBean);

        //-- Jingdong
        AuthBean jingdongAuthBean = new AuthBean(R.drawable.icon_jd, R.string.quotaCalculation_jd, getResources().getString(R.string.quotaCalculation_jd_desc_1), getResources().getString(R.string.quotaCalculation_jd_desc_2), R.layout.activity_jd_account);
        authBeanMap.put(jingdongAgencyKey, jingdongAuthBean);

        //init adapter list
        initAuthLists();
        // Positions from both click listeners index the list backing that view, which matches
        // adapter order.
        gridBasic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onBasicItemClick(parent, view, position, id);
            }
        });

        listHeightLevelItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onHeightLevelItemClick(parent, view, position, id);
            }
        });

    }

    /**
     * Position comes from the grid, so it indexes basicItems.
     */
    private void onBasicItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthBean authBeanItem = basicItems.get(position);
        openAuthPage(parent, view, position, id, authBeanItem);

    }

    /**
     * Position comes from the list view, so it indexes heightLevelItems.
     */
    private void onHeightLevelItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthBean authBeanItem = heightLevelItems.get(position);
        openAuthPage(parent, view, position, id, authBeanItem);
    }

    /**
     * Order here is display order; every key looked up here was put in initAuthBeans, so no null
     * is added.
     */
    private void initAuthLists() {
        //-- Basic items
        basicItems.add(authBeanMap.get(identityCardKey));
        basicItems.add(authBeanMap.get(baseInfoKey));
        basicItems.add(authBeanMap.get(contactInfoKey));
        basicItems.add(authBeanMap.get(faceRecognitionKey));
        basicItems.add(authBeanMap.get(mobileCarrierKey));
        basicItems.add(authBeanMap.get(zhimaCreditKey));
        //-- Height level items
        heightLevelItems.add(authBeanMap.get(creditCardKey));
        heightLevelItems.add(authBeanMap.get(taobaoAgencyKey));
        heightLevelItems.add(authBeanMap.get(jingdongAgencyKey));

    }

    /**
     * 打开授信点认证页面;
     */
    private void openAuthPage(AdapterView<?> parent, View view, int position, long id, AuthBean authBeanItem) {
        // The same intent is passed to checkAuthRequirements so that any "modify_*" extras it adds
        // reach the opened page.
        Intent intent = new Intent();
        // Stops here after a toast when a prerequisite item is not yet valid.
        if (!checkAuthRequirements(intent, authBeanItem)) {
            return;
        }
        // A nonzero layout takes priority over a target class; a bean with neither opens nothing.
        int layoutRes = authBeanItem.getLayoutRes();
        if (layoutRes != 0) {
            // BlankActivity receives the layout id and title as extras and keeps any extras
            // already set on this intent.
            intent.setClass(CalculationActivity.this, BlankActivity.class);
            intent.putExtra("layoutId", layoutRes);
            //-- Sets page title
            intent.putExtra("title", authBeanItem.getTitle());
            startActivity(intent);
        } else if(authBeanItem.getTarget()!=null) {
            // A fresh intent is created here, so extras set during the check are not carried; only
            // the layout branch uses them.
            intent = new Intent(this, authBeanItem.getTarget());
            startActivity(intent);
        }
    }

    /**
     * Checks authentication requirements.
     */
    private boolean checkAuthRequirements(Intent intent, AuthBean authBeanItem) {
        // Prerequisites form a chain: ID card, then basic info, then contacts, then face, mobile
        // and credit-score items. Each flag below is true only when that item's status is exactly
        // "VALID"; a missing entity counts as not valid.
        int layoutRes = authBeanItem.getLayoutRes();
        boolean verifyIDCard = false;
        boolean verifyBasicInfo = false;
        boolean verifyBasicInfoStatus = false;

        // These three map lookups rely on initAuthBeans having stored all three keys.
        AuthBean cardAuthBean = authBeanMap.get(identityCardKey);
        AuthInfoEntity cardAuthInfoEntity = cardAuthBean.getAuthInfoEntity();
        if (cardAuthInfoEntity != null && "VALID".equals(cardAuthInfoEntity.getStatus())) {
            //如果身份证验证通过，就可以验证个人信息
            verifyIDCard = true;
        }

        AuthBean basicAuthBean = authBeanMap.get(baseInfoKey);
        AuthInfoEntity basicAuthInfoEntity = basicAuthBean.getAuthInfoEntity();
        if (basicAuthInfoEntity != null && "VALID".equals(basicAuthInfoEntity.getStatus())) {
            //如果基本信息验证通过，就可以验证联系人信息
            verifyBasicInfo = true;
        }
        AuthBean contactAuthBean = authBeanMap.get(contactInfoKey);
        AuthInfoEntity contactAuthInfoEntity = contactAuthBean.getAuthInfoEntity();
        if (contactAuthInfoEntity != null && "VALID".equals(contactAuthInfoEntity.getStatus())) {
            //如果联系人信息验证通过，就可以验证其他项了
            verifyBasicInfoStatus = true;
        }

        // Basic info needs the ID card; if its own status exists and is not PENDING, the page is
        // opened in modify mode.
        if (layoutRes == R.layout.activity_basic_info_verify) {
            //基本信息需要身份验证通过才能进行验证
            if (!verifyIDCard) {
                ToastUtil.showResource(this, R.string.quotaCalculation_idCard_verify_first);
                return false;
            } else {
                //判断是否可修改基本信息
                if (authBeanItem.getAuthInfoEntity() != null && !"PENDING".equals(authBeanItem.getAuthInfoEntity().getStatus())) {
                    // Example: basic info with status "VALID" or "INVALID" gets this extra;
                    // "PENDING" or no entity does not.
                    intent.putExtra("modify_base_info", true);
                }
            }
        } else if (layoutRes == R.layout.activity_contacts_verify) {
            //联系人需要基本信息验证通过才能进行验证
            if (!verifyIDCard) {
                ToastUtil.showResource(this, R.string.quotaCalculation_idCard_verify_first);
                return false;
            } else if (!verifyBasicInfo) {
                ToastUtil.showResource(this, R.string.quotaCalculation_basic_verify_first);
                return false;
            } else {
                //判断是否可修改联系人信息
                if (authBeanItem.getAuthInfoEntity() != null && !"PENDING".equals(authBeanItem.getAuthInfoEntity().getStatus())) {
                    intent.putExtra("modify_contact", true);
                }
            }
        } else if (authBeanItem.getTarget() == FaceDetectActivity.class || layoutRes == R.layout.activity_mobile_phone || layoutRes == R.layout.activity_zhima_credit) {
            //验证人脸|移动运营商|芝麻信用需要基本信息、联系人信息验证通过才能进行验证
            if (!verifyIDCard || !verifyBasicInfo || !verifyBasicInfoStatus) {
                // All three earlier items must be VALID; any other item, such as the ID card or
                // the higher-level items, passes straight through to return true.
                ToastUtil.showResource(this, R.string.quotaCalculation_complete_3_basic_verify_first);
                return false;
            }
        }
        // Reached only when the item has no prerequisite or all of them are met.
        return true;
    }

    /**
     * Basic Point View Holder
     */
    class BasicViewHolder extends AutomaticViewHolder {
        /**
         * Status icon and text are set only for statuses handled in bind; otherwise the recycled
         * view keeps what it showed before.
         */
        @Res
        private ImageView imgStatus;
        @Res
        private TextView tvName;
        @Res
        private TextView tvAuthStatus;
        private AuthBean authBean;

        public BasicViewHolder(View v) {
            super(v);
        }


        /**
         * Null beans are ignored, leaving the row's previous contents.
         */
        public void bind(AuthBean authBean) {
            if (authBean != null) {
                this.authBean = authBean;
                tvName.setText(authBean.getTitle());
                //compatible with android lower than 5
                Drawable drawable = ContextCompat.getDrawable(CalculationActivity.this, authBean.getDrawableRes());
                // Bounds must be set explicitly because setCompoundDrawables, unlike the
                // intrinsic-bounds variant, draws using the drawable's current bounds.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvName.setCompoundDrawables(null, drawable, null, null);
                if (authBean.getAuthEntity() != null) {
                    authBean.getAuthEntity();
                }
                // Status comes from the checking-items call; with no entity yet, the status views
                // are not touched.
                AuthInfoEntity authInfoEntity = authBean.getAuthInfoEntity();
                if (authInfoEntity != null) {
                    String status = authInfoEntity.getStatus();
                    // Checks run in order: PENDING first, then VALID and not expired, then INVALID
                    // or past expiry; a VALID item whose expiry time has passed is shown as
                    // invalid.
                    if ("PENDING".equals(status)) {
                        tvAuthStatus.setText(R.string.quotaCalculation_PENDING);
                        imgStatus.setImageResource(R.drawable.icon_status_pendding);
                    } else if ("VALID".equals(status) && System.currentTimeMillis() < authInfoEntity.getExpireDate()) {
                        // Valid items show only the icon, so the status text is cleared.
                        tvAuthStatus.setText(null);
                        imgStatus.setImageResource(R.drawable.icon_status_valid);
                    } else if ("INVALID".equals(status) || System.currentTimeMillis() > authInfoEntity.getExpireDate()) {
                        tvAuthStatus.setText(R.string.quotaCalculation_INVALID);
                        imgStatus.setImageResource(R.drawable.icon_status_invalid);
                    }
                }

            }
        }

    }

    /**
     * Height level item view holder
     */
    class HeightLevelViewHolder extends AutomaticViewHolder {
        /**
         * Unlike BasicViewHolder, this row uses a separate ImageView for the icon and has no
         * status text, only the status image.
         */
        @Res
        private TextView tvName;
        @Res
        private ImageView imgIcon;
        @Res
        private ImageView imgStatus;
        @Res
        private TextView tvDesc1;
        @Res
        private TextView tvDesc2;

        public HeightLevelViewHolder(View v) {
            super(v);
        }

        /**
         * Description lines come from the bean's two extra strings given in initAuthBeans.
         */
        public void bind(AuthBean authBean) {

            if (authBean != null) {
                imgIcon.setImageResource(authBean.getDrawableRes());
                tvName.setText(authBean.getTitle());
                AuthInfoEntity authInfoEntity = authBean.getAuthInfoEntity();
                if (authInfoEntity != null) {
                    String status = authInfoEntity.getStatus();
                    // Pending higher-level items show an arrow instead of a status mark.
                    if ("PENDING".equals(status)) {
                        imgStatus.setImageResource(R.drawable.icon_arrow_right);
                    } else if ("VALID".equals(status) && System.currentTimeMillis() < authInfoEntity.getExpireDate()) {
                        imgStatus.setImageResource(R.drawable.icon_status_valid_1);
                    } else if ("INVALID".equals(status) || System.currentTimeMillis() > authInfoEntity.getExpireDate()) {
                        imgStatus.setImageResource(R.drawable.icon_status_invalid);
                    }
                }
                // Description text is set even when there is no status entity.
                tvDesc1.setText(authBean.getName());
                tvDesc2.setText(authBean.getHint());
            }
        }

    }

    /**
     * 高级数据绑定器
     */
    private CommonAdapter.ViewBinder<AuthBean> heightLevelBinder = new CommonAdapter.ViewBinder<AuthBean>() {
        @Override
        public void bindView(Context context, View view, AuthBean authBean, int i) {
            // Same tag-caching pattern as basicBinder, but with HeightLevelViewHolder.
            HeightLevelViewHolder holder = (HeightLevelViewHolder) view.getTag();

            if (holder == null) {
                holder = new HeightLevelViewHolder(view);
                view.setTag(holder);
            }

            holder.bind(authBean);
        }
    };

    /**
     * Sends location.
     * */
    @Override
    public void onLocationReceived(double latitude, double longitude) {
        // Locating is stopped on the first fix, so one click yields one save and one evaluation.
        locationHelper.stopLocating();
        Log.d("latitude:", "" + latitude);
        Log.d("longitude:", "" + longitude);
        EventUtils.trackEvent(this, EventUtils.submitClick);
        // Save and evaluation are sent together without waiting; each shows loading and hides it
        // on its own completion.
        saveLocation(latitude, longitude);
        evaluateCredit(latitude, longitude);
    }

    private void saveLocation(double latitude, double longitude) {
        // A failure here is only tracked and does not block the evaluation request sent next.
        showLoading(false);
        Map<String, String> params = new HashMap<>();
        params.put("lat",String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
        // Uses addRequest with an explicit error callback, so failures go to onSaveLocationError
        // rather than onApiFailed.
        addRequest("save-loactionInfo", service.saveLocationInfo(params), this::onSaveLocationSuccess, this::onSaveLocationError);
    }
    private void onSaveLocationSuccess(@NonNull ContentWrapper<EmptyEntity> content) throws Exception {
        EventUtils.trackEvent(this, EventUtils.saveLocationSuccess);
        hideLoading(true);
    }
    private void onSaveLocationError(@NonNull Throwable throwable) throws Exception {
        EventUtils.trackEvent(CalculationActivity.this, EventUtils.saveLocationFail);
        hideLoading(true);
    }
    /**
     * Example params: latitude 31.2 and longitude 121.5 become the strings "31.2" and "121.5".
     */
    private void evaluateCredit(double latitude, double longitude){
        showLoading(false);
        Map<String,String> params = buildEvaluationParams(latitude, longitude);
        // Tag "credit-evaluations" is what onApiFailed checks to show the server message.
        addRequestV3("credit-evaluations", authService.evaluate("LOANRIVER", params), content -> {
            onEvaluateSuccess(content);
        });
    }

    private void onEvaluateSuccess(ContentWrapper<EmptyEntity> content) throws Exception {
        EventUtils.trackEvent(this, EventUtils.submitClickSuccess);
        hideLoading(true);
        // Success leaves this screen by restarting MainActivity on the loan-line fragment.
        MainActivity.restartActivityAtFragment(this, HomeCalLoanLineFragment.class.getName());
    }
    @Override
    public void onApiFailed(Object tag, String errorMsg, ContentWrapper<?> content) {
        // Only evaluation failures get a confirm dialog with the error text; all other tags use
        // the base handling.
        if ("credit-evaluations".equals(tag)) {
            hideLoading(true);
            CommonDialog.showConfirm(this, errorMsg);
        } else {
            super.onApiFailed(tag, errorMsg, content);
        }
    }
    /**
     * Collects device and network details with the coordinates; deviceOs is always the literal
     * "Android".
     */
    private Map<String, String> buildEvaluationParams(double latitude, double longitude ) {
        SystemInfoHelper systemInfoHelper = new SystemInfoHelper(this);
        Map<String, String> params = new HashMap<>();
        // ANDROID_ID from secure settings is used as the device identifier.
        params.put("deviceId", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("deviceModel", Build.MODEL);
        params.put("deviceOs", "Android");
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("wifiName", systemInfoHelper.getWifiName());
        return params;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so LocationHelper can handle results of screens it started.
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // Stops locating before leaving, so no late fix triggers a save or evaluation after the
        // screen closes.
        locationHelper.stopLocating();
        super.onBackPressed();
    }
    /**
     * Progress is a fraction scaled to a whole percent by truncation: 0.42 gives 42, while 0.005
     * gives 0 and shows the ready layout as if nothing had started.
     */
    private void updateOverview(OverviewEntity entity) {
        //  先看是否授信完毕，授信完毕需要判断当前有无可贷产品来更新页面展示；授信未完毕，直接展示进行中的情况
        if (entity == null || (int)(entity.getCheckingProgress() * 100) ==0 ) {
            layoutReady.setVisibility(View.VISIBLE);
            layoutDoing0.setVisibility(View.GONE);
            tvDoing1.setVisibility(View.GONE);
        } else {
            layoutReady.setVisibility(View.GONE);
            layoutDoing0.setVisibility(View.VISIBLE);
            tvDoing1.setVisibility(View.VISIBLE);
            // The truncated percentage fills the format argument of the integrity string.
            tvIntegrity.setText(getString(R.string.quotaCalculation_integrity, (int)(entity.getCheckingProgress() * 100)));
            tvAmount.setText(Formatter.formatMoney(entity.getCheckingItemQuota()));
        }
        // Button state depends only on the loanable product count, independent of progress.
        if (entity == null || entity.getLoanableProductNumber() == 0) {
            btnEvaluate.setEnabled(false);
        } else {
            btnEvaluate.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LocationHelper sees the result first; the dialog below is shown in addition when
        // location permission was refused.
        locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permission denied
        if (requestCode == LocationHelper.permissionRequestCode && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            // The length check skips empty results, which Android returns when the permission
            // request is cancelled; only the first result is checked.
            buildDialog(getString(R.string.basicInfoVerify_dialogLocationFail_title), getString(R.string.basicInfoVerify_dialogLocationFail_content), getString(R.string.basicInfoVerify_dialogLocationFail_setting), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Positive opens the system location settings; negative just closes the
                    // dialog.
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        Intent toGpsSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(toGpsSettings);
                    } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                        dialog.dismiss();
                    }
                }
            });

        }
    }
}
