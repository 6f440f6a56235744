/*
 * Common reply fields filled by Gson; getSuccessful compares RC exactly with "0", so a missing RC
 * or "00" counts as failure.
 */
package cn.com.talletia.android.http.model;

/**
 * 接口应答的公共部分：RC 返回码（"0" 为成功），RM 返回信息
 */
public class BaseHttpResponse {

    public static final String RC_SUCCESS = "0";

    protected String RC;
    protected String RM;

    public String getRC() {
        return RC;
    }

    public String getRM() {
        return RM;
    }

    public boolean getSuccessful() {
        return RC_SUCCESS.equals(RC);
    }
}
