/*
 * Builds the request for the global access list. The constructor fixes the path, method and
 * command name, and stores the caller's last update time so it is sent along with the request.
 */
package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpRequest;

/**
 * 请求全球接入地址列表；LUT 为本地列表的上次更新时间，服务端只在其后有更新时返回列表
 */
public class DomainRequestHttpRequest extends BaseHttpRequest {

    private static final long serialVersionUID = 1L;

    protected String LUT;
    public String CommandName;

    public DomainRequestHttpRequest(String currentDomain, String lastRequestTime, String serverPort) {
        super(false, currentDomain, serverPort);
        this.webServicePath = "emm/domainList";
        this.webServiceMethod = "services.jssm";
        // Passing the LUT from the previous DomainHttpResponse lets the reply omit an unchanged
        // list.
        this.LUT = lastRequestTime;
        CommandName = "GetDomainList";
    }
}
