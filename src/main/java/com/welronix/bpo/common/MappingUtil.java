/*
 * Turns display text and status codes into app values: an ethnic-group label into its NationEnum
 * constant name, a bank name into its icon drawable, and a repayment status code into its
 * localized label. The bank map is built lazily from string resources on the first lookup and kept
 * in a static field until clearBankIconCache drops it.
 */
package com.welronix.bpo.common;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;

import java.util.HashMap;
import java.util.Map;

public class MappingUtil {

    /**
     * Only an exact label match counts, so "回" returns "HUI"; empty, null or unmatched input falls
     * back to "HAN", so the result is never null.
     */
    public static String getNationCode(String nation) {
        if (!TextUtils.isEmpty(nation)) {
            NationEnum[] nationList = NationEnum.values();
            for (int i = 0; i < nationList.length; i++) {
                if (nation.equals(nationList[i].getLabel())) {
                    return nationList[i].name();
                }
            }
        } else {
            return "HAN";
        }
        return "HAN";
    }


    /**
     * Keys are the bank names read from string resources when the map is built, so lookups must
     * use exactly those strings.
     */
    private static Map<String, Integer> bankIconMap;

    @DrawableRes
    public static int getBankIconRes(String bankName) {
        if (!TextUtils.isEmpty(bankName)) {
            // Built only on the first call with a non-empty name, and again after
            // clearBankIconCache.
            if (bankIconMap == null) {
                Resources res = DRApplication.getInstance().getResources();
                bankIconMap = new HashMap<String, Integer>();
                bankIconMap.put(res.getString(R.string.bankshpdfzyh), R.drawable.icon_bank_shpdfzyh);
                bankIconMap.put(res.getString(R.string.bankshyh), R.drawable.icon_bank_shyh);
                bankIconMap.put(res.getString(R.string.bankzxyh), R.drawable.icon_bank_zxyh);
                bankIconMap.put(res.getString(R.string.bankzgyh), R.drawable.icon_bank_zgyh);
                bankIconMap.put(res.getString(R.string.bankjtyh), R.drawable.icon_bank_jtyh);
                bankIconMap.put(res.getString(R.string.bankzggdyh), R.drawable.icon_bank_zggdyh);
                bankIconMap.put(res.getString(R.string.bankxyyh), R.drawable.icon_bank_xyyh);
                bankIconMap.put(res.getString(R.string.bankzgnyyh), R.drawable.icon_bank_zgnyyh);
                bankIconMap.put(res.getString(R.string.bankbjyh), R.drawable.icon_bank_bjyh);
                bankIconMap.put(res.getString(R.string.bankhxyh), R.drawable.icon_bank_hxyh);
                bankIconMap.put(res.getString(R.string.bankzggsyh), R.drawable.icon_bank_zggsyh);
                bankIconMap.put(res.getString(R.string.bankpayh), R.drawable.icon_bank_payh);
                bankIconMap.put(res.getString(R.string.bankgdfzyh), R.drawable.icon_bank_gdfzyh);
                bankIconMap.put(res.getString(R.string.bankzgjsyh), R.drawable.icon_bank_zgjsyh);
                bankIconMap.put(res.getString(R.string.bankzsyh), R.drawable.icon_bank_zsyh);
                bankIconMap.put(res.getString(R.string.bankzgmsyh), R.drawable.icon_bank_zgmsyh);
                bankIconMap.put(res.getString(R.string.bankzgyzcxyh), R.drawable.icon_bank_zgyzcxyh);
                bankIconMap.put(res.getString(R.string.bankhfyh), R.drawable.icon_bank_hfyh);
            }
            // Empty or unknown names return 0, which is never a valid resource ID, so callers can
            // test for it.
            if (bankIconMap.get(bankName) != null) {
                return bankIconMap.get(bankName);
            }
        }
        return 0;
    }

    /**
     * Drops the map so that the next getBankIconRes rebuilds it from the current resources.
     */
    public static void clearBankIconCache() {
        if (bankIconMap != null) {
            bankIconMap.clear();
            bankIconMap = null;
        }
    }

    /**
     * Covers S11 through S17; any other code, null included, returns null. Unlike
     * Constants.RepaymentStatus, this also recognizes S17_CLOSED_PAID.
     */
    public static String getRepaymentStatusLabel(String repaymentStatus) {
        Resources resources = DRApplication.getInstance().getResources();
        if ("S11_FUTURE".equals(repaymentStatus)) {
            return resources.getString(R.string.repayment_S11_FUTURE);
        } else if ("S12_NOTIFIED".equals(repaymentStatus)) {
            return resources.getString(R.string.repayment_S12_NOTIFIED);
        } else if ("S13_PENDING_ACH".equals(repaymentStatus)) {
            return resources.getString(R.string.repayment_S13_PENDING_ACH);
        } else if ("S14_PENDING_GRACE_PERIOD".equals(repaymentStatus)) {
            return resources.getString(R.string.repayment_S14_PENDING_GRACE_PERIOD);
        } else if ("S15_PENDING_LATE16_31".equals(repaymentStatus)) {
            return resources.getString(R.string.repayment_S15_PENDING_LATE16_31);
        } else if ("S16_CLOSED_UNPAID".equals(repaymentStatus)) {
            return resources.getString(R.string.repayment_S16_CLOSED_UNPAID);
        } else if ("S17_CLOSED_PAID".equals(repaymentStatus)) {
            return resources.getString(R.string.repayment_S17_CLOSED_PAID);
        } else {
            return null;
        }
    }

}
