/*
 * Integer request codes, REGISTER = 1 and LOGOUT = 10.
 */
package com.solrotra.busservice.controller.activity.common;

public class RequestCode {
    public static final int REGISTER = 1;                       // 去注册
    public static final int LOGOUT = 10;                        // 注销

}
