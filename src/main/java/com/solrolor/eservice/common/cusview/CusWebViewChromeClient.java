/*
 * Replaces JavaScript alert dialogs with a short toast in the given activity, skipping empty
 * messages and the literal "undefined"; every alert is confirmed and reported handled, so the
 * page's script continues without a native dialog.
 */
package com.solrolor.eservice.common.cusview;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.solrolor.eservice.utils.BasicTool;

/**
 * 自定义WebChromeClient
 *
 */
public class CusWebViewChromeClient extends WebChromeClient {

	private Activity activity = null;
	
	public CusWebViewChromeClient(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if(BasicTool.isNotEmpty(message)&&!"undefined".equals(message.trim())){
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
		result.confirm();
		return true;
	}
}
