/*
 * Result codes that tell which flow returned; REGISTER_SUCCESS uses 1, the same value as
 * RequestCodeFm.REGISTER, so results must be compared apart from requests.
 */
package com.solrolor.eservice.common;

public class ResultCodeFm {
    /** 注册成功回调码——1 */
    public static final int REGISTER_SUCCESS = 1;
    /** 退出成功 */
    public static final int LOG_OUT = 7;
    /** 注册面板回调码————2 */
    public static final int REGISTER_NORMAL = 2;
    /** 头像图片回调码——3 */
    public static final int USERFACE_PICTURE = 3;
    /** 头像裁剪回调码——4 */
    public static final int USERFACE_CROP_PICTURE = 4;
    /** 公交回调码——城市选择 */
    public static final int ADMIN_CITY_PICKER = 5;
    /** 公交回调码——线路选择 */
    public static final int ADMIN_LINE_PICKER = 6;
}
