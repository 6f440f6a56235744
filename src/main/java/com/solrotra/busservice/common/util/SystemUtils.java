/*
 * Reports the device's Android API level from Build.VERSION.SDK_INT.
 */
package com.solrotra.busservice.common.util;

import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtils {

    /**
     * 系统 API 版本号
     */
    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
