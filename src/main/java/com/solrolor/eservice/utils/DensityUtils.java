/*
 * Converts dp to whole pixels using the screen density and rounds to the nearest value, so 10 dp
 * at density 1.5 gives 15 px.
 */
package com.solrolor.eservice.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

	private DensityUtils() {
	}

	public static int dp2px(Context context, float dpVal) {
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
