/*
 * Handles replies from the loopj async HTTP client: a Loading dialog may be shown from onStart
 * until onFinish, the body is decoded as UTF-8 JSON and routed by its code field to one of three
 * hooks, and transport failures or non-JSON bodies go to onFail with the sys_busy text. Subclasses
 * override the hooks and getLoadingMsg; the base success and error hooks do nothing.
 */
package com.solrolor.eservice.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrolor.eservice.R;
import com.solrolor.eservice.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * ConnectUtil请求的回调：显示加载框，解析平台的应答后交给子类。
 * 平台应答：{"code":"0","msg":"...","data":{...}}；code "0" 成功（resultCallBack），
 * code "2" token失效（resultCallBackTokeninValid），其他为平台报错（提示msg后resultErrorCallBack）。
 * 网络失败或应答无法解析时调用onFail。
 */
public class AsyncCallBack extends AsyncHttpResponseHandler {

	public static final String CODE_SUCCESS = "0";
	public static final String CODE_TOKEN_INVALID = "2";

	private static final String TAG = AsyncCallBack.class.getSimpleName();

	/**
	 * Used for the dialog and the toasts; when null, neither is shown.
	 */
	protected Context context;
	private Loading loading;

	public AsyncCallBack(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 加载框中的提示文字，为空时不显示加载框
	 */
	public String getLoadingMsg() {
		// Null by default, so no dialog appears unless a subclass returns text.
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		String msg = getLoadingMsg();
		// Only an Activity that is not finishing can host the dialog.
		if (!TextUtils.isEmpty(msg) && context instanceof Activity && !((Activity) context).isFinishing()) {
			loading = new Loading(context, R.style.CustomDialog, msg);
			loading.show();
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (loading != null) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			loading = null;
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body becomes an empty string, which fails to parse and goes to onFail.
		String body = responseBody == null ? "" : new String(responseBody, java.nio.charset.StandardCharsets.UTF_8);
		L.i(TAG, body);
		JSONObject result;
		try {
			result = new JSONObject(body);
		} catch (JSONException e) {
			onFail(context == null ? "" : context.getString(R.string.sys_busy));
			return;
		}
		handleResult(result);
	}

	/**
	 * 按平台应答的code分发
	 */
	protected void handleResult(JSONObject result) {
		// A reply without a code field counts as success.
		String code = result.optString("code", CODE_SUCCESS);
		if (CODE_SUCCESS.equals(code)) {
			resultCallBack(result);
		} else if (CODE_TOKEN_INVALID.equals(code)) {
			resultCallBackTokeninValid(result);
		} else {
			String msg = result.optString("msg");
			if (context != null && !TextUtils.isEmpty(msg)) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			resultErrorCallBack(result);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		L.e(TAG, "request failed: " + statusCode + " " + error);
		onFail(context == null ? "" : context.getString(R.string.sys_busy));
	}

	/**
	 * 网络不可用或请求失败
	 */
	public void onFail(String msg) {
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 平台返回成功
	 */
	protected void resultCallBack(JSONObject result) {
	}

	/**
	 * 平台返回错误
	 */
	protected void resultErrorCallBack(JSONObject result) {
	}

	/**
	 * token失效：默认提示重新登录
	 */
	protected void resultCallBackTokeninValid(JSONObject result) {
		// A null result is tolerated; the default just toasts any message.
		String msg = result == null ? "" : result.optString("msg");
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
