/*
 * Routes log calls to android.util.Log only while the debug flag is set.
 */
package com.solrolor.eservice.utils;

import android.util.Log;

/**
 * 日志工具，isDebug为false时不输出
 */
public class L {

	/**
	 * This is public and mutable, so setting it to false anywhere silences every call; the
	 * one-argument i uses the tag "eservice".
	 */
	public static boolean isDebug = true;

	private L() {
	}

	public static void i(String msg) {
		if (isDebug)
			Log.i("eservice", msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}
}
