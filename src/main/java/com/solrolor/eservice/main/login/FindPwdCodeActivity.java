/*
 * Runs the first step of password recovery. It draws a locally generated image code and reads a
 * mobile number. On confirm it checks the number and compares the typed text with the code held by
 * the CodeUtils singleton, then opens FindPwdResetActivity with the number. A tvGetCode click
 * instead posts an SMS code request through ConnectUtil.postRequest. The reply reaches an
 * AsyncCallBack subclass, which reads the "data" object and treats "state" equal to "0" as
 * success.
 */
package com.solrolor.eservice.main.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.TimeCount;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.CodeUtils;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.EncoderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 忘记密码
 **/
public class FindPwdCodeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout image_code_lay;
	private EditText etMobile, etCode;
	private ImageView imagecode_iv;
	/**
	 * inputMobile and inputCode are re-read from the fields on every click; code and md5code stay
	 * null until an SMS code request succeeds.
	 */
	private String inputCode, inputMobile, code, md5code, inputPwd;
	private TextView confirm_tv;
	private Bitmap validateCodeImage;
	/**
	 * Static, so the field belongs to the class rather than to one screen instance; this class
	 * only cancels it when it is set.
	 */
	private static TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_find_pwd_image_code);
		initView();
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.user_forgot_pwd_title);
		imgBack.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		image_code_lay = (RelativeLayout) this.findViewById(R.id.image_code_lay);
		// Tapping anywhere in the image area draws a fresh image code, so the text the user must
		// type changes with it.
		image_code_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showVCode();
			}
		});
		confirm_tv = (TextView) this.findViewById(R.id.confirm_tv);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etCode = (EditText) findViewById(R.id.etCode);
		imagecode_iv = (ImageView) findViewById(R.id.imagecode_iv);

		confirm_tv.setOnClickListener(this);
		// Must run after imagecode_iv is looked up, because showVCode draws into it; this puts a
		// code on screen as soon as the page opens.
		showVCode();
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
			// The JSON is sent as the single form field "param"; channelId and type are fixed for
			// every SMS code request, and only mobile varies.
			object.put("channelId", "27");
			object.put("type", "2");
			object.put("mobile", inputMobile);

			params.put("param", object);
			String relativeUrl = "mobilesendcode/1234/mobilesendcode";
			// The call returns at once; the reply is handled later in
			// ConfigBindMobileTask.resultCallBack.
			ConnectUtil.postRequest(this, relativeUrl, params, new ConfigBindMobileTask(this));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void httpPost1() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			String publicKey = "MEwwDQYJKoZIhvcNAQEBBQADOwAwOAIxALPLpB3RLwqTAzYjJSZVt6bGFqzKiqjt2UxCuzpO3/eYA86J3Soazz0vnUyIsxea0QIDAQAB";
            String rsaInputPwd = EncoderUtil.RSAEncrypt(inputPwd,publicKey);
			object.put("key", "7");
			object.put("newPwd", rsaInputPwd);
			object.put("code", code);
			object.put("md5Code", md5code);
			object.put("account", inputMobile);

			object.put("jp_device_no", "4455411444");
			
			params.put("param", object);
			String relativeUrl = "member/1234/updateMemberPwd";
			ConnectUtil.postRequest(this, relativeUrl, params, new ConfigBindMobileTask1(this));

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
				if (object.getString("state").equals("0")) {
					finish();
				} 
				Toast.makeText(FindPwdCodeActivity.this, object.getString("msg"), 2000).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Success keeps the server's code and Md5code for a later request and locks the number field
	 * so it cannot drift from the number the code went to; failure shows the server's msg and
	 * unlocks the field.
	 */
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

				// If "data" or "state" is missing, getJSONObject or getString throws; the
				// exception is only printed, so the user sees no message.
				JSONObject object = result.getJSONObject("data");
				if (object.getString("state").equals("0")) {
					code = object.getString("code");
					md5code = object.getString("Md5code");
					etMobile.setEnabled(false);
				} else {
					Toast.makeText(FindPwdCodeActivity.this, object.getString("msg"), 2000).show();
					// 取消验证码倒计时
					if (timeCount != null) {
						timeCount.cancel();
					}
					etMobile.setEnabled(true);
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
			// Trimmed before the checks, so " 13800000000 " is treated as "13800000000"; the empty
			// check runs before the format check, and each failure shows its own toast and stops.
			inputMobile = etMobile.getText().toString().trim();
			if (!BasicTool.isNotEmpty(inputMobile)) {
				Toast.makeText(this, R.string.bind_phonr_remind_new_phone_hint_null, 2000).show();
				break;
			}
			if (!BasicTool.isCellphone(inputMobile)) {
				Toast.makeText(this, R.string.bind_phonr_remind_new_phone_wrong_format, 2000).show();
				break;
			}
			httpPost();
			break;
		case R.id.confirm_tv:
			// Checks run in a fixed order: number empty, number format, image code empty, image
			// code match. The first failure shows a toast and breaks, so the screen stays open.
			inputCode = etCode.getText().toString().trim();
			inputMobile = etMobile.getText().toString().trim();
			if (!BasicTool.isNotEmpty(inputMobile)) {
				Toast.makeText(this, R.string.bind_phonr_remind_new_phone_hint_null, 2000).show();
				break;
			}
			if (!BasicTool.isCellphone(inputMobile)) {
				Toast.makeText(this, R.string.bind_phonr_remind_new_phone_wrong_format, 2000).show();
				break;
			}
			if (!BasicTool.isNotEmpty(inputCode)) {
				Toast.makeText(this, R.string.remind_input_code_should, 2000).show();
				break;
			}
			// The match ignores case; for example, typed "ab3k" passes when the generated code is
			// "AB3K".
			if (!inputCode.equalsIgnoreCase(gainValidateCodeValue())) {
				Toast.makeText(this, R.string.bind_phonr_remind_input_code_wrong, 2000).show();
				break;
			}
			
			// The next screen reads the number from the "phone" extra; finish() removes this
			// screen so Back from the reset step does not return here.
			Intent intent = new Intent(this, FindPwdResetActivity.class);
			intent.putExtra("phone", inputMobile);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void showVCode() {
		// Recycles the previous bitmap before making a new one, which frees its pixel memory; the
		// null and isRecycled checks skip this on the first call and avoid recycling twice.
		if (validateCodeImage != null && !validateCodeImage.isRecycled()) {
			validateCodeImage.recycle();
			validateCodeImage = null;
			System.gc();
		}
		// The text that confirm compares against is read back later from this same CodeUtils
		// instance in gainValidateCodeValue.
		validateCodeImage = CodeUtils.getInstance().createRectBitmap();
		imagecode_iv.setImageBitmap(validateCodeImage);
	}

	private String gainValidateCodeValue() {
		return CodeUtils.getInstance().getCode();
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
