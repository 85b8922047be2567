/*
 * Maps a bank name, or a per-transaction limit text, to a bank icon drawable id, with 0 meaning no
 * match. The two string arrays are loaded from resources when the class initializes. The position
 * of a match in either array selects the icon at the same index of bankIcons, so all three must
 * keep the same order. Bank names that the array misses fall back to fixed checks for two banks,
 * each with a long and a short name string.
 */
package com.solmero.android.payments.utils;

import com.solmero.android.common.AppContext;
import com.solmero.android.payments.R;

/**
 * 银行图标的工具类
 */
public class BankIconUtils {

    /**
     * Read during class initialization, so AppContext must already hold a context before this
     * class is first used.
     */
    private static final String[] bankNames = AppContext.getContext().getResources().getStringArray(R.array
            .drpay_bankUtil);
    private static final String[] bankAmountLimits = AppContext.getContext().getResources()
            .getStringArray(R.array.drpay_bankAmountLimit);

    /**
     * Index-aligned with bankNames and bankAmountLimits: entry i of either array selects the icon
     * at position i.
     */
    private static final int[] bankIcons = new int[]{
            R.drawable.drpay_bank_01_zhongguo,
            R.drawable.drpay_bank_02_beijing,
            R.drawable.drpay_bank_03_gongshang,
            R.drawable.drpay_bank_04_guangda,
            R.drawable.drpay_bank_05_guangfa,
            R.drawable.drpay_bank_06_huaxia,
            R.drawable.drpay_bank_07_jianshe,
            R.drawable.drpay_bank_08_jiaotong,
            R.drawable.drpay_bank_09_minsheng,
            R.drawable.drpay_bank_10_nongye,
            R.drawable.drpay_bank_11_pingan,
            R.drawable.drpay_bank_12_pufa,
            R.drawable.drpay_bank_13_shanghai,
            R.drawable.drpay_bank_14_xingye,
            R.drawable.drpay_bank_15_zhaoshang,
            R.drawable.drpay_bank_16_zhongxin,
            R.drawable.drpay_bank_17_youzheng,
            R.drawable.drpay_bank_18_hengfeng
    };

    /**
     * 根据银行名称返回银行图标资源
     */
    public static int getBankIcon(String bankName) {
        // Stays 0 when neither the array loop nor the two special names match.
        int bankIcon = 0;
        for (int i = 0; i < bankNames.length; i++) {
            // Substring match in array order, so the first entry contained in bankName wins, even
            // if a later entry is also contained.
            if (bankName.contains(bankNames[i])) {
                return bankIcons[i];
            }
        }
        // 广发特例，长短名称都对应同一个银行图标
        if (bankName.contains(AppContext.getContext().getString(R.string.drpay_bank_guangfaLong)) || bankName
                .contains
                        (AppContext.getContext()
                                .getString(R.string.drpay_bank_guangfaShort))) {
            // Index 4 is the guangfa icon in bankIcons.
            bankIcon = bankIcons[4];
        }
        // 浦发
        else if (bankName.contains(AppContext.getContext().getString(R.string.drpay_bank_pufaLong))
                || bankName.contains(AppContext.getContext()
                .getString(R.string.drpay_bank_pufaShort))) {
            // Index 11 is the pufa icon in bankIcons.
            bankIcon = bankIcons[11];
        }
        return bankIcon;
    }

    /**
     * 根据单笔限额返回银行图标资源
     */
    public static int getBankIconByLimit(String limit) {
        int bankIcon = 0;
        for (int i = 0; i < bankAmountLimits.length; i++) {
            // Same substring test as getBankIcon: the first limit string contained in limit picks
            // the icon at that index; no match returns 0.
            if (limit.contains(bankAmountLimits[i])) {
                bankIcon = bankIcons[i];
                break;
            }
        }
        return bankIcon;
    }
}
