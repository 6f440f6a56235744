/*
 * Request codes, one for registration and one for logout.
 */
package com.solrolor.eservice.common;

public class RequestCodeFm {
    /**
     *  注册请求码
     */
    public static final int      REGISTER = 1;
    /**
     * 退出请求码
     */
    public static final int      LOGOUT = 10;
}
