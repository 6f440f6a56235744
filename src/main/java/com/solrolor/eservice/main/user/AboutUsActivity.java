/*
 * Shows a screen with a back arrow, a title and the installed app's version, and closes itself
 * when the back arrow is tapped.
 */
package com.solrolor.eservice.main.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.utils.DetectTool;

/**
 * 关于我们：应用名称与当前版本
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.es_layout_about_us);
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.es_about_us_title);
		imgBack.setOnClickListener(this);
		TextView tvVersion = (TextView) findViewById(R.id.es_tv_about_version);
		// The string resource is a format template whose placeholder takes the package's version
		// name, which is an empty string when the package lookup fails.
		tvVersion.setText(getString(R.string.es_about_us_version, DetectTool.getVersionName()));
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored, so only the back arrow closes the screen.
		if (v.getId() == R.id.title_left_back) {
			finish();
		}
	}
}
