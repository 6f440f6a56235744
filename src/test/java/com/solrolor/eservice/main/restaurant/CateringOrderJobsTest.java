package com.solrolor.eservice.main.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.DinningOrTravelCommentActivity;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.OrderListActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.frag.OrderFrag;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.main.restaurant.fragment.OrderStatusFrag;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.eservice.EServiceServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catering orders of member 1001 (13800000001), from the launcher: 订单 → 餐饮订单 (or 我的 → 待付款),
 * the three lists, a row's buttons, the details of each order kind, confirm receipt, rating and the pay screen,
 * against the stand-in's seeded orders (902 unpaid takeout, 903 delivering, 904 delivered, 905 set menu to comment,
 * 906 failed, 907 refunding, 908 room booking, 911 room to comment); each test changes orders of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CateringOrderJobsTest {

	private MainActivity main;

	@Before
	public void startApp() {
		Servers.startAll();
		main = (MainActivity) AppRun.startLauncher();
		AppRun.loginFromUserTab(main, "13800000001", "123456");
	}

	/** The display's frames for a second: the pager's smooth scroll to the tab it was set to runs to its end. */
	private static void frames(ViewPager pager) {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	/** The system's return to a screen from one over it. */
	/** 订单 → 餐饮订单 on the main screen. */
	private void openCateringOrders() {
		main.findViewById(R.id.tab_order).performClick();
		AppRun.settle(500);
		main.findViewById(R.id.rbtnDinning).performClick();
		AppRun.settle(1500);
	}

	/** The page the catering list shows now (all, to pay or to comment). */
	private static OrderStatusFrag page(OrderFrag orders) {
		Fragment list = orders.getChildFragmentManager().findFragmentById(R.id.home_frame_content);
		ViewPager pager = list.getView().findViewById(R.id.myViewPager);
		return (OrderStatusFrag) list.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":" + pager.getCurrentItem());
	}

	/** The order's position in the page's list, loading further pages of 10 as a pull-up does; -1 when it isn't there. */
	private static int position(OrderStatusFrag page, String code) {
		ListView list = page.getView().findViewById(R.id.lvOrder);
		for (int tries = 0; tries < 5; tries++) {
			AppRun.waitFor(() -> list.getAdapter() != null, 5000);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (code.equals(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("orderCode")))) {
					return i;
				}
			}
			int before = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			if (before % 10 != 0) {
				return -1; // a short page is the last one
			}
			page.onLoadMore(page.getView().findViewById(R.id.layoutRefresh));
			AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > before, 3000);
		}
		return -1;
	}

	/** The page's row of the order, scrolled into view; null when the list doesn't hold it. */
	private static View row(OrderStatusFrag page, String code) {
		int at = position(page, code);
		if (at < 0) {
			return null;
		}
		ListView list = page.getView().findViewById(R.id.lvOrder);
		list.setSelection(at);
		AppRun.settle(200);
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private static List<String> texts(View v) {
		return AppRun.visibleTexts(v);
	}

	/** What a user reads on the screen, scrolling its scroll views down to their end. */
	private static List<String> read(Activity screen) {
		View root = screen.getWindow().getDecorView();
		List<String> seen = new ArrayList<>(texts(root));
		for (ScrollView scroll : scrollViews(root, new ArrayList<>())) {
			while (scroll.canScrollVertically(1)) {
				scroll.scrollBy(0, scroll.getHeight() / 2);
				AppRun.settle(50);
				seen.addAll(texts(root));
			}
		}
		return seen;
	}

	private static List<ScrollView> scrollViews(View v, List<ScrollView> into) {
		if (v instanceof ScrollView && v.isShown()) {
			into.add((ScrollView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			scrollViews(((ViewGroup) v).getChildAt(i), into);
		}
		return into;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Statuses of all rows the page holds. */
	private static String statuses(OrderStatusFrag page) {
		ListView list = page.getView().findViewById(R.id.lvOrder);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((Map<?, ?>) list.getAdapter().getItem(i)).get("handleName")).append(',');
		}
		return sb.toString();
	}

	private Activity open(View row) {
		ListView list = (ListView) row.getParent();
		int at = list.getPositionForView(row);
		list.performItemClick(row, at, list.getItemIdAtPosition(at));
		return AppRun.startNext(main);
	}

	/** A set-menu order placed as the set-menu screen posts it; gives its order code. */
	private String placeSetMenuOrder() throws Exception {
		JSONObject[] answer = new JSONObject[1];
		RequestParams params = new RequestParams();
		params.put("param", new JSONObject().put("gid", "601").put("number", "1").put("name", "张三").put("mobile", "13800000001")
				.put("time", "2030-05-06 12:00"));
		ConnectUtil.postRequest(main, "orderPlus/1234/saveOrder4SetMenu", params, new AsyncCallBack(main) {
			@Override
			protected void resultCallBack(JSONObject result) {
				answer[0] = result;
			}
		});
		assertTrue(AppRun.waitFor(() -> answer[0] != null, 10000));
		return answer[0].getJSONObject("data").getString("orderCode");
	}

	@Test
	public void listCancelAndOpenMyCateringOrders() throws Exception {
		// after an order is placed the main screen returns to the catering list
		String placed = placeSetMenuOrder();
		Globalvariable.isCommitOrder = true;
		AppRun.resume(main);
		OrderStatusFrag all = page(main.orderFrag);
		View row = row(all, placed);
		assertNotNull("placed order listed", row);
		assertTrue(texts(row).toString(), texts(row).containsAll(List.of("园区第一餐厅", "待支付", "双人套餐", "共1件商品 合计：¥88.00")));
		// the row's buttons, though the row may be the list's last, partly below the screen
		assertTrue(row.findViewById(R.id.tvOp1).isShown() && row.findViewById(R.id.tvOp2).isShown());
		assertEquals("去付款", text(row, R.id.tvOp1));
		assertEquals("取消订单", text(row, R.id.tvOp2));
		// a delivered takeout: its total under its dishes and no buttons, shown again after scrolling away and back
		ListView lv = all.getView().findViewById(R.id.lvOrder);
		for (int pass = 0; pass < 2; pass++) {
			View delivered = row(all, "C2024031200904");
			// scrolled on until the row's foot is on screen
			lv.setSelectionFromTop(lv.getPositionForView(delivered), lv.getHeight() - delivered.getHeight());
			AppRun.settle(200);
			delivered = lv.getChildAt(lv.getLastVisiblePosition() - lv.getFirstVisiblePosition());
			List<String> seen = texts(delivered);
			assertEquals("已送达", text(delivered, R.id.tvStatus));
			assertTrue(seen.toString(), seen.contains("米饭") && seen.indexOf("共2件商品 合计：¥30.00") > seen.indexOf("米饭"));
			assertFalse(seen.toString(), delivered.findViewById(R.id.tvOp1).isShown() || delivered.findViewById(R.id.tvOp2).isShown());
			lv.setSelection(0);
			AppRun.settle(200);
		}

		// cancel the unpaid order, delete the failed one: the list reloads from the server
		row(all, placed).findViewById(R.id.tvOp2).performClick();
		AppRun.settle(1500);
		assertEquals("已取消", text(row(all, placed), R.id.tvStatus));
		View failed = row(all, "C2024031400906");
		assertEquals("交易失败", text(failed, R.id.tvStatus));
		assertEquals("删除订单", text(failed, R.id.tvOp2));
		failed.findViewById(R.id.tvOp2).performClick();
		AppRun.settle(1500);
		assertEquals(-1, position(all, "C2024031400906"));

		// the to-pay and to-comment lists
		main.findViewById(R.id.rbtnToPay).performClick();
		AppRun.settle(1500);
		OrderStatusFrag toPay = page(main.orderFrag);
		assertNotNull(row(toPay, "C2024031000902"));
		assertEquals(-1, position(toPay, placed));
		assertTrue(statuses(toPay), statuses(toPay).matches("(待支付,)+"));
		main.findViewById(R.id.rbtnToComment).performClick();
		AppRun.settle(1500);
		OrderStatusFrag toComment = page(main.orderFrag);
		assertNotNull(row(toComment, "C2024032100911"));
		assertTrue(statuses(toComment), statuses(toComment).matches("(待评价,)+"));

		// a set-menu (55) and a room (56) order open the screen without a list of dishes
		main.findViewById(R.id.rbtnAll).performClick();
		AppRun.settle(500);
		Activity setMenu = open(row(all, "C2024031500907"));
		assertTrue(setMenu instanceof OrderNoListDetailActivity);
		List<String> shown = read(setMenu);
		assertTrue(shown.toString(), shown.containsAll(List.of("退款中", "C2024031500907", "团购", "双人套餐", "X2", "￥176")));
		Activity room = open(row(all, "C2024031600908"));
		shown = read(room);
		assertTrue(shown.toString(), shown.containsAll(List.of("待消费", "宴会餐", "宫保鸡丁", "生日蛋糕", "取消订单")));

		// a takeout (20) order opens its two tabs: the status log and the detail
		Activity takeout = open(row(all, "C2024031200904"));
		assertTrue(takeout instanceof OrderMealDetailActivity);
		ViewPager tabs = takeout.findViewById(R.id.myViewPager);
		assertEquals(0, tabs.getCurrentItem());
		shown = texts(takeout.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("订单状态", "订单详情", "订单已提交", "订单已支付", "已送达")));
		takeout.findViewById(R.id.rbtnToPay).performClick();
		frames(takeout.findViewById(R.id.myViewPager));
		assertEquals(1, tabs.getCurrentItem());
		shown = read(takeout);
		assertTrue(shown.toString(), shown.containsAll(List.of("C2024031200904", "外卖", "宫保鸡丁", "米饭", "￥30", "确认收货")));
		takeout.findViewById(R.id.rbtnAll).performClick();
		AppRun.settle(300);
		assertEquals(0, tabs.getCurrentItem());
		// the screen recreated by the system (as on a rotation) shows the order again
		ActivityController<OrderMealDetailActivity> screen = Robolectric.buildActivity(OrderMealDetailActivity.class, takeout.getIntent()).setup();
		AppRun.settle(1500);
		Activity again = screen.recreate().get();
		assertTrue(AppRun.waitFor(() -> texts(again.getWindow().getDecorView()).contains("订单已支付"), 5000));
	}

	@Test
	public void recreatedMainScreenShowsTheCateringOrdersAgain() {
		// the main screen recreated by the system (as on a rotation) while it shows the catering orders
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		AppRun.settle(1500);
		main = screen.get();
		openCateringOrders();
		main = screen.recreate().get();
		AppRun.settle(1500);
		openCateringOrders();
		assertNotNull(row(page(main.orderFrag), "C2024031200904"));
	}

	@Test
	public void deliveringOrderIsConfirmedAsReceived() {
		openCateringOrders();
		OrderStatusFrag all = page(main.orderFrag);
		assertEquals("配送中", text(row(all, "C2024031100903"), R.id.tvStatus));
		Activity detail = open(row(all, "C2024031100903"));
		detail.findViewById(R.id.rbtnToPay).performClick();
		frames(detail.findViewById(R.id.myViewPager));
		ViewPager tabs = detail.findViewById(R.id.myViewPager);
		TextView confirm = tabs.findViewById(R.id.tv_dining_order_detail_cancel);
		assertTrue(confirm.isShown());
		assertEquals("确认收货", confirm.getText().toString());
		assertFalse(tabs.findViewById(R.id.tv_dining_order_detail_pay).isShown());
		confirm.performClick();
		assertTrue(AppRun.waitFor(detail::isFinishing, 10000));

		AppRun.resume(main);
		assertEquals("待评价", text(row(page(main.orderFrag), "C2024031100903"), R.id.tvStatus));
	}

	@Test
	public void toCommentRowOpensTheRatingAndStoresIt() {
		openCateringOrders();
		main.findViewById(R.id.rbtnToComment).performClick();
		AppRun.settle(1500);
		View row = row(page(main.orderFrag), "C2024031300905");
		assertEquals("去评价", text(row, R.id.tvOp1));
		row.findViewById(R.id.tvOp1).performClick();
		Activity rating = AppRun.startNext(main);
		assertTrue(rating instanceof DinningOrTravelCommentActivity);
		((RatingBar) rating.findViewById(R.id.es_rb_comment_star)).setRating(4);
		((EditText) rating.findViewById(R.id.es_et_comment_content)).setText("套餐很实惠");
		rating.findViewById(R.id.es_tv_comment_submit).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(rating::isFinishing, 10000));

		// the order is rated: it leaves the to-comment list and shows as finished
		AppRun.resume(main);
		assertEquals(-1, position(page(main.orderFrag), "C2024031300905"));
		main.findViewById(R.id.rbtnAll).performClick();
		AppRun.settle(1500);
		View rated = row(page(main.orderFrag), "C2024031300905");
		assertEquals("已完成", text(rated, R.id.tvStatus));
	}

	/** 我的 → 待付款 → 餐饮订单 → 去付款: each choice hands the stand-in's trade for the order and its amount to its SDK. */
	@Test
	public void payScreenHandsTheOrderToEachBillingStandIn() {
		main.findViewById(R.id.unpay_lay).performClick();
		OrderListActivity orders = (OrderListActivity) AppRun.startNext(main);
		orders.findViewById(R.id.rbtnDinning).performClick();
		AppRun.settle(1500);
		View row = row(page(orders.orderFrag), "C2024031000902");
		assertEquals("去付款", text(row, R.id.tvOp1));
		row.findViewById(R.id.tvOp1).performClick();
		Activity pay = AppRun.startNext(orders);
		assertTrue(pay instanceof PayingActivity);
		assertTrue(texts(pay.getWindow().getDecorView()).containsAll(List.of("支付", "微信支付", "支付宝支付", "银联支付", "余额支付")));

		pay.findViewById(R.id.paying_wechat).performClick();
		assertTrade(sent("WXAPI", "prepayId"), "2");
		pay.findViewById(R.id.paying_alipay).performClick();
		assertTrade(sent("Alipay", "orderInfo"), "1");
		assertTrue(AppRun.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		pay.findViewById(R.id.paying_one_card_solution).performClick();
		assertTrade(sent("UPPay", "tn"), "5");
		// unpaid by design: the pay screen stays
		assertFalse(pay.isFinishing());
	}

	/** The trade number of the first request the billing stand-in logged (under the tag) since the last call, its field name=value. */
	private static String sent(String tag, String field) {
		assertTrue(tag, AppRun.waitFor(() -> !ShadowLog.getLogsForTag(tag).isEmpty(), 10000));
		String msg = ShadowLog.getLogsForTag(tag).get(0).msg;
		ShadowLog.clear();
		Matcher m = Pattern.compile(field + "=([^\\s:]+)").matcher(msg);
		assertTrue(msg, m.find());
		return m.group(1);
	}

	private static void assertTrade(String tradeNo, String payType) {
		JsonObject trade = EServiceServer.trade(tradeNo);
		assertNotNull("trade " + tradeNo, trade);
		assertEquals("902", trade.get("oids").getAsString());
		assertEquals(22.0, trade.get("total").getAsDouble(), 0.001);
		assertEquals(payType, trade.get("payType").getAsString());
	}
}
