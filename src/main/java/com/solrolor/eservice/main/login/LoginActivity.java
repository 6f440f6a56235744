/*
 * Signs a member in and returns the stored token to the caller through setResult. handleLogin
 * checks the form, then httpPost sends the account, password and push registration ID as one
 * "param" JSON field; LoginTask handles the reply according to the request's flag. Failed attempts
 * are counted in loginCount. From the third failure on, a verification image is shown and the
 * typed code must match CodeUtils' current code before another request is sent. After a success,
 * bus data initialization may start, and the InitBusInterface callbacks then decide how the screen
 * closes.
 */
package com.solrolor.eservice.main.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.bean.UserUapp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.InitBusInterface;
import com.solrolor.eservice.common.InitZteBusData;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.CodeUtils;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.ValidateCodeGenerator;
import com.solrotra.busservice.base.ui.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, InitBusInterface {

	private EditText etAccount, etPwd, verifycode_et;
	private TextView tvLogin, tvRegisterNow,tvForgetPwd;
	private String account, password, accountEncode, passwordEncode;
	/**
	 * Failures since the last successful login; it is reset to 0 on success, and 3 or more makes
	 * the verification code both visible and required.
	 */
	private int loginCount = 0;
	private RelativeLayout lay_verifycode;
	private ImageView verifycode_show_iv;
	private CheckBox show_hide_cb;// 显示/隐藏密码checkBox
	// jiguang
	private String jpDeviceNO;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		initView();
		BasicTool.initLoginData();
		from = getIntent().getStringExtra("from");
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back_del);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);

	}

	private void initView() {
		this.initHeadView();
		etAccount = (EditText) findViewById(R.id.login_account);
		etPwd = (EditText) findViewById(R.id.login_pwd);
		tvLogin = (TextView) findViewById(R.id.login_tv);
		lay_verifycode = (RelativeLayout) findViewById(R.id.lay_verifycode);
		verifycode_show_iv = (ImageView) findViewById(R.id.verifycode_show_iv);
		verifycode_et = (EditText) findViewById(R.id.verifycode_et);
		tvLogin.setOnClickListener(this);
		TextView forgot_pw_tv=(TextView)findViewById(R.id.forgot_pw_tv);
		forgot_pw_tv.setOnClickListener(this);
		// 加载上次登录的账号
		String loginAccount = AppSettingsFm.getLoginAccount();
		etAccount.setText(loginAccount);
		// Places the cursor after the restored account text so typing continues at its end.
		etAccount.setSelection(loginAccount.length());
		show_hide_cb = (CheckBox) findViewById(R.id.show_hide_cb);
		show_hide_cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
					// Swapping the transformation method can move the cursor, so it is put back at
					// the end in both branches.
					etPwd.setSelection(etPwd.getText().toString().length());
				} else {
					etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
					etPwd.setSelection(etPwd.getText().toString().length());
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Checks run in order: empty account or password first, then the code check, which only
	 * applies once loginCount reaches 3. The code comparison ignores case, so typing "ab12" passes
	 * when the generated code is "AB12".
	 */
	private void handleLogin() {
		account = etAccount.getText().toString();
		password = etPwd.getText().toString();
		String verifyCode = verifycode_et.getText().toString();
		if (BasicTool.isNotEmpty(account) && BasicTool.isNotEmpty(password)) {
		} else {
			T.showLong(this, getString(R.string.user_login_user_name_or_pwd_null));
			return;
		}
		
		if (loginCount >= 3) {
			if (!verifyCode.equalsIgnoreCase(gainValidateCodeValue())) {
				T.showLong(this, getString(R.string.verify_code_iserror));
				return;
			}
		}
		httpPost(1, getString(R.string.login_loading_tip));
	}

	/**
	 * Flag 1 is the login request; flag 2 is the push-binding request. Flag 2 reuses jpDeviceNO,
	 * which this class only fills during a flag-1 call, so binding is meaningful only after a
	 * login request. If a JSONException is thrown while building the object, no request is sent.
	 */
	protected void httpPost(int flag, String msg) {

		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();

		try {
			String relativeUrl = "";
			if (flag == 1) {
				// The registration ID is kept in a field so a later flag-2 request can send the
				// same value.
				jpDeviceNO=JPushInterface.getRegistrationID(this);
				object.put("account", account);
				object.put("password", password);
				object.put("jp_device_no", jpDeviceNO);
				object.put("type", "1");
				relativeUrl = "member/1234/loginCenter";
			} else if (flag == 2) {
				object.put("mid", AppSettingsFm.getMId());
				object.put("deviceNO", jpDeviceNO);
				relativeUrl = "member/1234/bindPush";
			}
			
			params.put("param", object);
			ConnectUtil.postRequest(this, relativeUrl, params, true, new LoginTask(this, flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Carries the request's flag so the reply is handled by the branch for that request, and
	 * supplies msg as the loading text.
	 */
	protected class LoginTask extends AsyncCallBack {

		int flag;
		String msg;

		public LoginTask(Context context, int flag, String msg) {
			super(context);

			this.flag = flag;
			this.msg = msg;

		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		public void onFinish() {
			super.onFinish();
		};

		/**
		 * Error replies count toward the three-failure limit, just as a non-zero state does.
		 */
		@Override
		public void resultErrorCallBack(JSONObject result) {
			loginCount++;
			if (loginCount >= 3) {
				showVCode();
			}
		};

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				if (flag == 1) {
					// A "data.state" value of "0" marks success; any other value is handled as a
					// failed attempt.
					final JSONObject dataObj = result.getJSONObject("data");
					if(dataObj.getString("state").equals("0")){
						
						//保存权限和冻结
						final JSONObject resultUcentermes = result.getJSONObject("ucentermes").getJSONObject("result");
						// The member object is turned into a UserUapp on the app singleton, and
						// the access and frozen strings are saved in settings.
						BaseMainApp.getInstance().userUapp=new Gson().fromJson(resultUcentermes.getJSONObject("member").toString(),UserUapp.class);
						AppSettingsFm.setAccessUapp(resultUcentermes.getString("access"));
						AppSettingsFm.setFrozeUapp(resultUcentermes.getString("frozen"));
						
						// Resetting here means the next failure starts counting from 1 again.
						loginCount = 0;
						
						final JSONObject data = dataObj.getJSONObject("memberInfo");
						
						final String token = dataObj.getString("token");
						// The token is saved before onLoginSuccess because that method reads it
						// back from settings for the result intent.
						AppSettingsFm.setTokenUapp(token);
						onLoginSuccess(data);
					}else{
						// The failure is counted before the server's message is shown, so the code
						// image appears on the third failed reply.
						loginCount++;
						if (loginCount >= 3) {
							showVCode();
						}
						T.showShort(LoginActivity.this, dataObj.getString("msg"));
					}
				} else if (flag == 2) {
					// After a push-binding reply, the stored token is returned and the screen
					// closes.
					Intent intent=new Intent();
					intent.putExtra("token", AppSettingsFm.getTokenUapp());
					setResult(RESULT_OK, intent);
					finish();

				}
				
			} catch (JSONException e) {

				// A malformed reply is only printed; the screen stays open and loginCount is not
				// changed.
				e.printStackTrace();
			}
		}

	}

	private Bitmap validateCodeImage = null;

	/**
	 * Recycles the previous bitmap before making a new one. Tapping the image calls this method
	 * again, which regenerates both the picture and the code that handleLogin compares against.
	 */
	private void showVCode() {
		if (validateCodeImage != null && !validateCodeImage.isRecycled()) {
			validateCodeImage.recycle();
			validateCodeImage = null;
			System.gc();
		}
		lay_verifycode.setVisibility(View.VISIBLE);
		validateCodeImage = CodeUtils.getInstance().createRoundBitmap();
		verifycode_show_iv.setImageBitmap(validateCodeImage);
		verifycode_show_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVCode();
			}
		});
	}

	/**
	 * Stores the member id and account, marks the app as logged in, and clears the bus-init state
	 * so bus data is prepared again for this member. It also remembers the account so initView
	 * pre-fills it next time. RESULT_OK with the token is set before the branch, so every exit
	 * path returns it.
	 */
	private void onLoginSuccess(JSONObject data) throws JSONException {
		BaseMainApp.getInstance().mid = data.getString("mid");
		AppSettingsFm.setMId(data.getString("mid"));
		AppSettingsFm.setNewMId(data.getString("account"));
		
		BaseMainApp.getInstance().isLogin=true;
		BaseMainApp.getInstance().isBusInit=false;
		AppSettingsFm.setBusIsInit(false);
		BaseMainApp.getInstance().isBusAdmin=false;
		AppSettingsFm.setLoginAccount(this.account);
		AppSettingsFm.setLoginStatus(true);
		
		Intent intent=new Intent();
		intent.putExtra("token", AppSettingsFm.getTokenUapp());
		setResult(RESULT_OK, intent);
		// With access "2" granted and not frozen, closing is deferred to onSuccess or onFail after
		// bus initialization; otherwise the screen finishes at once.
		if(BasicTool.isAccess("2")&&!BasicTool.isFroze("2")){
			LoadingView.self().show(this, "初始化数据中...");
			InitZteBusData.initBusLoginData(this);
			return;
		}
		finish();

	}

	/**
	 * 产生验证码图片
	 */
	private synchronized Bitmap makeValidateCode(int width, int height, int rat) {
		return ValidateCodeGenerator.createBitmap(width, height, rat);
	}

	/**
	 * 获取当前验证码字符串
	 * 
	 * @return 得到的字符串
	 */
	private synchronized String gainValidateCodeValue() {
		return CodeUtils.getInstance().getCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back_del:
			// The back button also returns RESULT_OK with whatever token is currently stored.
			Intent intent=new Intent();
			intent.putExtra("token", AppSettingsFm.getTokenUapp());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.login_tv:
			handleLogin();
			break;
		case R.id.forgot_pw_tv:
			startActivity(new Intent(this,FindPwdCodeActivity.class));
		 default:
		    break;
		}
	}

	/**
	 * Bus initialization finished: the flag is persisted and the screen closes, keeping the result
	 * set in onLoginSuccess.
	 */
	@Override
	public void onSuccess() {
		AppSettingsFm.setBusIsInit(true);
		finish();
	}

	/**
	 * Bus initialization failed: MainActivity is opened and this screen closes.
	 */
	@Override
	public void onFail() {
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Starts a fresh login screen and closes this one.
	 */
	@Override
	public void onTokenInvalid() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
