/*
 * Integer result codes numbered 1 to 7, each value used once, so any two can be told apart.
 * REGISTER_SUCCESS shares the value 1 with RequestCode.REGISTER.
 */
package com.solrotra.busservice.controller.activity.common;

public class ResultCode {

    public static final int REGISTER_SUCCESS = 1;               // 注册成功
    public static final int REGISTER_NORMAL = 2;                // 其他情况
    public static final int USERFACE_PICTURE = 3;               // 用户头像选择
    public static final int USERFACE_CROP_PICTURE = 4;          // 用户头像照片裁剪
    public static final int ADMIN_CITY_PICKER = 5;          // 用户城市选择
    public static final int ADMIN_LINE_PICKER = 6;          // 用户线路选择
    public static final int LOG_OUT = 7;          // 注销
}
