package com.solrolor.eservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.restaurant.bean.Address;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.GsonParser;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

/**
 * Calls of the e-service screens, posted through ConnectUtil (signed, with the stored token) to the
 * stand-in server, answered through AsyncCallBack: each group with one wrong input.
 */
@RunWith(RobolectricTestRunner.class)
public class EServiceCallsTest {

	private Context context;

	/** What AsyncCallBack handed on: "ok", "error", "token" or "fail", with the answer. */
	private static final class Answer extends AsyncCallBack {
		/**
		 * kind stays null until a callback fires, and send waits on that. onFail leaves result
		 * unset.
		 */
		String kind;
		JSONObject result;

		Answer(Context context) {
			super(context);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			this.kind = "ok";
			this.result = result;
		}

		@Override
		protected void resultErrorCallBack(JSONObject result) {
			this.kind = "error";
			this.result = result;
		}

		@Override
		protected void resultCallBackTokeninValid(JSONObject result) {
			this.kind = "token";
			this.result = result;
		}

		@Override
		public void onFail(String msg) {
			this.kind = "fail";
		}
	}

	/** What the catering screens' BaseAsnycResponse handed on: onSuccess's data text or onFailure's message. */
	private static final class Catering extends BaseAsnycResponse {
		/**
		 * The catering helpers wait until either of these is set.
		 */
		String success, failure;

		Catering(Context context) {
			super(context, "", 0);
		}

		@Override
		public void onSuccess(String result) {
			success = result;
		}

		@Override
		public void onFailure(String message) {
			failure = message;
		}
	}

	@Before
	public void setUp() {
		Servers.startAll();
		context = RuntimeEnvironment.getApplication();
		// Replaces any token an earlier test's login() stored, so each test starts without the
		// member's token.
		AppSettingsFm.setTokenUapp("");
	}

	/** Posts as the screens do: the JSON object as "param"; gives data of a successful answer. */
	private JSONObject post(String url, JSONObject param, boolean https) throws Exception {
		Answer answer = send(url, param, https);
		// A refusal by the server can still arrive as "ok", with data's "state" set to "1" and a
		// "msg", as the wrong password in loginAndMemberInfo shows.
		assertEquals("answer of " + url, "ok", answer.kind);
		return answer.result.getJSONObject("data");
	}

	private Answer send(String url, JSONObject param, boolean https) {
		RequestParams params = new RequestParams();
		params.put("param", param);
		Answer answer = new Answer(context);
		ConnectUtil.postRequest(context, url, params, https, answer);
		// Waits up to 15 seconds. Without the wait, the assertions would read a null kind from an
		// answer still in flight.
		assertTrue("no answer from " + url, AppRun.waitFor(() -> answer.kind != null, 15000));
		return answer;
	}

	/** Posts as the catering screens do: RequestParamUtils' params, answered through BaseAsnycResponse. */
	private Catering catering(String url, RequestParams params) {
		Catering answer = new Catering(context);
		ConnectUtil.postRequest(context, url, params, answer);
		assertTrue("no answer from " + url, AppRun.waitFor(() -> answer.success != null || answer.failure != null, 15000));
		return answer;
	}

	/**
	 * Differs from the overload above only in the params type, which selects the matching
	 * ConnectUtil.postRequest overload.
	 */
	private Catering catering(String url, Map<String, String> params) {
		Catering answer = new Catering(context);
		ConnectUtil.postRequest(context, url, params, answer);
		assertTrue("no answer from " + url, AppRun.waitFor(() -> answer.success != null || answer.failure != null, 15000));
		return answer;
	}

	/** LoginActivity's login (over TLS), then UserFrag's member info with the token it got. */
	private void login() throws Exception {
		// Sent with https true, like the wrong-password attempt in loginAndMemberInfo.
		JSONObject data = post("member/1234/loginCenter",
				new JSONObject().put("account", "13800000001").put("password", "123456").put("jp_device_no", "").put("type", "1"), true);
		assertEquals("0", data.getString("state"));
		// Later calls carry this token until setUp replaces it.
		AppSettingsFm.setTokenUapp(data.getString("token"));
	}

