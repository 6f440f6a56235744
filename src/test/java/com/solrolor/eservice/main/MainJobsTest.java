package com.solrolor.eservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.frag.OrderFrag;
import com.solrolor.eservice.main.frag.ShopCartFrag_Web;
import com.solrolor.eservice.main.frag.UserFrag;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.ShopMainActivity;
import com.solrolor.eservice.main.restaurant.fragment.RestaurantReserveFrag;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrotra.busservice.controller.activity.citypicker.CityPickerActivity;
import com.solrotra.busservice.model.dao.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.eservice.EServiceServer;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs from the launcher: tabs, back press, the home tab's links, the city picker, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private MainActivity main;

	@Before
	public void startApp() {
		Servers.startAll();
		main = (MainActivity) AppRun.startLauncher();
	}

	/** Logs in through the user-centre tab's login screen with an account of the server's data file. */
	private void login() {
		main.findViewById(R.id.tab_user).performClick();
		AppRun.settle(300);
		main.findViewById(R.id.head_portrait).performClick();
		Activity login = AppRun.startNext(main);
		assertTrue("login opened: " + login, login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_tv).performClick();
		assertTrue("login: " + ShadowToast.getTextOfLatestToast(), AppRun.waitFor(login::isFinishing, 10000));
		shadowOf(main.getApplication()).clearNextStartedActivities();
		resumeMain();
	}

	/** The system's return to the main screen from a screen over it. */
	private void resumeMain() {
		Instrumentation inst = InstrumentationRegistry.getInstrumentation();
		inst.callActivityOnPause(main);
		inst.callActivityOnResume(main);
		AppRun.settle(1000);
	}

	private List<String> shown() {
		return AppRun.visibleTexts(main.getWindow().getDecorView());
	}

	private Intent next() {
		return shadowOf(main.getApplication()).getNextStartedActivity();
	}

	@Test
	public void fourTabsShowTheirContent() throws Exception {
		login();
		String token = AppSettingsFm.getTokenUapp();
		assertFalse(token.isEmpty());

		main.findViewById(R.id.tab_shop_cart).performClick();
		AppRun.settle(300);
		ShopCartFrag_Web cart = (ShopCartFrag_Web) main.cacheFrag;
		String cartUrl = shadowOf((WebView) cart.wv).getLastLoadedUrl();
		assertTrue(cartUrl, cartUrl.endsWith("/wxapp/ucenlogin!goCart.do?token=" + token));
		assertFalse(shown().toString(), shown().contains("重新加载"));
		// the e-service server answers the page the cart asks for
		String page = cartUrl.substring(cartUrl.indexOf("/wxapp/") + 1);
		HttpURLConnection http = (HttpURLConnection) new URL(EServiceServer.baseUrl() + page).openConnection(Proxy.NO_PROXY);
		assertEquals(200, http.getResponseCode());
		assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));

		main.findViewById(R.id.tab_order).performClick();
		AppRun.settle(500);
		OrderFrag order = (OrderFrag) main.cacheFrag;
		assertFalse(order.getView().findViewById(R.id.layout_unLogin).isShown());
		String orderUrl = shadowOf((WebView) order.brandFrag_web.wv).getLastLoadedUrl();
		assertTrue(orderUrl, orderUrl.endsWith("/wxapp/ucenlogin!goOrder.do?token=" + token));

		main.findViewById(R.id.tab_user).performClick();
		AppRun.settle(500);
		assertTrue(main.cacheFrag instanceof UserFrag);
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.user_center_username)).getText().toString());

		main.findViewById(R.id.tab_home).performClick();
		AppRun.settle(300);
		ListView zones = main.findViewById(R.id.homeListView);
		assertTrue(AppRun.waitFor(() -> shown().contains("园区第一餐厅"), 3000));
		assertTrue(zones.getAdapter().getCount() > 1);
	}

	/** MainActivity.onBackPressed (no interval or toast in the code): off home, back goes home; on home, back leaves. */
	@Test
	public void backOnHomeLeavesTheApp() {
		main.findViewById(R.id.tab_order).performClick();
		AppRun.settle(300);
		main.onBackPressed();
		AppRun.settle(300);
		assertFalse(main.isFinishing());
		assertEquals(R.id.tab_home, main.mGroup.getCheckedRadioButtonId());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeLinksOpenWhatTheyName() throws Exception {
		// the entries of the home header
		main.findViewById(R.id.home_emall_tv).performClick();
		Intent mall = next();
		assertEquals(WebActivity.class.getName(), mall.getComponent().getClassName());
		assertNotNull(AppRun.start(mall));

		main.findViewById(R.id.home_dining_tv).performClick();
		AppRun.settle(1000);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("rrfrag"));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("rrfrag") instanceof RestaurantReserveFrag);
		main.onBackPressed();
		AppRun.settle(300);

		// the zones below the header
		ListView zones = main.findViewById(R.id.homeListView);
		assertTrue(AppRun.waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 1, 3000));
		View first = zones.getChildAt(1);
		first.findViewById(R.id.go_lay).performClick();
		Intent shop = next();
		assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("201", shop.getStringExtra("sid"));
		assertNotNull(AppRun.start(shop));

		// the banners: each names its target in imgUrl
		login();
		main.findViewById(R.id.tab_home).performClick();
		AppRun.settle(500);
		// the carousel's pages, as it shows them one after another
		ViewPager pager = main.findViewById(R.id.viewPagerTopShow);
		List<View> banners = new ArrayList<>();
		int start = pager.getCurrentItem();
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(start + i, false);
			AppRun.settle(100);
			collect(pager, banners);
		}
		List<String> opened = new ArrayList<>();
		for (View banner : banners) {
			String link = ((JSONObject) banner.getTag()).getString("imgUrl");
			banner.performClick();
			AppRun.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null, 5000);
			Intent started = next();
			assertNotNull(link, started);
			opened.add(started.getComponent().getShortClassName());
			if (link.startsWith("bus|")) {
				// through InitZteBusData: the bus server's login data is in place before the bus screen opens
				assertEquals(com.solrotra.busservice.controller.activity.main.MainActivity.class.getName(),
						started.getComponent().getClassName());
				assertEquals("1", started.getStringExtra("static_page"));
				assertNotNull(DataManager.self().getLoginData());
			} else if (link.startsWith("http")) {
				assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(link, started.getStringExtra("url"));
			} else {
				assertEquals(ShopMainActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(link.substring(link.lastIndexOf('|') + 1), started.getStringExtra("sid"));
			}
			Activity screen = AppRun.start(started);
			assertFalse(link, screen.isFinishing());
		}
		assertEquals(opened.toString(), 3, opened.size());
	}

	private static void collect(View v, List<View> into) {
		if (v.getId() == R.id.item_viewpager_image && v.getTag() instanceof JSONObject && !into.contains(v)) {
			into.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	@Test
	public void cityPickerChangesTheHomeCity() {
		TextView city = main.findViewById(R.id.addr_tv);
		String before = city.getText().toString();
		main.findViewById(R.id.location_logo_lay).performClick();
		Activity picker = AppRun.startNext(main);
		assertTrue(picker instanceof CityPickerActivity);
		ListView list = picker.findViewById(R.id.listView);
		int target = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.textView1);
			if (name != null && !before.equals(name.getText().toString())) {
				target = i;
				break;
			}
		}
		assertTrue(target >= 0);
		String chosen = ((TextView) list.getChildAt(target).findViewById(R.id.textView1)).getText().toString();
		list.performItemClick(list.getChildAt(target), target, list.getItemIdAtPosition(target));
		assertTrue(picker.isFinishing());
		resumeMain();
		assertEquals(chosen, city.getText().toString());
	}

	@Test
	public void versionCheckOffersTheServersNewerVersion() {
		// the server's record holds the manifest's own version (1, "1.0"): nothing is offered
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(first == null || !first.isShowing());

		// an older install (version code 0): the check on the next resume offers the server's 1.0
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
		resumeMain();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("有新版本", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().startsWith("版本号: 1.0"));
	}
}
