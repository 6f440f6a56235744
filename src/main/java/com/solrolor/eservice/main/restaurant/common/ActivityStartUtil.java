package com.solrolor.eservice.main.restaurant.common;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动界面
 */
public class ActivityStartUtil {

	private ActivityStartUtil() {
	}

	public static void start(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
