package com.solrolor.eservice.main.restaurant.engine;

import android.content.Context;

import com.solrolor.eservice.core.AsyncCallBack;

import org.json.JSONObject;

/**
 * 餐饮模块的请求回调：平台返回成功时把应答中的data（字符串）交给onSuccess，
 * 平台报错、拒绝请求（data.state 不为 "0"）或网络失败时把提示信息交给onFailure。
 */
public abstract class BaseAsnycResponse extends AsyncCallBack {

	private String loadingMsg;
	/** 请求标记，原样保留给调用方 */
	protected int requestTag;

	public BaseAsnycResponse(Context context, String loadingMsg, int requestTag) {
		super(context);
		this.loadingMsg = loadingMsg;
		this.requestTag = requestTag;
	}

	@Override
	public String getLoadingMsg() {
		return loadingMsg;
	}

	@Override
	protected void resultCallBack(JSONObject result) {
		// 平台拒绝的请求（data.state 不为 "0"）在data.msg中给出原因
		JSONObject data = result.optJSONObject("data");
		if (data != null && data.has("state") && !"0".equals(data.optString("state"))) {
			onFailure(data.optString("msg"));
			return;
		}
		onSuccess(result.optString("data"));
	}

	@Override
	protected void resultErrorCallBack(JSONObject result) {
		onFailure(result.optString("msg"));
	}

	@Override
	public void onFail(String msg) {
		onFailure(msg);
	}

	public abstract void onSuccess(String result);

	public abstract void onFailure(String message);
}
