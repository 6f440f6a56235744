/*
 * Lets the user edit one profile field (nickname, name or email), chosen by the "from" extra, and
 * posts it to the member-center update endpoint. The header is built from that extra. The current
 * value is shown only as a hint, and each field gets its own length cap. Save trims and checks the
 * input, then httpPost sends it. On a success state the callback copies the value into the
 * app-wide user object (and, for name, the stored login record) before closing, while an
 * invalid-token response clears login data and opens the login screen instead.
 */
package com.solrolor.eservice.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.UappHelper;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickNameActivity extends BaseActivity implements View.OnClickListener{

	private EditText etcontent;
	/**
	 * Selects the field: "nickName", "mail" or "name". Any other value leaves the title, hint and
	 * length cap unset, skips the empty check, and makes Save send only the member id.
	 */
	private String from;
	private TextView modify_sub_title;
	private String oldContent;
	/**
	 * Set by the Save click and read again by the success callback, so it must still hold the
	 * submitted value when the response arrives.
	 */
	private String inputContent;
	private ImageView imgDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_nick_name);
		initView();
	}

	/**
	 * Also assigns etcontent, so it must run before anything else touches the edit box.
	 */
	private void initHeadView() {
		//取消
		TextView tvCancel = (TextView) findViewById(R.id.title_left_text);
		//标题
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		//保存
		TextView tvSafe = (TextView) findViewById(R.id.title_right_text);
		//子标题
		modify_sub_title = (TextView) findViewById(R.id.modify_sub_title);
		
		tvCancel.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvSafe.setVisibility(View.VISIBLE);

		tvCancel.setText(R.string.modify_nickname_cancel);
		tvSafe.setText(R.string.modify_nickname_save);
		
		tvCancel.setOnClickListener(this);
		tvSafe.setOnClickListener(this);
		
		etcontent = (EditText) findViewById(R.id.etNickName);
		
		from = getIntent().getStringExtra("from");
		if("nickName".equals(from)){
			tvTitle.setText(R.string.account_nickname);
			modify_sub_title.setText(R.string.account_nickname);
			// The old value becomes a hint, not text, so the box starts empty and Save with
			// nothing typed fails the empty check. A missing extra gives null, which is not equal
			// to the empty string, so it reaches setHint as is.
			oldContent = getIntent().getStringExtra("nickName");
			if("".equals(oldContent)){
				etcontent.setHint("请输入昵称");
			}else{
				etcontent.setHint(oldContent);
			}
			// setFilters replaces any filters set in the layout. Typing stops at 20 characters
			// here, or at 30 for email.
			etcontent.setFilters(new InputFilter[]{new InputFilter.LengthFilter (20)});
		}else if("mail".equals(from)){
			tvTitle.setText(R.string.account_mail);
			modify_sub_title.setText(R.string.account_mail);
			oldContent = getIntent().getStringExtra("mail");
			if("".equals(oldContent)){
				etcontent.setHint("请输入邮箱");
			}else{
				etcontent.setHint(oldContent);
			}
			etcontent.setFilters(new InputFilter[]{new InputFilter.LengthFilter (30)});
		}else if("name".equals(from)){
			tvTitle.setText(R.string.account_name);
			modify_sub_title.setText(R.string.account_name);
			oldContent = getIntent().getStringExtra("name");
			if("".equals(oldContent)){
				etcontent.setHint("请输入姓名");
			}else{
				etcontent.setHint(oldContent);
			}
			etcontent.setFilters(new InputFilter[]{new InputFilter.LengthFilter (20)});
		}
	}
	
	private void initView(){
		// Must come first, because it assigns etcontent, which the watcher below is attached to.
		initHeadView();
		imgDel = (ImageView) findViewById(R.id.imgDel);
		imgDel.setOnClickListener(this);
		etcontent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon and its word label are visible only while the box holds text.
				// Clearing through imgDel fires this callback again and hides both.
				if(s.toString().equals("")){
					imgDel.setVisibility(View.GONE);
				}else{
					imgDel.setVisibility(View.VISIBLE);
				}
				findViewById(R.id.imgDel_word).setVisibility(imgDel.getVisibility());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void httpPost(){
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();

		try {
			String relativeUrl="member/1234/updateMemberCenter";
			// Each field goes out with its own key code next to the member id, and the whole
			// object is sent under the single "param" request parameter.
			object.put("mid", AppSettingsFm.getNewMId());
			if ("nickName".equals(from)) {
				object.put("key", "1");
				object.put("nickName", inputContent);
			} else if ("name".equals(from)) {
				object.put("key", "2");
				object.put("name", inputContent);
			} else if("mail".equals(from)){
			    object.put("key", "5");
                object.put("mail", inputContent);
            }
			params.put("param", object);
			ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(this){

				@Override
				public String getLoadingMsg() {
					return ModifyNickNameActivity.this.getString(R.string.loading_tip);
				}

				@Override
				protected void resultCallBack(JSONObject result) {
					super.resultCallBack(result);
					try {
						JSONObject data = result.getJSONObject("data");
						// Only state "0" shows the message, updates cached data and closes. Any
						// other state leaves the screen open with the input kept.
						if(data.getString("state").equals("0")){
							Toast.makeText(ModifyNickNameActivity.this, data.getString("msg"), 2000).show();
							if ("nickName".equals(from)) {
								BaseMainApp.getInstance().userUapp.setNickname(inputContent);
							} else if ("name".equals(from)) {
								BaseMainApp.getInstance().userUapp.setUser_name(inputContent);
								// The name is also written into the login record held by
								// DataManager, so the cached user and the login data agree.
								Login login = DataManager.self().getLoginData();
								login.setReal_name(inputContent);
							} else if("mail".equals(from)){
                                BaseMainApp.getInstance().userUapp.setEmail(inputContent);
                            }
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void resultCallBackTokeninValid(JSONObject result) {
					// A rejected token wipes stored login info and opens the login screen, and
					// this screen finishes so it is not left behind it.
					UappHelper.clearLoginInfo();
					startActivity(new Intent(ModifyNickNameActivity.this, LoginActivity.class));
					finish();
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_text:
			finish();
			break;
		case R.id.title_right_text:
			// Checks run in order: the empty check for the field, then the email format for mail
			// only, then StringFilter for every field except mail. The first failure shows a toast
			// and returns without a request.
			inputContent = etcontent.getText().toString().trim();
			if ("nickName".equals(from)) {
				if(!BasicTool.isNotEmpty(inputContent)){
					Toast.makeText(this, getString(R.string.modify_nickname_hint_null), 2000).show();
					return;
				}
			} else if("mail".equals(from)){
				if(!BasicTool.isNotEmpty(inputContent)){
					Toast.makeText(this, getString(R.string.modify_mail_hint_null), 2000).show();
					return;
				}else if(!BasicTool.isEmail(inputContent)){
					Toast.makeText(this, getString(R.string.register_company_email_format_wrong), 2000).show();
					return;
				}
			} else if ("name".equals(from)) {
				if(!BasicTool.isNotEmpty(inputContent)){
					Toast.makeText(this, getString(R.string.modify_name_hint_null), 2000).show();
					return;
				}
			}
			if(!"mail".equals(from) && !BasicTool.StringFilter(inputContent)){
				Toast.makeText(this, getString(R.string.input_have_error_chat), 2000).show();
				return;
			}else{
				httpPost();
			}
			break;
		case R.id.imgDel:
			// Clearing the text triggers the watcher, which hides this icon again.
			etcontent.setText("");
			break;
		}
	}
	
}
