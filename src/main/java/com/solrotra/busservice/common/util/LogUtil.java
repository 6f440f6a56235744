/*
 * Writes messages and exceptions to the Android verbose log. The logAndReport variants also send
 * them as analytics events through MobclickAgent, using BaseApplication.app as the context. When
 * no tag is given, or the tag is null, the class's own name is used as the tag.
 */
package com.solrotra.busservice.common.util;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.base.BaseApplication;

public class LogUtil {
	// 打印日志
	public static void logOnly(String sAppendMsg) {
		Log.v(getTag(), sAppendMsg);
	}

	public static void logOnly(String tag,String sAppendMsg) {
		
		Log.v(tag == null ? getTag(): tag, sAppendMsg);
	}

	// 打印日志
	public static void logOnly(Exception e) {
		if (e != null) {
			e.printStackTrace();
		}
	}

	public static void logOnly(String tag,Exception e) {
		if (e != null) {
			String TAG = tag == null ? getTag(): tag;
			
			e.printStackTrace();
		}
	}
	
	// 打印日志, 并上传给友盟
	public static void logAndReport(String sAppendMsg) {
		// A null message becomes an empty string, so both Log.v and the event call get a non-null
		// value.
		if(sAppendMsg == null)
			sAppendMsg = "";
		
		Log.v(getTag(), sAppendMsg);
		MobclickAgent.onEvent(LogUtil.getApp(), sAppendMsg);
	}
	
	// 打印日志, 并上传给友盟
	public static void logAndReport(String tag,String sAppendMsg) {
		String TAG = tag == null ? getTag(): tag;
		if(sAppendMsg == null)
			sAppendMsg = "";
		
		Log.v( TAG , sAppendMsg );
		// The tag is sent as the event id and the message as its label.
		MobclickAgent.onEvent(LogUtil.getApp(), TAG, sAppendMsg);
	}
	
	// 打印日志, 并上传给友盟
	public static void logAndReport(Exception e) {
		if (e != null) {
			
			e.printStackTrace();
			// The exception's localized message itself becomes the event id, so different messages
			// show up as different events.
			MobclickAgent.onEvent( getApp() , e.getLocalizedMessage() );
		}
	}
		
	// 打印日志, 并上传给友盟
	public static void logAndReport(String tag,Exception e) {
		if (e != null) {
			String TAG = tag == null ? getTag(): tag;
			
			e.printStackTrace();
			StackTraceElement[] traces = e.getStackTrace();
			String msg = "";
			// Each stack frame becomes one line of the form "\tat frame\r\n", and the full trace
			// is sent as the event label under the tag.
			for (StackTraceElement s : traces)
				msg += "\tat " + s + "\r\n";
			MobclickAgent.onEvent(LogUtil.getApp(), TAG, msg);
		}
	}
	
	private static BaseApplication getApp() {
		return BaseApplication.app;
	}
	
	private static String getTag() {
		return LogUtil.class.getName();
	}
}
