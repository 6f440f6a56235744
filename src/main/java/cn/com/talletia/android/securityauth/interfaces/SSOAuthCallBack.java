package cn.com.talletia.android.securityauth.interfaces;

/**
 * 各 SSO 回调接口的公共部分
 */
public interface SSOAuthCallBack {

    /**
     * MOA 未安装
     */
    void onMOANotInstalled();

    /**
     * 网络或 HTTP 错误
     */
    void onHttpError(String strCode, String strMsg);
}
