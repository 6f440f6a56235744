package com.solrotra.busservice.controller.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.HorizontalListView;
import com.solrotra.busservice.controller.activity.MyCardPayRecordActivity;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusLineInfoDetailsActivity;
import com.solrotra.busservice.controller.activity.common.BroadcastAction;
import com.solrotra.busservice.controller.activity.my_feedback.MyComplaintAndPraiseActivity;
import com.solrotra.busservice.controller.activity.sys_notification.SysNotificationActivity;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;

import cn.jpush.android.api.JPushInterface;

import stubserver.bus.BusServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The bus part from the launcher: log in, Home → 公交, its four tabs, my registered line, its live bus, the lists under 我的. */
@RunWith(RobolectricTestRunner.class)
public class BusJobsTest {

    private MainActivity bus;

    /** Logs in through the user-centre tab (13800000001, a member of the bus server's data) and opens 公交 from the home tab. */
    @Before
    public void openBus() {
        Servers.startAll();
        com.solrolor.eservice.main.MainActivity home = (com.solrolor.eservice.main.MainActivity) AppRun.startLauncher();
        AppRun.loginFromUserTab(home, "13800000001", "123456");
        home.findViewById(R.id.tab_home).performClick();
        AppRun.settle(300);
        home.findViewById(R.id.home_bus_tv).performClick();
        Activity opened = AppRun.startNext(home);
        assertTrue("bus opened: " + opened, opened instanceof MainActivity);
        bus = (MainActivity) opened;
    }

    private List<String> shown() {
        return AppRun.visibleTexts(bus.getWindow().getDecorView());
    }

    /** The registered-line list of the direction shown, once its rows are laid out. */
    private ExpandableListView registeredLines() {
        AppRun.waitFor(() -> registeredLinesShown() != null, 3000);
        return registeredLinesShown();
    }

    private ExpandableListView registeredLinesShown() {
        return (ExpandableListView) AppRun.shownView(bus.getWindow().getDecorView(),
                v -> v instanceof ExpandableListView && ((ExpandableListView) v).getChildCount() > 0);
    }

