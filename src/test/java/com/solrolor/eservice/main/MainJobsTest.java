package com.solrolor.eservice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.frag.HomeFrag;
import com.solrolor.eservice.main.frag.OrderFrag;
import com.solrolor.eservice.main.frag.ShopCartFrag_Web;
import com.solrolor.eservice.main.frag.UserFrag;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.ShopMainActivity;
import com.solrolor.eservice.main.restaurant.fragment.RestaurantReserveFrag;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrotra.busservice.controller.activity.citypicker.CityPickerActivity;
import com.solrotra.busservice.model.dao.DataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
		AppRun.loginFromUserTab(main, "13800000001", "123456");
	}

	private List<String> shown() {
		return AppRun.visibleTexts(main.getWindow().getDecorView());
	}

	private Intent next() {
		// Takes the intent off the queue, so each call returns the next start that followed.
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
		String cartUrl = shadowOf(cart.wv).getLastLoadedUrl();
		// The cart page is loaded with the stored token appended.
		assertTrue(cartUrl, cartUrl.endsWith("/wxapp/ucenlogin!goCart.do?token=" + token));
		assertFalse(shown().toString(), shown().contains("重新加载"));
		// the mall's host answers the page the cart asks for, with the member's name
		assertTrue(pageAt(cartUrl).contains("会员：小张"));

		main.findViewById(R.id.tab_order).performClick();
		AppRun.settle(500);
		OrderFrag order = (OrderFrag) main.cacheFrag;
		// Logged in, so the order tab hides its not-logged-in layout.
		assertFalse(order.getView().findViewById(R.id.layout_unLogin).isShown());
		assertFalse(shown().contains("返回"));
		String orderUrl = shadowOf(order.brandFrag_web.wv).getLastLoadedUrl();
		assertTrue(orderUrl, orderUrl.endsWith("/wxapp/ucenlogin!goOrder.do?token=" + token));
		String orders = pageAt(orderUrl);
		assertTrue(orders, orders.contains("会员：小张") && orders.contains("M2024031000002"));

		main.findViewById(R.id.tab_user).performClick();
		AppRun.settle(500);
		assertTrue(main.cacheFrag instanceof UserFrag);
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.user_center_username)).getText().toString());

		main.findViewById(R.id.tab_home).performClick();
		AppRun.settle(300);
		ListView zones = main.findViewById(R.id.homeListView);
		assertTrue(AppRun.waitFor(() -> shown().contains("园区第一餐厅"), 3000));
		assertTrue(zones.getAdapter().getCount() > 1);
		assertTrue(shown().contains("搜索"));

		// the screen recreated by the system (as on a rotation) shows one home tab
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		AppRun.settle(1500);
		MainActivity again = screen.recreate().get();
		AppRun.settle(1000);
		assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFrag && f.isVisible()).count());
	}

	/** MainActivity.onBackPressed (no interval or toast in the code): off home, back goes home; on home, back leaves. */
	@Test
	public void backOnHomeLeavesTheApp() {
		main.findViewById(R.id.tab_order).performClick();
		AppRun.settle(300);
		// Back from the order tab returns to home without finishing; only a second back, on home,
		// finishes.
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
		// Only checks that the screen starts; the intent is already off the queue.
		assertNotNull(AppRun.start(mall));

		main.findViewById(R.id.home_dining_tv).performClick();
		AppRun.settle(1000);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("rrfrag"));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("rrfrag") instanceof RestaurantReserveFrag);
		// Back leaves the dining fragment and returns to the zones.
		main.onBackPressed();
		AppRun.settle(300);

		// the zones below the header
		ListView zones = main.findViewById(R.id.homeListView);
		assertTrue(AppRun.waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() > 1, 3000));
		// Child 0 is the header; child 1 is the first zone.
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
		// Three pages show the carousel's banners. collect skips views it already holds, since a
		// page can be visited twice.
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(start + i, false);
			AppRun.settle(100);
			collect(pager, banners);
		}
		List<String> opened = new ArrayList<>();
		for (View banner : banners) {
			String link = ((JSONObject) banner.getTag()).getString("imgUrl");
			banner.performClick();
			// The wait's result is ignored; the assertNotNull below reports a missing start with
			// the link.
			AppRun.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null, 5000);
			Intent started = next();
			assertNotNull(link, started);
			opened.add(started.getComponent().getShortClassName());
			// A link starting "bus|" opens the bus app, one starting "http" opens WebActivity, and
			// any other link opens a shop.
			if (link.startsWith("bus|")) {
				// through InitZteBusData: the bus server's login data is in place before the bus screen opens
				assertEquals(com.solrotra.busservice.controller.activity.main.MainActivity.class.getName(),
						started.getComponent().getClassName());
				assertEquals("1", started.getStringExtra("static_page"));
				assertEquals("张三", DataManager.self().getLoginData().getReal_name());
			} else if (link.startsWith("http")) {
				assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(link, started.getStringExtra("url"));
			} else {
				assertEquals(ShopMainActivity.class.getName(), started.getComponent().getClassName());
				// The sid is the text after the last '|': "a|b|201" gives "201".
				assertEquals(link.substring(link.lastIndexOf('|') + 1), started.getStringExtra("sid"));
			}
			Activity screen = AppRun.start(started);
			assertFalse(link, screen.isFinishing());
		}
		// Each of the three banners opened a screen.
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

	/** The page at a URL the app gives a WebView, read as a WebView reads it: straight, not through the JVM's proxy. */
	private static String pageAt(String url) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		assertEquals(url, 200, http.getResponseCode());
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A call of the page's HostApp bridge as its injected script makes it: a prompt to the WebView's chrome client. */
	private static String pageCalls(WebView wv, String method, Object... args) throws Exception {
		// The bridge's method key is the name plus "_N" per number and "_S" per other argument.
		// showScratchView("保温杯", 5) becomes "showScratchView_S_N".
		StringBuilder sign = new StringBuilder(method);
		JSONArray values = new JSONArray();
		for (Object v : args) {
			sign.append(v instanceof Number ? "_N" : "_S");
			values.put(v);
		}
		// The listener is a no-op; the answer is read back from the result afterwards.
		JsPromptResult result = new JsPromptResult(r -> { });
		String call = new JSONObject().put("method", sign).put("args", values).toString();
		// onJsPrompt must return true, meaning the chrome client took the prompt as a bridge call.
		assertTrue(shadowOf(wv).getWebChromeClient().onJsPrompt(wv, shadowOf(wv).getLastLoadedUrl(), call, "", result));
		JSONObject answer = new JSONObject(result.getStringResult());
		// Any code other than 200 means the bridge refused or failed the call.
		assertEquals(answer.toString(), 200, answer.getInt("code"));
		return answer.optString("result");
	}

	@Test
	public void mallPageLogsInThroughTheBridge() throws Exception {
		main.findViewById(R.id.home_emall_tv).performClick();
		WebActivity web = (WebActivity) AppRun.startNext(main);
		WebView wv = web.findViewById(R.id.webView);
		String url = shadowOf(wv).getLastLoadedUrl();
		assertEquals("http://shop.example/wxapp/index.html", url);
		assertTrue(pageAt(url).contains("HostApp.loginUapp"));
		// Not logged in yet, so the bridge gives an empty token.
		assertEquals("", pageCalls(wv, "getUappToken"));

		// the page's login opens the login screen, whose result hands the token to the page
		pageCalls(wv, "loginUapp", url);
		ShadowActivity.IntentForResult toLogin = shadowOf(web).getNextStartedActivityForResult();
		// Request code 3 is what the web screen's login result is matched on.
		assertEquals(3, toLogin.requestCode);
		Activity login = AppRun.start(toLogin.intent);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_tv).performClick();
		assertTrue("login: " + ShadowToast.getTextOfLatestToast(), AppRun.waitFor(login::isFinishing, 10000));
		// The login screen's result is handed to the web screen by hand, which then forwards the
		// new token to the page.
		shadowOf(web).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		String token = AppSettingsFm.getTokenUapp();
		assertEquals("javascript:appForward('" + token + "','false')", shadowOf(wv).getLastLoadedUrl());
		assertTrue(pageAt(url + "?token=" + token).contains("会员：小张"));
		assertEquals(token, pageCalls(wv, "getUappToken"));

		// a link of the page opens a WebActivity on its URL
		shadowOf(main.getApplication()).clearNextStartedActivities();
		String sort = "http://shop.example/wxapp/sort.html?token=" + token;
		pageCalls(wv, "goToOtherHtml", sort, "商品分类");
		Activity other = AppRun.startNext(web);
		assertEquals(sort, shadowOf((WebView) other.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(AppRun.visibleTexts(other.getWindow().getDecorView()).contains("商品分类"));
		// the scratch card, then back to the main screen
		pageCalls(wv, "showScratchView", "保温杯", 5);
		AppRun.settle(300);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		List<String> card = AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(card.toString(), card.contains("保温杯"));
		pageCalls(wv, "goBackMain");
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

		// the cart page's own bridge: a timed-out token logs in again and comes back to the cart page
		main.findViewById(R.id.tab_shop_cart).performClick();
		AppRun.settle(300);
		pageCalls(main.shopCartFrag.wv, "tokenTimeOut", "cart.html");
		ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
		// An OK result with an empty intent is enough; the stored token from the earlier login is
		// forwarded.
		shadowOf(main).receiveResult(again.intent, Activity.RESULT_OK, new Intent());
		assertTrue(shadowOf(main.shopCartFrag.wv).getLastLoadedUrl().startsWith("javascript:appForward('" + token + "'"));
	}

	@Test
	public void mallOrderPaysThroughWeChat() throws Exception {
		login();
		main.findViewById(R.id.tab_shop_cart).performClick();
		AppRun.settle(300);
		WebView cart = main.shopCartFrag.wv;
		String page = pageAt(shadowOf(cart).getLastLoadedUrl());
		assertTrue(page, page.contains("￥299.00") && page.contains("HostApp.doWxAppPay(1202)"));

		// the page's pay button: the mall's payment call answers that order's WeChat request
		pageCalls(cart, "doWxAppPay", 1202);
		// WeChat requests are taken from the "WXAPI" log tag; the toast text explains a timeout.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> wxRequests().size() == 1, 10000));
		// The trailing space makes the match exact on the order id, not on a longer id sharing its
		// start.
		assertTrue(wxRequests().get(0), wxRequests().get(0).contains("prepayId=M2024031000002 ") && wxRequests().get(0).contains("extData=pmall_cart"));
		// an order the mall doesn't hold is refused, and nothing goes to WeChat
		pageCalls(cart, "doWxAppPay", 9999);
		assertTrue(AppRun.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Still one request: the refused order sent nothing.
		assertEquals(1, wxRequests().size());

		// 我的 → 待付款: the order page's pay button sends the same order to WeChat
		main.findViewById(R.id.tab_user).performClick();
		AppRun.settle(300);
		main.findViewById(R.id.unpay_lay).performClick();
		OrderListActivity orders = (OrderListActivity) AppRun.startNext(main);
		WebView unpaid = orders.orderFrag.brandFrag_web.wv;
		page = pageAt(shadowOf(unpaid).getLastLoadedUrl());
		assertTrue(page, page.contains("￥299.00") && page.contains("HostApp.doWxAppPay(1202)"));
		pageCalls(unpaid, "doWxAppPay", 1202);
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> wxRequests().size() == 2, 10000));
		// The same order paid from the user centre carries a different extData from the cart's.
		assertTrue(wxRequests().get(1), wxRequests().get(1).contains("prepayId=M2024031000002 ") && wxRequests().get(1).contains("extData=pmall_order_userCenter"));
	}

	private static List<String> wxRequests() {
		List<String> sent = new ArrayList<>();
		// Reads the whole log for the tag on each call, so the count grows with every request in
		// this test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) sent.add(item.msg);
		return sent;
	}

	@Test
	public void cityPickerChangesTheHomeCity() {
		TextView city = main.findViewById(R.id.addr_tv);
		String before = city.getText().toString();
		pickCity("南京");
		assertEquals("南京", city.getText().toString());

		// 餐饮 in a city without catering: the caption, no filters, no shops
		main.findViewById(R.id.home_dining_tv).performClick();
		AppRun.settle(1000);
		ListView shops = main.findViewById(R.id.lv_restaurant_square_list);
		assertTrue(shown().toString(), shown().contains("该城市暂未开通餐饮服务"));
		assertFalse(shown().toString(), shown().contains("距离") || shops.isShown());
		// 深圳 picked again with the catering page open: its filters and shops are back, the caption gone
		pickCity(before);
		assertEquals("深圳", city.getText().toString());
		// Two shown shop rows are the catering shops of 深圳.
		assertTrue(AppRun.waitFor(() -> shops.isShown() && shops.getChildCount() == 2, 3000));
		assertTrue(shown().toString(), shown().contains("距离") && !shown().contains("该城市暂未开通餐饮服务"));
	}

	/** 城市 → the picker → the row of that city: the picker closes and home comes back. */
	private void pickCity(String cityName) {
		main.findViewById(R.id.location_logo_lay).performClick();
		Activity picker = AppRun.startNext(main);
		assertTrue(picker instanceof CityPickerActivity);
		ListView list = picker.findViewById(R.id.listView);
		// Only laid-out rows are searched, so the city must be among the visible rows; if it
		// isn't, the assertion below fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.textView1);
			if (name != null && cityName.equals(name.getText().toString())) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				break;
			}
		}
		assertTrue(picker.isFinishing());
		// The main screen is resumed by hand after the picker closes, so its resume work (city,
		// version check) runs.
		AppRun.resume(main);
	}

	@Test
	public void versionCheckOffersTheServersNewerVersion() {
		// the server's record holds the manifest's own version (1, "1.0"): nothing is offered
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		// No dialog at all counts as nothing offered.
		assertTrue(first == null || !first.isShowing());

		// an older install (version code 0): the check on the next resume offers the server's 1.0
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
		AppRun.resume(main);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("有新版本", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString(), shadowOf(dialog).getMessage().toString().startsWith("版本号: 1.0"));
	}
}
