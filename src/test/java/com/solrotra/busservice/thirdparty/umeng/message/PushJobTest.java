/*
 * Follows a push from login to the screen it opens. The member logs in and opens the bus part,
 * which sends the device's JPush registration id to the bus server. Two custom messages are then
 * delivered through JPushInterface.deliverCustomMessage and must appear as two notifications.
 * Sending the order notification's PendingIntent starts the launcher's MainActivity. That start is
 * fed back to the running launcher as a new intent, and the launcher then opens
 * OrderMealDetailActivity for the pushed order code.
 */
package com.solrotra.busservice.thirdparty.umeng.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.restaurant.OrderMealDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.bus.BusServer;

/** Push from the launcher: the device registers with the bus server, pushes arrive as notifications, a tap opens its own screen. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void receivePushAndOpenIt() throws Exception {
        Servers.startAll();
        Activity main = AppRun.startLauncher();
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();

        // login from the user tab, then the bus part from the home tab
        main.findViewById(R.id.tab_user).performClick();
        AppRun.settle(300);
        main.findViewById(R.id.head_portrait).performClick();
        Activity login = AppRun.startNext(main);
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_tv).performClick();
        // Waits for two things: the login screen must have closed, and the bus part must be marked
        // as initialised.
        assertTrue(AppRun.waitFor(() -> login.isFinishing() && AppSettingsFm.getBusIsInit(), 5000));
        // A manual pause and resume makes the launcher's tabs pick up the new login.
        inst.callActivityOnPause(main);
        inst.callActivityOnResume(main);
        main.findViewById(R.id.tab_home).performClick();
        AppRun.settle(300);
        main.findViewById(R.id.home_bus_tv).performClick();
        AppRun.startNext(main);
        // The id is read once here. It comes from the same SharedPreferences-backed value that the
        // app sent to the server.
        String device = JPushInterface.getRegistrationID(main);
        // The registration is sent after the bus part starts, so the test polls until the server
        // holds this device id under the member's account.
        assertTrue(AppRun.waitFor(() -> device.equals(BusServer.jpushDevice("13800000001")), 5000));

        // two pushes; the older one's tap opens its own order
        JPushInterface.deliverCustomMessage(main, "{\"which_app\":\"catering\",\"msg_type\":\"20\",\"msg_title\":\"订单\","
                + "\"msg_content\":\"订单已完成\",\"msg_data\":{\"orderType\":\"20\",\"orderCode\":\"C2024030100001\"}}");
        // The second push is a mall message. It only counts toward the two notifications and is
        // never tapped.
        JPushInterface.deliverCustomMessage(main, "{\"which_app\":\"mall\",\"msg_type\":\"30\",\"msg_title\":\"商城\","
                + "\"msg_content\":\"新品上架\",\"msg_data\":{\"id\":\"1\"}}");
        AppRun.settle(500);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Each message gives exactly one notification.
        assertEquals(2, shown.size());
        Notification order = null;
        // Finds the order notification by its title. If it is missing, order stays null and the
        // send below throws.
        for (Notification n : shown) {
            if ("订单".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                order = n;
            }
        }
        // Sending the PendingIntent records the start on the shadow application, so the next read
        // returns it.
        order.contentIntent.send();
        Intent tapped = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(com.solrolor.eservice.main.MainActivity.class.getName(), tapped.getComponent().getClassName());
        // the launcher activity is singleTask: the tap comes to the running one
        inst.callActivityOnNewIntent(main, tapped);
        // The launcher reacts to the new intent by starting the order detail for the pushed
        // orderCode.
        Activity detail = AppRun.startNext(main);
        assertTrue(String.valueOf(detail), detail instanceof OrderMealDetailActivity);
        assertEquals("C2024030100001", detail.getIntent().getStringExtra("order_code"));
        // The detail fills in asynchronously, so the test waits for the order's status text to
        // appear.
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(detail.getWindow().getDecorView()).contains("订单已完成"), 5000));
    }
}
