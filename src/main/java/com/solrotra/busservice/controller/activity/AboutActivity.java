/*
 * Shows the about screen without a title bar. It displays the app version and has a back control
 * that closes the screen.
 */
package com.solrotra.busservice.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.common.helper.AppHelper;

public class AboutActivity extends BaseActivity {
	private ImageView barCodeImageView;
	private TextView versionTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉应用程序标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_about);
		initView();
		initData();
	}
	
	/**
	 * 描述：初始化视图
	 */
	private void initView(){
		// One listener instance serves every clickable view and dispatches by view id.
		MyOnclickListener mMyOnclickListener = new MyOnclickListener();
		//设置点击事件
		View goBack = findViewById(R.id.goBack);
		goBack.setOnClickListener(mMyOnclickListener);
		
		versionTextView = (TextView) findViewById(R.id.versionTextView);
		barCodeImageView = (ImageView) findViewById(R.id.barCodeImageView);
		String versionString = AppHelper.getVersionName();
		// An empty version name selects a fixed fallback text; otherwise the version is appended
		// to a fixed label.
		if (versionString.equals("")) {
			versionTextView.setText("\u93c3\u72b3\u7876\u59ab\ufffd\u5a34\u5b2a\u57cc\u9417\u581f\u6e70\u9359\ufffd");
		}else {
			versionTextView.setText("\u8930\u64b3\u58a0\u9417\u581f\u6e70\u951b\u6b4f"+versionString);
		}
	}
	
	/**
	 * 描述：初始化数据
	 */
	private void initData(){
		
	}
	
	/**
	 * 描述：点击事件监听器
	 *
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//返回键
			case R.id.goBack:
				// The outer instance is named because inside this inner listener `this` refers to
				// the listener.
				AboutActivity.this.finish();
				break;

			default:
				break;
			}
		}
		
	}
	
}
