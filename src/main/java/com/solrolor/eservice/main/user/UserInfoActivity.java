/*
 * Shows and edits the signed-in member's account details and profile photo. Each onResume posts
 * request 1. A state "0" reply replaces the app-wide UserUapp with the parsed baseMemberInfo, and
 * initData() copies its fields into the views, so edits made on other screens show up when the
 * user comes back. Tapping the photo opens a dialog to take or pick a picture. Result 3 sends it
 * to the system crop activity; result 4 decodes the 500 by 500 crop into photo, uploads it as
 * request 2 and deletes both temporary files. AccountSafeTask answers both requests and sends the
 * user to login when the token is rejected.
 */
package com.solrolor.eservice.main.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.bean.UserUapp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.UappHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.controller.activity.CreateCommentActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号安全(用户账号信息)
 * 
 * 包含头像、账号、手机号码信息等
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	
	private ImageView imgHead;
	private TextView tvName;
	private LinearLayout linAccountName;
	private LinearLayout linNickName;
	private LinearLayout linBindPhone;
	private LinearLayout linModifyPwd;
	private LinearLayout linRealNameCondig;
	private LinearLayout linAddress;
	private TextView tvAccountName;
	private TextView tvNickName;
	private TextView tvBindPhone;
	private TextView tvRealNameConfig;
	private TextView name_tv;
	private TextView mail_tv;
	private TextView sex_tv;
	private TextView birthday_tv;
	private String nickName;
	private String mail;
	private String name;
	private String idNo;
	private TextView tvEmail;

	// 成员变量
	private File outputImage;
	private File outputCropedImage;// 头像裁剪后
	private String imgName;// 头像完整名称
	private String imgCropedName;// 头像裁剪后的完整名称
	private AlertDialog dialog; // 弹出对话框
	private Bitmap photo;// 头像图片(本地选择或者相片)
	private int SCALE = 2;
	/**
	 * Labels for the real-name status, loaded from resources in initView.
	 */
	private String[] status;// 实名认证的状态
	private String fileName = "output_image_uapp.jpg";// 头像文件名称
	private String fileCropedName = "output_croped_image_uapp.jpg";// 头像裁剪后的文件名称

	/**
	 * Both URIs are reset from the temporary files each time a photo option is chosen; case 4 of
	 * onActivityResult reads the crop back from imageCropedUri.
	 */
	private Uri imageUri;// 保存本地图片Uri
	private Uri imageCropedUri;// 保存本地图片Uri(裁剪后)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userinfo);

		initView();
	}

	/**
	 * Fills the views from the cached UserUapp, which the status 1 reply has just replaced.
	 */
	private void initData() {
		BaseApplication.imageLoader.displayImage(
				BaseMainApp.getInstance().userUapp.getUser_image(), imgHead,
				BaseApplication.headOptions);

		if (BaseMainApp.getInstance().userUapp.getNickname() != null) {
			// Every branch of the chain below sets tvName again, so this nickname text is always
			// replaced. The member id wins unless it is empty or 28 characters long; after it come
			// the phone, then the email, and otherwise blank.
			tvName.setText(BasicTool.formatPhone(BaseMainApp.getInstance().userUapp
					.getNickname()));
		}
		String str = BaseMainApp.getInstance().userUapp.getMember_id();
		// 长度为28的会员id不作为账号显示
		if (BasicTool.isNotEmpty(str) && str != null && str.length() != 28) {
			tvName.setText(BaseMainApp.getInstance().userUapp.getMember_id());
		} else if (BasicTool.isNotEmpty(BaseMainApp.getInstance().userUapp.getPhone())) {
			tvName.setText(BaseMainApp.getInstance().userUapp.getPhone());
		} else if (BasicTool.isNotEmpty(BaseMainApp.getInstance().userUapp.getEmail())) {
			tvName.setText(BaseMainApp.getInstance().userUapp.getEmail());
		} else {
			tvName.setText("");
		}
		if (str != null) {
			// A 28-character member id shows as 无 in the account row; a null id leaves the row's
			// text unchanged.
			tvAccountName.setText(str.length() == 28 ? "无" : str);
		}

		nickName = BaseMainApp.getInstance().userUapp.getNickname();
		/* 取昵称，没有则取注册手机 */
		if (nickName == null && !BasicTool.isNotEmpty(nickName)) {
			nickName = BaseMainApp.getInstance().userUapp.getPhone();
		}
		if (nickName != null) {
			tvNickName.setText(nickName);
		}
		if (BaseMainApp.getInstance().userUapp.getPhone() != null) {
			tvBindPhone.setText(BasicTool.formatPhone(BaseMainApp.getInstance().userUapp
					.getPhone()));
		}

		name = BaseMainApp.getInstance().userUapp.getUser_name();
		mail = BaseMainApp.getInstance().userUapp.getEmail();
		if (name != null) {
			name_tv.setText(name);
		}
		if (mail != null) {
			tvEmail.setText(mail);
		}
		if (BaseMainApp.getInstance().userUapp.getBirthday() != null) {
			birthday_tv.setText(BaseMainApp.getInstance().userUapp.getBirthday());
		}
		int sex = BaseMainApp.getInstance().userUapp.getSex();
		// 0 shows as female, 3 as 保密; every other value, including unset, shows as male.
		sex_tv.setText(sex == 0 ? "女" : sex == 3 ? "保密" : "男");
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.user_center);
		imgBack.setOnClickListener(this);
		// Besides the title bar, this binds the sex, birthday, mail and name rows. It must run
		// before initData touches sex_tv, birthday_tv and name_tv.
		RelativeLayout sex_rel = (RelativeLayout) findViewById(R.id.sex_rel);
		sex_rel.setOnClickListener(this);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		RelativeLayout birthday_rel = (RelativeLayout) findViewById(R.id.birthday_rel);
		birthday_rel.setOnClickListener(this);
		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		RelativeLayout mail_rel = (RelativeLayout) findViewById(R.id.mail_rel);
		mail_rel.setOnClickListener(this);
		mail_tv = (TextView) findViewById(R.id.mail_tv);
		RelativeLayout name_rel = (RelativeLayout) findViewById(R.id.name_rel);
		name_rel.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.name_tv);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// initHeadView runs first so its rows are bound. tvEmail and mail_tv are both looked up
		// from R.id.mail_tv, so they refer to the same view.
		status = getResources().getStringArray(R.array.config_real_name_status);
		initHeadView();
		imgHead = (ImageView) findViewById(R.id.imgHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAccountName = (TextView) findViewById(R.id.tvAccountName);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvEmail = (TextView) findViewById(R.id.mail_tv);
		tvRealNameConfig = (TextView) findViewById(R.id.tvRealNameConfig);
		tvBindPhone = (TextView) findViewById(R.id.tvBindPhone);

		linAccountName = (LinearLayout) findViewById(R.id.linAccountName);
		linNickName = (LinearLayout) findViewById(R.id.linNickName);
		linAddress = (LinearLayout) findViewById(R.id.linAddress);
		linBindPhone = (LinearLayout) findViewById(R.id.linBindPhone);
		linModifyPwd = (LinearLayout) findViewById(R.id.linModifyPwd);
		linRealNameCondig = (LinearLayout) findViewById(R.id.linRealConfig);

		imgHead.setOnClickListener(this);
		linAccountName.setOnClickListener(this);
		linNickName.setOnClickListener(this);
		linAddress.setOnClickListener(this);
		linBindPhone.setOnClickListener(this);
		linModifyPwd.setOnClickListener(this);
		linRealNameCondig.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次重新获取数据
		 httpPost(1, getString(R.string.loading_tip));
	}

	/**
	 * 控件赋值
	 * 
	 * @throws JSONException
	 */
	private void initData(JSONObject res) throws JSONException {
		// Fills the header from a flat reply object using headImg, account and mobile, and an
		// empty nickName falls back to mobile. getString throws JSONException when a key is
		// missing, and that propagates to the caller.
		BaseApplication.imageLoader.displayImage(res.getString("headImg"),
				imgHead, BaseApplication.headOptions);

		// 设置账号名称、手机号码、昵称
		tvName.setText(BasicTool.formatPhone(res.getString("account")));

		tvAccountName.setText(BasicTool.formatPhone(res.getString("account")));
		nickName = res.getString("nickName");
		if (!BasicTool.isNotEmpty(nickName)) {
			nickName = res.getString("mobile");
		}
		tvNickName.setText(nickName);
		tvBindPhone.setText(BasicTool.formatPhone(res.getString("mobile")));

	}

	/**
	 * 网络请求
	 */
	private void httpPost(int status, String show) {
		RequestParams params = new RequestParams();
		JSONObject jsonFileObj = new JSONObject();
		String mUrl = ""; // 接口url
		try {
			// Request 1 fetches member info. Request 2 uploads the current photo, so photo must
			// already be decoded when it is called.
			if (status == 1) {
				mUrl = "member/1234/getMemberInfoCenter"; // 我的
				jsonFileObj.put("mid", AppSettingsFm.getNewMId());
				params.put("param", jsonFileObj);
			} else if (status == 2) {
				jsonFileObj.put("mid", AppSettingsFm.getNewMId());
				jsonFileObj.put("type", "memLogo");
				// The image name is the current time in milliseconds plus ".jpg", so uploads made
				// in different milliseconds get different names.
				jsonFileObj.put("imgName", System.currentTimeMillis() + ".jpg");
				jsonFileObj.put("imgData", BasicTool.bitmaptoString(photo));
				params.put("param", jsonFileObj);
				mUrl = "upload/1234/img/uploadImgCenter";
			}

			ConnectUtil.postRequest(this, mUrl, params, new AccountSafeTask(
					UserInfoActivity.this, status));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled camera or crop, are ignored, and the
		// temporary files stay in place.
		if (resultCode == RESULT_OK) {
			Uri uriForFile = null;
			switch (requestCode) {
			case 3:
				// A gallery pick returns the chosen image's URI. The camera returns no data
				// because it wrote to imageUri, so the file at imgName is cropped instead.
				if (data != null && data.getData() != null) {
					uriForFile = data.getData();
				} else{
					uriForFile=Uri.fromFile(new File(imgName));
				}
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uriForFile, "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// The crop is square (1:1) and scaled to 500 by 500 pixels. With return-data false
				// and EXTRA_OUTPUT set, the crop activity writes a JPEG to imageCropedUri instead
				// of returning a bitmap in the intent.
				intent.putExtra("outputX", 500);
				intent.putExtra("outputY", 500);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("return-data", false);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropedUri);
				startActivityForResult(intent, 4);
				break;
			case 4:
				// 读取扣照片
				try {
					// The previous photo bitmap is recycled before being replaced, which frees its
					// pixel memory.
					if (photo != null && !photo.isRecycled()) {
						photo.recycle();
					}
					photo = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(imageCropedUri));
				} catch (FileNotFoundException e) {
					LogUtil.logAndReport(CreateCommentActivity.class.getName(),
							e);
				}

				// 上传头像
				httpPost(2, getString(R.string.img_uploading));

				File outputCropedImage = new File(imgCropedName);
				if (outputCropedImage.exists()) {
					outputCropedImage.delete();
				}

				File outputImage = new File(imgName);
				if (outputImage.exists()) {
					outputImage.delete();
				}

				break;
			}
		}
	}

	/**
	 * 从fileUri获取文件路径
	 * 
	 * @param fileUri
	 * @return
	 */
	protected String getAbsoluteImagePath(Uri fileUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to this activity's lifecycle. The path is read from the
		// first row's MediaStore DATA column, so the URI must resolve to at least one row.
		Cursor cursor = managedQuery(fileUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		// 取消
		case R.id.tvCancel:
			dialog.dismiss();
			break;
		// 拍照
		case R.id.tvTakePhoto:
			// Camera and gallery both start by recreating the empty temporary files and pointing
			// the URIs at them. Request code 3 sends either result on to the crop step.
			initImageFile();
			imageUri = Uri.fromFile(outputImage);// 拍照保存图片要先设URI
			// 裁剪后图片保存
			imageCropedUri = Uri.fromFile(outputCropedImage);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 3);
			dialog.dismiss();
			break;
		// 从本地选择
		case R.id.tvSelectFromLocal:
			initImageFile();
			imageUri = Uri.fromFile(outputImage);// 保存图片要先设URI
			// 裁剪后图片保存
			imageCropedUri = Uri.fromFile(outputCropedImage);
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openAlbumIntent,
					3);
			dialog.dismiss();
			break;

		case R.id.title_left_back:
			finish();
			break;
		case R.id.imgHead:
			showDialog();
			break;
		case R.id.linNickName:
			intent = new Intent(this, ModifyNickNameActivity.class);
			// ModifyNickNameActivity handles the nickname, mail and name edits. The "from" extra
			// tells them apart, and the current value is passed under a key of the same name.
			intent.putExtra("from", "nickName");
			intent.putExtra("nickName", nickName);
			startActivity(intent);
			break;
		case R.id.linBindPhone:
			intent = new Intent(this, BindPhoneRemindActivity.class);
			startActivity(intent);
			break;
		case R.id.mail_rel:
			intent = new Intent(this, ModifyNickNameActivity.class);
			intent.putExtra("from", "mail");
			intent.putExtra("mail", mail);
			startActivity(intent);
			break;
		case R.id.name_rel:
			intent = new Intent(this, ModifyNickNameActivity.class);
			intent.putExtra("from", "name");
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		case R.id.sex_rel:
			intent = new Intent(this, ModifyUserInfoActivity.class);
			intent.putExtra("from", "sex");
			// The sex and birthday editors are launched for a result with request codes 5 and 6.
			startActivityForResult(intent, 5);
			break;
		case R.id.birthday_rel:
			// An unset birthday is passed as an empty string rather than null.
			String birthday = "";
			if (BaseMainApp.getInstance().userUapp.getBirthday() != null) {
				birthday = BaseMainApp.getInstance().userUapp.getBirthday();
			}
			intent = new Intent(this, ModifyUserInfoActivity.class);
			intent.putExtra("from", "birthday");
			intent.putExtra("birthday", birthday);
			startActivityForResult(intent, 6);
			break;
		case R.id.linAddress:
			intent = new Intent(this, AddressListActivity.class);
			startActivity(intent);
			break;
		case R.id.linModifyPwd:
			intent = new Intent(this, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 初始化头像文件路径及文件
	 */
	private void initImageFile() {
		// Both temporary files sit at fixed names in the external storage root, so each new photo
		// overwrites the last. They are deleted and recreated empty so the camera or the crop
		// writes into fresh files.
		imgName = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + fileName;// 头像完整名称
		imgCropedName = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + fileCropedName;// 头像裁剪后的完整名称
		// 创建File对象，用于存储拍照后的图片
		// 判断是否有图片文件，有的话把图片文件删除掉
		outputImage = new File(imgName);
		try {
			if (outputImage.exists()) {
				outputImage.delete();
			}
			outputImage.createNewFile();
		} catch (IOException e) {
			LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
		}
		outputCropedImage = new File(imgCropedName);
		try {
			if (outputCropedImage.exists()) {
				outputCropedImage.delete();
			}
			outputCropedImage.createNewFile();
		} catch (IOException e) {
			LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
		}

	}

	/**
	 * 弹出对话框
	 */
	@SuppressLint("InflateParams")
	private void showDialog() {
		// The dialog's three options use this activity as their listener, so their clicks reach
		// onClick alongside the page's own views.
		View settingView = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_pic, null);
		TextView tvTakePhoto = (TextView) settingView
				.findViewById(R.id.tvTakePhoto);
		TextView tvSelectFromLocal = (TextView) settingView
				.findViewById(R.id.tvSelectFromLocal);
		TextView tvCancel = (TextView) settingView.findViewById(R.id.tvCancel);
		tvTakePhoto.setOnClickListener(this);
		tvSelectFromLocal.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The window is widened to the display width and offset vertically by the display height.
		// setContentView is called after show() to replace the empty dialog's content.
		lp.width = display.getWidth(); // 设置宽度
		lp.y = getWindowManager().getDefaultDisplay().getHeight();
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(settingView);

	}

	/**
	 * 异步类
	 */
	private class AccountSafeTask extends AsyncCallBack {
		private int status;

		public AccountSafeTask(Context context, int status) {
			super(context);
			this.status = status;
		}

		/**
		 * 提交数据的msg
		 */
		@Override
		public String getLoadingMsg() {
			// The same upload message is used for both the member-info and the photo requests.
			return getString(R.string.upload_tip);
		}

		@Override
		protected void resultCallBack(JSONObject resultCode) {
			super.resultCallBack(resultCode);
			try {
				JSONObject res = resultCode.getJSONObject("data");
				if (status == 1) {
					// state is compared as the string "0"; any other value leaves the cached user
					// and the views as they were.
					if (res.getString("state").equals("0")) {
				        	BaseMainApp.getInstance().userUapp
						  	= new Gson().fromJson(res.getJSONObject("baseMemberInfo").toString(), UserUapp.class);
						initData();
					}
				} else if (status == 2) {
					if (res.getString("state").equals("0")) {
						String resultMsg = res.getString("fullPath");
						// 修改本地数据
						Login userInfo = DataManager.self().getLoginData();
						userInfo.setUser_image(resultMsg);
						Toast.makeText(UserInfoActivity.this, getString(R.string.img_upload_success), 2000).show();
						// After 1500 ms the locally decoded photo is shown in imgHead, rather than
						// loading the image from fullPath.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								imgHead.setImageBitmap(photo);
							}
						},1500);			
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void resultCallBackTokeninValid(JSONObject resultCode) {
			// A rejected token clears the saved login, opens the login screen and closes this one.
			UappHelper.clearLoginInfo();

			startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
			finish();
		}
	}
}
