/*
 * Serializable holder of one SSO result (account, token, crypto password, expiry text and user
 * info) with plain accessors. isExpiring is its only logic: it parses the expiry text with the
 * date pattern from SSOAuthConfig and reports null, unparsable or past values as expired.
 */
package cn.com.talletia.android.securityauth.model;

import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SSO 认证结果，加密存于认证数据文件；timestamp 为 token 到期时间
 */
public class SSOAuthResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String token;
    private String cryptoPassword;
    private String timestamp;
    private UserInfo userInfo;

    /**
     * @return token 是否已到期（到期时间无法识别时也按到期处理）
     */
    public boolean isExpiring() {
        // A result that was never given an expiry counts as expired.
        if (timestamp == null) {
            return true;
        }
        try {
            // Builds a new SimpleDateFormat on each call. The pattern must match the one used when
            // the timestamp was written. parse reads only a leading match, so text after a valid
            // date is ignored.
            Date exp = new SimpleDateFormat(SSOAuthConfig.getAuthDataDateFormart()).parse(timestamp);
            // Because the test is !after, an expiry equal to the current moment also counts as
            // expired: an expiry of 10:00:00 checked at 10:00:00 returns true.
            return !exp.after(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCryptoPassword() {
        return cryptoPassword;
    }

    public void setCryptoPassword(String cryptoPassword) {
        this.cryptoPassword = cryptoPassword;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
