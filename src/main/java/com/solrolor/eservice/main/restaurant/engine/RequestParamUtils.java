package com.solrolor.eservice.main.restaurant.engine;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.common.AppSettingsFm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 餐饮模块各请求的参数：与其他请求一样，业务参数作为JSON放在"param"中
 */
public class RequestParamUtils {

	private RequestParamUtils() {
	}

	private static RequestParams toParams(JSONObject object) {
		RequestParams params = new RequestParams();
		params.put("param", object);
		return params;
	}

	private static Map<String, String> toMap(JSONObject object) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("param", object.toString());
		return map;
	}

	/**
	 * 用户的收货地址列表
	 */
	public static RequestParams getAddress(String memberId) {
		JSONObject object = new JSONObject();
		try {
			object.put("member_id", memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toParams(object);
	}

	/**
	 * 删除收货地址
	 */
	public static RequestParams delAddress(String memberId, String addrId) {
		JSONObject object = new JSONObject();
		try {
			object.put("member_id", memberId);
			object.put("addr_id", addrId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toParams(object);
	}

	/**
	 * 新增（addrId为空）或修改收货地址；补充信息接在详细地址的最后一个逗号之后保存
	 */
	public static RequestParams saveAddress(String memberId, String name, String mobile, String addr,
			String province, String city, String region, String remarks, String defAddr, String addrId,
			String longitude, String dimension) {
		JSONObject object = new JSONObject();
		try {
			object.put("member_id", memberId);
			object.put("name", name);
			object.put("mobile", mobile);
			object.put("addr", addr + "," + remarks);
			object.put("province", province);
			object.put("city", city);
			object.put("region", region);
			object.put("def_addr", defAddr);
			object.put("addr_id", addrId);
			object.put("longitude", longitude);
			object.put("dimension", dimension);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toParams(object);
	}

	/**
	 * 用户的一个餐饮订单详情
	 */
	public static RequestParams getOrderDetail(String mid, String orderCode) {
		JSONObject object = new JSONObject();
		try {
			object.put("mid", mid);
			object.put("orderCode", orderCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toParams(object);
	}

	/**
	 * 取消订单
	 */
	public static Map<String, String> cancelOrder(String mid, String id, String orderCode) {
		return toMap(orderObject(mid, id, orderCode));
	}

	/**
	 * 确认收货
	 */
	public static Map<String, String> confiomOrder(String mid, String id, String orderCode) {
		return toMap(orderObject(mid, id, orderCode));
	}

	private static JSONObject orderObject(String mid, String id, String orderCode) {
		JSONObject object = new JSONObject();
		try {
			object.put("mid", mid);
			object.put("id", id);
			object.put("orderCode", orderCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 订单的状态流程
	 */
	public static Map<String, String> queryOrderState(String mid, String orderCode) {
		JSONObject object = new JSONObject();
		try {
			object.put("mid", mid);
			object.put("orderCode", orderCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toMap(object);
	}

	/**
	 * 套餐详情
	 */
	public static RequestParams getComboMealDetail(String gid, String menuType) {
		JSONObject object = new JSONObject();
		try {
			object.put("gid", gid);
			object.put("menuType", menuType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toParams(object);
	}

	/**
	 * 套餐下单
	 */
	public static RequestParams saveMenuOrder(String gid, String mid, String number, String remark,
			String sourceType, String price, String time, String mobile, String name, String sid,
			String gname) {
		JSONObject object = new JSONObject();
		try {
			object.put("gid", gid);
			object.put("mid", mid);
			object.put("number", number);
			object.put("remark", remark);
			object.put("sourceType", sourceType);
			object.put("price", price);
			object.put("time", time);
			object.put("mobile", mobile);
			object.put("name", name);
			object.put("sid", sid);
			object.put("gname", gname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toParams(object);
	}

	/**
	 * 外卖下单：收货人、电话、送餐时间、地址、备注、支付方式、菜品（id和数量）及地址经纬度
	 */
	public static RequestParams postTakeOutOrder(String name, String mobile, String sendTime, String address,
			String remark, String payType, JSONArray menus, String lon, String lat) {
		JSONObject object = new JSONObject();
		try {
			object.put("mid", AppSettingsFm.getMId());
			object.put("name", name);
			object.put("mobile", mobile);
			object.put("sendTime", sendTime);
			object.put("address", address);
			object.put("remark", remark);
			object.put("payType", payType);
			object.put("cookies", menus);
			object.put("lon", lon);
			object.put("lat", lat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toParams(object);
	}
}
