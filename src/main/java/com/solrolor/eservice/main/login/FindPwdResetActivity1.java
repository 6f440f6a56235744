/*
 * Sets a new password from values handed over in intent extras. The account, md5Code and code come
 * in from the caller. The user types the password twice, and the title bar's right-hand text acts
 * as submit. When both entries are non-empty and identical, httpPost sends them with the extras to
 * member/1234/backPwd. ConfigBindMobileTask closes the screen when "state" is "0" and shows the
 * server's msg either way.
 */
package com.solrolor.eservice.main.login;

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
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 忘记密码
 **/
public class FindPwdResetActivity1 extends BaseActivity implements View.OnClickListener{
	private EditText etNewPwd, etConfigNewPwd;
	/**
	 * account, md5Code and code are null if the caller left out the matching extras; they are sent
	 * as they are, without checks.
	 */
	private String inputPwd, inputRepwd,md5Code,code,account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reset_pwd);
		getIntentData();
		initView();
	}
	
	private void getIntentData()
	{
		Intent intent =getIntent();
		account=intent.getStringExtra("account");
		md5Code=intent.getStringExtra("md5Code");
		code=intent.getStringExtra("code");
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		TextView tvNext = (TextView) findViewById(R.id.title_right_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvNext.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.user_find_pwd_title);
		tvNext.setText(R.string.user_registe_submit);
		imgBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etConfigNewPwd = (EditText) findViewById(R.id.etConfigNewPwd);
	
	}
	
	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			// pwd and repwd are both sent, even though they have already been checked for equality
			// locally.
			object.put("pwd", inputPwd);
			object.put("repwd", inputRepwd);
			object.put("code", code);
			object.put("md5Code", md5Code);
			object.put("account", account);
			params.put("param", object);
			String relativeUrl = "member/1234/backPwd";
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
		case R.id.title_right_text:
			// Not trimmed, so "abc " and "abc" count as different and fail the equality check.
			inputPwd = etNewPwd.getText().toString();
			inputRepwd = etConfigNewPwd.getText().toString();
			// Either empty field gives the same single toast; the equality check only runs once
			// both have text.
			if (!BasicTool.isNotEmpty(inputPwd) || !BasicTool.isNotEmpty(inputRepwd)) {
				Toast.makeText(this, getString(R.string.modify_password_hint_null), 2000).show();
				break;
			}
			if (!inputPwd.equals(inputRepwd)) {
				Toast.makeText(this, getString(R.string.modify_password_hint_not_same), 2000).show();
				break;
			}
			httpPost();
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

				// A missing "data" or "state" throws JSONException, which is only printed, so the
				// screen stays open with no message.
				JSONObject object = result.getJSONObject("data");
				if (object.getString("state").equals("0")) {
					finish();
				} 
				Toast.makeText(FindPwdResetActivity1.this, object.getString("msg"), 2000).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
