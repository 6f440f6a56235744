/*
 * Base for request models that serve both as the JSON body and as the source of the endpoint URL.
 * Transient fields are skipped by both Gson and Java serialization, so only DId and non-transient
 * subclass fields are sent.
 */
package cn.com.talletia.android.http.model;

import java.io.Serializable;

/**
 * 接口请求的公共模型。非 transient 字段即请求体（JSON）的内容；
 * 服务器地址、接口路径和方法名只用于拼接地址：
 * http(s)://serverIp[:serverPort]/webServicePath/webServiceMethod
 */
public class BaseHttpRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    protected transient boolean serverHttpsFlag;
    protected transient String serverIp;
    protected transient String serverPort;
    /** 接口路径，如 emm/verifyDevice */
    protected transient String webServicePath;
    /** 接口方法，如 services.jssm */
    protected transient String webServiceMethod;

    /** 设备标识 */
    protected String DId;

    /**
     * 服务器地址未定，须由子类在发送前设置
     */
    public BaseHttpRequest() {
    }

    public BaseHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
        this.serverHttpsFlag = serverHttpsFlag;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    public String getUrl() {
        StringBuilder sb = new StringBuilder(serverHttpsFlag ? "https://" : "http://");
        sb.append(serverIp);
        if (serverPort != null && serverPort.length() > 0) {
            sb.append(':').append(serverPort);
        }
        sb.append('/').append(webServicePath);
        if (webServiceMethod != null && webServiceMethod.length() > 0) {
            sb.append('/').append(webServiceMethod);
        }
        return sb.toString();
    }

    public String getDId() {
        return DId;
    }

    public void setDId(String dId) {
        DId = dId;
    }
}
