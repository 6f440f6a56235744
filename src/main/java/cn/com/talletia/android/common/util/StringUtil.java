/*
 * Emptiness checks in which whitespace-only text counts as empty, extended to collections, maps
 * and object arrays.
 */
package cn.com.talletia.android.common.util;

import java.util.Collection;
import java.util.Map;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null、空串、空集合、空 Map、空数组都算空
     */
    public static boolean isEmptyObj(Object obj) {
        if (obj == null) {
            return true;
        }
        // Any CharSequence, such as a StringBuilder holding only spaces, is judged by its trimmed
        // text.
        if (obj instanceof CharSequence) {
            return isEmpty(obj.toString());
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Only object arrays are checked; primitive arrays such as int[] and every other type fall
        // through to false, meaning not empty.
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        return false;
    }

    public static boolean isNotEmptyObj(Object obj) {
        return !isEmptyObj(obj);
    }
}
