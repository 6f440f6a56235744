/*
 * Shows details of an available update passed in by intent extras, then downloads or installs the
 * APK. getIntentContent reads the extras before initView, so the views can show the version name,
 * the update log and whether the file is already on external storage. Tapping update installs an
 * existing file. Otherwise it empties the download folder and downloads on a background thread
 * behind a progress dialog, reporting failure through handler message 1. installApk passes the
 * file to the system with ACTION_VIEW and closes this screen.
 */
package com.solrolor.eservice.main.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.utils.FileUtil;

import java.io.File;

/**
 * 版本更新显示界面
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener{
	private TextView logTitleTextView, logContentTextView, versionNameTextView, statusTextView;
	private Button updateButton;
	/**
	 * These "" defaults are replaced in getIntentContent, and getStringExtra returns null for any
	 * extra that was not supplied.
	 */
	private String isForce = "", url = "", versionName = "", updateLog = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_version);
		// Must run before initView, because initView reads url, versionName and updateLog.
		getIntentContent();
		initView();
	}
	
	private void getIntentContent() {
		isForce = getIntent().getStringExtra("isForce");
		url = getIntent().getStringExtra("url");
		updateLog = getIntent().getStringExtra("updateLog");
		versionName = getIntent().getStringExtra("versionName");
	}
	
	//初始化头部视图
	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.user_setting_update_version);
		imgBack.setOnClickListener(this);
	}
	private void initView() {
		// One listener serves the update button and goBack. The header back arrow uses the
		// activity's own onClick.
		MyOnclickListener mMyOnclickListener = new MyOnclickListener();
		initHeadView();
		updateButton = (Button)findViewById(R.id.updateButton);
		updateButton.setOnClickListener(mMyOnclickListener);
		findViewById(R.id.goBack).setOnClickListener(mMyOnclickListener);
		logTitleTextView = (TextView)findViewById(R.id.logTitleTextView);
		logContentTextView = (TextView)findViewById(R.id.logContentTextView);
		versionNameTextView = (TextView)findViewById(R.id.versionNameTextView);
		statusTextView = (TextView)findViewById(R.id.statusTextView);
		versionNameTextView.setText(versionName);
		// The file name is taken from the download url by FileUtil.getFileName, and whether that
		// file exists picks the status text.
		String path = Environment.getExternalStorageDirectory() + "/eservice//" + FileUtil.getFileName(url);
		if (FileUtil.fileIsExists(path)) {
			statusTextView.setText("已下载");
		}else{
			statusTextView.setText("未下载");
		}
		logContentTextView.setText(updateLog);
	}

	private void onClickUpdate(){
		// If the file for this url is already present it is installed directly, with no download.
		String path = Environment.getExternalStorageDirectory() + "/eservice/" + FileUtil.getFileName(url);
		if (FileUtil.fileIsExists(path)) {
			File file = new File(path);
			installApk(file);
		} else {
			String path1 = Environment.getExternalStorageDirectory() + "/eservice/";
			File file = new File(path1);
			// Otherwise the whole eservice folder is deleted before downloading, so older
			// downloads are removed.
			FileUtil.RecursionDeleteFile(file);
			downLoadApk(url);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Created with the activity on the main thread. It receives the download thread's failure
	 * message, where what 1 sets the status to download failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				statusTextView.setText("下载失败");
				break;
			default:
				break;
			}
		}
	};
	
	
	protected void downLoadApk(final String path) {
		final ProgressDialog pd;
		pd = new ProgressDialog(this);// 进度条对话框
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled, and it is passed together with the url to
		// FileUtil.getFileFromServer.
		pd.setCancelable(false);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			public void run() {
				try {
					File file = FileUtil.getFileFromServer(path, pd);
					// Waits 3 seconds after the file is obtained before starting the install.
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss(); // 结束掉进度条对话框
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Resets the login flags and member ids in BaseMainApp and AppSettingsFm, then finishes,
	 * without contacting the server.
	 */
	public void logout(View view) {
		BaseMainApp.getInstance().isLogin = false;
		BaseMainApp.getInstance().isBusInit = false;
		AppSettingsFm.setBusIsInit(false);
		BaseMainApp.getInstance().isBusAdmin = false;
		BaseMainApp.getInstance().mid = "";
		AppSettingsFm.setMId("");
		AppSettingsFm.setNewMId("");
		AppSettingsFm.setLoginStatus(false);
		BaseMainApp.getInstance().user = null;
		
		finish();
	}
	
	class MyOnclickListener implements View.OnClickListener{  
	        @Override  
	        public void onClick(View v) {  
	            switch(v.getId()){  
	            case R.id.updateButton:
	                onClickUpdate();
	                break;  
	            // goBack simply closes the screen, the same as the header back arrow.
	            case R.id.goBack:
	                finish();
	                break;
	            } 
	        }  
	    }
}
