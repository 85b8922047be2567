/*
 * Shared, preconfigured number and date formatters plus two shortcuts that apply them. Each
 * formatter is a single static instance created once, and every caller reuses that instance. The
 * number patterns differ in grouping and in whether decimals are fixed or optional. Date patterns
 * use the device's default locale.
 */
package com.solmero.android.common.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringFormatter {
	public static final DecimalFormat integerFormat = new DecimalFormat("###,###,##0");
	public static final DecimalFormat percentFormat = new DecimalFormat("#0.##%");
	/**
	 * Default rounding is HALF_EVEN; 1234.5 becomes "1,234.50".
	 */
	public static final DecimalFormat moneyFormat = new DecimalFormat("###,###,##0.00");
	public static final DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.##");
	/**
	 * No integer digit is mandatory, so 0.5 formats as ".50".
	 */
	public static final DecimalFormat wideMoneyFormat = new DecimalFormat("###,###,###.00");
	public static final DecimalFormat shortDecimalFormat = new DecimalFormat("#0.##");
	public static final DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");

	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Three year letters still print the full year, because SimpleDateFormat only truncates when
	 * exactly two are used.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	public static final SimpleDateFormat dateTimeMinuteFormat = new SimpleDateFormat("yyy-MM-dd HH:mm",
			Locale.getDefault());
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

	static {
		// Truncates instead of rounding: 0.12349 prints as "12.34%".
		percentFormat.setRoundingMode(RoundingMode.DOWN);
	}

	public static String formatMoney(double money) {
		return moneyFormat.format(money);
	}

	public static String formatDateTime(long time) {
		return dateTimeFormat.format(new Date(time));
	}
}
