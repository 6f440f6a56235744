/*
 * Sends Java-side results back to a page callback by building a JavaScript call and posting it to
 * the WebView's thread. The page callback is identified by the injected object name and an index.
 * The WebView is held only weakly. The couldGoOn flag allows one successful apply, and any later
 * call throws.
 */
package com.solrolor.eservice.core;

import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 网页传给Java方法的回调函数：apply把参数交回网页里对应的JS函数
 */
public class JsCallback {

	private static final String CALLBACK_JS_FORMAT = "javascript:%s.callback(%d, %s);";

	private final int index;
	private final String injectedName;
	private final WeakReference<WebView> webViewRef;
	private boolean couldGoOn = true;

	public JsCallback(WebView view, String injectedName, int index) {
		this.webViewRef = new WeakReference<WebView>(view);
		this.injectedName = injectedName;
		this.index = index;
	}

	/**
	 * 调用网页的回调函数（只能调用一次，之后网页会删掉它）
	 */
	public void apply(Object... args) throws JsCallbackException {
		final WebView view = webViewRef.get();
		if (view == null) {
			throw new JsCallbackException("the WebView related to the JsCallback has been recycled");
		}
		if (!couldGoOn) {
			throw new JsCallbackException("the JsCallback cannot be called more than once");
		}
		// The leading "false" is the first argument passed to the page's callback, and the apply
		// arguments follow it. Strings are JSON-quoted and other values are appended via their
		// string form. For example, apply("a", 3) yields false,"a",3.
		StringBuilder sb = new StringBuilder("false");
		for (Object arg : args) {
			sb.append(',');
			if (arg instanceof String) {
				sb.append(JSONObject.quote((String) arg));
			} else {
				sb.append(arg);
			}
		}
		final String js = String.format(java.util.Locale.US, CALLBACK_JS_FORMAT, injectedName, index, sb.toString());
		// loadUrl runs later on the WebView's thread through post, not inside apply.
		view.post(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(js);
			}
		});
		// The flag is set as soon as the script is posted, so a second apply throws even if the
		// first script has not run yet.
		couldGoOn = false;
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String msg) {
			super(msg);
		}
	}
}
