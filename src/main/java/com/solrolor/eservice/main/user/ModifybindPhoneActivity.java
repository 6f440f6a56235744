/*
 * Lets the user bind a new mobile number in two steps: first ask the server for a verification
 * code, then submit that code to update the member's phone. Pressing tvGetCode checks the typed
 * number and calls httpPost(1). ModifyBindMobileTask then stores the returned code and md5Code,
 * locks the number field and starts a 90-second countdown. Pressing confirm_tv checks the typed
 * code against the stored one on the device and calls httpPost(2). A successful reply writes the
 * number into the app-wide user object and closes the screen. The fields code, md5Code and
 * inputMobile carry state from the first step to the second, so the code must be requested before
 * confirming.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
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

public class ModifybindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvGetCode;
	private EditText etMobile, etCode;
	
	/**
	 * Verification code returned by a successful step-1 reply; it is null until then, which is how
	 * confirm detects that no code was requested.
	 */
	private String code;
	private String md5Code;
	
	/**
	 * Captured when a code is requested; etMobile is disabled after success, so step 2 sends the
	 * same number the code was issued for.
	 */
	private String inputMobile;
	private String inputCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_bind_phone);
		initView();
	}
	
	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		TextView tvSubmit = (TextView) findViewById(R.id.title_right_text);
		TextView confirm_tv =(TextView) findViewById(R.id.confirm_tv);
		
		// An empty stored phone shows the bind title; a non-empty one is replaced below by the
		// modify title resource.
		String phone = BaseMainApp.getInstance().userUapp.getPhone();
		if(!BasicTool.isNotEmpty(phone)) {
			tvTitle.setText("绑定手机号");
		} 
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvSubmit.setVisibility(View.VISIBLE);
		tvSubmit.setText(R.string.bind_phonr_submit);
		if (BasicTool.isNotEmpty(phone)) {
			tvTitle.setText(R.string.bind_phonr_modify_title);
		}
		
		imgBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		confirm_tv.setOnClickListener(this);
	}
	
	private void initView() {
		initHeadView();
		tvGetCode = (TextView) findViewById(R.id.tvGetCode);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etCode = (EditText) findViewById(R.id.etCode);

		tvGetCode.setOnClickListener(this);
	}
	
	/**
	 * The flag selects the request body and endpoint (1 = send code, 2 = update member) and is
	 * handed to the callback so the reply is parsed for the same step.
	 */
	private void httpPost(int flag) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			String relativeUrl = "";
			if(flag == 1) {
				object.put("mid", AppSettingsFm.getMId());
				object.put("channelId", "27");
				object.put("type", "5");
				object.put("mobile", inputMobile);
				params.put("param", object);
				relativeUrl = "mobilesendcode/1234/mobilesendcode";
			} else if(flag == 2){
				object.put("phone", inputMobile);
				object.put("code", code);
				object.put("md5Code", md5Code);
				object.put("key", "8");
				params.put("param", object);
				relativeUrl = "member/1234/updateMemberCenter";
			}
			ConnectUtil.postRequest(ModifybindPhoneActivity.this, relativeUrl, params, new ModifyBindMobileTask(ModifybindPhoneActivity.this, flag));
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
			inputMobile = etMobile.getText().toString().trim();
			if (!BasicTool.isNotEmpty(inputMobile)) {
				Toast.makeText(ModifybindPhoneActivity.this, R.string.bind_phonr_remind_new_phone_hint_null, 2000).show();
				return;
			}
			if (!BasicTool.isCellphone(inputMobile)) {
				Toast.makeText(ModifybindPhoneActivity.this, R.string.bind_phonr_remind_new_phone_wrong_format, 2000).show();
				return;
			}
			httpPost(1);
			break;
		case R.id.confirm_tv:
			inputCode = etCode.getText().toString().trim();
			// The order of checks matters: code is null before step 1 succeeds, so it is tested
			// before the equals call. For example, a server code "4821" and typed " 4821 "
			// (trimmed to "4821") pass, while "4820" shows the wrong-code toast.
			if (!BasicTool.isNotEmpty(code)) {
				Toast.makeText(ModifybindPhoneActivity.this, R.string.bind_phonr_remind_get_code_first, 2000).show();
				return;
			}
			if (!BasicTool.isNotEmpty(inputCode)) {
				Toast.makeText(ModifybindPhoneActivity.this, R.string.bind_phonr_remind_code_hint, 2000).show();
				return;
			}
			if (!code.equals(inputCode)) {
				Toast.makeText(ModifybindPhoneActivity.this, R.string.bind_phonr_remind_input_code_wrong, 2000).show();
				return;
			}
			httpPost(2);
			break;
		}
	}

	private class ModifyBindMobileTask extends AsyncCallBack {
		
		int flag;
		public ModifyBindMobileTask(Context context, int flag) {
			super(context);
			this.flag = flag;
		}
		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}
		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// Both steps read the reply's "data" object, and state "0" means success; a
				// missing key throws and is caught below.
				JSONObject object = result.getJSONObject("data");
				if(flag == 1) {
					if(object.getString("state").equals("0")) {
						code = object.getString("code");
						md5Code = object.getString("Md5code");
						// Blocks repeat requests; TimeCount gets a 90000 ms span with 1000 ms
						// ticks, about 90 ticks, and is given tvGetCode.
						tvGetCode.setClickable(false);
						TimeCount count = new TimeCount(ModifybindPhoneActivity.this, 90 * 1000, 1000, tvGetCode); 
			            count.start();
			            etMobile.setEnabled(false);
			            Toast.makeText(ModifybindPhoneActivity.this, object.getString("msg"), 2000).show();
					} else {
						Toast.makeText(ModifybindPhoneActivity.this, object.getString("msg"), 2000).show();
					}
				} else if(flag == 2) {
					// A non-zero state in step 2 shows no message and keeps the screen open.
					if(object.getString("state").equals("0")) {
						Toast.makeText(ModifybindPhoneActivity.this, object.getString("msg"), 2000).show();
						// Updates the in-memory user, so later getPhone calls return the new
						// number.
						BaseMainApp.getInstance().userUapp.setPhone(inputMobile);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
