package com.solrolor.eservice.main.restaurant.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	private DateUtils() {
	}

	/**
	 * 日期转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String dateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 日期转为 yyyy-MM-dd
	 */
	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 后一天的同一时刻
	 */
	public static Date getNextDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	/**
	 * 毫秒时间戳转为 yyyy-MM-dd HH:mm
	 */
	public static String setTimeDateClock(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
