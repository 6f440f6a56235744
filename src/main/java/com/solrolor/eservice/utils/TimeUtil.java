/*
 * Parses dates in "yyyy-MM-dd" form.
 */
package com.solrolor.eservice.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * "yyyy-MM-dd" 格式的日期字符串转为Date
	 */
	public static Date ConverToDate(String strDate) throws ParseException {
		// A new formatter is made on each call. It is lenient, so "2015-13-01" rolls over to
		// January 2016, and text after the date is ignored.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(strDate);
	}
}
