/*
 * Drives the bus part's 我的 tab end to end under Robolectric. Each test first starts the servers
 * and the launcher, logs a member in, opens the bus MainActivity and selects the 我的 tab. The tests
 * then follow settings and logout, setting and deleting an arrival reminder, and a cancelled
 * registration that shows up in an admin's messages. All three share the launcher and bus fields.
 * openMineAs replaces bus, and so does tapping 公交 again, so tab() and the lookups always act on
 * the most recently opened bus screen. The AppRun.settle and waitFor calls give posted UI work and
 * server replies time to land before anything is asserted.
 */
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
import com.solrotra.busservice.controller.activity.MyMessageActivity;
import com.solrotra.busservice.controller.activity.MyNotificationActivity;
import com.solrotra.busservice.controller.activity.QuestionActivity;
import com.solrotra.busservice.controller.activity.SplashActivity;
import com.solrotra.busservice.controller.activity.VersionActivity;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.activity.reminder.ReminderActivity;
import com.solrotra.busservice.model.dao.DataManager;

import java.util.List;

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

    /**
     * Kept for the whole test. Logging out, logging in again and reopening the bus part all happen
     * from this same launcher instance.
     */
    private Activity launcher;
    /**
     * Reassigned each time the bus part is opened again. Any helper that reads it sees the newest
     * bus screen.
     */
    private MainActivity bus;

    @Before
    public void openMine() {
        // The servers must be running before the launcher starts, because logging in and every bus
        // screen fetch their data from them.
        Servers.startAll();
        launcher = AppRun.startLauncher();
        // Every test starts as the member account. The cancellation test later switches to the
        // admin account through this same helper.
        openMineAs("13800000001", "123456");
    }

    /** Logs the member in from the user tab, then 首页 → 公交 → 我的. */
    private void openMineAs(String account, String password) {
        // The order matters: the login has to finish before the bus part opens, or that part
        // starts without a session.
        AppRun.loginFromUserTab(launcher, account, password);
        launcher.findViewById(R.id.tab_home).performClick();
        // Lets the home tab switch finish so that home_bus_tv is on screen before it is tapped.
        AppRun.settle(500);
        launcher.findViewById(R.id.home_bus_tv).performClick();
        // startNext takes the activity the tap just asked for, so this cast fails if the tap
        // opened anything other than the bus MainActivity.
        bus = (MainActivity) AppRun.startNext(launcher);
        // Index 3 of the indicator is the 我的 tab. The tests also use 0 for 班车 and 1 for 线路.
        tab(3);
    }

    /**
     * Picks a tab by its position among the indicator's children, then waits 500 ms for the tab's
     * content to load.
     */
    private void tab(int which) {
        ((ViewGroup) bus.findViewById(R.id.indicator)).getChildAt(which).performClick();
        AppRun.settle(500);
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view so that ids in any part of the window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the shown dialog's button that reads the given word. */
    private static void answer(String word) {
        // Always takes the most recent dialog. The text check makes the test fail if some other
        // dialog is in front, instead of tapping the wrong button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.positiveButton);
        assertEquals(word, button.getText().toString());
        button.performClick();
        AppRun.settle(300);
    }

    @Test
    public void busSettingsAndLogout() {
        bus.findViewById(R.id.configBtn).performClick();
        // Started for result, and forResult is kept so the config screen's result can later be
        // handed back to the bus screen by hand.
        ShadowActivity.IntentForResult forResult = shadowOf(bus).getNextStartedActivityForResult();
        ConfigActivity config = (ConfigActivity) AppRun.start(forResult.intent);
        assertEquals("当前版本V1.0", text(config, R.id.versionTextView));

        config.findViewById(R.id.versionLayout).performClick();
        Activity version = AppRun.startNext(config);
        assertTrue(version instanceof VersionActivity);
        // The newer version name comes back from the server, so the check polls for up to 5 s
        // instead of reading the text once.
        assertTrue(AppRun.waitFor(() -> text(version, R.id.versionNameTextView).equals("版本：V1.1"), 5000));

        config.findViewById(R.id.questionLayout).performClick();
        Activity question = AppRun.startNext(config);
        assertTrue(question instanceof QuestionActivity);
        ((EditText) question.findViewById(R.id.questionText)).setText("到站时间不准");
        question.findViewById(R.id.upload).performClick();
        // The question screen closes only after the server accepts the upload. Once it has
        // finished, the thank-you toast is already there to read.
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
        // The started Intent is only queued once receiveResult has run the bus screen's result
        // handling, so this read has to come after it.
        Intent next = shadowOf(bus).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bus.isFinishing());
    }

    /** The list row that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Only looks at rows that are currently attached. A row that is scrolled out of view gives
        // null even if the adapter holds it, and the first matching row wins.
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
        // Opens the 下班 (evening) list of registered lines.
        bus.findViewById(R.id.offLineRegisterLayout).performClick();
        AppRun.settle(500);
        // shownView is used because the id may occur more than once in the window, and only the
        // visible list is wanted.
        ExpandableListView lines = ((PullToRefreshExpandableListView) AppRun.shownView(bus.getWindow().getDecorView(),
                R.id.registListView)).getRefreshableView();
        // Taps the second attached row, which is the member's registered 下班 line. That opens its
        // live bus screen.
        lines.performItemClick(lines.getChildAt(1), 1, 0);
        Activity live = AppRun.startNext(bus);
        assertTrue(AppRun.visibleTexts(live.getWindow().getDecorView()).contains("登记站点：科技园"));

        live.findViewById(R.id.noticeLayout).performClick();
        Activity reminder = AppRun.startNext(live);
        assertTrue(reminder instanceof ReminderActivity);
        // The defaults before any change are two stations ahead and a weekday repeat.
        assertEquals("提前2站", text(reminder, R.id.noticeDistance));
        assertEquals("周一、周二、周三、周四、周五", text(reminder, R.id.noticeRepeat));
        reminder.findViewById(R.id.noticeDistanceLayout).performClick();
        Activity distance = AppRun.startNext(reminder);
        // Choosing the third option moves the check mark from option 2 to option 3.
        distance.findViewById(R.id.distanceLayout3).performClick();
        assertTrue(distance.findViewById(R.id.switchImageView3).isShown());
        assertFalse(distance.findViewById(R.id.switchImageView2).isShown());
        distance.findViewById(R.id.goback).performClick();
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        // The reminder screen is not resumed on its own when the distance screen closes. A manual
        // pause and resume makes it reread the chosen distance, so it now shows 提前3站.
        inst.callActivityOnPause(reminder);
        inst.callActivityOnResume(reminder);
        assertEquals("提前3站", text(reminder, R.id.noticeDistance));
        reminder.findViewById(R.id.saveTextView).performClick();
        // The latest toast is used as the failure message, so a failed save shows whatever the
        // server replied.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(reminder::isFinishing, 5000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // 我的 → 我的提醒: the saved reminder (line and station of the live-bus screen) beside the earlier one
        tab(3);
        bus.findViewById(R.id.myNotiItemLayout).performClick();
        Activity mine = AppRun.startNext(bus);
        assertTrue(mine instanceof MyNotificationActivity);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listView)).getRefreshableView();
        // The reminder list loads asynchronously, so the test waits for the new row before looking
        // it up.
        assertTrue(AppRun.waitFor(() -> row(list, "科技园线(下班)下班线") != null, 5000));
        View saved = row(list, "科技园线(下班)下班线");
        assertTrue(AppRun.visibleTexts(saved).contains("科技园"));
        // The 上班 reminder already exists in the server data before the test runs. It must survive
        // the delete below.
        assertTrue(row(list, "科技园线(上班)上班线") != null);

        saved.findViewById(R.id.delete).performClick();
        answer("确认");
        assertTrue(AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Gives the list time to reload after the delete toast, so the row checks see the
        // refreshed rows.
        AppRun.settle(300);
        assertTrue(row(list, "科技园线(下班)下班线") == null);
        assertTrue(row(list, "科技园线(上班)上班线") != null);
    }

    /** A member registers a line and cancels it; the line's admin reads the cancellation in 我的 → 我的消息. */
    @Test
    public void cancelledRegistrationReachesTheAdminsMessages() {
        // 线路 → 线路: find 科技园线(上班), 待登记 → pick 西丽 → agree → give a reason → submit
        tab(1);
        // Opens the destination search. Typing filters the popup's list, and its first row is the
        // 科技园线(上班) match.
        bus.findViewById(R.id.searchDestLinearLayout).performClick();
        AppRun.settle(300);
        ((EditText) AppRun.shownView(bus.getWindow().getDecorView(), R.id.searchEt)).setText("科技园线(上");
        AppRun.settle(300);
        ((ListView) shadowOf(bus.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView)).getChildAt(0).performClick();
        // The line's detail panel appears only once the search result has loaded.
        assertTrue(AppRun.waitFor(() -> AppRun.shownView(bus.getWindow().getDecorView(), R.id.includeLayout) != null, 5000));
        TextView register = AppRun.shownView(bus.getWindow().getDecorView(), R.id.includeLayout).findViewById(R.id.registerTextView);
        assertEquals("待登记", register.getText().toString());
        register.performClick();
        Activity details = AppRun.startNext(bus);
        ListView stations = details.findViewById(R.id.listView);
        // Scrolls so that the 西丽 station row is attached. The loop then finds it by its station
        // text and taps it.
        stations.setSelection(2);
        AppRun.settle(100);
        for (int i = 0; i < stations.getChildCount(); i++) {
            if (text(stations.getChildAt(i), R.id.stationTextView1).equals("西丽")) {
                stations.getChildAt(i).findViewById(R.id.textLayout1).performClick();
            }
        }
        details.findViewById(R.id.register).performClick();
        // The agreement opens as a popup window rather than an activity. Its check box has to be
        // ticked before the agree button goes on.
        View agreement = shadowOf(bus.getApplication()).getLatestPopupWindow().getContentView();
        agreement.findViewById(R.id.checkTextView).performClick();
        agreement.findViewById(R.id.agreeToRegister).performClick();
        Activity reason = AppRun.startNext(details);
        ((EditText) reason.findViewById(R.id.reasonEditEditText)).setText("上班乘车");
        reason.findViewById(R.id.submit).performClick();
        AppRun.settle(1000);
        // After submitting, the latest popup holds nothing but the 确定 button, which is the success
        // confirmation.
        assertEquals(List.of("确定"), AppRun.visibleTexts(shadowOf(bus.getApplication()).getLatestPopupWindow().getContentView()));

        // 公交 again (the register screen re-sends one Intent under a new action, which Robolectric delivers
        // after the change, so the open 班车 lists miss it) → 班车 → 上班: the new line, cancelled from its row
        launcher.findViewById(R.id.home_bus_tv).performClick();
        // The freshly opened bus screen lists the new registration, which the older screen missed.
        bus = (MainActivity) AppRun.startNext(launcher);
        bus.findViewById(R.id.goLineRegisterLayout).performClick();
        AppRun.settle(500);
        View cancel = AppRun.shownView(bus.getWindow().getDecorView(), R.id.cancel);
        // The visible texts are passed as the failure message. 西丽-审核中 shows the registration is
        // still pending review.
        assertTrue(AppRun.visibleTexts(bus.getWindow().getDecorView()).toString(), AppRun.visibleTexts(bus.getWindow().getDecorView()).contains("西丽-审核中"));
        cancel.performClick();
        answer("确认");
        // The empty-list prompt appears once the cancellation has gone through and the 上班 list has
        // reloaded.
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(bus.getWindow().getDecorView()).contains("您还没有登记上班线路，赶快去登记吧"), 5000));

        // the admin, 13800000002: 公交 → 我的 → 我的消息
        launcher.findViewById(R.id.tab_user).performClick();
        AppRun.settle(300);
        launcher.findViewById(R.id.user_center_set).performClick();
        Activity settings = AppRun.startNext(launcher);
        settings.findViewById(R.id.login_out_tv).performClick();
        // Logging out from the launcher's settings has to finish before the admin logs in.
        assertTrue(AppRun.waitFor(settings::isFinishing, 5000));
        // Drops the activity starts queued so far, so that startNext inside openMineAs picks up
        // the bus screen and not an earlier start.
        shadowOf(launcher.getApplication()).clearNextStartedActivities();
        // Resuming refreshes the launcher for its logged-out state before the admin logs in from
        // the user tab.
        AppRun.resume(launcher);
        openMineAs("13800000002", "654321");
        bus.findViewById(R.id.myMessage).performClick();
        Activity messages = AppRun.startNext(bus);
        assertTrue(messages instanceof MyMessageActivity);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listView)).getRefreshableView();
        // The message puts a time between the member's name and number and the cancelled line, so
        // only the start and end of the text are matched.
        assertTrue(AppRun.visibleTexts(list).toString(), AppRun.waitFor(() -> AppRun.visibleTexts(list).stream()
                .anyMatch(t -> t.startsWith("张三13800000001在") && t.endsWith("取消了以下线路:科技园线(上班) 西丽")), 5000));
    }
}
