package com.solrolor.eservice.utils;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.base.BaseApplication;

/**
 * 强制规范
 * 1.空的Exception 开放可以给外部 传NULL		 
 * 2.e.printStackTrace(); 放在控制结构后面，示例：
 * if(e!=null){
 * 
 * e.printStackTrace();}
 * 
 */
public class LogUtil {
	/**
	 * 只记录在控制台
	 * 
	 * @param message
	 */
	public static void logOnly(String message) {
		Log.v(getTag(), message);
	}

	/**
	 * 只记录在控制台
	 * 
	 * @param tag
	 *            如果为NULL则采用默认tag
	 * @param message
	 */
	public static void logOnly(String tag, String message) {
		// A null tag falls back to this class's name.
		Log.v(tag == null ? getTag() : tag, message);
	}

	/**
	 * 只记录在控制台
	 * 
	 * @param e
	 */
	public static void logOnly(Exception e) {
		if (e != null) {
			e.printStackTrace();
		}
	}

	/**
	 * 只记录在控制台
	 * 
	 * @param tag
	 *            如果为NULL则采用默认tag
	 * @param e
	 */
	public static void logOnly(String tag, Exception e) {
		if (e != null) {
			if (tag == null) {
				tag = getTag();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 既在LOG中显示，又在友盟上报错
	 * 
	 * @param message
	 */
	public static void logAndReport(String message) {
		// A null message becomes "" so Log.v and the Umeng event always get a string.
		if (message == null)
			message = "";
		Log.v(getTag(), message);
		// This onEvent overload uses the message itself as the event id.
		MobclickAgent.onEvent(BaseApplication.getApp(), message);
	}

	/**
	 * 既在LOG中显示，又在友盟上报错
	 * 
	 * @param tag
	 *            如果为NULL则采用默认tag
	 * @param message
	 */
	public static void logAndReport(String tag, String message) {
		if (tag == null)
			tag = getTag();

		if (message == null)
			message = "";
		Log.v(tag, message);
		// Here tag is the Umeng event id and message is its label.
		MobclickAgent.onEvent(BaseApplication.getApp(), tag, message);
	}

	/**
	 * 既在LOG中显示，又在友盟上报错
	 * 
	 * @param e
	 */
	public static void logAndReport(Exception e) {
		if (e != null) {
			e.printStackTrace();
			MobclickAgent.onEvent(BaseApplication.getApp(), e.getLocalizedMessage());
		}
	}

	/**
	 * 既在LOG中显示，又在友盟上报错
	 * 
	 * @param tag
	 *            如果为NULL则采用默认tag
	 * @param e
	 */
	public static void logAndReport(String tag,Exception e) {
		if (e != null) {
			if (tag==null)
				tag= getTag();
			e.printStackTrace();
			String message = "";
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			// The label is one "\tat frame\r\n" line per stack frame. The exception message is not
			// included.
			for (StackTraceElement stackTraceElement : stackTraceElements) {
				message += "\tat " + stackTraceElement + "\r\n";
			}

			MobclickAgent.onEvent(BaseApplication.getApp(), tag, message);
		}
	}

	/**
	 * The default tag is LogUtil's full class name, so default-tagged entries do not show which
	 * caller logged them.
	 */
	private static String getTag() {
		return LogUtil.class.getName();
	}
}
