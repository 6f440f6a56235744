/*
 * Device check reply model that adds only the RMC status string to BaseHttpResponse, with no
 * setter.
 */
package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;

/**
 * 设备验证应答：RMC 为设备在 EMM 中的状态码
 */
public class MDMHttpResponse extends BaseHttpResponse {

    protected String RMC;

    public String getRMC() {
        return RMC;
    }
}
