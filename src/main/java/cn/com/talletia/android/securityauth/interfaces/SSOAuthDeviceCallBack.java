/*
 * Device binding outcome callback. A failure hands back the account, the server code and message,
 * and an SSOLoginHttpResponse.
 */
package cn.com.talletia.android.securityauth.interfaces;

import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;

/**
 * 设备绑定的回调
 */
public interface SSOAuthDeviceCallBack extends SSOAuthCallBack {

    void onDeviceRegSuccess(String userId);

    void onDeviceRegFail(String userId, String strCode, String strMsg, SSOLoginHttpResponse loginHttpResponse);
}