    @Test
    public void enterBusAndSeeMyRegisteredLines() {
        // the four tabs, each with its page
        assertTrue(shown().toString(), shown().containsAll(List.of("班车", "线路", "评论", "我的", "上班", "下班")));
        assertTrue(shown().toString(), shown().contains("您还没有登记上班线路，赶快去登记吧"));
        ViewGroup tabs = bus.getFragmentIndicator();
        assertEquals(4, tabs.getChildCount());
        String[] pages = {"查询线路", "站点", "切换线路", "我的申请"};
        int[] frames = {R.id.fragment_bus, R.id.fragment_line, R.id.fragment_comment, R.id.fragment_mine};
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            AppRun.settle(300);
            assertTrue("tab " + i + " has room", tabs.getChildAt(i).getWidth() > 0 && bus.findViewById(frames[i]).getHeight() > 0);
            assertTrue(i + ": " + shown(), shown().contains(pages[i]));
        }
        // the member's one registration is a 下班 line: the 下班 list shows it, the 上班 list's tip is gone
        bus.findViewById(R.id.offLineRegisterLayout).performClick();
        AppRun.settle(300);
        assertFalse(shown().toString(), shown().contains("您还没有登记上班线路，赶快去登记吧"));
        assertTrue(shown().toString(), AppRun.waitFor(() -> shown().containsAll(List.of("科技园-已通过", "科技园线(下班)", "西丽园区", "科技园")), 3000));
    }

    /** 公交 opened again and left before its data comes back: sent to the background it shows the data on return; closed, nothing breaks. */
    @Test
    public void busLeftBeforeItsDataCame() {
        Object server = ReflectionHelpers.getStaticField(BusServer.class, "store");
        ActivityController<MainActivity> left;
        synchronized (server) { // the bus server answers once the screen is in the background
            left = Robolectric.buildActivity(MainActivity.class, bus.getIntent()).setup();
            left.pause().saveInstanceState(new Bundle()).stop();
        }
        AppRun.settle(1500);
        left.restart().start().resume();
        bus = left.get();
        bus.findViewById(R.id.offLineRegisterLayout).performClick();
        assertTrue(shown().toString(), AppRun.waitFor(() -> shown().contains("科技园线(下班)"), 3000));

        synchronized (server) {
            Robolectric.buildActivity(MainActivity.class, bus.getIntent()).setup().pause().stop().destroy();
        }
        AppRun.settle(1500);
    }

    /** 评论: a talk refresh (a talk posted, a reply pushed) while the line's talks are on their way leaves them to show when they come. */
    @Test
    public void talksRefreshedWhileTheyLoad() {
        // the refresh comes as the bus data comes back and the line's talks are asked for anew
        bus.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_TALK));
            }
        }, new IntentFilter(BroadcastAction.ACTION_GET_APP_INIT_DATA_SUCCESS));
        bus = Robolectric.buildActivity(MainActivity.class, bus.getIntent()).setup().get();
        AppRun.settle(1500);
        bus.getFragmentIndicator().getChildAt(2).performClick();
        assertTrue(shown().toString(), AppRun.waitFor(() -> shown().containsAll(List.of("科技园线(下班)", "该线路暂时没有说说")), 3000));
    }

    @Test
    public void registeredLineOpensItsLiveBus() {
        bus.findViewById(R.id.offLineRegisterLayout).performClick();
        AppRun.settle(300);
        ExpandableListView lines = registeredLines();
        int row = 1; // the group (the registered station) and under it its line
        assertEquals(ExpandableListView.PACKED_POSITION_TYPE_CHILD,
                ExpandableListView.getPackedPositionType(lines.getExpandableListPosition(row)));
        busOfTheOffLineAtItsStart();
        lines.performItemClick(lines.getChildAt(row), row, lines.getItemIdAtPosition(row));
        Activity live = AppRun.startNext(bus);
        assertTrue(live instanceof BusLineInfoDetailsActivity);

        // the bus server's tracker answers; the ETA is for the registered station, the line's last (科技园)
        TextView eta = live.findViewById(R.id.remainingTime);
        HorizontalListView strip = live.findViewById(R.id.busDetailListView);
        assertTrue(AppRun.waitFor(() -> eta.getText().toString().endsWith("到站"), 10000));
        // the screen's next calls wait meanwhile, so the bus stays where that answer put it, however fast the looper's clock runs
        synchronized (ReflectionHelpers.getStaticField(BusServer.class, "store")) {
            assertTrue(AppRun.waitFor(() -> strip.getChildCount() == 3, 10000));
            assertEquals("登记站点：科技园", ((TextView) live.findViewById(R.id.regStation)).getText().toString());
            assertEquals("科技园", ((TextView) strip.getChildAt(2).findViewById(R.id.sname)).getText().toString());
            // and the bus is drawn on the strip between two stations
            boolean busShown = false;
            for (int i = 0; i < strip.getChildCount(); i++) {
                for (int id : new int[] {R.id.busImageView1, R.id.busImageView2, R.id.busImageView3, R.id.busImageView4}) {
                    busShown |= strip.getChildAt(i).findViewById(id).getVisibility() == View.VISIBLE;
                }
            }
            assertTrue(busShown);
            AppRun.settle(300);
            assertTrue(AppRun.visibleTexts(live.getWindow().getDecorView()).containsAll(List.of("发表说说", "到站提醒", "投诉表扬")));
        }

        // a dialog over the screen pauses it without stopping it: back from it, the screen goes on asking where the bus is
        AppRun.resume(live);
        AppRun.settle(6000); // the call that was due at the pause has been made and answered
        Handler polls = ReflectionHelpers.getField(live, "handler");
        Runnable poll = ReflectionHelpers.getField(live, "run");
        assertTrue(AppRun.waitFor(() -> polls.hasCallbacks(poll), 6000));
    }

    /**
     * The tracker moves the line's bus one stake a call, wherever earlier tests' live-bus screens left it: the
     * app's own call is made until it answers the line's first stake (西丽园区), so the screen's polls find
     * the bus on its way to 科技园.
     */
    private static void busOfTheOffLineAtItsStart() {
        for (int call = 0; call < 5; call++) {
            String[] at = new String[1];
            InterfaceFunc.getBusLocation("1002", (server, json) -> at[0] = json.optJSONObject("D").optString("lon"));
            assertTrue(AppRun.waitFor(() -> at[0] != null, 5000));
            if (at[0].equals("113.9460")) {
                return;
            }
        }
        throw new AssertionError("the off line's bus never reached its first stake");
    }

    /** 线路 → the map panel: typing a place lists the city's matching places; picking one marks the stations near it. */
    @Test
    public void mapPanelFindsAPlaceAndTheStationsNearIt() {
        bus.getFragmentIndicator().getChildAt(1).performClick();
        AppRun.settle(300);
        AppRun.shownView(bus.getWindow().getDecorView(), R.id.searchMapLinearLayout).performClick();
        AppRun.settle(300);
        ((EditText) AppRun.shownView(bus.getWindow().getDecorView(), R.id.searchMap)).setText("科技");
        // the suggestions drop down under the search box: 深圳's station and named place, not 南京科技馆
        assertTrue(AppRun.waitFor(() -> popupTexts().contains("深圳湾科技生态园"), 3000));
        assertTrue(popupTexts().toString(), popupTexts().containsAll(List.of("科技园", "深圳", "深圳湾科技生态园", "南山区")));
        assertFalse(popupTexts().toString(), popupTexts().contains("南京科技馆"));
        ListView rows = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.textView1)).getText().toString().equals("科技园")) {
                rows.getChildAt(i).performClick();
            }
        }
        AppRun.settle(300);
        assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // the stations within reach of 科技园 come from the bus server; zoomed in (as a pinch does), their names show
        BaiduMap map = ((MapView) AppRun.shownView(bus.getWindow().getDecorView(), v -> v instanceof MapView)).getMap();
        List<String> near = List.of("科技园", "大冲", "南山");
        assertTrue(AppRun.waitFor(() -> markedStations(map, false).equals(near), 5000));
        assertTrue(markedStations(map, true).isEmpty());
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        AppRun.settle(300);
        assertEquals(near, markedStations(map, true));
    }

    private static List<String> popupTexts() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? List.of() : AppRun.visibleTexts(popup.getContentView());
    }

    /** The stations that the map's shown markers stand for: their nodes, or their name bubbles (markers with a title). */
    private static List<String> markedStations(BaiduMap map, boolean names) {
        List<String> stations = new ArrayList<>();
        for (Overlay o : ReflectionHelpers.<List<Overlay>>getField(map, "overlays")) {
            if (o instanceof Marker && o.isVisible() && o.getExtraInfo() != null && o.getExtraInfo().containsKey("title")
                    && names == (((Marker) o).getTitle() != null)) {
                stations.add(o.getExtraInfo().getString("title"));
            }
        }
        return stations;
    }

    /** The texts of every row of the list, each scrolled into view in turn. */
    private static List<String> rowTexts(ListView rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            rows.setSelection(i);
            AppRun.settle(50);
            texts.addAll(AppRun.visibleTexts(rows));
        }
        return texts;
    }

    /** The lists started with setRefreshing load from the bus server as they open (at once, and after a delay), and end refreshing so a pull reaches them. */
    @Test
    public void listsLoadAsTheyOpen() {
        bus.getFragmentIndicator().getChildAt(3).performClick();
        AppRun.settle(300);
        bus.findViewById(R.id.myCardPayItemLayout).performClick();
        Activity records = AppRun.startNext(bus);
        assertTrue(records instanceof MyCardPayRecordActivity);
        PullToRefreshBase<?> list = records.findViewById(R.id.listView);
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(records.getWindow().getDecorView())
                .containsAll(List.of("2.00元", "2016-03-04 18:03:00")) && !list.isRefreshing(), 5000));

        bus.findViewById(R.id.comAndPraItemLayout).performClick();
        Activity feedbacks = AppRun.startNext(bus);
        assertTrue(feedbacks instanceof MyComplaintAndPraiseActivity);
        assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(feedbacks.getWindow().getDecorView()).contains("司机很准时"), 5000));
        // the line's type by name; no count of new replies while the banner is hidden
        List<String> feedbackTexts = AppRun.visibleTexts(feedbacks.getWindow().getDecorView());
        assertTrue(feedbackTexts.toString(), feedbackTexts.contains("来自:[科技园线(下班)下班线][表扬][准时]") && !feedbackTexts.contains("0"));
        for (int row : new int[] {R.id.myApplyItemLayout, R.id.myCommentItemLayout}) {
            bus.findViewById(row).performClick();
            Activity tipped = AppRun.startNext(bus);
            AppRun.settle(1000);
            assertFalse(AppRun.visibleTexts(tipped.getWindow().getDecorView()).toString(),
                    AppRun.visibleTexts(tipped.getWindow().getDecorView()).contains("0"));
        }

        // two admin notices pushed to the member: the notices screen shows its banner with the count,
        // beside those that other tests' pushes left unread
        int unread = SQLiteAppHelper.getAdminNoticeCount() + 2;
        String[][] pushed = {{"901", "明天停运", "2016-03-10 08:00:00"}, {"902", "周五改走北环", "2016-03-11 17:30:00"}};
        for (String[] notice : pushed) {
            JPushInterface.deliverCustomMessage(bus, "{\"which_app\":\"bus\",\"msg_type\":\"1\",\"msg_title\":\"管理员通知\",\"msg_content\":\""
                    + notice[1] + "\",\"msg_data\":{\"nid\":\"" + notice[0] + "\",\"content\":\"" + notice[1]
                    + "\",\"time\":\"" + notice[2] + "\",\"to_uid\":\"13800000001\"}}");
        }
        AppRun.settle(300);

        bus.getFragmentIndicator().getChildAt(0).performClick();
        AppRun.settle(300);
        bus.findViewById(R.id.llNotice).performClick();
        Activity notices = AppRun.startNext(bus);
        assertTrue(notices instanceof SysNotificationActivity);
        PullToRefreshBase<?> noticeList = notices.findViewById(R.id.listView);
        assertTrue(AppRun.waitFor(() -> !noticeList.isRefreshing(), 5000));
        List<String> banner = AppRun.visibleTexts(notices.findViewById(R.id.tipTopLayout));
        assertEquals(List.of("查看新消息", String.valueOf(unread)), banner);
        // the seeded notice, wherever notices published by other tests have put it in the list
        List<String> seen = rowTexts((ListView) noticeList.getRefreshableView());
        assertTrue(seen.toString(), seen.contains("科技园线明天起改为07:35发车"));
        // the banner opens the titled list of the pushed notices, each row with its content and time
        notices.findViewById(R.id.tipTopLayout).performClick();
        Activity tip = AppRun.startNext(notices);
        ListView tipRows = tip.findViewById(R.id.listView);
        assertEquals(unread, tipRows.getCount());
        List<String> tipTexts = rowTexts(tipRows);
        tipTexts.addAll(AppRun.visibleTexts(tip.findViewById(R.id.titleTextView)));
        assertTrue(tipTexts.toString(), tipTexts.containsAll(List.of("新消息",
                "明天停运", "03月10日 08:00", "周五改走北环", "03月11日 17:30")));
    }

    /** 线路 → 线路: no line panel until a line is found; a city change leaves only the new city's lines. */
    @Test
    public void lineSearchShowsTheFoundLineAndFollowsTheCity() {
        bus.getFragmentIndicator().getChildAt(1).performClick();
        AppRun.settle(800);
        bus.findViewById(R.id.searchDestLinearLayout).performClick();
        AppRun.settle(300);
        assertTrue(shown().toString(), AppRun.waitFor(() -> shown().contains("科技园线") && !shown().contains("登记"), 3000));
        ((EditText) AppRun.shownView(bus.getWindow().getDecorView(), R.id.searchEt)).setText("科技园线(下");
        AppRun.settle(300);
        ListView picks = shadowOf(bus.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        assertEquals(List.of("科技园线(下班)", "下班线"), AppRun.visibleTexts(picks.getChildAt(0)));
        picks.getChildAt(0).performClick();
        assertTrue(shown().toString(), AppRun.waitFor(() -> shown().containsAll(List.of("科技园线(下班)", "西丽园区", "科技园")), 5000));
        assertTrue(shown().toString(), shown().stream().anyMatch(t -> t.endsWith("人登记")));

        AppRun.shownView(bus.getWindow().getDecorView(), R.id.cityLayout).performClick();
        Activity picker = AppRun.startNext(bus);
        ListView cities = picker.findViewById(R.id.listView);
        for (int i = 0; i < cities.getChildCount(); i++) {
            if (AppRun.visibleTexts(cities.getChildAt(i)).contains("南京")) {
                cities.performItemClick(cities.getChildAt(i), i, cities.getItemIdAtPosition(i));
            }
        }
        assertTrue(picker.isFinishing());
        AppRun.resume(bus);
        assertTrue(shown().toString(), AppRun.waitFor(() -> shown().contains("新街口线"), 3000));
        assertFalse(shown().toString(), shown().stream().anyMatch(t -> t.contains("科技园") || t.contains("登记")));
    }
}
