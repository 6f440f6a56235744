/*
 * Converts objects to and from JSON with one shared Gson instance, which can be reused across
 * threads.
 */
package cn.com.talletia.android.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 与对象互转 (Gson)
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * @return 解析出的对象；内容为空或不是合法 JSON 时为 null
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        // A null, empty or whitespace-only string returns null before Gson is called, so callers
        // get the same null as for malformed JSON.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
