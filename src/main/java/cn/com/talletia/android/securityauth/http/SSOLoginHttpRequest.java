/*
 * Login request model: the constructor fixes the sso/login endpoint and Login command, and callers
 * fill EToken, LF and AppVer through setters before sending.
 */
package cn.com.talletia.android.securityauth.http;

import android.content.Context;

/**
 * 登录请求：EToken 为加密后的账号与密码（或加密串），LF 为登录方式
 */
public class SSOLoginHttpRequest extends SSOHttpRequest {

    private static final long serialVersionUID = 1L;

    protected String EToken;
    /** 登录方式：0 账号密码，1 加密串 */
    protected String LF;
    protected String AppVer;

    public SSOLoginHttpRequest(Context context, boolean serverHttpsFlag, String serverIp, String serverPort) {
        super(serverHttpsFlag, serverIp, serverPort);
        // GlobalArraySSOLoginHttpRequest replaces this path and the command name after this
        // constructor returns.
        this.webServicePath = "sso/login";
        this.webServiceMethod = "services.jssm";
        CommandName = "Login";
    }

    /**
     * Expects the output of Encrypt.EncryptEmployeeNoAndPasword. LF must match what was encrypted:
     * 0 for account plus password, 1 for the CryPass string.
     */
    public void setEToken(String eToken) {
        EToken = eToken;
    }

    public void setLF(String lF) {
        LF = lF;
    }

    public void setAppVer(String appVer) {
        AppVer = appVer;
    }
}
