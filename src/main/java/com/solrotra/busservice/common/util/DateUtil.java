/*
 * Converts between Date and text in the fixed "yyyy-MM-dd HH:mm:ss" pattern, using the default
 * locale and time zone.
 */
package com.solrotra.busservice.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与 "yyyy-MM-dd HH:mm:ss" 字符串的互相转换
 */
public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 字符串转日期，格式不对时返回 null
     */
    public static Date strToDate(String strDate) {
        if (strDate == null) {
            return null;
        }
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe and these
        // static methods can be called from any thread.
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT);
        ParsePosition pos = new ParsePosition(0);
        // This parse overload returns null on failure instead of throwing, and any text after a
        // valid date is ignored.
        return formatter.parse(strDate, pos);
    }

    public static String dateToStr(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT);
        return formatter.format(date);
    }

    /**
     * 当前时间（精确到秒）
     */
    public static String getCurTimeSecond() {
        return dateToStr(new Date());
    }
}
