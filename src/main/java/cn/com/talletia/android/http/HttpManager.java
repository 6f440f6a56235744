/*
 * Sends request models as JSON POST bodies through one lazily created loopj AsyncHttpClient and
 * routes the replies to the given handler. post derives the URL from the request, serialises its
 * non-transient fields with Gson, gives the handler the context it needs for dialogs and
 * resources, then sets or clears the proxy for that URL and sends. The proxy step and the send
 * share one lock because the proxy lives on the shared client, so each request is dispatched with
 * the proxy chosen for its own host.
 */
package cn.com.talletia.android.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.http.model.BaseHttpRequest;

import java.net.URI;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * 以 JSON 请求体 POST 接口请求（loopj 异步客户端），应答交给 handler。
 * 按系统代理设置（http.proxyHost/http.proxyPort，http.nonProxyHosts 除外）走代理。
 */
public final class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";

    private static AsyncHttpClient client;

    private HttpManager() {
    }

    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            // The timeout is 20 seconds, and a failed request is retried up to two times, one
            // second apart.
            client.setTimeout(20 * 1000);
            client.setMaxRetriesAndTimeout(2, 1000);
        }
        return client;
    }

    public static void post(Context context, BaseHttpRequest request, BaseAsyncHttpResponseHandler<?> handler) {
        String url = request.getUrl();
        String json = JsonUtil.toJson(request);
        Log.d(TAG, "post " + url);
        handler.setContext(context);
        AsyncHttpClient c = getClient();
        synchronized (HttpManager.class) {
            applyProxy(c, url);
            c.post(context, url, new StringEntity(json, "UTF-8"), CONTENT_TYPE, handler);
        }
    }

    private static void applyProxy(AsyncHttpClient c, String url) {
        String proxyHost = System.getProperty("http.proxyHost");
        String host = URI.create(url).getHost();
        if (proxyHost != null && proxyHost.length() > 0 && host != null && !isNonProxyHost(host)) {
            // Without http.proxyPort, port 80 is used; a non-numeric value makes post throw
            // NumberFormatException.
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            c.setProxy(proxyHost, proxyPort);
        } else {
            // Otherwise any proxy left by an earlier request is removed, so this request connects
            // directly.
            c.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    private static boolean isNonProxyHost(String host) {
        // When http.nonProxyHosts is unset, loopback names bypass the proxy.
        String patterns = System.getProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        for (String p : patterns.split("\\|")) {
            String regex = p.trim().replace(".", "\\.").replace("*", ".*").replace("[", "\\[").replace("]", "\\]");
            if (regex.length() > 0 && host.matches(regex)) {
                return true;
            }
        }
        return false;
    }
}
