/*
 * Shows a new-version download page. The URL comes from the "data" extra and is loaded into a
 * WebView, and link taps inside the page also load in that same WebView. The back arrow finishes
 * the activity.
 */
package com.solrolor.eservice.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;

public class NewVersionActivity extends Activity implements View.OnClickListener {
	private WebView bodyHtml;
	/**
	 * Holds the page URL. It is read in onCreate before initView, which loads it.
	 */
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_version);
		msg = getIntent().getStringExtra("data");
		initView();
	}

	private void initView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("新版本下载");
		imgBack.setOnClickListener(this);

		bodyHtml = (WebView) findViewById(R.id.myWebView);
		bodyHtml.loadUrl(msg);

		bodyHtml.setWebViewClient(new WebViewClient() {
			// Loading the tapped URL here and returning true keeps each link inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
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
