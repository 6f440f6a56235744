/*
 * Shows one of several profile editors chosen by the "from" extra, each revealing its own layout
 * section and header buttons. Sex is saved as soon as an option is tapped, while the birthday is
 * saved from the picker when the header's save text is tapped. Both go through httpPost to the
 * member-center endpoint with a flag. The InfoTask callback then uses that flag: on a success
 * state it updates the cached sex where needed and closes the screen, and on an invalid token it
 * sends the user to login.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.cusview.wheel.WLQQTimePicker;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.TimeUtil;
import com.solrolor.eservice.utils.UappHelper;

import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = ModifyUserInfoActivity.class
			.getSimpleName();
	
	private String from;
	private String nickName;
	private EditText nickNameET;
	private EditText name_et;
	private EditText mail_et;
	private String name;
	private String mail;
	
	/**
	 * Sex being saved: man sets 1, woman 0 and secrecy 3. InfoTask writes it to the cached user
	 * only after a success state.
	 */
	private int mSex;
	/**
	 * Taken from the picker when Save is tapped, then checked by submitBirthday.
	 */
	private String mBirthday;
	private WLQQTimePicker timePicker;
	/**
	 * Row last tapped among the sex options. InfoTask shows its second child once the server
	 * accepts the change.
	 */
	private RelativeLayout sexCache;
	private ImageView manIV;
	private ImageView womanIV;
	private ImageView secrecyIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_modify_user_info);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// Without a "from" extra nothing is set up, not even the back button listener.
		if (intent.hasExtra("from")) {
			from = intent.getStringExtra("from");
			
			ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
			TextView titleTV = (TextView) findViewById(R.id.title_content_text);
			titleTV.setVisibility(View.VISIBLE);
			
			if (from.equals("mail")) {
				
				((LinearLayout)findViewById(R.id.mail_modify_rel)).setVisibility(View.VISIBLE);
				titleTV.setText("修改邮箱");
				
				TextView tvCancel = (TextView) findViewById(R.id.title_left_text);
				tvCancel.setVisibility(View.VISIBLE);
				tvCancel.setText(R.string.modify_nickname_cancel);
				
				tvCancel.setOnClickListener(this);
				mail_et = (EditText) findViewById(R.id.mail_et);
				
				initMailView();
				TextView title_right_text = (TextView) findViewById(R.id.title_right_text);
				title_right_text.setVisibility(View.VISIBLE);
				title_right_text.setText("保存");
				title_right_text.setOnClickListener(this);
			} else if (from.equals("name")) {
				((LinearLayout)findViewById(R.id.name_modify_rel)).setVisibility(View.VISIBLE);
				titleTV.setText("修改姓名");
				
				name_et = (EditText) findViewById(R.id.name_et);
				
				initNameView();
				TextView tvCancel = (TextView) findViewById(R.id.title_left_text);
				
				tvCancel.setVisibility(View.VISIBLE);
				tvCancel.setText(R.string.modify_nickname_cancel);
				
				tvCancel.setOnClickListener(this);
				
				TextView title_right_text = (TextView) findViewById(R.id.title_right_text);
				title_right_text.setVisibility(View.VISIBLE);
				title_right_text.setText("保存");
				title_right_text.setOnClickListener(this);
			}else if (from.equals("sex")) {
				((LinearLayout)findViewById(R.id.modify_info_sex)).setVisibility(View.VISIBLE);
				// The sex screen uses the back arrow instead of cancel and save, since every
				// option tap posts at once.
				backBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.title_left_back_word).setVisibility(View.VISIBLE);
				backBtn.setOnClickListener(this);
				titleTV.setText("修改性别");
				initSexView();
			} else if (from.equals("birthday")) {
				timePicker = (WLQQTimePicker) findViewById(R.id.timepicker);
				String birthday = intent.getStringExtra("birthday");
				// A stored birthday that fails to parse, or none at all, starts the picker at the
				// current time.
				if (BasicTool.isNotEmpty(birthday)) {
					try {
						Date d = TimeUtil.ConverToDate(birthday);
						timePicker.setDate(d.getTime());//设置生日
					} catch (Exception e) {
						timePicker.setDate(new Date().getTime());
						e.printStackTrace();
					}
				} else {
					timePicker.setDate(new Date().getTime());
				}
				timePicker.setVisibility(View.VISIBLE);
				TextView tvCancel = (TextView) findViewById(R.id.title_left_text);
				tvCancel.setVisibility(View.VISIBLE);
				tvCancel.setText(R.string.modify_nickname_cancel);
				tvCancel.setOnClickListener(this);
				titleTV.setText("修改生日");
				TextView title_right_text = (TextView) findViewById(R.id.title_right_text);
				title_right_text.setVisibility(View.VISIBLE);
				title_right_text.setText("保存");
				title_right_text.setOnClickListener(this);
			}
			backBtn.setOnClickListener(this);
		}
	}
	
	public void initNameView() {
		
		
	}

	public void initMailView() {
		
		
	}

	// 绑定电话号码
	public void initBindphoneView() {

	}

	/**
	 * Marks the stored sex with its check image, leaving exactly one of the three visible.
	 */
	public void initSexView() {
		manIV = (ImageView) findViewById(R.id.modify_info_sex_man);
		womanIV = (ImageView) findViewById(R.id.modify_info_sex_woman);
		secrecyIV = (ImageView) findViewById(R.id.modify_info_sex_secrecy);

		int sex = BaseMainApp.getInstance().userUapp.getSex();
		// A stored sex of 0 marks woman, 3 marks private; every other value marks man.
		if (sex == 0) {
			manIV.setVisibility(View.INVISIBLE);
			womanIV.setVisibility(View.VISIBLE);
			secrecyIV.setVisibility(View.INVISIBLE);
		} else if (sex == 3) {
			manIV.setVisibility(View.INVISIBLE);
			womanIV.setVisibility(View.INVISIBLE);
			secrecyIV.setVisibility(View.VISIBLE);
		} else {
			manIV.setVisibility(View.VISIBLE);
			womanIV.setVisibility(View.INVISIBLE);
			secrecyIV.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * An empty picker value shows a prompt instead of posting; otherwise the request goes out with
	 * flag 3.
	 */
	public void submitBirthday() {
		if (!BasicTool.isNotEmpty(mBirthday)) {
			showT("请先输入生日");
			
		} else {
			httpPost(3, getString(R.string.submit_tip));
		}

	}

	/**
	 * 验证昵称是否包含特殊字符
	 */
	private boolean verifyNickName(String name){
		// Accepts one or more CJK ideographs from the two ranges or word characters (letters,
		// digits, underscore). An empty string fails because of the +. For example, "abc_12"
		// matches and "a b" fails on the space.
		String all="^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$";
		Pattern pattern=Pattern.compile(all);
		boolean tf=pattern.matcher(name).matches();
		return tf;
	}
	
	/*验证邮箱是否正确，用正则表达式*/
	private boolean verifyMail(String name){
		String all="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern=Pattern.compile(all);
		boolean tf=pattern.matcher(name).matches();
		return tf;
	}
	/**
	 * The member id is always sent: flag 2 adds the sex with its key code, flag 3 adds the
	 * birthday, and any other flag sends the id alone. The flag and loading text travel into
	 * InfoTask so the callback knows what it saved.
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();

		try {
			object.put("mid", AppSettingsFm.getNewMId());
			if (flag == 2) {
				object.put("key", "3");
				object.put("sex", mSex);
			} else if (flag == 3) {
				object.put("key", "4");
				object.put("birthDay", mBirthday);
			}

			params.put("param", object);

			String relativeUrl = "member/1234/updateMemberCenter";

			ConnectUtil.postRequest(this, relativeUrl, params, new InfoTask(
					this, flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tapped view must be a RelativeLayout, since setSex casts it and keeps it as sexCache.
	 */
	public void man(View view) {
		mSex = 1;
		setSex(view);
	}

	public void woman(View view) {
		mSex = 0;
		setSex(view);
	}

	public void secrecy(View view) {
		mSex = 3;
		setSex(view);
	}

	public void setSex(View view) {
		sexCache = (RelativeLayout) view;
		// All check images are hidden before posting. The tapped row's mark appears only after a
		// success state, so a failed save leaves none shown.
		manIV.setVisibility(View.INVISIBLE);
		womanIV.setVisibility(View.INVISIBLE);
		secrecyIV.setVisibility(View.INVISIBLE);
		httpPost(2, getString(R.string.submit_tip));
	}

	private void showT(String msg) {
		T.showShort(getApplicationContext(), msg);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_right_text:
			if (from.equals("mail")) {
				
			} else if (from.equals("name")) {
				
			} else if(from.equals("sex")) {
				
			} else if (from.equals("birthday")) {
				// Read at tap time, so whatever date the picker shows then is what gets submitted.
				mBirthday = timePicker.getBirthday();
				submitBirthday();
			}
			break;
		case R.id.title_left_back:
		case R.id.title_left_text:
			finish();
			break;
		}
	}

	/**
	 * Callback shared by the sex and birthday saves. Its flag selects which cached value, if any,
	 * to update on success.
	 */
	private class InfoTask extends AsyncCallBack {

		private int flag;
		private String msg;

		public InfoTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				JSONObject object = result.getJSONObject("data");
				String state = object.getString("state");
				// The server message is shown for every state, before the state is checked.
				T.showShort(getApplicationContext(), object.getString("msg"));
				if (state.equals("0")) {
					if (flag == 1) {
						BaseMainApp.getInstance().userUapp.setNickname(nickName);
					} else if (flag == 2) {
						BaseMainApp.getInstance().userUapp.setSex(mSex);
						// Shows the second child of the row passed to setSex.
						sexCache.getChildAt(1).setVisibility(View.VISIBLE);
					}
					// Every success state closes the screen; a birthday success updates no cached
					// value here.
					finish();
				} else if (state.equals("1")) {

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void resultCallBackTokeninValid(JSONObject result) {
			// A rejected token wipes stored login info, opens the login screen and closes this
			// one.
			UappHelper.clearLoginInfo();
			startActivity(new Intent(ModifyUserInfoActivity.this, LoginActivity.class));
			finish();
		}
	}
}
