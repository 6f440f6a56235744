/*
 * Probes whether the authentication server answers and reports the result through two abstract
 * callbacks that receive the stored context and the isCheckOuter flag. Both overrides replace the
 * base reply handling, so no body is parsed, no Trans hook runs and no error alert appears.
 */
package cn.com.talletia.android.securityauth.http;

import android.content.Context;

import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.http.model.BaseHttpResponse;

import cz.msebera.android.httpclient.Header;

/**
 * 检测认证服务器是否可达：服务器有应答（含 HTTP 错误码）即可用（onNetEnable），连不上则不可用（onNetUnValible）
 */
public abstract class CheckNetAsyncHttpResponseHandler<T extends BaseHttpResponse> extends BaseAsyncHttpResponseHandler<T> {

    private final Context objContext;
    private final boolean isCheckOuter;

    public CheckNetAsyncHttpResponseHandler(Context context, boolean isCheckOuter) {
        // false turns off the progress dialog, so the probe runs silently.
        super(false);
        this.objContext = context;
        this.isCheckOuter = isCheckOuter;
    }

    public abstract void onNetEnable(Context objContext, boolean isCheckOuter);

    public abstract void onNetUnValible(Context objContext, boolean isCheckOuter);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onNetEnable(objContext, isCheckOuter);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A positive status means the server replied, even with an error such as 404 or 500, so it
        // counts as reachable; status 0 means no HTTP reply arrived, for example on a timeout.
        if (statusCode > 0) {
            onNetEnable(objContext, isCheckOuter);
        } else {
            onNetUnValible(objContext, isCheckOuter);
        }
    }
}
