/*
 * Shows a full-screen splash, then either logs in with the stored encoded credentials or opens
 * LoginActivity after one second. A successful login reply supplies the token, the server time,
 * the Login data and the main routes, which are written into AppSettings and the DataManager
 * singleton. A second request then fetches AppInitData, and MainActivity opens. A failed login or
 * a parse error shows a toast and falls back to the login screen after the same delay, while a
 * failed init request still opens MainActivity.
 */
package com.solrotra.busservice.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_splash);
	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// This is the only place the check runs, so each launch makes exactly one login attempt or
		// one delayed jump, with no retry.
		doCheckLoginStatus();

	}

	private void goLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// finish removes the splash from the back stack, so pressing Back on the login screen does
		// not return here.
		finish();
	}

	// 主界面
	private void goMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	private void doCheckLoginStatus() {
		boolean bAutoLogin = false;
		String userIDEncode = AppSettings.getEncodeUserID();
		String passwordEncode = AppSettings.getEncodePassword();
		// Auto-login needs both values to be non-empty, and equals is called on them, so the
		// getters must return non-null strings.
		if (!userIDEncode.equals("") && !passwordEncode.equals("")) {
			bAutoLogin = true;
		}

		if (bAutoLogin) {
			doLogin(userIDEncode, passwordEncode);
		} else {
			// 延时跳转到登录页面
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					goLoginActivity();
				}
			}, 1000); // 1000 = 1s
		}
	}

	private void doLogin(String userIDEncode, String passwordEncode) {
		InterfaceFunc.login(userIDEncode, passwordEncode,
				new IServer.OnServerCallback() {
					@Override
					public void onReturn(IServer server, JSONObject jsRespone) {
						handleLoginReturn(server, jsRespone);
					}
				});
	}

	/**
	 * Every field is taken from the same reply and stored before getAppInitData starts, so the
	 * init step sees a filled DataManager.
	 */
	private void handleLoginReturn(IServer server, JSONObject jsRespone) {
		if (!server.getSucc()) {
			UIUtil.showToastShort("自动登陆失败");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					goLoginActivity();
				}
			}, 1000); // 1000 = 1s
		} else {
			String userIDEncode = AppSettings.getEncodeUserID();
			// Only the encoded id is kept in settings, so the plain id for DataManager is decoded
			// from the same value that was sent to log in.
			String userID = AppHelper.aesDecode(userIDEncode);
			DataManager.self().setUserId(userID);

			// getString and getJSONObject throw when "T", "login_time" or "D" is missing, and that
			// lands in the catch below, which returns the user to the login screen.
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
				// The main routes are derived from the user's registration list and cached next to
				// the Login object they come from.
				ArrayList<MainRoute> mMainRoutes = AppHelper.getMainRoutes(mMyRegistStations);
				DataManager.self().setmMainRoutes(mMainRoutes);

				// 开始获取初始化数据
				getAppInitData();

				// 本页面功能已经完成，可以关闭了
				finish();
			} catch (Exception e) {
				// Catching Exception rather than only JSONException also routes Gson and null-data
				// failures here to the same delayed fallback.
				LogUtil.logAndReport(LaunchActivity.class.getName(), e);
				UIUtil.showToastShort("系统出错");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						goLoginActivity();
					}
				}, 1000); // 1000 = 1s
			}
		}
	}

	/**
	 * Every outcome of this request calls goMainActivity, so a failed init only leaves DataManager
	 * without AppInitData; it never blocks entry.
	 */
	private void getAppInitData() {
		InterfaceFunc.getAppInitData(new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				if (!server.getSucc()) {
					UIUtil.showToastShort("初始化数据失败");
					goMainActivity();
				} else {
					// 缓存初始化数据
					try {
						JSONObject dataObject = jsRespone.getJSONObject("D");
						Gson gson = new Gson();
						Type type = new TypeToken<AppInitData>() {
						}.getType();
						AppInitData appInitData = gson.fromJson(
								dataObject.toString(), type);
						// The cached object is flagged with objectStatus true before it is stored
						// in DataManager.
						appInitData.setObjectStatus(true);
						DataManager.self().setAppInitData(appInitData);
						goMainActivity();
					} catch (JSONException e) {
						LogUtil.logAndReport(LaunchActivity.class.getName(), e);
						UIUtil.showToastShort("系统出错");
						goMainActivity();
					}
				}
			}
		});
	}


}
