package com.welronix.bpo.util;

import android.content.Context;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events: names of the user actions the screens report, handed on to
 * {@link DRAnalytics}.
 */
public class EventUtils {

    public static final String HOT_LOAN_APPLY = "hot_loan_apply";
    public static final String REPAYMENT_DETAIL_LOADED = "repayment_detail_loaded";
    public static final String SETTLEMENT_DETAIL_LOADED = "settlement_detail_loaded";
    public static final String SINGLE_REPAYMENT_DETAIL_LOADED = "single_repayment_detail_loaded";
    public static final String SWITCH_TO_BIG_LOAN = "switch_to_big_loan";
    public static final String SWITCH_TO_SMALL_LOAN = "switch_to_small_loan";
    public static final String baseinfoClick = "baseinfo_click";
    public static final String baseinfoSubmitClick = "baseinfo_submit_click";
    public static final String baseinfoSubmitSuccess = "baseinfo_submit_success";
    public static final String bigloanClick = "bigloan_click";
    public static final String bigloanClickQuick = "bigloan_click_quick";
    public static final String clickBigLoanTab = "click_big_loan_tab";
    public static final String clickSmallLoanTab = "click_small_loan_tab";
    public static final String creditClick = "credit_click";
    public static final String creditSubmitClick = "credit_submit_click";
    public static final String creditSubmitSuccess = "credit_submit_success";
    public static final String creditcardClick = "creditcard_click";
    public static final String faceClick = "face_click";
    public static final String faceStartClick = "face_start_click";
    public static final String faceSubmitSuccess = "face_submit_success";
    public static final String homeBloanClick = "home_bloan_click";
    public static final String homeSloanClick = "home_sloan_click";
    public static final String homepageConsultClick = "homepage_consult_click";
    public static final String homepageConsultClickSecond = "homepage_consult_click_second";
    public static final String homepageHotcredmoreClick = "homepage_hotcredmore_click";
    public static final String homepageHotloanapplyClick = "homepage_hotloanapply_click";
    public static final String homepageHotloanmoreClick = "homepage_hotloanmore_click";
    public static final String homepageSection1Click = "homepage_section1_click";
    public static final String homepageSection2Click = "homepage_section2_click";
    public static final String homepageSection3Click = "homepage_section3_click";
    public static final String homepageSection4Click = "homepage_section4_click";
    public static final String homepageSection5Click = "homepage_section5_click";
    public static final String homepageSection6Click = "homepage_section6_click";
    public static final String idcardClick = "idcard_click";
    public static final String idcardScanClick = "idcard_scan_click";
    public static final String idcardSubmitClick = "idcard_submit_click";
    public static final String idcardSubmitSuccess = "idcard_submit_success";
    public static final String jdClick = "jd_click";
    public static final String jdSubmitSuccess = "jd_submit_success";
    public static final String loanClick = "loan_click";
    public static final String loanintroSingleintroClick = "loanintro_singleintro_click";
    public static final String loanintrosAheadClick = "loanintros_ahead_click";
    public static final String loanintrosRepayClick = "loanintros_repay_click";
    public static final String loanintrosSingleintroClick = "loanintros_singleintro_click";
    public static final String loanproductsClick = "loanproducts_click";
    public static final String loginSuccess = "login_success";
    public static final String myloanDetailedRepayClick = "myloan_detailed_repay_click";
    public static final String myloanRepayClick = "myloan_repay_click";
    public static final String personalClick = "personal_click";
    public static final String personalCreapplycheckClick = "personal_creapplycheck_click";
    public static final String personalHeadClick = "personal_head_click";
    public static final String personalHelpClick = "personal_help_click";
    public static final String personalMyloanClick = "personal_myloan_click";
    public static final String personalSafeoutClick = "personal_safeout_click";
    public static final String personalSettingClick = "personal_setting_click";
    public static final String phoneClick = "phone_click";
    public static final String phoneForgetClick = "phone_forget_click";
    public static final String phoneSubmitClick = "phone_submit_click";
    public static final String phoneSubmitSuccess = "phone_submit_success";
    public static final String repayFailClick = "repay_fail_click";
    public static final String repayProceedClick = "repay_proceed_click";
    public static final String repaySuccessClick = "repay_success_click";
    public static final String requestLocationFail = "request_location_fail";
    public static final String saveLocationFail = "save_location_fail";
    public static final String saveLocationSuccess = "save_location_success";
    public static final String submitClick = "submit_click";
    public static final String submitClickSuccess = "submit_click_success";
    public static final String withdrawBankcardClick = "withdraw_bankcard_click";
    public static final String withdrawBankcardSuccess = "withdraw_bankcard_success";
    public static final String withdrawBindingClick = "withdraw_binding_click";
    public static final String withdrawConfirmClick = "withdraw_confirm_click";
    public static final String withdrawConfirmSuccess = "withdraw_confirm_success";
    public static final String withdrawIntroClick = "withdraw_intro_click";
    public static final String withdrawNextClick = "withdraw_next_click";
    public static final String zhimaClick = "zhima_click";

    public static final String loanNowClick = "loan_now_click";
    public static final String getLoanClick = "get_loan_click";
    public static final String loginPhone = "login_phone";

    public static void trackEvent(Context context, String event) {
        track(context, event, new HashMap<String, String>());
    }

    /** The event with the name of the item it concerns (a product, a card, an ad). */
    public static void trackEventWithName(Context context, String event, CharSequence name) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name == null ? "" : name.toString());
        track(context, event, params);
    }

    public static void onEvent(Context context, String event) {
        trackEvent(context, event);
    }

    public static void onLoanNowClick(Context context) {
        trackEvent(context, loanNowClick);
    }

    public static void trackGetLoanClick(Context context) {
        trackEvent(context, getLoanClick);
    }

    /** Ties the following events to the user who has just logged in. */
    public static void reportEvent(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone == null ? "" : phone);
        track(AppContext.getContext(), loginPhone, params);
    }

    private static void track(Context context, String event, Map<String, String> params) {
        DRAnalytics.getInstance().trackEvent(context, event, params);
    }
}
