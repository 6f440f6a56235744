/*
 * Device binding request: the constructor fixes the endpoint, method and command, and the four
 * setters fill the account, version, phone and confirmation flag. The same class serves both a
 * plain bind and a confirmed bind.
 */
package cn.com.talletia.android.securityauth.http;

/**
 * 设备绑定请求：ChAdd 为 1 时确认新增绑定本设备
 */
public class SSODeviceHttpRequest extends SSOHttpRequest {

    private static final long serialVersionUID = 1L;

    protected String UId;
    protected String CurVer;
    protected String Tel;
    protected String ChAdd;

    public SSODeviceHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
        super(serverHttpsFlag, serverIp, serverPort);
        this.webServicePath = "sso/device";
        this.webServiceMethod = "services.jssm";
        CommandName = "RegDevice";
    }

    public void setUId(String uId) {
        UId = uId;
    }

    public void setCurVer(String curVer) {
        CurVer = curVer;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    /**
     * Stays null until set. Set it to "1" to confirm binding after an SSODeviceHttpResponse has
     * reported the device limit (RC 2).
     */
    public void setChAdd(String chAdd) {
        ChAdd = chAdd;
    }
}
