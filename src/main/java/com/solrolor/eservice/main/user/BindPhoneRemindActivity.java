/*
 * Shows whether the signed-in user has a bound phone and routes the bind button to match. On each
 * resume, onResume reads the phone from the app's user object and sets type to 1 for a bound
 * number or 2 for none. onClick then opens ConfigBindMoblieActivity to verify the old number first
 * when one exists, or ModifybindPhoneActivity directly when none does.
 */
package com.solrolor.eservice.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.utils.BasicTool;

public class BindPhoneRemindActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvBindStatus;
	private TextView tvBindMobile;
	private TextView tvBind;
	/**
	 * Set in onResume: 1 means a phone is bound and 2 means none; the bind button's target depends
	 * on it.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_phone_remind);
		initView();
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.bind_phonr_remind_title);

		imgBack.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		tvBindStatus = (TextView) findViewById(R.id.tvBindStatus);
		tvBindMobile = (TextView) findViewById(R.id.tvBindMobile);
		tvBind = (TextView) findViewById(R.id.tvBind);
		tvBind.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so returning from the bind screens shows the updated number.
		if (BaseMainApp.getInstance().userUapp != null) {
			String moblie = BaseMainApp.getInstance().userUapp.getPhone();
			if (BasicTool.isNotEmpty(moblie)) {
				type = 1;
				tvBindStatus.setText(R.string.bind_phonr_reminded_number);
				tvBindMobile.setText(moblie);
			} else {
				type = 2;
				tvBindStatus.setText(R.string.bind_phonr_unremind_number);
				tvBindMobile.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;

		case R.id.tvBind:
			Intent intent = null;
			if (type == 1) {
				intent = new Intent(this, ConfigBindMoblieActivity.class);
			} else if (type == 2) {
				intent = new Intent(this, ModifybindPhoneActivity.class);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
