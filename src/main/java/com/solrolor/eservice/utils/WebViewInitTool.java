package com.solrolor.eservice.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView的公共设置与富文本包装
 */
public class WebViewInitTool {

	private WebViewInitTool() {
	}

	/**
	 * Opens a link to another host than homeUrl's in the system's viewer, outside the app's web
	 * view and its script bridge. Gives true when it did so, false for a link on homeUrl's host.
	 */
	public static boolean openOtherHost(Context context, String url, String homeUrl) {
		// A url with no host (relative, or tel:/mailto:) goes to the system viewer. Hosts compare
		// case-insensitively, and a subdomain counts as another host.
		String host = Uri.parse(url).getHost();
		if (host != null && host.equalsIgnoreCase(Uri.parse(homeUrl).getHost()))
			return false;
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true even when no app could open the link, so the web view still does not load
		// it.
		return true;
	}

	public static void init(Context context, WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);
		// getDir creates the private directory "app_webview_db" if it is missing.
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
		// bodyHTML is inserted as is, without escaping; null becomes the text "null".
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}
}