	@Test
	public void loginAndMemberInfo() throws Exception {
		JSONObject wrong = post("member/1234/loginCenter",
				new JSONObject().put("account", "13800000001").put("password", "bad").put("type", "1"), true);
		assertEquals("1", wrong.getString("state"));
		assertEquals("账号或密码错误", wrong.getString("msg"));

		// Before login, member info comes back through the token-invalid callback instead of as
		// data.
		assertEquals("token", send("member/1234/getMemberInfoCenter", new JSONObject().put("mid", "13800000001"), false).kind);
		login();
		JSONObject info = post("member/1234/getMemberInfoCenter", new JSONObject().put("mid", "13800000001"), false);
		assertEquals("0", info.getString("state"));
		assertEquals("13800000001", info.getJSONObject("baseMemberInfo").getString("phone"));
	}

	@Test
	public void addressAddedIsListed() throws Exception {
		login();
		JSONObject empty = post("member/1234/addAddrCenter", new JSONObject().put("mid", "1001").put("name", "").put("mobile", "13900000000"), false);
		// An empty name is refused with state "1".
		assertEquals("1", empty.getString("state"));

		JSONObject added = post("member/1234/addAddrCenter", new JSONObject().put("mid", "1001").put("name", "王五")
				.put("mobile", "13900000000").put("province", "19").put("city", "1901").put("county", "190101")
				.put("province_name", "广东省").put("city_name", "深圳市").put("county_name", "南山区")
				.put("address", "科技园二路9号").put("isdefault", "0").put("postcode", "000000"), false);
		assertEquals("0", added.getString("state"));
		// The check searches the whole list text for the street, so the address's position in the
		// list does not matter.
		JSONArray list = post("member/1234/getAddrCenter", new JSONObject().put("mid", "1001").put("rowCount", "1"), false)
				.getJSONArray("addressList");
		assertTrue(list.toString().contains("科技园二路9号"));
	}

	@Test
	public void feedbackSent() throws Exception {
		JSONObject empty = post("member/12/suggesstions/addFeedback", new JSONObject().put("mid", "1001")
				.put("phoneNumber", "13800000001").put("information", "").put("complainCategory", "1"), false);
		assertEquals("1", empty.getString("state"));
		JSONObject sent = post("member/12/suggesstions/addFeedback", new JSONObject().put("mid", "1001")
				.put("phoneNumber", "13800000001").put("information", "食堂排队太久").put("complainCategory", "1"), false);
		assertEquals("0", sent.getString("state"));
	}

	/** ShopMainActivity's shop, FoodPlaza's room filter, DiningReserveFrag's list, RoomOrderSubmitActivity's booking: a booked room is full for that meal. */
	@Test
	public void roomBookingFillsTheMeal() throws Exception {
		// The shop query with these option values returns a single shop, 201, whose room is booked
		// below.
		JSONArray withRooms = post("catering/1234/catering/queryCateringShops", new JSONObject().put("pageSize", 10000).put("pageIndex", 0)
				.put("optionType", 4).put("otherId", 2), false).getJSONArray("data");
		assertEquals(1, withRooms.length());
		assertEquals("201", withRooms.getJSONObject(0).getString("sid"));

		// The list is asked for at 09:00 on the booking day, and the booking below is at 11:30 on
		// the same day. The later answer shows lunch full and dinner still open, so the booking
		// fills that day's lunch slot.
		JSONObject list = new JSONObject().put("mid", "201").put("time", "2031-03-04 09:00:00");
		JSONObject room = post("catering/1234/catering/queryBoxReservationList", list, false).getJSONArray("data").getJSONObject(0);
		assertEquals("预订", room.getString("boxLunch"));

		login();
		// The room's id comes from the list answer, so the booking and the later listing refer to
		// the same room.
		JSONObject booking = new JSONObject().put("time", "2031-03-04 11:30:00").put("mid", "1001")
				.put("box", new JSONObject().put("id", room.getString("id")))
				.put("receive", new JSONObject().put("name", "张三").put("mobile", "13800000001").put("remark", ""))
				.put("sourceType", "1").put("services", "")
				.put("cookies", new JSONArray().put(new JSONObject().put("id", "301").put("number", "1")));
		assertEquals("0", post("orderPlus/1234/saveOrder4Box", booking, false).getString("state"));
		room = post("catering/1234/catering/queryBoxReservationList", list, false).getJSONArray("data").getJSONObject(0);
		assertEquals("已满", room.getString("boxLunch"));
		assertEquals("预订", room.getString("boxDinner"));

		// The identical booking sent again is refused with state "1" and the taken-slot message.
		JSONObject again = post("orderPlus/1234/saveOrder4Box", booking, false);
		assertEquals("1", again.getString("state"));
		assertEquals("该包厢此时段已被预订", again.getString("msg"));
	}

