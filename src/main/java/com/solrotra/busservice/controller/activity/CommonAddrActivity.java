/*
 * Shows the bus_activity_common_addr layout without a title bar. The back view is the only control
 * wired up, and it finishes the activity.
 */
package com.solrotra.busservice.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;

public class CommonAddrActivity extends BaseActivity {
	private ImageView goBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.bus_activity_common_addr);
		init();
	}
	
	private void init(){
		MyOnclickListener onclickListener = new MyOnclickListener();
		//设置点击事件
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(onclickListener);
	}
	
	/**
	 * 描述：点击事件监听类
	 *
	 */
	class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Clicks on any other view id are ignored.
			switch (v.getId()) {
			case R.id.goBack:
				finish();
				break;

			default:
				break;
			}
		}
		
	}
}
