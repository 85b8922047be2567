/*
 * Turns a payment result intent into the result screen. handlePayResult checks the intent's action
 * and parses the JSON in its RESPONSE extra into a PayResult. It then maps the status and
 * transaction status to EXECUTED, WAITING or FAILED, backs out of the current activity and starts
 * PayResultFragment with the amount and product code. isRepaymentType separately classifies a
 * repayment type string by substring.
 */
package com.welronix.bpo.ui.drpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welronix.bpo.util.JacksonHelper;

public class PaymentUtil {

    public static boolean isLbPayIntent(Intent intent) {
        // Calling equals on the constant means an intent with no action returns false rather than
        // failing.
        return "LBPAY_ACTION".equals(intent.getAction());
    }

    public static PayResult parsePayResult(Intent intent) {
        String jsonStr = intent.getStringExtra("RESPONSE");
        // The JSON is mapped into PayResult through JacksonHelper; handlePayResult checks the
        // result for null before using it.
        return JacksonHelper.parseJson(jsonStr, PayResult.class);
    }

    public static void handlePayResult(Intent intent, Activity activity, double amount, String productCode) {
        if (isLbPayIntent(intent)) {
            PayResult result = parsePayResult(intent);

            if (result != null) {
                PayStatus payStatus = result.getContent();

                String status = payStatus.getStatus();
                String transactionStatus = payStatus.getTransactionStatus();

                // SUCCEED with EXECUTED means paid, SUCCEED with any other transaction status
                // means waiting, and FAILED or an empty status means failed. Any other non-empty
                // status leaves the screen unchanged.
                if (!TextUtils.isEmpty(status)) {
                    if ("SUCCEED".equals(status)) {   // 成功
                        if ("EXECUTED".equals(transactionStatus)) {
                            // Each branch backs out of the current screen first and then launches
                            // the result screen from the same activity with fromDrPay true, so the
                            // result screen uses the passed result instead of querying the server.
                            activity.onBackPressed();
                            PayResultFragment.launch(
                                    activity,
                                    "EXECUTED",
                                    amount,
                                    true,
                                    productCode);
                        } else {    // 等待付款
                            activity.onBackPressed();
                            PayResultFragment.launch(activity,
                                    "WAITING",
                                    amount,
                                    true,
                                    productCode);
                        }
                    } else if ("FAILED".equals(status)) {
                        activity.onBackPressed();
                        PayResultFragment.launch(activity,
                                "FAILED",
                                amount,
                                true,
                                productCode);
                    }
                } else {
                    activity.onBackPressed();
                    PayResultFragment.launch(activity,
                            "FAILED",
                            amount,
                            true,
                            productCode);
                }
            }
        }
    }

    public static boolean isRepaymentType(String repaymentType) {

        boolean isRepayment = false;

        // 等额本息、分期、一次性
        if (!TextUtils.isEmpty(repaymentType)) {
            // Matching is by substring, so a value such as "MONTHLY_AMORTIZATION" also counts;
            // true comes only from these two matches, and a null or empty type gives false.
            if (repaymentType.contains("EQUAL_PRINCIPAL_INTEREST")) {
                isRepayment = true;
            } else if (repaymentType.contains("AMORTIZATION")) {
                isRepayment = true;
            } else if ("BULLET".contains(repaymentType)) {
            }
        }

        return isRepayment;
    }
}
