// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): no analytics service here; the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
