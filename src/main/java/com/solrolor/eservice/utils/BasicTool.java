/*
 * Gathers stateless helpers for validating input, converting between JSON and maps, checking
 * module permissions saved at login, and clearing login state. The permission checks and the login
 * reset read and write the same AppSettingsFm values, and the reset also clears fields on the
 * BaseMainApp instance. The update-tip check reads a "version-time" record from the same settings.
 */
package com.solrolor.eservice.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具：字符串校验、JSON与集合互转、登录权限状态
 */
public class BasicTool {

	/** 暂不升级的提示间隔：一天 */
	private static final long UPDATE_TIP_INTERVAL = 24 * 60 * 60 * 1000L;

	public static boolean isNotEmpty(String str) {
		// The literal text "null" counts as empty, the same rule Arith uses for its inputs.
		return str != null && str.trim().length() > 0 && !"null".equals(str);
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both give false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isCellphone(String str) {
		return str != null && Pattern.matches("^1\\d{10}$", str);
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	/**
	 * 不含特殊字符时返回true（允许中文、字母、数字、空格及常用标点）
	 */
	public static boolean StringFilter(String str) {
		if (str == null)
			return true;
		// find() rejects the string if any single listed character appears anywhere in it; the set
		// holds both ASCII and full-width punctuation, and null passes.
		return !Pattern.compile("[`~!@#$%^&*()+=|{}':;\\[\\]<>/?~！@#￥%…&*（）—+|{}【】‘；：”“’。、？\\\\]").matcher(str).find();
	}

	/**
	 * 银行卡号：16到19位数字
	 */
	public static boolean isCadeNo(String str) {
		return str != null && Pattern.matches("^\\d{16,19}$", str);
	}

	/**
	 * 银行卡号的Luhn校验
	 */
	public static boolean checkBankCard(String cardId) {
		// Non-digit input and strings shorter than two digits fail before the checksum is run.
		if (cardId == null || cardId.length() < 2 || !cardId.matches("\\d+"))
			return false;
		int sum = 0;
		boolean twice = false;
		// Walking from the last digit, every second digit is doubled and reduced by 9 when above
		// 9. For "18", 8 is added as is and 1 is doubled to 2, giving a sum of 10, so the number
		// passes.
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int k = cardId.charAt(i) - '0';
			if (twice) {
				k *= 2;
				if (k > 9)
					k -= 9;
			}
			sum += k;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	/**
	 * 手机号中间四位显示为*
	 */
	public static String formatPhone(String phone) {
		if (isCellphone(phone)) {
			// "13812345678" becomes "138****5678"; any input that is not an 11-digit number
			// starting with 1, including null, is returned unchanged.
			return phone.substring(0, 3) + "****" + phone.substring(7);
		}
		return phone;
	}

	public static int getVerCode(Context context) {
		try {
			// Gives 0 when the package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 图片转为Base64字符串（JPEG）
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// The whole JPEG is built in memory at full quality before it is encoded.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		return Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
	}

	public static List<Map<String, Object>> jsonArrToList(String jsonArr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// Invalid JSON gives an empty list. An element that is not an object throws at
			// getJSONObject, so the list then holds only the elements converted before it.
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				list.add(toMap(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Map<String, Object> jsonToMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return new HashMap<String, Object>();
		}
	}

	private static Map<String, Object> toMap(JSONObject object) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Values keep their org.json types and are not converted recursively: nested objects
			// stay JSONObject, arrays stay JSONArray, and JSON null becomes JSONObject.NULL.
			map.put(key, object.opt(key));
		}
		return map;
	}

	public static JSONObject mapToJsonObj(Map<String, Object> map) {
		JSONObject object = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// A null value removes the key instead of storing it. A put that throws, such as
				// for a NaN double, stops the loop, so only the entries already added are
				// returned.
				object.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static String listToJsonString(List<Map<String, Object>> list) {
		JSONArray array = new JSONArray();
		for (Map<String, Object> map : list) {
			array.put(mapToJsonObj(map));
		}
		return array.toString();
	}

	/**
	 * 登录时保存的权限（access，逗号分隔的模块号）中是否有该模块
	 */
	public static boolean isAccess(String module) {
		return contains(AppSettingsFm.getAccessUapp(), module);
	}

	/**
	 * 登录时保存的冻结模块（frozen，逗号分隔的模块号）中是否有该模块
	 */
	public static boolean isFroze(String module) {
		return contains(AppSettingsFm.getFrozeUapp(), module);
	}

	private static boolean contains(String modules, String module) {
		if (!isNotEmpty(modules))
			return false;
		for (String m : modules.split(",")) {
			// Each comma-separated entry is trimmed and must match exactly, so "3, 12" contains
			// "12" but not "1".
			if (m.trim().equals(module))
				return true;
		}
		return false;
	}

	/**
	 * 清除上次的登录数据（进入登录页、退出登录时）
	 */
	public static void initLoginData() {
		// Resets both the in-memory fields on the app instance and the values kept through
		// AppSettingsFm, so code reading either source sees a logged-out state.
		BaseMainApp.getInstance().isLogin = false;
		BaseMainApp.getInstance().userUapp = null;
		BaseMainApp.getInstance().mid = "";
		AppSettingsFm.setLoginStatus(false);
		AppSettingsFm.setTokenUapp("");
		AppSettingsFm.setAccessUapp("");
		AppSettingsFm.setFrozeUapp("");
		AppSettingsFm.setMId("");
		AppSettingsFm.setNewMId("");
	}

	/**
	 * 用户对该版本选过"以后再说"（记录为"版本号-时间"）且未过一天时不再提示
	 */
	public static boolean needUpateTip(String versionName) {
		String info = AppSettingsFm.getVersionUpdateInfo();
		// The record is split at its last '-', so a version name that itself contains '-' still
		// parses: "2.1.0-beta-1500000000000" gives version "2.1.0-beta". An index of 0 or below
		// means there is no dash, or only a leading one, and the tip is shown.
		int index = info.lastIndexOf('-');
		if (index <= 0)
			return true;
		if (!info.substring(0, index).equals(versionName))
			return true;
		try {
			long time = Long.parseLong(info.substring(index + 1));
			// The tip comes back only once more than 24 hours have passed since the saved time; an
			// unparsable time also shows it.
			return System.currentTimeMillis() - time > UPDATE_TIP_INTERVAL;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
