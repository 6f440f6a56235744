/*
 * Treats a mall reply as a success only when it carries a JSON object under "result"; otherwise it
 * shows the reply's "msg" and reports an error.
 */
package com.solrolor.eservice.main.webmall;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solrolor.eservice.core.AsyncCallBack;

import org.json.JSONObject;

/**
 * 商城接口（WebConstantValue中的地址，postRequest_1）的回调：
 * 商城的应答把数据放在 "result" 中，有 result 即成功，否则提示 "msg" 后作为错误处理
 */
public class WebMallAsyncCallBack extends AsyncCallBack {

	public WebMallAsyncCallBack(Context context) {
		super(context);
	}

	@Override
	protected void handleResult(JSONObject result) {
		// A "result" that is a string, array or number also counts as failure, because
		// optJSONObject returns null for anything but an object.
		if (result.optJSONObject("result") != null) {
			resultCallBack(result);
		} else {
			String msg = result.optString("msg");
			// The toast is skipped when there is no context or no message, but the error callback
			// still runs.
			if (context != null && !TextUtils.isEmpty(msg)) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			resultErrorCallBack(result);
		}
	}
}
