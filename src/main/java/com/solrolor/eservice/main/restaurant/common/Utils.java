package com.solrolor.eservice.main.restaurant.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 杂项工具
 */
public class Utils {

	private Utils() {
	}

	/**
	 * 打开拨号界面
	 */
	public static void dialPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
