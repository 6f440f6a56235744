/*
 * Read-only model of the access list reply. The nested DomainData carries a list timestamp and the
 * per-region entries. Neither class has setters, so both stay null until filled from outside these
 * getters.
 */
package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;
import cn.com.talletia.android.securityauth.model.GlobalConfigEntity;

import java.util.List;

/**
 * 接入地址列表应答：D.LUT 列表更新时间，D.AUL 各地域的接入地址
 */
public class DomainHttpResponse extends BaseHttpResponse {

    /**
     * Null until filled, so check it before calling getLUT or getAUL.
     */
    protected DomainData D;

    public DomainData getD() {
        return D;
    }

    public static class DomainData {
        protected String LUT;
        protected List<GlobalConfigEntity> AUL;

        public String getLUT() {
            return LUT;
        }

        public List<GlobalConfigEntity> getAUL() {
            return AUL;
        }
    }
}
