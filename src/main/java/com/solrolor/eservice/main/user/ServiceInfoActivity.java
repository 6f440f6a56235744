/*
 * Service info screen: tapping the dial row calls the number held in a string resource, and the
 * back arrow closes the screen.
 */
package com.solrolor.eservice.main.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;

/**
 * 设置-服务说明
 */
public class ServiceInfoActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout linDiaing;
	private String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_service_info);
		initView();
	}
	
	private void initView(){
		number = getString(R.string.service_info_telephone_number);
		linDiaing = (LinearLayout) findViewById(R.id.linDiaing);
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.service_info_title);
		imgBack.setOnClickListener(this);
		linDiaing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_back:
			finish();
			break;
		case R.id.linDiaing:
			// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
			startActivity(intent);
			break;
		}
	}
}
