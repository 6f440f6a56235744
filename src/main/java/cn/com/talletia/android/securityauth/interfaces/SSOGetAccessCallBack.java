/*
 * Receives the chosen access address as URL, port and region strings in a single call.
 */
package cn.com.talletia.android.securityauth.interfaces;

/**
 * 取得当前可用的接入地址
 */
public interface SSOGetAccessCallBack {

    void getAccessParameters(String url, String port, String region);
}
