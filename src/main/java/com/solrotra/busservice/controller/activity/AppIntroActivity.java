/*
 * Hosts the intro pager. When doLogin is called, it sends the user either to the login screen or
 * through single sign-on. On the listed channels, a check manager reports back through callbacks.
 * On success, the stored auth data goes to InterfaceFunc.moaSSO, and the response fills
 * DataManager and the token. getAppInitData then fetches startup data before MainActivity opens.
 * Server errors and the parse failures caught here fall back to goLoginActivity.
 */
package com.solrotra.busservice.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.manager.SSOAuthCheckManager;
import cn.com.talletia.android.securityauth.manager.SSOAuthManager;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.Constant;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.fragment.appintro.CustomPresentationPagerFragment;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIntroActivity extends BaseFragmentActivity implements View.OnClickListener {
	private CustomPresentationPagerFragment fragment;
	/**
	 * This stays empty until doLoginWithMoa reads the user id from the auth data.
	 */
	private String userId = "";
	/**
	 * While true, onAppClosePre finishes this screen and records the login location.
	 * onMOANotInstalled clears it before taking its own path to login.
	 */
	private boolean isCloseActivity = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_app_intro);

		// On recreation the fragment manager restores the existing fragment. Replacing only on
		// first creation keeps that fragment and its state.
		if (savedInstanceState == null) {
			replaceTutorialFragment();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {

			default:
				break;
		}
	}

	public void replaceTutorialFragment() {
		CustomPresentationPagerFragment fragment = new CustomPresentationPagerFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		// commit is asynchronous, so the fragment attaches after this method returns.
		fragmentTransaction.commit();
	}
	
	/**
	 * 描述：处理登陆
	 * 1.如果当前是移动应用渠道，则用moa去登陆
	 * 2.非移动应用渠道，则直接到登陆页面
	 */
	public void doLogin(){
		// Both steps run before branching, so both login paths clear the badge and record that
		// this is no longer the first launch.
		AppHelper.updateShotCutBadger(0);//不影响升级流程
		AppSettings.setIsAppFirstLaunch(false);//记录不是第一次启动
		String moa = Constant.APP_CHANNEL.MOA.toString();
		String moa_dev = Constant.APP_CHANNEL.APP_DEV_MOA.toString();
		String moa_test = Constant.APP_CHANNEL.APP_TEST_MOA.toString();
		String app_channel = AppHelper.getAppChannel();
		// Only these three channel names go through single sign-on; any other channel goes
		// straight to the login page.
		if (app_channel.equals(moa) || app_channel.equals(moa_dev) || app_channel.equals(moa_test)){
			//如果是移动应用渠道，去做moa登陆验证
			checkSSOLogin();
		}else{
			goLoginActivity();
		}	
	}
	
	
	/**
	 * 描述：登陆验证
	 */
	private void checkSSOLogin(){
		// The loading dialog stays up until goLoginActivity or goMainActivity dismisses it.
		LoadingView.self().show(AppIntroActivity.this, "MOA自动登陆中...");
		 SSOAuthCheckCallBack authCheckCallBack = new SSOAuthCheckCallBack(){
             @Override 
             public void onAppClosePre() {//应用关闭时回调
                 //关闭当前页面
                 if(isCloseActivity) {
                	 finish();
                     AppSettings.setLoginLocation(1);
                 }
             }

             @Override
             public void onMOANotInstalled() {  //MOA3.0未安装时回调
            	 // The flag is cleared first so a later close callback neither finishes the screen
            	 // nor sets the login location; goLoginActivity finishes the screen itself.
            	 isCloseActivity = false;
                 goLoginActivity();
             }

             @Override
             public void onAuthSuccess() { //当获取到认证数据时回调 表示该用户登入过MOA）
                 //用moa登陆
                 doLoginWithMoa();
             }

             @Override
             public void onHttpError(String strCode,String strMsg) {//当获取认证数据出错时回调
                 goLoginActivity();
             }
         };
         // config and configToInnerNet are applied before check, which triggers the callbacks
         // above.
         SSOAuthCheckManager acm = new SSOAuthCheckManager(this,"A00228",authCheckCallBack,false);
         acm.config(R.xml.map_sso_config);
         acm.configToInnerNet();
         acm.check();
	}
	
	/**
	 * 描述：用moa登陆
	 */
	private void doLoginWithMoa(){
		SSOAuthManager ssoManager = new SSOAuthManager(this, "A00228");
        SSOAuthResultData data = ssoManager
                .readAuthData();    
        // The id is kept in a field because the server reply arrives later and
        // handleDoLoginWithMoaReturn stores it.
        userId = data.getUserId();
        InterfaceFunc.moaSSO(data.getUserId(), data.getToken(), data.getCryptoPassword(), data.getTimestamp(), new IServer.OnServerCallback() {
			
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				handleDoLoginWithMoaReturn(server, jsRespone);
			}
		});
	}
	
	/**
	 * 描述：前往登陆页面
	 */
	public void goLoginActivity(){
		Intent intent = new Intent(AppIntroActivity.this, com.solrolor.eservice.main.login.LoginActivity.class);
        startActivity(intent);
        // This dismisses the dialog shown by checkSSOLogin. The transition override after finish
        // sets the slide used for this screen change.
        LoadingView.self().dismiss();
        finish();
        this.overridePendingTransition(com.solrotra.busservice.R.anim.bus_slide_in_right, com.solrotra.busservice.R.anim.bus_slide_out_left);
	}
	
	/**
	 * 描述：跳转到主页面
	 */
	public void goMainActivity(){
		// The dialog is dismissed before this activity finishes, so it does not stay attached to a
		// finished screen.
		LoadingView.self().dismiss();
    	Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(com.solrotra.busservice.R.anim.bus_slide_in_right, com.solrotra.busservice.R.anim.bus_slide_out_left);
	}
	
	/**
	 * 描述：处理moa登陆的返回信息
	 */
	private void handleDoLoginWithMoaReturn(IServer server,JSONObject jsRespone){
		// When server.getSucc is false, the user sees a toast and lands on the login page.
		if(!server.getSucc()){
			UIUtil.showToastShort("moa单点登陆失败");
			goLoginActivity();
		}else{
			// The user id and token are stored before the payload is parsed, so they stay set even
			// if the parsing below throws.
			DataManager.self().setUserId(userId);//设置userId
			try{
				// The response carries the token under "T" and the login payload under "D".
				String token = jsRespone.getString("T");
				AppSettings.setToken(token);//设置token
				JSONObject jsObject =  jsRespone.getJSONObject("D");
				Gson gson = new Gson();
				Type listType= new TypeToken<Login>() {}.getType();
				Login loginD = gson.fromJson(jsObject.toString(), listType);
				DataManager.self().setLoginData(loginD);//设置登录数据层
				ArrayList<MyRegistStation> mMyRegistStations = loginD.getMy_registrations();
				// Main routes are derived from the registered stations in the login data and kept
				// in DataManager.
				ArrayList<MainRoute> mMainRoutes = AppHelper.getMainRoutes(mMyRegistStations);
				DataManager.self().setmMainRoutes(mMainRoutes);//设置mainRoute
				// Only a fully stored login moves on to fetching init data; the main screen opens
				// only after that second call succeeds.
				getAppInitData();
			}catch (Exception e) {
				LogUtil.logAndReport(SplashActivity.class.getName(), e);//记入日记
				UIUtil.showToastShort("系统出错");
				Handler mHandler = new Handler();
				// Waits 1000 ms after the error toast before switching to the login page.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						goLoginActivity();
					}
				}, 1000);
			}
		}
	}

	/**
	 * 描述：初始化的AppInitData 
	 */
	private void getAppInitData(){
		InterfaceFunc.getAppInitData(new IServer.OnServerCallback() {
			
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				// A failed init-data request sends the user to manual login, even though the SSO
				// login itself succeeded.
				if(!server.getSucc()){
					UIUtil.showToastShort("自动登陆失败");
					goLoginActivity();
				}else{
					try{
						JSONObject jsObject =  jsRespone.getJSONObject("D");
						Gson gson = new Gson();
						Type listType= new TypeToken<AppInitData>() {}.getType();
						AppInitData appInitData =  gson.fromJson(jsObject.toString(), listType);
						appInitData.setObjectStatus(true);
						DataManager.self().setAppInitData(appInitData);//设置appinitdata
						goMainActivity();
					}catch (JSONException e) {
						UIUtil.showToastShort("自动登陆失败");
						LogUtil.logAndReport(SplashActivity.class.getName(), e);//记入日记
						goLoginActivity();
					}
				}
				
			}
		});
	}
}
