/*
 * Checks PushMsgHandler.handleMessage against JSON built by push(). For each which_app and
 * msg_type it records what the handler leaves behind: notifications in the shadow
 * NotificationManager, the app's own broadcast actions, SQLite counts, the launcher badge,
 * EventBus events and the login state. setUp fixes the user id, puts a home screen in front so the
 * app counts as being in the background, and records baselines for the stored values. Counts that
 * outlive a test are therefore compared against those baselines. onTop changes which activity is
 * in front so a test can check the foreground case.
 */
package com.solrotra.busservice.thirdparty.umeng.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.eventbus.MyBusEvent;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.controller.activity.common.BroadcastAction;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** PushMsgHandler's rules: what each which_app and msg_type stores, shows, broadcasts and counts. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgHandlerTest {

    private Application app;
    private NotificationManager nm;
    /** the launcher badge and the stored talk replies before the test (the settings' store outlives a test) */
    private int badge;
    private int replies;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pushes are addressed through to_uid, which matches this id.
        DataManager.self().setUserId("13800000001");
        // With a home screen on top, the handler treats the app as being in the background and
        // shows notifications.
        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Home"));
        badge = AppSettings.getShotCutBadger();
        replies = SQLiteAppHelper.getNewTalkReplyCount();
    }

    private void onTop(ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        // The shadow ActivityManager reports this single task as the only running one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void push(String whichApp, String msgType, String msgData) {
        // msg_data is pasted in raw, so callers pass a JSON object literal. The title and content
        // are always t and c.
        new PushMsgHandler(app).handleMessage("{\"which_app\":\"" + whichApp + "\",\"msg_type\":\"" + msgType
                + "\",\"msg_title\":\"t\",\"msg_content\":\"c\",\"msg_data\":" + msgData + "}");
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps only the app's own broadcasts, in the order they were sent, so that system
            // broadcasts do not affect the counts.
            if (i.getAction().startsWith("android.busservice")) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    private Intent tapOf(Notification n) {
        // The saved Intent behind the notification's tap, which carries the which_app and msg_data
        // extras.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void busMessagesAreKeptShownBroadcastAndCounted() {
        String toMe = "{\"to_uid\":\"13800000001\"}";
        // A bus type 2 message is a talk reply. It is stored, shown, broadcast and counted once on
        // the badge.
        push("bus", "2", toMe);
        assertEquals(replies + 1, SQLiteAppHelper.getNewTalkReplyCount());
        assertEquals(1, shadowOf(nm).size());
        assertEquals("bus", tapOf(shadowOf(nm).getAllNotifications().get(0)).getStringExtra("which_app"));
        assertEquals(List.of(BroadcastAction.ACTION_PUSH_MSG_Talk_Reply), broadcastActions());
        assertEquals(badge + 1, AppSettings.getShotCutBadger());

        // an admin notice is shown but adds nothing to the badge
        push("bus", "1", toMe);
        // The admin notice count is checked as an absolute 1, not against a baseline.
        assertEquals(1, SQLiteAppHelper.getAdminNoticeCount());
        assertEquals(2, shadowOf(nm).size());
        assertTrue(broadcastActions().contains(BroadcastAction.ACTION_PUSH_MSG_Admin_Notice));
        assertEquals(badge + 1, AppSettings.getShotCutBadger());

        // with the bus screen in front no notification: the broadcast refreshes the screen
        onTop(new ComponentName(app, com.solrotra.busservice.controller.activity.main.MainActivity.class));
        push("bus", "2", toMe);
        assertEquals(replies + 2, SQLiteAppHelper.getNewTalkReplyCount());
        assertEquals(2, shadowOf(nm).size());
        // Three broadcasts: two talk replies and one admin notice.
        assertEquals(3, broadcastActions().size());
        assertEquals(badge + 2, AppSettings.getShotCutBadger());
    }

    @Test
    public void cateringAndMallMessagesAreOnlyShown() {
        push("catering", "20", "{\"orderType\":\"20\",\"orderCode\":\"C1\",\"to_uid\":\"13800000001\"}");
        push("mall", "2", "{\"id\":\"7\",\"to_uid\":\"13800000001\"}");
        List<String> apps = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            apps.add(tapOf(n).getStringExtra("which_app") + " " + tapOf(n).getStringExtra("msg_data"));
        }
        // Sorted so the check does not depend on the order the notifications were posted.
        Collections.sort(apps);
        assertEquals(List.of("catering {\"orderType\":\"20\",\"orderCode\":\"C1\",\"to_uid\":\"13800000001\"}",
                "mall {\"id\":\"7\",\"to_uid\":\"13800000001\"}"), apps);
        // Catering and mall messages leave the talk replies, the broadcasts and the badge
        // untouched.
        assertEquals(replies, SQLiteAppHelper.getNewTalkReplyCount());
        assertTrue(broadcastActions().isEmpty());
        assertEquals(badge, AppSettings.getShotCutBadger());
    }

    @Test
    public void systemNoticesAndMalformedMessagesAreDropped() {
        // Four inputs: a bus type 0 notice, a message without msg_data, one without which_app, and
        // text that is not JSON. None of them may leave any trace.
        push("bus", "0", "{\"to_uid\":\"13800000001\"}");
        new PushMsgHandler(app).handleMessage("{\"which_app\":\"bus\",\"msg_type\":\"2\"}");
        new PushMsgHandler(app).handleMessage("{\"msg_type\":\"2\",\"msg_data\":{\"to_uid\":\"13800000001\"}}");
        new PushMsgHandler(app).handleMessage("not json");
        assertEquals(0, shadowOf(nm).size());
        assertEquals(replies, SQLiteAppHelper.getNewTalkReplyCount());
        assertTrue(broadcastActions().isEmpty());
        assertEquals(badge, AppSettings.getShotCutBadger());
    }

    /**
     * Subscribes in the greenrobot EventBus 2 way: it registers through a public onEvent method
     * with this event type.
     */
    public static class Events {
        final List<MyBusEvent> got = new ArrayList<>();

        public void onEvent(MyBusEvent event) {
            got.add(event);
        }
    }

    @Test
    public void loginElsewhereLogsOut() {
        // Starts logged in with the token tok-mine, which the pushes below are compared against.
        AppSettingsFm.setLoginStatus(true);
        AppSettingsFm.setTokenUapp("tok-mine");
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // this device's own login, and a login that still holds this session's token, change nothing
            push("ucenter", "1", "{\"type\":\"1\",\"token\":\"tok-new\",\"jp_device_no\":\"" + JPushInterface.getRegistrationID(app) + "\"}");
            push("ucenter", "1", "{\"type\":\"1\",\"token\":\"tok-mine\",\"jp_device_no\":\"other\"}");
            assertTrue(AppSettingsFm.getLoginStatus());
            assertEquals(0, shadowOf(nm).size());

            // another device's login, the app in the background: shown, logged out, told to the screens
            push("ucenter", "1", "{\"type\":\"1\",\"token\":\"tok-new\",\"jp_device_no\":\"other\"}");
            assertFalse(AppSettingsFm.getLoginStatus());
            assertEquals("", AppSettingsFm.getTokenUapp());
            assertEquals("ucenter", tapOf(shadowOf(nm).getAllNotifications().get(0)).getStringExtra("which_app"));
            assertEquals(1, events.got.size());
            // The screens are told through an event whose code is 1.
            assertEquals(1, events.got.get(0).getCode());

            // with the app in front: logged out without a notification
            AppSettingsFm.setLoginStatus(true);
            AppSettingsFm.setTokenUapp("tok-mine");
            // With the launcher's MainActivity in front, the notification count stays at 1, but
            // the logout and the event still happen.
            onTop(new ComponentName(app, com.solrolor.eservice.main.MainActivity.class));
            push("ucenter", "1", "{\"type\":\"1\",\"token\":\"tok-new\",\"jp_device_no\":\"other\"}");
            assertFalse(AppSettingsFm.getLoginStatus());
            assertEquals(1, shadowOf(nm).size());
            assertEquals(2, events.got.size());
        } finally {
            // EventBus.getDefault() is shared across tests, so unregistering in finally keeps this
            // subscriber from collecting events in later tests.
            EventBus.getDefault().unregister(events);
        }
    }
}