	/** The takeout screens: an address saved is listed, an order placed is shown and cancelled, a second cancel is refused. */
	@Test
	public void takeoutAddressOrderAndCancel() throws Exception {
		login();
		// The address is saved with its detail "B座301" and coordinates. queryAddresses returns it
		// with street and detail joined by a comma, which is how it is found below.
		assertNotNull(catering("info/1234/userInfo/saveAddress", RequestParamUtils.saveAddress("13800000001", "张三", "13800000001",
				"科技园三路5号", "广东省", "深圳市", "南山区", "B座301", "1", "", "113.9550", "22.5410")).success);
		// The answer's "result" field is itself JSON text, which GsonParser turns into Address
		// objects.
		String result = new JSONObject(catering("info/1234/userInfo/queryAddresses", RequestParamUtils.getAddress("13800000001")).success).getString("result");
		Address home = null;
		for (Address a : GsonParser.parseList(result, new TypeToken<ArrayList<Address>>() {})) {
			if ("科技园三路5号,B座301".equals(a.getAddr())) home = a;
		}
		assertNotNull(home);
		assertEquals("1", home.getDef_addr());

		JSONArray menus = new JSONArray().put(new JSONObject().put("id", "304").put("number", "1"));
		// Coordinates far from the saved address make the server refuse the order through
		// onFailure with its out-of-range message.
		Catering far = catering("orderPlus/1234/saveOrder4Takeout", RequestParamUtils.postTakeOutOrder("张三", "13800000001", "12:00",
				"北京市东城区1号", "", "1", menus, "116.40", "39.90"));
		assertEquals("收货地址超出配送范围", far.failure);
		// The accepted order reuses the saved address's parts, longitude and dimension. Its order
		// code is then used to look the order up.
		JSONObject placed = new JSONObject(catering("orderPlus/1234/saveOrder4Takeout", RequestParamUtils.postTakeOutOrder("张三", "13800000001",
				"12:00", home.getProvince() + home.getCity() + home.getRegion() + home.getAddr(), "", "1", menus, home.getLongitude(),
				home.getDimension())).success);
		String code = placed.getString("orderCodes");

		JSONObject detail = new JSONObject(catering("orderPlus/1234/queryUserCateringOrder", RequestParamUtils.getOrderDetail("1001", code)).success);
		// A fresh order has handleStatus "0", and its item list names the dish of menu id 304.
		assertEquals("0", detail.getString("handleStatus"));
		assertTrue(detail.getString("list").contains("番茄牛腩饭"));
		Map<String, String> cancel = RequestParamUtils.cancelOrder("1001", detail.getString("id"), code);
		// The same cancel params are sent twice: the first cancel succeeds, and the second gets
		// onFailure with the can't-cancel message.
		assertNotNull(catering("orderPlus/1234/cancelOrder", cancel).success);
		assertEquals("该订单不能取消", catering("orderPlus/1234/cancelOrder", cancel).failure);
	}
}
