/*
 * Collects form fields and encodes them as a UTF-8 URL-encoded entity. put ignores null keys and
 * values, which ConcurrentHashMap would reject, and a repeated key replaces the earlier value. The
 * order of fields in the encoded body follows map iteration, not insertion order.
 */
package cn.com.talletia.android.http.handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 表单参数（键值对），编码为 UTF-8 的 application/x-www-form-urlencoded 实体
 */
public class BaseRequestParams {

    protected ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();

    public BaseRequestParams() {
    }

    /**
     * Copies the entries through put, so null entries in source are dropped instead of throwing.
     */
    public BaseRequestParams(final Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void remove(String key) {
        urlParams.remove(key);
    }

    public List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    public HttpEntity getEntity() {
        try {
            return new UrlEncodedFormEntity(getParamsList(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by Java, so this wrapping is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
