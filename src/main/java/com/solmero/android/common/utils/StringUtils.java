package com.solmero.android.common.utils;

public class StringUtils {

	/**
	 * 判断某字符串是否为NULL或空串
	 * 
	 * @param target
	 *            目标字符串
	 * @return 判断结果
	 */
	public static boolean isEmpty(CharSequence target) {
		// A string of only whitespace counts as non-empty.
		return target == null || target.length() == 0;
	}
}
