/*
 * Maps the device's default locale to a numeric language code string: a locale whose language is
 * "zh" gives 2052, and every other language gives 1033.
 */
package cn.com.talletia.android.common.util;

import java.util.Locale;

/**
 * 语言编号：中文 2052，其他语言按英文 1033
 */
public final class LocaleUtil {

    public static final String LOCALE_ID_ZH = "2052";
    public static final String LOCALE_ID_EN = "1033";

    private LocaleUtil() {
    }

    public static String getLocaleID() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) ? LOCALE_ID_ZH : LOCALE_ID_EN;
    }
}
