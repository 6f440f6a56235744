package com.solrolor.eservice.main.restaurant.common;

/**
 * 对象工具
 */
public class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * null（或JSON里的"null"）转为""，其他转为字符串
	 */
	public static String nullStrToEmpty(Object str) {
		if (str == null || "null".equals(String.valueOf(str))) {
			return "";
		}
		return String.valueOf(str);
	}

	/**
	 * null或""转为"0"
	 */
	public static String nullStrToZero(String str) {
		return (str == null || str.length() == 0) ? "0" : str;
	}
}
