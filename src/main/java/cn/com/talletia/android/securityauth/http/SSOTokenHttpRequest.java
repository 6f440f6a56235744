/*
 * Token check request: the constructor fixes the sso/token endpoint and CheckToken command, and
 * callers set the account and app version through the setters before sending.
 */
package cn.com.talletia.android.securityauth.http;

/**
 * 验证 token 的请求
 */
public class SSOTokenHttpRequest extends SSOHttpRequest {

    private static final long serialVersionUID = 1L;

    /** 用户账号 */
    protected String UId;
    /** 应用版本 */
    protected String AppVer;

    /**
     * Takes the same three connection arguments as the other SSO requests and passes them
     * unchanged to SSOHttpRequest.
     */
    public SSOTokenHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
        super(serverHttpsFlag, serverIp, serverPort);
        this.webServicePath = "sso/token";
        this.webServiceMethod = "services.jssm";
        CommandName = "CheckToken";
    }

    public void setUId(String uId) {
        UId = uId;
    }

    public void setAppVer(String appVer) {
        AppVer = appVer;
    }
}
