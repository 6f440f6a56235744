// Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx): billing stand-in; the payment comes back to
// the calling activity's onActivityResult with extra "pay_result" = "cancel", unless a test set another answer; the last
// trade number is kept for a test to read.
package com.unionpay;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {
    private static volatile String resultForTests;
    private static volatile String lastOrderInfo;

    public static void startPayByJAR(final Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String orderInfo, String mode) {
        lastOrderInfo = orderInfo;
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

    /** The trade number (tn) of the last payment; null before any. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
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
