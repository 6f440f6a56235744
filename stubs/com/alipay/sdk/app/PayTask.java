// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask): billing stand-in; every payment comes back
// cancelled by the user (resultStatus 6001) unless a test set another result; it logs the order string (tag Alipay).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String resultForTests;

    /**
     * The activity is ignored, whereas Alipay's PayTask opens its payment screen from it.
     */
    public PayTask(Activity activity) {
    }

    /** Blocks like the real call (the code runs it off the UI thread) and gives the result string. */
    public String pay(String orderInfo, boolean showLoading) {
        Log.i("Alipay", "pay orderInfo=" + orderInfo + ": no Alipay app, cancelled");
        String r = resultForTests;
        return r != null ? r : CANCELLED;
    }

    /** For tests only: the result string the next payments give; null goes back to "cancelled". */
    public static void setResultForTests(String result) {
        resultForTests = result;
    }
}
