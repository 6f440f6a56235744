/*
 * Looks up resources in the context's own package by name instead of by generated ID, and parses
 * entry-map XML resources into a string map.
 */
package cn.com.talletia.android.resource.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称读取应用包内的资源。
 * getResourceHashMap 读取的 xml 形如
 * &lt;map&gt;&lt;entry key="..." value="..."/&gt;&lt;/map&gt;
 */
public class ResourceUtil {

    private final Context context;

    public ResourceUtil(Context context) {
        this.context = context;
    }

    public int getResourceIdResNameAndResType(String resName, String resType) {
        // getIdentifier returns 0 when no such resource exists, and getResourceString depends on
        // that to fall back to the name.
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    /**
     * @return 字符串资源的值；没有该资源时返回资源名本身
     */
    public String getResourceString(String resName) {
        int id = getResourceIdResNameAndResType(resName, "string");
        return id == 0 ? resName : context.getString(id);
    }

    /**
     * Parser errors and an invalid resource ID reach the caller as exceptions.
     */
    public Map<String, String> getResourceHashMap(int xmlResId) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Every entry element anywhere in the document is read, whatever its nesting; a
                // later duplicate key overwrites an earlier one.
                if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                    String key = parser.getAttributeValue(null, "key");
                    String value = parser.getAttributeValue(null, "value");
                    if (key != null) {
                        // Entries without a key are skipped, and a missing value is stored as an
                        // empty string.
                        map.put(key, value == null ? "" : value);
                    }
                }
                event = parser.next();
            }
        } finally {
            // The parser is closed even when parsing throws.
            parser.close();
        }
        return map;
    }
}
