/*
 * Verifies the user's currently bound phone with an SMS code before letting them change it.
 * onResume fills the number field from the app's user object and locks it. The get-code button
 * posts a send-code request, and on success the callback stores the code from the response and
 * starts a countdown on the button. The confirm button compares the typed code with that stored
 * code, and on a match it opens ModifybindPhoneActivity and closes this screen.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.TimeCount;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证原始绑定的手机号码
 * 
 */
public class ConfigBindMoblieActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvGetCode;
	private EditText etCode;
	private EditText etMobile;
	/**
	 * Code from the last successful send-code response; while it is null, confirm treats the code
	 * as not yet requested.
	 */
	private String code;
	private String inputCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as the change-phone screen.
		setContentView(R.layout.layout_modify_bind_phone);
		initView();
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		TextView tvNext = (TextView) findViewById(R.id.title_right_text);
		final TextView confirm_tv = (TextView) findViewById(R.id.confirm_tv);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvNext.setVisibility(View.VISIBLE);

		tvTitle.setText(R.string.bind_phonr_config_title);
		tvNext.setText(R.string.bind_phonr_next);

		imgBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		confirm_tv.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		tvGetCode = (TextView) findViewById(R.id.tvGetCode);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etCode = (EditText) findViewById(R.id.etCode);

		tvGetCode.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		etMobile.setText(BaseMainApp.getInstance().userUapp.getPhone());
		// Disabled so the field only displays the bound number; the request reads the number from
		// the user object, not from this field.
		etMobile.setEnabled(false);
	}

	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("mid", AppSettingsFm.getMId());
			object.put("channelId", "27");
			object.put("type", "4");
			object.put("mobile", BaseMainApp.getInstance().userUapp.getPhone());
			params.put("param", object);
			String relativeUrl = "mobilesendcode/1234/mobilesendcode";
			ConnectUtil.postRequest(this, relativeUrl, params, new ConfigBindMobileTask(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;

		case R.id.tvGetCode:
			httpPost();
			break;
		case R.id.confirm_tv:
			inputCode = etCode.getText().toString().trim();
			// The missing-code check comes before the empty-input check because without a stored
			// code there is nothing to compare.
			if (!BasicTool.isNotEmpty(code)) {
				Toast.makeText(this, R.string.bind_phonr_remind_get_code_first, 2000).show();
			} else if (!BasicTool.isNotEmpty(inputCode)) {
				Toast.makeText(this, R.string.bind_phonr_remind_code_hint, 2000).show();
			} else {
				if (!code.equals(inputCode)) {
					Toast.makeText(this, R.string.bind_phonr_remind_input_code_wrong, 2000).show();
				} else {
					startActivity(new Intent(this, ModifybindPhoneActivity.class));
					// Finishing removes this screen, so Back from the next screen does not return
					// to verification.
					finish();
				}
			}
			break;

		default:
			break;
		}
	}

	private class ConfigBindMobileTask extends AsyncCallBack {

		public ConfigBindMobileTask(Context context) {
			super(context);
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject object = result.getJSONObject("data");
				if (object.getString("state").equals("0")) {
					// The button is made unclickable before the countdown starts, so no second
					// code can be requested while it runs.
					tvGetCode.setClickable(false);
					// Starts TimeCount on tvGetCode with 90000 ms and a 1000 ms interval, which is
					// 90 seconds in 1-second steps.
					new TimeCount(ConfigBindMoblieActivity.this, 90000L, 1000L, tvGetCode).start();// 发送短信验证
					// Stored only when the state is "0"; a failed send leaves any earlier code in
					// place.
					code = object.getString("code");
					Toast.makeText(ConfigBindMoblieActivity.this, object.getString("msg"), 2000).show();
				} else {
					Toast.makeText(ConfigBindMoblieActivity.this, object.getString("msg"), 2000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
