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
        // the home tab's own content: its fragment and the entries of its header
        assertTrue(((MainActivity) activity).cacheFrag instanceof HomeFrag);
        assertTrue(texts.toString(), texts.containsAll(List.of("餐饮", "公交", "商城")));
        // and the zones that the home tab asked the e-service server for, below the header
        ListView list = activity.findViewById(R.id.homeListView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
    }
}
