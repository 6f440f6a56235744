/*
 * Shows short, long or custom-length toasts through Toast.makeText.
 */
package com.solrolor.eservice.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class T {

	private T() {
	}

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 自定义显示时长
	 */
	public static void show(Context context, CharSequence message, int duration) {
		// The duration is passed straight to Toast.makeText, which expects LENGTH_SHORT or
		// LENGTH_LONG.
		Toast.makeText(context, message, duration).show();
	}
}
