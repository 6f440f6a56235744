/*
 * Reports the active network as a short label, querying ConnectivityManager once per call.
 */
package cn.com.talletia.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * @return "WIFI"、"MOBILE"、其他已连网络的类型名，无网络时 "NONE"
     */
    public static String getNetStateStr(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated the same as having no active network.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            }
            // A connected network that is neither Wi-Fi nor mobile returns the platform's own type
            // name for it.
            return info.getTypeName();
        } catch (SecurityException e) {
            // Without permission to read the network state, the query throws SecurityException,
            // which is reported as no network rather than propagated.
            return "NONE";
        }
    }
}
