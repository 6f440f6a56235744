/*
 * Sends HTTP POST requests for the app through one static AsyncHttpClient shared by every caller
 * and configured once in the static block. The postRequest variants check connectivity, build the
 * full URL from the app's main host via getAbsoluteUrl, and pass params through addExtra, which
 * appends common device fields and a signature. postRequest_1 and originalRequest take a complete
 * URL and send the params as given. getSchemeRegistry is a standalone helper that builds an HTTP
 * and HTTPS scheme registry.
 */
package com.solrolor.eservice.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理远程链接类
 */
public class ConnectUtil {

	private static final int MAX_CONNECTIONS = 2;
	private static final int TIME_OUT = 15 * 1000;

	/**
	 * Ports 80 and 443 serve plain and TLS connections; because the client is static, its timeout,
	 * connection limit and headers apply to every request in the app.
	 */
	private static AsyncHttpClient clientHttp = new AsyncHttpClient(false, 80, 443);
	private static final String TAG = ConnectUtil.class.getSimpleName();

	static {
		 // A 15000 ms timeout and at most two concurrent connections, shared by all callers.
		 clientHttp.setTimeout(TIME_OUT);
		clientHttp.setMaxConnections(MAX_CONNECTIONS);
	}

	/**
	 * When offline, shows a toast and calls onFail with an empty string so the callback still
	 * completes; otherwise posts signed params to host plus relativeUrl.
	 */
	public static void postRequest(final Context context, String relativeUrl, RequestParams params, AsyncCallBack asyncCallBack) {
		if (!BasicTool.isNetworkConnected(context)) {
			Toast.makeText(context, context.getString(R.string.net_null_msg), Toast.LENGTH_SHORT).show();
			asyncCallBack.onFail("");
		} else {
			RequestParams mParams = addExtra(params, context);
			mParams.setContentEncoding("UTF-8");
			L.i(TAG, getAbsoluteUrl(context, relativeUrl));
			String fullUrl = getAbsoluteUrl(context, relativeUrl) + mParams.toString();
			// addHeader sets the header on the shared client, so it stays on for all later
			// requests as well.
			clientHttp.addHeader("charset", "UTF-8");
			clientHttp.post(getAbsoluteUrl(context, relativeUrl), mParams, asyncCallBack);
		}
	}

	/**
	 * Wraps a plain string map and delegates to the signed RequestParams overload.
	 */
	public static void postRequest(Context context, String relativeUrl, Map<String, String> params, AsyncCallBack asyncCallBack) {
		postRequest(context, relativeUrl, new RequestParams(params), asyncCallBack);
	}

	public static void postRequest(Context context, String relativeUrl, RequestParams params, boolean isHttps, AsyncCallBack asyncCallBack) {
		if (!BasicTool.isNetworkConnected(context)) {
			Toast.makeText(context, context.getString(R.string.net_null_msg), Toast.LENGTH_SHORT).show();
			asyncCallBack.onFail("");
		} else {
			RequestParams mParams = addExtra(params, context);
			mParams.setContentEncoding("UTF-8");
			L.i(TAG, getAbsoluteUrl(context, relativeUrl));
			String fullUrl = getAbsoluteUrl(context, relativeUrl) + mParams.toString();
			clientHttp.addHeader("charset", "UTF-8");
			String url = getAbsoluteUrl(context, relativeUrl);
			// Only the scheme text is swapped; host and path match the plain variant.
			if (isHttps){
				url = url.replaceAll("http://", "https://");
			}
			clientHttp.post(url, mParams, asyncCallBack);
		}
	}

	/**
	 * Takes an absolute URL: no host is prefixed and addExtra is not applied, so no token or sign
	 * is added. When offline only a toast is shown and the callback is not invoked.
	 */
	public static void postRequest_1(Context context, String relativeUrl, RequestParams params, AsyncCallBack asyncCallBack) {
		// Ensures a trailing "?", the same rule getAbsoluteUrl applies.
		if (!relativeUrl.endsWith("?")) {
			relativeUrl += "?";
		}
		if (!BasicTool.isNetworkConnected(context)) {
			Toast.makeText(context, context.getString(R.string.net_null_msg), Toast.LENGTH_SHORT).show();
		} else {
			params.setContentEncoding("UTF-8");
			L.i(TAG, relativeUrl + params.toString());
			String fullUrl = relativeUrl + params.toString();
			clientHttp.addHeader("charset", "UTF-8");
			clientHttp.post(relativeUrl, params, asyncCallBack);
		}
	}

	/**
	 * 与平台无交互，直接访问url
	 * 
	 * @param url
	 * @param params
	 * @param asyncHttpResponseHandler
	 */
	public static void originalRequest(String url, RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Posts with no connectivity check and no added fields.
		clientHttp.post(url, params, asyncHttpResponseHandler);
		Log.i(TAG,url+params.toString());
	}

	/**
	 * 添加必要的公共参数及签名
	 */
	private static RequestParams addExtra(RequestParams params, Context context) {

		// A second copy of the common fields, used only as input to the signature.
		HashMap<String, String> param = new HashMap<String, String>();
		if (params == null)
			params = new RequestParams();

		// One timestamp is read and used for both the sent ts and the signed ts, so the two always
		// match.
		String ts = DetectTool.getTS();

		params.put("token", AppSettingsFm.getTokenUapp());
		params.put("device_brand", DetectTool.getPhoneModel());
		params.put("device_version", DetectTool.getPhoneSysVersion());
		params.put("version", DetectTool.getVersionName());
		params.put("device_id", DetectTool.getDeviceId(context));
		params.put("mn", DetectTool.getType());
		params.put("ts", ts);
		params.put("imei", DetectTool.getIMEI(context));
		if (params.has("param")) {
			String str = params.toString();
			// The JSON body is cut from params.toString() between the first "{" and the first "}";
			// for example "param={"orderid":"7"}&token=..." yields {"orderid":"7"}, which is then
			// signed as the param value.
			String mParam = str.substring(str.indexOf("{"), str.indexOf("}") + 1);
			param.put("param", mParam);
		}
		param.put("token", AppSettingsFm.getTokenUapp());
		param.put("device_brand", DetectTool.getPhoneModel());
		param.put("device_version", DetectTool.getPhoneSysVersion());
		param.put("version", DetectTool.getVersionName());
		param.put("device_id", DetectTool.getDeviceId(context));
		param.put("mn", DetectTool.getType());
		param.put("ts", ts);
		param.put("imei", DetectTool.getIMEI(context));

		// The sign is computed last, over a map that leaves out sign itself, and is then sent as
		// one more field.
		params.put("sign", DetectTool.getSign(param));

		return params;
	}

	public static String getAbsoluteUrl(Context context, String relativeUrl) {
		if (!relativeUrl.endsWith("?")) {
			relativeUrl += "?";
		}

		// Example: "a/b.do" becomes the main host plus "a/b.do?"; an input already ending in "?"
		// gets no second one.
		return BaseMainApp.getInstance().getMainHostUrl(context) + relativeUrl;
	}

	public static SchemeRegistry getSchemeRegistry() {
		SchemeRegistry schemeRegistry = null;
		try {
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			schemeRegistry = new SchemeRegistry();
			// Plain sockets on port 80, and the default TLS factory with browser-compatible
			// hostname checks on 443.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", socketFactory, 443));

		} catch (Exception e) {
			// Any failure yields null, so callers must handle a null return.
			schemeRegistry = null;
		}
		return schemeRegistry;
	}
}
