/*
 * Read-only holder for one entry of the AUL list in DomainHttpResponse. It has no setters, so its
 * fields are filled only from outside these getters.
 */
package cn.com.talletia.android.securityauth.model;

/**
 * 一个地域的接入配置：MC 接入码，SI 服务器地址，Port 端口，An 地域名，Ac 地域代码
 */
public class GlobalConfigEntity {

    /**
     * The access code that global login matches against to pick the regional server.
     */
    private String MC;
    private String SI;
    private String Port;
    private String An;
    private String Ac;

    public String getMC() {
        return MC;
    }

    public String getSI() {
        return SI;
    }

    public String getPort() {
        return Port;
    }

    public String getAn() {
        return An;
    }

    public String getAc() {
        return Ac;
    }
}
