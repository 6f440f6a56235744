/*
 * Login request that keeps the whole EToken, LF and AppVer payload of SSOLoginHttpRequest and only
 * replaces the service path and command name.
 */
package cn.com.talletia.android.securityauth.http;

import android.content.Context;

/**
 * 全球接入的登录请求，发往按接入码匹配的地域认证服务器
 */
public class GlobalArraySSOLoginHttpRequest extends SSOLoginHttpRequest {

    private static final long serialVersionUID = 1L;

    public GlobalArraySSOLoginHttpRequest(Context context, boolean serverHttpsFlag, String serverIp,
            String serverPort) {
        super(context, serverHttpsFlag, serverIp, serverPort);
        // Set after super() returns, so these values override the ones the parent constructor
        // assigns.
        this.webServicePath = "sso/globalLogin";
        CommandName = "GlobalLogin";
    }
}
