/*
 * Shows the registration agreement: a title bar with a back arrow and a WebView that loads the
 * bundled index.html from the app's assets.
 */
package com.solrolor.eservice.main.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.utils.WebViewInitTool;

/**
 * 协议界面
 *
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {
	private WebView wvIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index);
		initView();
	}

	private void initView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.register_agreement);
		
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);
		wvIndex = (WebView)findViewById(R.id.wvIndex);
		// Setup runs before headView so the WebView is configured before the page loads.
		WebViewInitTool.init(this, wvIndex);
		
		headView();
	}
	
	private void headView(){
		wvIndex.loadUrl("file:///android_asset/index.html");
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
