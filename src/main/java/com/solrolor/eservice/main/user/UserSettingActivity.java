/*
 * Settings screen that shows and clears the cache size, toggles the sound and vibration
 * preferences kept in AppSettingsFm, checks for a newer app version, opens the about page and logs
 * out. onCreate builds the views and reads the cache size, then immediately posts a version check
 * with flag 1. The version check and the logout (flag 2) both go through httpPost(flag, msg),
 * which chooses a relative URL and a JSON "param" body by flag and hands the reply to
 * AsyncCallBackTask. That callback dispatches on the same flag to verUpData or to the logout
 * steps. verUpData fills isUpdate, isForce, url, versionName and updateLog, which onClick later
 * passes to VersionActivity.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.UappHelper;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.common.helper.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener{
	private TextView  login_out_tv, vision_update, cacheSizeTextView;
	private LinearLayout linVersionUpdate,linClean,linAbout_lay;
	/**
	 * cacheSize holds the displayed cache text; null, empty or "无" counts as nothing to clear in
	 * onClickClearLayout.
	 */
	private String cacheSize, versionName, url, updateLog, isForce;
	private CheckBox sound_cb,virate_cb;
	private boolean isVirateOn,isVoiceOn;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_setting);
		initView();
		initData();
		httpPost(1,"正在检测...");
	}
	

	//初始化头部视图
	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.user_center_setting);
		imgBack.setOnClickListener(this);
	}
	
	private void initView()  {
		initHeadView();
		cacheSizeTextView = (TextView) findViewById(R.id.cacheSizeTextView);
		vision_update =(TextView) findViewById(R.id.user_vision_update);
		sound_cb = (CheckBox) findViewById(R.id.sound_cb);
		virate_cb = (CheckBox) findViewById(R.id.virate_cb);
		linAbout_lay = (LinearLayout) findViewById(R.id.linAbout_lay);
		linAbout_lay.setOnClickListener(this);
		login_out_tv = (TextView)findViewById(R.id.login_out_tv);
		// The logout entry is shown only while the stored login status is true.
		if(AppSettingsFm.getLoginStatus()){
			login_out_tv.setVisibility(View.VISIBLE);			
		}else{
			login_out_tv.setVisibility(View.GONE);
		}
		
		
		isVirateOn=AppSettingsFm.getVibrateOn();
		isVoiceOn=AppSettingsFm.getVoiceOn();
		
		if(isVoiceOn){
			sound_cb.setChecked(true);
		}else{
			sound_cb.setChecked(false);
		}
		if(isVirateOn){
			virate_cb.setChecked(true);
		}else{
			virate_cb.setChecked(false);
		}
		
		// Click listeners are used instead of checked-change listeners, so preferences are written
		// only on user taps and not by the setChecked calls above.
		sound_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(sound_cb.isChecked()){
					AppSettingsFm.setVoiceOn(true);
				}else{
					AppSettingsFm.setVoiceOn(false);
				}
			}
		});
		
		virate_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(virate_cb.isChecked()){
					AppSettingsFm.setVibrateOn(true);
				}else{
					AppSettingsFm.setVibrateOn(false);
				}
			}
		});
		linVersionUpdate = (LinearLayout) findViewById(R.id.linVersionUpdate);
		linVersionUpdate.setOnClickListener(this);
		linClean = (LinearLayout) findViewById(R.id.linClean);
		linClean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickClearLayout();
			}
		});
	}

	private void initData() {
		try {
			cacheSize = AppHelper.getTotalCacheSize();
		} catch (Exception e) {	
		}
		// If getTotalCacheSize throws, the exception is swallowed and cacheSize stays null, which
		// the clear dialog then treats as having no cache.
		cacheSizeTextView.setText(cacheSize);
	}
	
	/**
	 * Starts as "1", meaning no update. A tap on the version row before the check reply arrives
	 * therefore shows the up-to-date toast.
	 */
	private String isUpdate="1";
	
	
	private void httpPost(int flag, String msg){
        String relativeUrl = "";
     	RequestParams params = new RequestParams();
         JSONObject object = new JSONObject();		
        try {
        	if(flag == 1){
        		relativeUrl = "common/1234/getVersionCenter";
 		        // The version check sends the installed version code plus type "0".
 		        object.put("versionsNum", BasicTool.getVerCode(this));
 		        object.put("type", "0");
 		        params.put("param",object);
        	}else if(flag == 2){
        		relativeUrl = "member/1234/loginOutCenter";
        		// Logout identifies the account by the new member id from AppSettingsFm.
        		object.put("account", AppSettingsFm.getNewMId());
        		params.put("param",object);
        	}

	        // msg becomes the loading text through getLoadingMsg, and flag tells the callback
	        // which kind of reply it is handling.
	        ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBackTask(this,flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	/**
	 * 删除推送 token
	 */
	public void deleteJpushToken() {
		InterfaceFunc.deleteJPToken(new IServer.OnServerCallback() {

			@Override
			public
			void onReturn(IServer paramIServer, final JSONObject jsRespone) {

			}
		});
	}

	/**
	 * The no-argument overload posts the member id with an empty deviceNO to bindPush. LoginTask
	 * closes this screen once a result comes back.
	 */
	protected void httpPost() {
		JSONObject object = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			object.put("mid", AppSettingsFm.getMId());
			object.put("deviceNO", "");
			params.put("param", object);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String relativeUrl = "member/1234/bindPush";
		ConnectUtil.postRequest(this, relativeUrl, params, new LoginTask(this));
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back://左边返回按钮
			finish();
			break;
		case R.id.linVersionUpdate://版本
			// isUpdate "0" means verUpData found a newer version, and the four extras come from
			// that same reply.
			if(isUpdate.equals("0")){
				Intent intent = new Intent(this, VersionActivity.class);//跳转到版本更新界面中
				intent.putExtra("isForce", isForce);
				intent.putExtra("url", url);
				intent.putExtra("versionName", versionName);
				intent.putExtra("updateLog", updateLog);
				startActivity(intent);
			} else {
				T.show(this,"已经是最新版本了！", 2000);
			}
			break;
		case R.id.linAbout_lay://关于
			Intent intent = new Intent(UserSettingActivity.this,AboutUsActivity.class);//跳转到关于界面中
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/*
	 * 版本更新，当没有更新时显示已经是最新版本，当有新版本的时候显示新版本号
	 */
	public void verUpData(JSONObject object) throws JSONException {
		// Only state 0 is read as success. Any other state, or isUpdate other than "0", shows the
		// up-to-date text. A missing key throws JSONException, which AsyncCallBackTask catches and
		// prints.
		int state = object.getInt("state");
		if (state == 0) {
			JSONObject result = object.getJSONObject("result");
			isUpdate = result.getString("isUpdate");
			if (isUpdate.equals("0")) {
				isForce = result.getString("isForce");
				url = result.getString("appUrl");
				versionName = result.getString("versionName");
				updateLog = result.getString("updateLog");
				vision_update.setText("有新版本 " + versionName);				
			} else {
				vision_update.setText("已经是最新版本");
			}
		} else {
			vision_update.setText("已经是最新版本");
		}
	}

	
	/*
	 * 清除缓存
	 */
	private void onClickClearLayout() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// After a clear, the field is set to "无", so a second tap shows the "no cache" dialog
		// until the screen is recreated.
		if (cacheSize == null || cacheSize.equals("") || cacheSize.equals("无")) {
			builder.setMessage("暂无缓存需要清空");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setMessage("清除缓存");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Clearing writes "无" to both the view and the field instead of measuring the
					// cache again.
					AppHelper.clearAllCacheUapp(UserSettingActivity.this);
					cacheSizeTextView.setText("无");
					cacheSize = "无";
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	/*
	 * 退出登录
	 */
	public void logout(View view) {
		httpPost(2, "正在注销...");
	}

	/**
	 * Callback for the bindPush request: it runs the base result handling, then finishes the
	 * settings screen.
	 */
	protected class LoginTask extends AsyncCallBack {

		public LoginTask(Context context) {
			super(context);
		}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			UserSettingActivity.this.finish();
		}
	}

	public class AsyncCallBackTask extends AsyncCallBack {

		/**
		 * Same flag value that httpPost used to build the request, so the reply is routed to
		 * matching handling.
		 */
		int flag;
		String msg;

		public AsyncCallBackTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return this.msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			JSONObject data;

			try {
				// The reply's "data" object is unwrapped before dispatch. If it is missing, the
				// exception is printed and nothing else happens.
				data = result.getJSONObject("data");
				if (flag == 1) {
					verUpData(data);
				} else if (flag == 2) {
					// On logout, local login data is reset, the login screen is opened and this
					// screen is finished, so Back does not return here.
					BasicTool.initLoginData();
					UserSettingActivity.this.startActivity(new Intent(UserSettingActivity.this, LoginActivity.class));
					UserSettingActivity.this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void resultCallBackTokeninValid(JSONObject result) {

			UappHelper.clearLoginInfo();
			UserSettingActivity.this.startActivity(new Intent(UserSettingActivity.this, LoginActivity.class));
			UserSettingActivity.this.finish();

		}

	}


}
