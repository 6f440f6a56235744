// Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx): billing stand-in; the payment comes back to
// the calling activity's onActivityResult with extra "pay_result" = "cancel", unless a test set another answer; it
// logs the trade number (tag UPPay).
package com.unionpay;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UPPayAssistEx {
    private static volatile String resultForTests;

    public static void startPayByJAR(final Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String orderInfo, String mode) {
        Log.i("UPPay", "startPayByJAR tn=" + orderInfo + " mode=" + mode + ": no UnionPay plugin");
        final String answer = resultForTests != null ? resultForTests : "cancel";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", answer);
                deliver(activity, data);
            }
        });
    }

    /** For tests only: the "pay_result" the next payments give ("success", "fail"); null goes back to "cancel". */
    public static void setResultForTests(String payResult) {
        resultForTests = payResult;
    }

    private static void deliver(Activity activity, Intent data) {
        try {
            for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    // This calls onActivityResult straight on the activity with request code 10,
                    // where the real plugin's payment screen returns through Android's
                    // activity-result dispatch.
                    m.invoke(activity, 10, Activity.RESULT_OK, data);
                    return;
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
