package com.solrolor.eservice.main.restaurant.common;

/**
 * 字符串工具
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * null或""为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 两个字符串是否相同，都为null时相同
	 */
	public static boolean isEquals(String actual, String expected) {
		return actual == expected || (actual != null && actual.equals(expected));
	}

	/**
	 * 取整数部分，如 850.6 得 "850"
	 */
	public static String cutoutInt(double value) {
		return String.valueOf((long) value);
	}
}
