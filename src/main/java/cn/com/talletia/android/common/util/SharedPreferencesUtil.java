/*
 * Reads and writes string and int values in named SharedPreferences files through a process-wide
 * singleton that holds a context. Methods without a file name use the app's default preferences
 * file, whose name is built from the package name. Every write uses commit(), so the call blocks
 * until the value is stored and a following read sees it.
 */
package cn.com.talletia.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写；不指明文件名时使用应用默认的 <包名>_preferences
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    private final Context context;

    private SharedPreferencesUtil(Context context) {
        this.context = context;
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        // The application context is preferred so that the singleton does not keep an Activity
        // alive; if it is null, the given context is used as is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new instance replaces the stored one whenever the resolved context differs by identity
        // from the one it holds.
        if (instance == null || instance.context != app) {
            instance = new SharedPreferencesUtil(app);
        }
        return instance;
    }

    private String defaultFileName() {
        return context.getPackageName() + "_preferences";
    }

    private SharedPreferences sp(String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getString(defaultFileName(), key, defValue);
    }

    public String getString(String fileName, String key, String defValue) {
        return sp(fileName).getString(key, defValue);
    }

    public int getInt(String fileName, String key, int defValue) {
        return sp(fileName).getInt(key, defValue);
    }

    public void addOrModify(String key, String value) {
        addOrModify(defaultFileName(), key, value);
    }

    public void addOrModify(String fileName, String key, String value) {
        sp(fileName).edit().putString(key, value).commit();
    }

    public void addOrModifyInt(String fileName, String key, int value) {
        sp(fileName).edit().putInt(key, value).commit();
    }

    /**
     * 写入允许其他应用读取的文件；系统不再允许 MODE_WORLD_READABLE 时退为私有文件
     */
    @SuppressWarnings("deprecation")
    public void addOrModifyAllowOtherAppRead(String fileName, String key, String value) {
        SharedPreferences shared;
        try {
            // If the platform rejects world-readable mode with SecurityException, the value is
            // still written, but to a private file with the same name.
            shared = context.getSharedPreferences(fileName, Context.MODE_WORLD_READABLE);
        } catch (SecurityException e) {
            shared = sp(fileName);
        }
        shared.edit().putString(key, value).commit();
    }
}
