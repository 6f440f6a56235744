/*
 * Login reply model with read-only getters. needReg turns the NR flag into a boolean, and the
 * token, CryPass, TS and UIF values are returned exactly as received.
 */
package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;
import cn.com.talletia.android.securityauth.model.UserInfo;

/**
 * 登录应答：Token、加密串 CryPass、token 有效秒数 TS、用户信息 UIF；
 * NR 为 1 表示本设备尚未绑定，须先绑定设备
 */
public class SSOLoginHttpResponse extends BaseHttpResponse {

    protected String Token;
    protected String CryPass;
    protected String TS;
    protected UserInfo UIF;
    protected String NR;

    public boolean needReg() {
        // The literal sits on the left, so a missing NR (null) gives false instead of throwing.
        // Any value other than "1" also gives false.
        return "1".equals(NR);
    }

    public String getToken() {
        return Token;
    }

    public String getCryPass() {
        return CryPass;
    }

    public String getTS() {
        return TS;
    }

    public UserInfo getUIF() {
        return UIF;
    }
}
