/*
 * Robolectric tests drive the launcher's home to the catering list, then check its scrolling and
 * row layout, its pull-to-refresh, the shop search, the shop header's intro screen and the
 * carousel's link. Before each test the servers start and a fresh main screen is built.
 * openCatering opens the list and waits until both shops are loaded. Screens are then started from
 * the intents taken by next() or by an activity's shadow.
 */
package com.solrolor.eservice.main.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The catering home from the launcher (Home → 餐饮), its search, and the shop page's own entries. */
@RunWith(RobolectricTestRunner.class)
public class CateringJobsTest {

	private MainActivity main;

	@Before
	public void startApp() {
		Servers.startAll();
		main = (MainActivity) AppRun.startLauncher();
	}

	/**
	 * Reads from the application's shadow, so it catches a start asked for by any screen or
	 * context. Each call consumes one intent and gives null when none is pending.
	 */
	private Intent next() {
		return shadowOf(main.getApplication()).getNextStartedActivity();
	}

	private static List<String> shown(Activity a) {
		return AppRun.visibleTexts(a.getWindow().getDecorView());
	}

	/**
	 * A single event at the view's horizontal centre and the given y. It is recycled after
	 * dispatch because obtain takes events from a shared pool.
	 */
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Opens the catering home; gives its shop list once both shops are in. */
	private ListView openCatering() {
		main.findViewById(R.id.home_dining_tv).performClick();
		AppRun.settle(300);
		ListView shops = main.findViewById(R.id.lv_restaurant_square_list);
		// The list is only used once both shops are in; the settle that follows lets their rows
		// lay out.
		assertTrue(AppRun.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2, 5000));
		AppRun.settle(300);
		return shops;
	}

	@Test
	public void cateringHomeScrollsToEveryShopAndPulls() throws Exception {
		ListView shops = openCatering();
		// The list sits two levels inside the scroll view that pages the catering home, so this
		// cast depends on that nesting.
		ScrollView page = (ScrollView) ((View) shops.getParent()).getParent();
		View last = shops.getChildAt(1);
		assertFalse("the last shop lies below the screen at first", last.getGlobalVisibleRect(new Rect()));
		// Scrolling by the whole content height lands on the bottom, since ScrollView clamps the
		// offset.
		page.scrollTo(0, page.getChildAt(0).getHeight());
		AppRun.settle(300);
		assertTrue(last.getGlobalVisibleRect(new Rect()));
		assertTrue(shown(main).toString(), shown(main).contains("快乐简餐"));
		// each row shows its name on one line (a Chinese character is one em, the text size, across), beside its kind and distance
		assertTrue(shown(main).toString(), shown(main).containsAll(List.of("快餐", "579m")));
		for (int i = 0; i < shops.getChildCount(); i++) {
			TextView name = shops.getChildAt(i).findViewById(R.id.item_res_square_name);
			// The text area is the width less the total padding, which includes any compound
			// drawables. For example, a 4-character name at 42px needs 168px.
			int room = name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight();
			assertTrue(name.getText() + " in " + room + "px", name.getTextSize() * name.length() <= room);
		}

		// back at the top, a pull down refreshes the page from the server
		page.scrollTo(0, 0);
		AppRun.settle(300);
		PullToRefreshLayout pull = main.findViewById(R.id.layoutRefresh);
		// the layout's state line (its first child) as it changes
		List<String> states = new ArrayList<>();
		((TextView) pull.getChildAt(0)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				states.add(s.toString());
			}
		});
		// A drag of 390px: down at y=10, thirteen moves from 40 to 400 in steps of 30, then up at
		// 400.
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		for (int y = 40; y <= 400; y += 30) {
			touch(pull, MotionEvent.ACTION_MOVE, y);
		}
		touch(pull, MotionEvent.ACTION_UP, 400);
		assertTrue(states.toString(), AppRun.waitFor(() -> states.contains("刷新成功"), 5000));
		// The refreshing state must be logged before the success state.
		assertTrue(states.toString(), states.indexOf("正在刷新…") < states.indexOf("刷新成功"));
	}

	@Test
	public void searchFindsShopsByName() {
		openCatering();
		// the food plaza (from a filter of the catering home) opens the same search
		main.findViewById(R.id.distanceFilterLayout).performClick();
		// The filter starts the plaza through the application, so next() picks it up.
		Activity plaza = AppRun.start(next());
		assertTrue(plaza instanceof FoodPlazaActivity);
		plaza.findViewById(R.id.title_second_right_home).performClick();
		assertEquals(RestaurantSearchActivity.class.getName(), shadowOf(plaza).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.title_right_home).performClick();
		Activity search = AppRun.start(next());
		assertTrue(search instanceof RestaurantSearchActivity);
		EditText box = search.findViewById(R.id.edt_restaurant_search);
		box.setText("简餐");
		// Only the key-down of Enter is sent; the search must start from it alone.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView found = search.findViewById(R.id.lv_restaurant_search_list);
		assertTrue(AppRun.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 5000));
		AppRun.settle(200);
		// After the extra settle exactly one shop is listed, not just at least one.
		assertEquals(1, found.getAdapter().getCount());
		assertTrue(shown(search).toString(), shown(search).contains("快乐简餐"));
		assertFalse(shown(search).contains("园区第一餐厅"));
		// the keyboard's search action, which comes with no key event
		box.setText("园区");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppRun.waitFor(() -> shown(search).contains("园区第一餐厅"), 5000));
	}

	@Test
	public void shopHeaderOpensTheRestaurantIntro() {
		ListView shops = openCatering();
		// Row 0 is the shop whose details the intro below lists.
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		ShopMainActivity shop = (ShopMainActivity) AppRun.start(next());
		shop.findViewById(R.id.shop_main_header).performClick();
		// The shop screen started the intro, so the intent is taken from its own shadow.
		Activity intro = AppRun.start(shadowOf(shop).getNextStartedActivity());
		assertTrue(intro instanceof RestaurantDetailActivity);
		assertEquals("[返回, 商家详情, 更多, 园区第一餐厅, 科技园一路1号, 0755-10000001, 10:00-21:00, 园区员工餐厅，提供包厢和团餐]", shown(intro).toString());
	}

	@Test
	public void cateringCarouselOpensItsShop() throws Exception {
		openCatering();
		View page = main.findViewById(R.id.viewPagerRestaurant).findViewById(R.id.item_viewpager_image);
		// The page's tag carries the link as JSON; the click must start the shop screen with the
		// link's last field, 201, as sid.
		assertEquals("catering|shop_detail|201", ((JSONObject) page.getTag()).getString("imgUrl"));
		page.performClick();
		Intent shop = next();
		assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("201", shop.getStringExtra("sid"));
	}
}
