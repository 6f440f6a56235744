/*
 * Login outcome callback: a success method without data and a failure method carrying the server
 * code and message.
 */
package cn.com.talletia.android.securityauth.interfaces;

/**
 * 登录的回调
 */
public interface SSOAuthLoginCallBack extends SSOAuthCallBack {

    void onLoginSuccess();

    void onLoginFail(String strCode, String strMsg);
}
