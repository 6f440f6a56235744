package cn.com.talletia.android.securityauth.http;

import cn.com.talletia.android.http.model.BaseHttpResponse;

/**
 * token 验证应答：RC 为 0 表示 token 有效
 */
public class SSOTokenHttpResponse extends BaseHttpResponse {
}
