package com.solrolor.eservice.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView的公共设置与富文本包装
 */
public class WebViewInitTool {

	private WebViewInitTool() {
	}

	public static void init(Context context, WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(context.getDir("webview_db", Context.MODE_PRIVATE).getPath());
		webView.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 把接口返回的html片段包装成适应屏幕宽度的完整页面
	 */
	public static String getHtmlData(String bodyHTML) {
		String head = "<head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width:100% !important;height:auto !important;}body{margin:8px;word-wrap:break-word;}</style>"
				+ "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
}
