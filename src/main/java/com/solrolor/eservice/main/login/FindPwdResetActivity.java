/*
 * Runs the second step of password recovery for the number passed in the "phone" extra. A
 * tvGetCode click requests an SMS code for that number. ConfigBindMobileTask stores the returned
 * code and Md5code and starts a countdown on tvGetCode. Confirm requires that stored code, an
 * exact match from the user and a password of 6 to 20 characters. httpPost1 then posts the new
 * password with the code pair to member/1234/updateMemberPwd, and its callback closes the screen
 * on success.
 */
package com.solrolor.eservice.main.login;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.TimeCount;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdResetActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvGetCode, phone_remind_tv, confirm_tv;
	/**
	 * code and md5code are null until an SMS code request succeeds; confirm refuses to continue
	 * while code is empty.
	 */
	private String code, inputPwd;
    private EditText etCode,etSetPw;
    private String inputCode,phone,md5code;
    /**
     * Static and replaced by a new TimeCount on each successful send; onDestroy and a failed send
     * cancel it.
     */
    private static TimeCount timeCount;
    private CheckBox show_hide_cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_find_pwd);
		// initData must run first because initView writes phone into phone_remind_tv; in the other
		// order the label would read "手机号为  null".
		initData();
		initView();
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.user_find_pwd_title);
		imgBack.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		tvGetCode = (TextView) findViewById(R.id.tvGetCode);
		confirm_tv =(TextView) findViewById(R.id.confirm_tv);
		phone_remind_tv =(TextView) findViewById(R.id.phone_remind_tv);
		phone_remind_tv.setText("手机号为  "+phone);
		etCode = (EditText) findViewById(R.id.etCode);
		etSetPw =(EditText) findViewById(R.id.etSetPw);
		tvGetCode.setOnClickListener(this);
		confirm_tv.setOnClickListener(this);
		
		show_hide_cb =(CheckBox) findViewById(R.id.show_hide_cb);
		// Both branches swap the transformation and then put the caret at the end, so typing
		// continues after the last character whichever way the field is shown.
		show_hide_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					//显示为普通文本
					etSetPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					//将光标移到文本末尾
					etSetPw.setSelection(etSetPw.getText().toString().length());
				} else {
				 	//显示为密码
					etSetPw.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
					etSetPw.setSelection(etSetPw.getText().toString().length());
				}
			}
		});
		
	}
	
	private void initData() {
        // Null when the caller gave no "phone" extra; the tvGetCode checks catch that before any
        // request is sent.
        phone=getIntent().getStringExtra("phone");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取短信验证码
	 */
	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("channelId", "27");
			object.put("type", "2");
			// Uses the number passed in from the previous screen, which the user cannot edit here.
			object.put("mobile", phone);

			params.put("param", object);
			String relativeUrl = "mobilesendcode/1234/mobilesendcode";
			ConnectUtil.postRequest(this, relativeUrl, params, new ConfigBindMobileTask(this));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void httpPost1() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			// The typed password goes with the server's code and md5Code pair from the SMS reply
			// and with the phone as account, so a successful SMS request must come first.
			object.put("key", "7");
			object.put("newPwd", inputPwd);
			object.put("code", code);
			object.put("md5Code", md5code);
			object.put("account", phone);

			object.put("jp_device_no", "4455411444");
			
			params.put("param", object);
			String relativeUrl = "member/1234/updateMemberPwd";
			ConnectUtil.postRequest(this, relativeUrl,params, true,new ConfigBindMobileTask1(this));

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	private class ConfigBindMobileTask1 extends AsyncCallBack {

		public ConfigBindMobileTask1(Context context) {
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
				// On "0" the screen closes; in both cases the server's msg is shown as a toast.
				if (object.getString("state").equals("0")) {
					finish();
				} 
				Toast.makeText(FindPwdResetActivity.this, object.getString("msg"), 2000).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
					code = object.getString("code");
					md5code = object.getString("Md5code");
					// 获取验证码后，倒计时期间该按钮不可点击
					tvGetCode.setClickable(false);
					// 90000 ms in total with a tick every 1000 ms, so 90 one-second steps, passed
					// to TimeCount along with tvGetCode.
					timeCount = new TimeCount(BaseApplication.getContext(), 90000L, 1000L, tvGetCode);
					timeCount.start();
		            // The label changes only on success, confirming which number the SMS went to.
		            phone_remind_tv.setText("验证短信已发送至  "+phone);
				} else {
					Toast.makeText(FindPwdResetActivity.this, object.getString("msg"), 2000).show();
					// 取消验证码倒计时
					if (timeCount != null) {
						timeCount.cancel();
					}
					phone_remind_tv.setText("手机号为  "+phone);
					tvGetCode.setClickable(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tvGetCode:
			// The number comes from the intent, so it is validated again here before it is used in
			// a request.
			if (!BasicTool.isNotEmpty(phone)) {
				Toast.makeText(this, R.string.bind_phonr_remind_new_phone_hint_null, 2000).show();
				break;
			}
			if (!BasicTool.isCellphone(phone)) {
				Toast.makeText(this, R.string.bind_phonr_remind_new_phone_wrong_format, 2000).show();
				break;
			}
			phone_remind_tv.setText("手机号为  "+phone);
			httpPost();
			break;
		case R.id.confirm_tv:
			inputCode =etCode.getText().toString().trim();
			// Order matters: a code must have been received, then the input must be non-empty and
			// equal the server's code exactly, case included, before the password is read.
			if (!BasicTool.isNotEmpty(code)) {
				Toast.makeText(this, R.string.bind_phonr_remind_get_code_first, 2000).show();
				break;
			}
			if (!BasicTool.isNotEmpty(inputCode)) {
				Toast.makeText(this, R.string.bind_phonr_remind_code_hint, 2000).show();
				break;
			}
			if (!code.equals(inputCode)) {
				Toast.makeText(this, R.string.bind_phonr_remind_input_code_wrong, 2000).show();
				break;
			}
			// The password is not trimmed, so spaces count toward its length.
			inputPwd = etSetPw.getText().toString();
			if (!BasicTool.isNotEmpty(inputPwd)) {
				Toast.makeText(this, getString(R.string.modify_password_hint_null), 2000).show();
				break;
			}
			// The length must be from 6 to 20 characters; for example, 5 is rejected, 6 and 20
			// pass, and 21 is rejected.
			if (inputPwd.length() < 6 || inputPwd.length() > 20) {
				Toast.makeText(this, getString(R.string.modify_password_hint_number_wrong), 2000).show();
				break;
			}
			httpPost1();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消验证码倒计时
		if (timeCount != null) {
			timeCount.cancel();
		}
	}
}
