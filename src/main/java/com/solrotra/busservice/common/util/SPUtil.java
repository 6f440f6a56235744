/*
 * Static typed getters and setters over one private SharedPreferences file; each call looks the
 * file up through BaseApplication.app, which must already be set.
 */
package com.solrotra.busservice.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrolor.eservice.base.BaseApplication;

/**
 * 应用设置的读写（SharedPreferences）
 */
public class SPUtil {

    private static final String SP_NAME = "busservice_settings";

    private static SharedPreferences getSP() {
        return BaseApplication.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // defValue comes back when the key is absent.
        return getSP().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // commit writes to disk synchronously on the calling thread and its success result is
        // ignored; the other setters do the same.
        getSP().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getSP().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSP().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }
}
