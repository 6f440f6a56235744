/*
 * Handles the login screen: it checks the typed employee id and password, encodes them on a worker
 * thread, sends the login request, and on success caches session data and credentials before
 * fetching AppInitData and opening MainActivity. The id is XOR-encrypted, Base64-encoded and
 * passed through moveFirst2Last, and the password is RSA-encrypted with an embedded public key.
 * initView decodes the stored id with the same helpers in the opposite order to prefill the field.
 * loginNumber counts failed attempts, including empty-field ones, and from the third one a
 * generated captcha must match before any request is sent.
 */
package com.solrotra.busservice.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.EncoderUtil;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.common.widget.ValidateCodeGenerator;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class LoginActivity1 extends BaseActivity {
	private Button loginButton = null;// 登陆按钮
	private EditText userIdET;// 工号输入框
	private View idView;// 工号输入框下边线
	private EditText pwdET;// 密码输入框
	private View pwdView;// 密码输入框下边线

	private int loginNumber = 0;// 登陆失败次数
	private EditText checkET;// 验证码输入框
	private View checkView;// 验证码输入框下边线
	private LinearLayout checkLayout;// 验证码输入区域
	private ImageView checkIV;// 验证码图链
	private Bitmap validateCodeImage;// 验证码图片
	/**
	 * The Handler is built in a field initializer while the activity is constructed on the main
	 * thread, so its messages are handled there even when the encryption thread sends them.
	 */
	private MyHandler handler = new MyHandler();
	/**
	 * The worker thread in onClickLogin writes this value; MyHandler and handleLoginReturn read it
	 * after the OK message arrives, and the next encoding overwrites it.
	 */
	private String pwdEncode = "";// 加密后的密码
	private String userIDEncode = "";// 加密后的工号

	/**
	 * This is captured from the input field at click time, so handleLoginReturn stores the id that
	 * was submitted, even if the field was edited during the request.
	 */
	private String userId = "";// 工号（明文）
	private String pwd = "";// 密码（明文）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_login);
		initView();
	}

	private void initView() {
		MyOnclickListener onclickListener = new MyOnclickListener();
		// 登陆按钮
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(onclickListener);

		// 工号输入框
		userIdET = (EditText) findViewById(R.id.userId);
		idView = findViewById(R.id.idView);
		pwdET = (EditText) findViewById(R.id.pwd);
		pwdView = findViewById(R.id.pwdView);

		// arg1 is the gained-focus flag; losing focus is ignored because whichever field gains
		// focus next repaints all three underlines.
		userIdET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					doChangeViewColor(1);
				}
			}
		});
		pwdET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					doChangeViewColor(2);
				}
			}
		});

		// 验证码输入框
		checkIV = (ImageView) findViewById(R.id.checkIV);
		checkIV.setOnClickListener(onclickListener);
		checkET = (EditText) findViewById(R.id.checkET);
		checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
		checkView = findViewById(R.id.checkView);
		checkET.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					doChangeViewColor(3);
				}
			}
		});
		// DataManager gets the decoded id in every case, but the input field is prefilled only
		// when a stored encoded id exists.
		userIDEncode = AppSettings.getEncodeUserID();
		byte[] userID64 = Base64.decode(
				EncoderUtil.moveFirst2Last(userIDEncode),
				Base64.DEFAULT);
		String userID = new String(EncoderUtil.XORencrypt(userID64,
				"XOR_KEY_PLACEHOLDER"));
		DataManager.self().setUserId(userID);
		if (!userIDEncode.equals("")) {
			userIdET.setText(userID);
		}
	}

	/**
	 * 改变view背景颜色
	 * 
	 * @param position
	 */
	private void doChangeViewColor(int position) {
		// All three underlines are reset to white first, so at most one is blue afterwards; a
		// position outside 1 to 3 leaves all of them white.
		idView.setBackgroundResource(com.solrotra.busservice.R.color.login_view_white);
		pwdView.setBackgroundResource(com.solrotra.busservice.R.color.login_view_white);
		checkView.setBackgroundResource(com.solrotra.busservice.R.color.login_view_white);
		switch (position) {
		case 1:
			idView.setBackgroundResource(com.solrotra.busservice.R.color.login_view_blue);
			break;
		case 2:
			pwdView.setBackgroundResource(com.solrotra.busservice.R.color.login_view_blue);
			break;
		case 3:
			checkView.setBackgroundResource(com.solrotra.busservice.R.color.login_view_blue);
			break;
		}
	}

	/**
	 * 执行登陆操作
	 * 
	 * @param userIDEncode
	 * @param pwdEncode
	 */
	private void doLogin(String userIDEncode, String pwdEncode) {
		InterfaceFunc.login(userId, pwdEncode,
				new IServer.OnServerCallback() {
					@Override
					public void onReturn(IServer server, JSONObject jsRespone) {
						handleLoginReturn(server, jsRespone);
					}
				});
	}

	/**
	 * 设置验证码图片
	 */
	private void setCheckIV() {
		// The previous bitmap is recycled before it is replaced, so each refresh frees the old
		// image's pixel memory; the isRecycled check avoids recycling twice.
		if (validateCodeImage != null && !validateCodeImage.isRecycled()) {
			validateCodeImage.recycle();
			validateCodeImage = null;
		}
		// The image is drawn at 200 by 70 pixels. checkInput later compares the typed text with
		// ValidateCodeGenerator.getCode().
		validateCodeImage = makeValidateCode(200, 70);
		checkIV.setImageBitmap(validateCodeImage);
	}

	/**
	 * 获得验证码图片
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	private synchronized Bitmap makeValidateCode(int width, int height) {
		return ValidateCodeGenerator.createBitmap(width, height);
	}

	/**
	 * 获得验证码文字
	 * 
	 * @return
	 */
	private synchronized String gainValidateCodeValue() {
		return ValidateCodeGenerator.getCode();
	}

	/**
	 * 点击登陆按钮，需要加密处理
	 */
	private void onClickLogin() {
		// Both values are read on the UI thread before the worker starts, so the thread never
		// touches the EditText views.
		userId = userIdET.getText().toString();
		pwd = pwdET.getText().toString();
		if (checkInput(userId, pwd)) {
			LoadingView.self().show(this, "登录中...");
			// Encoding runs off the main thread, and the results reach the UI only through
			// MyHandler messages. Any exception, including one from RSA encryption, becomes
			// MSG_LOGIN_ERROR so the loading view is still dismissed.
			new Thread() {
				@Override
				public void run() {
					super.run();
					// This is the public key passed to EncoderUtil.RSAEncrypt. Only the holder of
					// the matching private key can recover the password.
					String publicKey = "MEwwDQYJKoZIhvcNAQEBBQADOwAwOAIxALPLpB3RLwqTAzYjJSZVt6bGFqzKiqjt2UxCuzpO3/eYA86J3Soazz0vnUyIsxea0QIDAQAB";
					String AESkey = "XOR_KEY_PLACEHOLDER";
					try {
						// 对工号进行加密处理
						
							byte[] encodeBase64 = Base64.encode(
									EncoderUtil.XORencrypt(userId.getBytes(),
											AESkey),
									Base64.DEFAULT);

							userIDEncode = EncoderUtil
									.moveFirst2Last(new String(encodeBase64));
							pwdEncode = EncoderUtil.RSAEncrypt(pwd, publicKey);// 使用公钥加密密码
						
						
						// The message is sent only after both encoded fields are assigned, so the
						// handler reads complete values.
						handler.sendEmptyMessage(MyHandler.MSG_LOGIN_OK);
					} catch (Exception e) {
						LogUtil.logAndReport(LoginActivity.class.getName(), e);
						handler.sendEmptyMessage(MyHandler.MSG_LOGIN_ERROR);
					}
				}
			}.start();
		} else {
			LoadingView.self().dismiss();
		}
	}

	/**
	 * 检查输入数据并且做出相应提示
	 * 
	 * @param userId
	 * @param pwd
	 * @return
	 */
	private boolean checkInput(String userId, String pwd) {
		// Example: two clicks with an empty id raise loginNumber to 2 with no captcha. The third
		// makes it 3, reveals the captcha row and draws an image, and each later empty click
		// redraws it. With both fields filled and loginNumber at 3 or more, an empty or wrong code
		// returns false without raising the counter.
		boolean checkOK = false;
		if (userId.trim().equals("")) {
			Toast.makeText(this, "请您输入工号", Toast.LENGTH_SHORT).show();
			loginNumber++;
			if (loginNumber == 3) {
				checkLayout.setVisibility(View.VISIBLE);
				checkView.setVisibility(View.VISIBLE);
				setCheckIV();
			}
			if (loginNumber > 3) {
				setCheckIV();
			}
		} else if (pwd.trim().equals("")) {
			Toast.makeText(this, "请您输入密码", Toast.LENGTH_SHORT).show();
			loginNumber++;
			if (loginNumber == 3) {
				checkLayout.setVisibility(View.VISIBLE);
				checkView.setVisibility(View.VISIBLE);
				setCheckIV();
			}
			if (loginNumber > 3) {
				setCheckIV();
			}
		} else {
			if (loginNumber >= 3) {
				String checkCode = checkET.getText().toString();
				if (checkCode.equals("")) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return checkOK;
				}
				// The comparison uses equals, so it is exact and case-sensitive.
				if (!checkCode.equals(gainValidateCodeValue())) {
					Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
					return checkOK;
				}
			}
			checkOK = true;
		}
		return checkOK;
	}

	class MyOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loginButton: // 登录按钮
				try {
					// Exceptions thrown synchronously while starting the login dismiss the loading
					// view here, so the spinner cannot stay stuck.
					onClickLogin();
				} catch (Exception e) {
					LoadingView.self().dismiss();
					LogUtil.logAndReport(LoginActivity.class.getName(), e);
				}
				break;
			case R.id.checkIV: // 验证码图片
				setCheckIV();
				break;
			}
		}
	}

	/**
	 * Runs on the main thread and turns the worker's result into UI work: starting the network
	 * request, or a toast.
	 */
	class MyHandler extends Handler {
		/**
		 * These are distinct what codes checked in handleMessage; any other message is ignored.
		 */
		public static final int MSG_LOGIN_OK = 0x1234;
		public static final int MSG_LOGIN_ERROR = 0x1235;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The login request is always started from the main thread, after encoding has
			// finished.
			if (msg.what == MSG_LOGIN_OK) {
				// 执行登录请求
				doLogin(pwd, pwdEncode);
			} else if (msg.what == MSG_LOGIN_ERROR) {
				// 加密异常
				LoadingView.self().dismiss();
				UIUtil.showToastShort("系统出错");
			}
		}
	}

	/**
	 * A rejected login uses the same counter as checkInput. For example, after two empty submits,
	 * one server rejection makes loginNumber 3 and reveals the captcha. On success the loading
	 * view stays shown until the init request returns.
	 */
	private void handleLoginReturn(IServer server, JSONObject jsRespone) {
		if (!server.getSucc()) {
			LoadingView.self().dismiss();
			loginNumber++;
			if (loginNumber == 3) {
				checkLayout.setVisibility(View.VISIBLE);
				checkView.setVisibility(View.VISIBLE);
				setCheckIV();
			}
			if (loginNumber > 3) {
				setCheckIV();
			}
			UIUtil.showToastShort(server.getMessage());
		} else {
			try {

				// 1.缓存Token
				String token = jsRespone.getString("T");
				AppSettings.setToken(token);
				// 2.获取服务器时间
				String loginTime = jsRespone.getString("login_time");
				AppSettings.setAppLaunchServerTime(loginTime);

				// 3.缓存登陆返回数据块
				JSONObject dataObject = jsRespone.getJSONObject("D");
				Gson gson = new Gson();
				Type type = new TypeToken<Login>() {
				}.getType();
				Login loginD = gson.fromJson(dataObject.toString(), type);
				DataManager.self().setLoginData(loginD);

				// 预约站点
				ArrayList<MyRegistStation> mMyRegistStations = loginD.getMy_registrations();
				ArrayList<MainRoute> mMainRoutes = AppHelper.getMainRoutes(mMyRegistStations);
				DataManager.self().setmMainRoutes(mMainRoutes);
				DataManager.self().setUserId(userId);

				// 缓存用户信息（加密后的密码和工号）
				AppSettings.setEncodePassword(pwdEncode);
				AppSettings.setEncodeUserID(userIDEncode);
				
				//缓存用户名
				AppSettings.setUserName(userId);
	
				// 开始获取初始化数据
				getAppInitData();

			} catch (Exception e) {
				LoadingView.self().dismiss();
				LogUtil.logAndReport(LoginActivity.class.getName(), e);
				UIUtil.showToastShort("系统出错");
				LoadingView.self().dismiss();
			}
		}
	}

	// 添加另外一个http请求，获取初始化数据
	private void getAppInitData() {
		InterfaceFunc.getAppInitData(new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				// The loading view is dismissed before any branch, so every outcome clears it;
				// after a failure the user stays on this screen and can submit again.
				LoadingView.self().dismiss();
				if (!server.getSucc()) {
					UIUtil.showToastShort("系统出错");
				} else {
					// 缓存初始化数据，然后进入主界面
					try {
						JSONObject dataObject = jsRespone.getJSONObject("D");
						Gson gson = new Gson();
						Type type = new TypeToken<AppInitData>() {
						}.getType();
						AppInitData appInitData = gson.fromJson(
								dataObject.toString(), type);
						appInitData.setObjectStatus(true);
						DataManager.self().setAppInitData(appInitData);

						Intent intentMain = new Intent(LoginActivity1.this,
								MainActivity.class);
						startActivity(intentMain);
						// finish removes the login screen, so pressing Back in MainActivity does
						// not return to it.
						finish();
					} catch (Exception e) {
						LogUtil.logAndReport(MainActivity.class.getName(), e);
					}
				}
			}
		});
	}
}
