/*
 * Collects the old password and a new one typed twice, checks them locally, and posts the old and
 * new values to the password endpoint with the member id and the JPush registration id. The header
 * shows an account label picked from the cached user object. Save runs every check in onClick and
 * calls httpPost only once all pass. A success state opens the login screen and closes this one,
 * and the server message is shown either way.
 */
package com.solrolor.eservice.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{

	//account
	private TextView tvAccountName;
	//submit
	private TextView tvSubmit;
	
	//old_pwd
	private EditText etOldPwd;
	//new_pwd
	private EditText etNewPwd;
	//config_pwd
	private EditText etConfigNewPwd;
	
	/**
	 * Filled by onClick just before httpPost reads them. The confirmation copy is only compared
	 * locally and is never sent.
	 */
	private String inputOldPwd;
	private String inputNewPwd;
	private String inputConfigNewPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_pwd);
		initView();
	}
	
	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		//标题
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);

		tvTitle.setText(R.string.modify_password_title);
		imgBack.setOnClickListener(this);
	}
	
	private void initView() {
		initHeadView();
		tvAccountName = (TextView) findViewById(R.id.tvAccountName);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		
		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etConfigNewPwd = (EditText) findViewById(R.id.etConfigNewPwd);
		
		tvSubmit.setOnClickListener(this);
		
		String memberNumber = BaseMainApp.getInstance().userUapp.getMember_id();
		// The member id is shown unless it is empty or exactly 28 characters long. In those cases
		// the phone is used, then the email, then a fixed unknown-account label.
		if(BasicTool.isNotEmpty(memberNumber) && memberNumber != null && memberNumber.length() != 28){
			tvAccountName.setText(BaseMainApp.getInstance().userUapp.getMember_id());
		}else {
			if (BasicTool.isNotEmpty(BaseMainApp.getInstance().userUapp.getPhone())) {
				tvAccountName.setText(BaseMainApp.getInstance().userUapp.getPhone());
			}else if(BasicTool.isNotEmpty(BaseMainApp.getInstance().userUapp.getEmail())){
				tvAccountName.setText(BaseMainApp.getInstance().userUapp.getEmail());
			}else {
				tvAccountName.setText("未知账号");
			}
		}
	}
	
	private void httpPost(){
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();

		try {
			// The account sent is the same member id that other screens send as "mid"; the JPush
			// registration id goes out as jp_device_no.
			String account = AppSettingsFm.getNewMId();
			String jpDeviceNO = JPushInterface.getRegistrationID(this);
			
			String relativeUrl="member/1234/updateMemberPwd";
			object.put("jp_device_no", jpDeviceNO);
			object.put("account", account);
			object.put("key", "6");//密码修改
			object.put("oldPwd", inputOldPwd);
			object.put("newPwd", inputNewPwd);
			
			params.put("param", object);
			ConnectUtil.postRequest(this, relativeUrl, params, true, new AsyncCallBack(this){

				@Override
				public String getLoadingMsg() {
					return ModifyPwdActivity.this.getString(R.string.loading_tip);
				}

				@Override
				protected void resultCallBack(JSONObject result) {
					super.resultCallBack(result);
					try {
						JSONObject data = result.getJSONObject("data");
						// On state "0" the login screen opens and this one finishes. The toast
						// below runs for every state, so a rejected change is reported too.
						if(data.getString("state").equals("0")){
							Intent intent = new Intent(ModifyPwdActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
						Toast.makeText(ModifyPwdActivity.this, data.getString("msg"), 2000).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			inputOldPwd = etOldPwd.getText().toString().trim();
			inputNewPwd = etNewPwd.getText().toString().trim();
			inputConfigNewPwd = etConfigNewPwd.getText().toString().trim();
			// Checks stop at the first failure: all three fields non-empty, then a new password of
			// 6 to 20 characters after trimming, then new equal to confirmation. For example,
			// "abc12" fails the length rule and " abc123 " trims to 6 and passes it. The old
			// password's length is not checked.
			if (!BasicTool.isNotEmpty(inputOldPwd) || !BasicTool.isNotEmpty(inputNewPwd)
					|| !BasicTool.isNotEmpty(inputConfigNewPwd)) {
				Toast.makeText(this, getString(R.string.modify_password_hint_null), 2000).show();
			}else{
				if(inputNewPwd.length()<6 || inputNewPwd.length()>20){
					Toast.makeText(this, getString(R.string.modify_password_hint_number_wrong), 2000).show();
				}else{
					if(!inputNewPwd.equals(inputConfigNewPwd)){
						Toast.makeText(this, getString(R.string.modify_password_hint_not_same), 2000).show();
					}else{
						//可以提交
						httpPost();
					}
				}
			}
			break;
		case R.id.title_left_back:
			finish();
			break;
		}
	}
}
