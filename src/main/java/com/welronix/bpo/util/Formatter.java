package com.welronix.bpo.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of the amounts, rates and dates the screens show. A new format object is made on
 * each call (DecimalFormat and SimpleDateFormat are not thread-safe).
 */
public class Formatter {

    private static DecimalFormat decimal(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    private static String date(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** Two decimals with grouping: 1234.5 gives "1,234.50". */
    public static String formatMoney(double money) {
        return decimal("#,##0.00").format(money);
    }

    /** Grouping, decimals only when there are any: 10000 gives "10,000", 1234.5 "1,234.5". */
    public static String formatGrouped(double value) {
        return decimal("#,##0.##").format(value);
    }

    /** A number sent as text (rates, quotas); text that is not a number is returned as it is. */
    public static String formatGrouped(String value) {
        Double number = parse(value);
        return number == null ? value : formatGrouped(number.doubleValue());
    }

    /** An amount in yuan: 50000 gives "50,000 yuan". */
    public static String formatYuan(double amount) {
        return formatGrouped(amount) + " yuan";
    }

    /** No grouping, decimals only when there are any: 8000.0 gives "8000", 0.5 "0.5". */
    public static String formatOptionalDecimal(double value) {
        return decimal("0.##").format(value);
    }

    /** A decimal number sent as text without its trailing zeros: "0.050" gives "0.05". */
    public static String fromDecimalPoint(String value) {
        Double number = parse(value);
        return number == null ? value : formatOptionalDecimal(number.doubleValue());
    }

    public static String formatMdDate(long time) {
        return date("MM-dd", time);
    }

    public static String formatMonthDay(long time) {
        return date("MM/dd", time);
    }

    public static String formatYearMonthDay(long time) {
        return date("yyyy-MM-dd", time);
    }

    public static String formatYearMonth(long time) {
        return date("yyyy-MM", time);
    }

    private static Double parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
