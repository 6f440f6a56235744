/*
 * Shows an HTML fragment, taken from the launching Intent's "html" extra, in a WebView under a
 * title bar whose back button finishes the screen. onCreate reads the extra before initView, which
 * wires the header first and then configures the WebView, loads the wrapped HTML and keeps link
 * clicks inside the same view.
 */
package com.solrolor.eservice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.utils.WebViewInitTool;

@SuppressLint("SetJavaScriptEnabled")
public class HomeActivitiesActivity extends Activity implements
		OnClickListener {
	private WebView myWebView; // Web视图
	private String html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home_activities);
		// Null when the caller sets no extra; the value is passed unchanged to
		// WebViewInitTool.getHtmlData.
		html = getIntent().getStringExtra("html");
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.comment_title);
	}

	private void initView() {
		initHeadView();
		myWebView = (WebView) findViewById(R.id.myWebView);
		initWebView();
	}

	private void initWebView() {
		WebViewInitTool.init(this, myWebView);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

		// With a null base URL the page loads as about:blank, so relative links in the fragment
		// have nothing to resolve against.
		myWebView.loadDataWithBaseURL(null,
				WebViewInitTool.getHtmlData(html), "text/html", "utf-8", null);

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps each clicked link
				// inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

		});

		myWebView.setWebChromeClient(new WebChromeClient());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;

		default:
			break;
		}
	}
}
