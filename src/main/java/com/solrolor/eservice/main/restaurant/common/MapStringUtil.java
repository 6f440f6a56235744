package com.solrolor.eservice.main.restaurant.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Map.toString() 的字符串（如 "{id=12, orderCode=A01}"）转回Map
 */
public class MapStringUtil {

	private MapStringUtil() {
	}

	public static Map<String, Object> transStringToMap(String mapString) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (StringUtils.isEmpty(mapString)) {
			return map;
		}
		String str = mapString.trim();
		if (str.startsWith("{") && str.endsWith("}")) {
			str = str.substring(1, str.length() - 1);
		}
		for (String entry : str.split(", ")) {
			int index = entry.indexOf("=");
			if (index > 0) {
				map.put(entry.substring(0, index), entry.substring(index + 1));
			}
		}
		return map;
	}
}
