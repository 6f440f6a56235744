package com.solrolor.eservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.main.frag.HomeFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app starts from the manifest's launcher to its home tab, with the four tabs shown. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithFourTabs() {
        Servers.startAll();
        Activity activity = AppRun.startLauncher();
        assertEquals(MainActivity.class, activity.getClass());

        List<String> texts = AppRun.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("首页", "购物车", "订单", "我的")));
        assertEquals(R.id.tab_home, ((RadioGroup) activity.findViewById(R.id.tab_group)).getCheckedRadioButtonId());
        // the home tab's own content: its fragment, the zones that it asked the e-service server for,
        // and the entries of the header above them, shown once that list is set; a loaded machine
        // may answer later than usual, so the wait is the client's own timeout
        assertTrue(((MainActivity) activity).cacheFrag instanceof HomeFrag);
        ListView list = activity.findViewById(R.id.homeListView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 15000));
        assertTrue(AppRun.visibleTexts(activity.getWindow().getDecorView()).toString(), AppRun.waitFor(() ->
                AppRun.visibleTexts(activity.getWindow().getDecorView()).containsAll(List.of("餐饮", "公交", "商城")), 15000));
    }
}
