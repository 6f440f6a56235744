package com.solrotra.busservice.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrotra.busservice.controller.activity.AboutActivity;
import com.solrotra.busservice.controller.activity.ConfigActivity;
import com.solrotra.busservice.controller.activity.MyNotificationActivity;
import com.solrotra.busservice.controller.activity.QuestionActivity;
import com.solrotra.busservice.controller.activity.SplashActivity;
import com.solrotra.busservice.controller.activity.VersionActivity;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.activity.reminder.ReminderActivity;
import com.solrotra.busservice.model.dao.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bus part's 我的 tab from the launcher: login, Home → 公交, then the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    private Activity launcher;
    private MainActivity bus;

    @Before
    public void openMine() {
        Servers.startAll();
        launcher = AppRun.startLauncher();
        AppRun.loginFromUserTab(launcher, "13800000001", "123456");
        launcher.findViewById(R.id.tab_home).performClick();
        AppRun.settle(500);
        launcher.findViewById(R.id.home_bus_tv).performClick();
        bus = (MainActivity) AppRun.startNext(launcher);
        tab(3);
    }

    private void tab(int which) {
        ((ViewGroup) bus.findViewById(R.id.indicator)).getChildAt(which).performClick();
        AppRun.settle(500);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the shown dialog's button that reads the given word. */
    private static void answer(String word) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.positiveButton);
        assertEquals(word, button.getText().toString());
        button.performClick();
        AppRun.settle(300);
    }

    @Test
    public void busSettingsAndLogout() {
        bus.findViewById(R.id.configBtn).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(bus).getNextStartedActivityForResult();
        ConfigActivity config = (ConfigActivity) AppRun.start(forResult.intent);
        assertEquals("当前版本V1.0", text(config, R.id.versionTextView));

        config.findViewById(R.id.versionLayout).performClick();
        Activity version = AppRun.startNext(config);
        assertTrue(version instanceof VersionActivity);
        assertTrue(AppRun.waitFor(() -> text(version, R.id.versionNameTextView).equals("版本：V1.1"), 5000));

        config.findViewById(R.id.questionLayout).performClick();
        Activity question = AppRun.startNext(config);
        assertTrue(question instanceof QuestionActivity);
        ((EditText) question.findViewById(R.id.questionText)).setText("到站时间不准");
        question.findViewById(R.id.upload).performClick();
        assertTrue(AppRun.waitFor(question::isFinishing, 5000));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        config.findViewById(R.id.aboutLayout).performClick();
        assertTrue(AppRun.startNext(config) instanceof AboutActivity);

        assertEquals("张三", DataManager.self().getLoginData().getReal_name());
        config.findViewById(R.id.logOut).performClick();
        answer("确认");
        assertTrue(config.isFinishing());
        assertEquals("", DataManager.self().getLoginData().getReal_name());
        // the result reaches the tab through request 10: the bus part starts again from its splash screen
        shadowOf(bus).receiveResult(forResult.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        Intent next = shadowOf(bus).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bus.isFinishing());
    }

    /** The list row that shows the text, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void arrivalReminderIsSetListedAndDeleted() {
        // 班车 → 下班 → the registered line → its live bus
        tab(0);
        bus.findViewById(R.id.offLineRegisterLayout).performClick();
        AppRun.settle(500);
        ExpandableListView lines = ((PullToRefreshExpandableListView) AppRun.shownView(bus.getWindow().getDecorView(),
                R.id.registListView)).getRefreshableView();
        lines.performItemClick(lines.getChildAt(1), 1, 0);
        Activity live = AppRun.startNext(bus);
        assertTrue(AppRun.visibleTexts(live.getWindow().getDecorView()).contains("登记站点：科技园"));

        live.findViewById(R.id.noticeLayout).performClick();
        Activity reminder = AppRun.startNext(live);
        assertTrue(reminder instanceof ReminderActivity);
        assertEquals("提前2站", text(reminder, R.id.noticeDistance));
        assertEquals("周一、周二、周三、周四、周五", text(reminder, R.id.noticeRepeat));
        reminder.findViewById(R.id.noticeDistanceLayout).performClick();
        Activity distance = AppRun.startNext(reminder);
        distance.findViewById(R.id.distanceLayout3).performClick();
        assertTrue(distance.findViewById(R.id.switchImageView3).isShown());
        assertFalse(distance.findViewById(R.id.switchImageView2).isShown());
        distance.findViewById(R.id.goback).performClick();
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        inst.callActivityOnPause(reminder);
        inst.callActivityOnResume(reminder);
        assertEquals("提前3站", text(reminder, R.id.noticeDistance));
        reminder.findViewById(R.id.saveTextView).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(reminder::isFinishing, 5000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // 我的 → 我的提醒: the saved reminder (line and station of the live-bus screen) beside the earlier one
        tab(3);
        bus.findViewById(R.id.myNotiItemLayout).performClick();
        Activity mine = AppRun.startNext(bus);
        assertTrue(mine instanceof MyNotificationActivity);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listView)).getRefreshableView();
        assertTrue(AppRun.waitFor(() -> row(list, "科技园线(下班)下班线") != null, 5000));
        View saved = row(list, "科技园线(下班)下班线");
        assertTrue(AppRun.visibleTexts(saved).contains("科技园"));
        assertTrue(row(list, "科技园线(上班)上班线") != null);

        saved.findViewById(R.id.delete).performClick();
        answer("确认");
        assertTrue(AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        AppRun.settle(300);
        assertTrue(row(list, "科技园线(下班)下班线") == null);
        assertTrue(row(list, "科技园线(上班)上班线") != null);
    }
}
