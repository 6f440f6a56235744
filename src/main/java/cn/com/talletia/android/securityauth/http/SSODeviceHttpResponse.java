package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;

/**
 * 设备绑定应答：RC 0 绑定成功；2 已达绑定数上限，须确认新增或注销其他设备
 */
public class SSODeviceHttpResponse extends BaseHttpResponse {
}
