package com.solrolor.eservice.main.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;


import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** From the launcher, logged in, a shop's page → each booking kind → its submit → the stand-in's order and the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class CateringBookingTest {

	private MainActivity main;
	private ShopMainActivity shop;

	@Before
	public void openShop() {
		Servers.startAll();
		// The flag is static and outlives a test. It is cleared here so an order committed in one
		// test is not seen in the next.
		Globalvariable.isCommitOrder = false;
		main = (MainActivity) AppRun.startLauncher();
		// logged in through the user tab's login screen, as a member whose orders no other test lists
		AppRun.loginFromUserTab(main, "13800000004", "444444");
		// Home → 餐饮 → the first shop
		main.findViewById(R.id.tab_home).performClick();
		AppRun.settle(300);
		main.findViewById(R.id.home_dining_tv).performClick();
		AppRun.settle(300);
		ListView shops = main.findViewById(R.id.lv_restaurant_square_list);
		// Both shops must be listed before row 0 is clicked, or the click may land on a list that
		// is still empty.
		assertTrue(AppRun.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2, 5000));
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		shop = (ShopMainActivity) AppRun.startNext(main);
	}

	/** Clicks the view and starts the screen it asks for. */
	private static Activity open(Activity from, View v) {
		v.performClick();
		AppRun.settle(300);
		Activity next = AppRun.startNext(from);
		assertNotNull("nothing opened from " + from, next);
		return next;
	}

	/** The first shown view with that id under the activity's window. */
	private static View shown(Activity a, int id) {
		return AppRun.shownView(a.getWindow().getDecorView(), id);
	}

	private static List<String> texts(Activity a) {
		return AppRun.visibleTexts(a.getWindow().getDecorView());
	}

	/** The member's order with that code, as the stand-in keeps it. */
	private JSONObject order(String code) throws Exception {
		// The order sits under "result" inside the "data" that post returns.
		return post("orderPlus/1234/queryUserCateringOrder", new JSONObject().put("orderCode", code)).getJSONObject("result");
	}

	/** The stand-in's answer to a post in the member's session. */
	private JSONObject post(String url, JSONObject param) throws Exception {
		RequestParams params = new RequestParams();
		params.put("param", param);
		// A one-element array lets the anonymous callback hand back its answer. A captured local
		// cannot be reassigned.
		JSONObject[] answer = new JSONObject[1];
		ConnectUtil.postRequest(main, url, params, new AsyncCallBack(main) {
			@Override
			protected void resultCallBack(JSONObject result) {
				answer[0] = result;
			}
		});
		// A missing answer fails here, not later as a null.
		assertTrue(AppRun.waitFor(() -> answer[0] != null, 10000));
		return answer[0].getJSONObject("data");
	}

	@Test
	public void roomBookingWithDishesReachesThePayScreen() throws Exception {
		Activity reserve = open(shop, shop.findViewById(R.id.shop_main_room));
		assertTrue(AppRun.waitFor(() -> shown(reserve, R.id.item_dining_reserve_lunch) != null, 5000));
		Activity room = open(reserve, shown(reserve, R.id.item_dining_reserve_lunch));
		assertTrue(room instanceof RoomOrderActivity);
		assertTrue(AppRun.waitFor(() -> shown(room, R.id.item_dining_order_add) != null, 5000));
		// two portions of the first dish, listed in the chosen-dishes dialog
		View add = shown(room, R.id.item_dining_order_add);
		// Two taps mean two portions of the first dish.
		add.performClick();
		add.performClick();
		// a redrawn row (as after scrolling it away and back) keeps its count
		ListView dishes = (ListView) shown(room, R.id.listview_order_menu);
		((BaseAdapter) dishes.getAdapter()).notifyDataSetChanged();
		AppRun.settle(300);
		assertEquals("2", ((TextView) shown(room, R.id.item_dining_order_number)).getText().toString());
		shown(room, R.id.rl_roomorder_detail_shopcart).performClick();
		AppRun.settle(300);
		Dialog chosen = ShadowDialog.getLatestDialog();
		assertTrue(chosen.isShowing());
		// 28.00 × 2 = 56.00.
		assertEquals("[宫保鸡丁, ￥28.00, 2, ￥56.00]", AppRun.visibleTexts(chosen.getWindow().getDecorView()).toString());
		chosen.dismiss();
		// the room's 详情 tab with the shop's rating
		room.findViewById(R.id.rb_room_order_detail).performClick();
		AppRun.settle(1000);
		assertTrue(texts(room).toString(), texts(room).contains("牡丹厅"));
		assertEquals(4.5f, ((RatingBar) shown(room, R.id.rb_roomorder_detail_comment)).getRating(), 0.01f);
		room.findViewById(R.id.rb_room_order_menu).performClick();
		AppRun.settle(300);

		Activity submit = open(room, shown(room, R.id.tv_room_order_menu_reserve));
		assertTrue(submit instanceof RoomOrderSubmitActivity);
		AppRun.settle(1000);
		// one pay choice at a time, online at first
		RadioButton online = submit.findViewById(R.id.rb_room_reserve_pay_online), atShop = submit.findViewById(R.id.rb_room_reserve_pay_to_shop);
		assertTrue(online.isChecked());
		atShop.performClick();
		assertFalse(online.isChecked());
		online.performClick();
		assertFalse(atShop.isChecked());
		((EditText) submit.findViewById(R.id.edt_check_order_name)).setText("张三");
		((EditText) submit.findViewById(R.id.edt_check_order_phone)).setText("13800000001");
		submit.findViewById(R.id.tv_check_order_submit).performClick();
		assertTrue(AppRun.waitFor(submit::isFinishing, 10000));
		Intent pay = shadowOf(submit).getNextStartedActivity();
		assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
		// the dishes with the room's 10% service charge
		assertEquals(61.6, Double.parseDouble(pay.getStringExtra("sumAmount")), 0.001);
		JSONObject o = order(pay.getStringExtra("orderCodes"));
		assertEquals("宫保鸡丁", new JSONArray(o.getString("list")).getJSONObject(0).getString("name"));
		assertEquals("2", new JSONArray(o.getString("list")).getJSONObject(0).getString("Qty"));
		// The key is spelled as the order carries it.
		assertEquals(61.6, o.getDouble("sumAmout"), 0.001);
	}

	@Test
	public void groupMealBookingReachesTheStandIn() throws Exception {
		Activity reserve = open(shop, shop.findViewById(R.id.shop_main_banquet));
		assertTrue(AppRun.waitFor(() -> shown(reserve, R.id.item_dining_reserve_lunch) != null, 5000));
		Activity meal = open(reserve, shown(reserve, R.id.item_dining_reserve_lunch));
		assertTrue(meal instanceof GroupMealDetailActivity);
		AppRun.settle(1000);
		Activity submit = open(meal, meal.findViewById(R.id.tv_group_meal_detail_submit));
		assertTrue(submit instanceof GroupMealSubmitActivity);
		AppRun.settle(1000);
		// The meal's price comes from the server; no quantity is chosen on the way here.
		assertTrue(texts(submit).toString(), texts(submit).contains("合计：￥1000.0"));
		((EditText) submit.findViewById(R.id.edt_check_order_group_name)).setText("张三");
		((EditText) submit.findViewById(R.id.edt_check_order_group_phone)).setText("13800000001");
		submit.findViewById(R.id.tv_group_meal_submit).performClick();
		assertTrue(AppRun.waitFor(submit::isFinishing, 10000));
		// paid at the shop: the stand-in's answer, then the orders of the main screen
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		// Paying at the shop skips the pay screen and goes back to the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Globalvariable.isCommitOrder);
		// the flag is the main screen's to clear; this run's main screen is gone
		Globalvariable.isCommitOrder = false;
	}

	@Test
	public void setMenuOrderReachesThePayScreen() throws Exception {
		assertTrue(AppRun.waitFor(() -> ((ViewGroup) shop.findViewById(R.id.shop_main_set_menus)).getChildCount() > 0, 5000));
		Activity combo = open(shop, ((ViewGroup) shop.findViewById(R.id.shop_main_set_menus)).getChildAt(0));
		assertTrue(combo instanceof ComboMealDetailActivity);
		AppRun.settle(1000);
		// ordered as the screen shows it, one, with no tap on + or −
		assertEquals("1", ((TextView) combo.findViewById(R.id.item_group_detail_number)).getText().toString());
		Activity submit = open(combo, combo.findViewById(R.id.tv_group_meal_detail_submit));
		assertTrue(submit instanceof ComboMealSubmitActivity);
		AppRun.settle(1000);
		assertTrue(texts(submit).toString(), texts(submit).contains("×1"));
		((EditText) submit.findViewById(R.id.edt_check_order_group_name)).setText("张三");
		((EditText) submit.findViewById(R.id.edt_check_order_group_phone)).setText("13800000001");
		submit.findViewById(R.id.tv_group_meal_submit).performClick();
		assertTrue(AppRun.waitFor(submit::isFinishing, 10000));
		Intent pay = shadowOf(submit).getNextStartedActivity();
		assertEquals(PayingActivity.class.getName(), pay.getComponent().getClassName());
		// This order passes "sumCount" and "orderIds" to the pay screen, where the room booking
		// passes "sumAmount" and "orderCodes".
		assertEquals(88.0, Double.parseDouble(pay.getStringExtra("sumCount")), 0.001);
		JSONObject o = order(pay.getStringExtra("orderIds"));
		assertEquals("双人套餐", new JSONArray(o.getString("list")).getJSONObject(0).getString("name"));
		assertEquals("1", new JSONArray(o.getString("list")).getJSONObject(0).getString("Qty"));
	}

	@Test
	public void takeoutWithPortionsFromTheDishPage() throws Exception {
		Activity takeout = open(shop, shop.findViewById(R.id.shop_main_takeout));
		assertTrue(takeout instanceof ElemeOrderActivity);
		// the screen recreated by the system (as on a rotation) loads its menu again
		ActivityController<ElemeOrderActivity> screen = Robolectric.buildActivity(ElemeOrderActivity.class, takeout.getIntent()).setup();
		AppRun.settle(1500);
		Activity again = screen.recreate().get();
		assertTrue(AppRun.waitFor(() -> ((ListView) shown(again, R.id.listview_order_menu)).getChildCount() > 1, 5000));
		// The rest of the test uses the first screen; the recreated copy only checks the reload.
		ListView menu = (ListView) shown(takeout, R.id.listview_order_menu);
		assertTrue(AppRun.waitFor(() -> menu.getChildCount() > 1, 5000));
		// three portions picked on the dish page come back to the menu
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		AppRun.settle(300);
		// Peek leaves the intent queued, so startNext can still start it, and keeps it for handing
		// the result back.
		Intent dishIntent = shadowOf(takeout).peekNextStartedActivity();
		Activity dish = AppRun.startNext(takeout);
		assertTrue(dish instanceof MenuDetailActivity);
		for (int i = 0; i < 3; i++) {
			shown(dish, R.id.item_dining_order_add).performClick();
		}
		// the dish page's own 已选 list
		shown(dish, R.id.rl_menu_detail_shopcart).performClick();
		AppRun.settle(300);
		assertEquals("[宫保鸡丁, ￥28.00, 3, ￥84.00]", AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
		ShadowDialog.getLatestDialog().dismiss();
		dish.finish();
		// Under Robolectric a finished screen's result is not delivered by itself. receiveResult
		// passes the dish page's result to the takeout screen.
		shadowOf(takeout).receiveResult(dishIntent, shadowOf(dish).getResultCode(), shadowOf(dish).getResultIntent());
		AppRun.settle(300);
		// 3 × 28.00 = 84.00.
		assertTrue(texts(takeout).toString(), texts(takeout).contains("￥84.00"));
		shown(takeout, R.id.rl_roomorder_detail_shopcart).performClick();
		AppRun.settle(300);
		Dialog chosen = ShadowDialog.getLatestDialog();
		// The takeout dialog also shows its 减少 and 增加 buttons, and puts 元 after the line total.
		assertEquals("[宫保鸡丁, ￥28.00, 减少, 3, 增加, ￥84.00元]", AppRun.visibleTexts(chosen.getWindow().getDecorView()).toString());
		chosen.dismiss();
		// the 详情 tab: the shop's intro
		takeout.findViewById(R.id.rb_room_order_detail).performClick();
		AppRun.settle(500);
		assertTrue(texts(takeout).toString(), texts(takeout).contains("科技园一路1号") && texts(takeout).contains("0755-10000001"));
		takeout.findViewById(R.id.rb_room_order_menu).performClick();
		AppRun.settle(300);

		// the member's default address, saved as the address screen saves it
		assertEquals("0", post("info/1234/userInfo/saveAddress", new JSONObject().put("name", "李四").put("mobile", "13800000004")
				.put("province", "广东省").put("city", "深圳市").put("region", "南山区").put("addr", "科技园一路1号A栋").put("def_addr", "1")
				.put("longitude", "113.95").put("dimension", "22.54")).getString("state"));
		Activity submit = open(takeout, shown(takeout, R.id.tv_room_order_menu_reserve));
		assertTrue(submit instanceof ElemeOrderSubmitActivity);
		// Two seconds cover the address and order requests the submit screen makes on opening.
		AppRun.settle(2000);
		// the member's default address, shown where the code switches it in
		assertTrue(texts(submit).toString(), texts(submit).contains("广东省深圳市南山区科技园一路1号A栋"));
		assertTrue(texts(submit).toString(), texts(submit).contains("宫保鸡丁") && texts(submit).contains("x3"));
	}
}
