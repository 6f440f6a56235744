package cn.com.talletia.android.securityauth.interfaces;

/**
 * token 验证的回调
 */
public interface SSOAuthCheckCallBack extends SSOAuthCallBack {

    /**
     * 应用即将关闭（转交 MOA 登录或 MOA 未安装之后）
     */
    void onAppClosePre();

    /**
     * 本地认证数据有效
     */
    void onAuthSuccess();
}
