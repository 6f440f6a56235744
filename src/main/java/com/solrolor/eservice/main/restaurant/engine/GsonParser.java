package com.solrolor.eservice.main.restaurant.engine;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson解析
 */
public class GsonParser {

	private static final Gson gson = new Gson();

	private GsonParser() {
	}

	/**
	 * JSON数组字符串解析为列表，列表类型由typeToken给出
	 */
	public static <T> T parseList(String json, TypeToken<T> typeToken) {
		return gson.fromJson(json, typeToken.getType());
	}
}
