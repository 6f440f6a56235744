// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask): billing stand-in; every payment comes back
// cancelled by the user (resultStatus 6001) unless a test set another result; the last order string is kept for a test to read.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String resultForTests;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call (the code runs it off the UI thread) and gives the result string. */
    public String pay(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String r = resultForTests;
        return r != null ? r : CANCELLED;
    }

    /** The order string of the last payment; null before any. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }

    /** For tests only: the result string the next payments give; null goes back to "cancelled". */
    public static void setResultForTests(String result) {
        resultForTests = result;
    }
}
