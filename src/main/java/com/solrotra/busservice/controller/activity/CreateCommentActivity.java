/*
 * Lets the user compose a short text post for the route stored under the public talk keys, choose
 * a talk type, attach up to three square-cropped photos from the camera or gallery, and publish
 * it. Publishing runs doPost. If cropped photos exist, PostImgAsyncTask uploads them, fills imgs
 * with the returned URLs and then calls postTalk; otherwise postTalk runs directly. On success,
 * handlePostTalkReturn puts the new talk at the front of the cached lists, broadcasts a refresh,
 * deletes the local image files and closes the screen. Each photo pick sets imgName and
 * imgNameCroped, and those fields are read again when the crop result returns.
 */
package com.solrotra.busservice.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.Config;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.helper.HttpHelper;
import com.solrotra.busservice.common.helper.ImageHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.popup.UserFacePopupWindow;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.TalkType;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Img;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCommentActivity extends BaseActivity {
	// image upload num
	private int curImageNum = 0;

	private String fileName = "output_image.jpg";
	private Uri imageUri;
	/**
	 * Request code for the camera or gallery result; that result starts the crop step.
	 */
	private static final int CROP = 2;
	/**
	 * Request code for the crop result; that result decodes the cropped file and adds a thumbnail.
	 */
	private static final int CROP_PICTURE = 3;

	/**
	 * Path of the full-size image for the photo currently being picked; itemsOnClick sets it and
	 * onActivityResult reads it, so it must still hold that pick's path when the results arrive.
	 */
	private String imgName = "";
	/**
	 * Server URLs of the uploaded photos; PostImgAsyncTask refills it from the upload response and
	 * postTalk sends it, so it stays empty for posts without photos.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();
	/**
	 * Paths of the full-size image files; clearImage deletes them after a successful post.
	 */
	private ArrayList<String> imgUrls = new ArrayList<String>();
	/**
	 * Paths of the cropped files that get uploaded. Each photo's delete button removes the path
	 * stored in its frame's tag from this list.
	 */
	private ArrayList<String> imgCropedUrls = new ArrayList<String>();
	/**
	 * File uri the crop activity writes into; the CROP_PICTURE branch decodes the thumbnail from
	 * it.
	 */
	private Uri imageUrlCroped;

	/**
	 * Starts non-null so initTalkType has an object even when DataManager holds no init data.
	 */
	private AppInitData mAppInitData = new AppInitData();
	/**
	 * Selected talk type; it defaults to the last entry of the type list and changes on tap.
	 * postTalk refuses to send while it is null, which happens when the list is empty.
	 */
	private TalkType mTalkType;
	private LinearLayout typeLayout;
	private TextView typeOne;
	private TextView typeTwo;

	/**
	 * Filled by initData; mSid is both the id sent with the post and the key of the bus talk
	 * cache.
	 */
	private String mSid = "";
	private String mStype = "";
	private String mSname = "";

	private EditText contentEditText;

	private ImageView addImageView;
	private ViewGroup.LayoutParams addImageViewParams;
	private ImageView deleteImageView;
	private ViewGroup.LayoutParams deleteImageViewParams;
	private ImageView faceImageView;
	private LinearLayout frameLayoutHolder;
	private FrameLayout imageLayout;
	private ViewGroup.LayoutParams imageLayoutParams;
	/**
	 * Path of the cropped file for the current pick; it becomes the tag of the thumbnail frame and
	 * an entry of imgCropedUrls.
	 */
	private String imgNameCroped = "";

	/**
	 * One listener shared by the back, post, emoticon, content and add-photo views; it picks the
	 * action by view id.
	 */
	class MyOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goBack: {
				finish();
			}
				break;
			case R.id.post: {
				doPost();
			}
				break;
			case R.id.faceImageView: {
				onClickFace();
			}
				break;
			case R.id.contentEditText: {
				onClickContentEdit();
			}
				break;
			case R.id.addImageView: {
				LayoutInflater inflater = (LayoutInflater) CreateCommentActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View mMenuView = inflater.inflate(
						R.layout.bus_popup_window_user_face, null);
				// User Face Update PopupWindow
				userFacePopup = new UserFacePopupWindow(
						CreateCommentActivity.this, mMenuView, itemsOnClick);
				userFacePopup.showAtLocation(
						(View) findViewById(R.id.addImageView), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
				userFacePopup.setOnDismissListener(userFacePopup);
			}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_create_comment);

		// initData must run first: initView shows mSname and initTalkType reads mAppInitData.
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		// The keyboard is hidden before super.onDestroy, while the edit text is still attached.
		hideSoftInput();
		super.onDestroy();
	}

	private void initData() {
		// Public Talk
		mSid = DataManager.self().getData(KeyConfig.PublicTalkSid);
		mSname = DataManager.self().getData(KeyConfig.PublicTalkSname);
		mStype = DataManager.self().getData(KeyConfig.PublicTalkStype);
		AppInitData appInitData = DataManager.self().getAppInitData();
		if (appInitData != null) {
			mAppInitData = appInitData;
		}
	}

	private void initView() {
		MyOnclickListener mMyOnclickListener = new MyOnclickListener();
		View goBack = findViewById(R.id.goBack);
		goBack.setOnClickListener(mMyOnclickListener);
		View post = findViewById(R.id.post);
		post.setOnClickListener(mMyOnclickListener);
		imageLayout = (FrameLayout) findViewById(R.id.addImageFragmeLayout);
		// Layout params are taken from the template views in the layout so that thumbnails added
		// later reuse the same sizes.
		imageLayoutParams = imageLayout.getLayoutParams();
		addImageView = (ImageView) findViewById(R.id.addImageView);
		addImageViewParams = addImageView.getLayoutParams();
		addImageView.setOnClickListener(mMyOnclickListener);
		faceImageView = (ImageView) findViewById(R.id.faceImageView);
		faceImageView.setOnClickListener(mMyOnclickListener);
		deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
		deleteImageViewParams = deleteImageView.getLayoutParams();
		// The template delete button stays hidden; only the copies placed on thumbnails are shown.
		deleteImageView.setVisibility(View.GONE);
		frameLayoutHolder = (LinearLayout) findViewById(R.id.frameLayoutHolder);

		contentEditText = (EditText) findViewById(R.id.contentEditText);
		// Caps the text at 100 characters; together with the minimum of 3 in checkFormData this
		// gives the 3-100 range.
		contentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				100) });
		contentEditText.setOnClickListener(mMyOnclickListener);

		TextView routeNameTextView = (TextView) findViewById(R.id.routeName);
		routeNameTextView.setText(mSname);

		initTalkType();
	}
	private void initTalkType(){
		if(mAppInitData != null){
			final ArrayList<TalkType> talkTypes = mAppInitData.getTalk_types();
			if(talkTypes.size()>0) {
				// The last type is preselected, matching the button that the loop below
				// highlights.
				mTalkType = talkTypes.get(talkTypes.size()-1);
			}
			LinearLayout typeLayout = (LinearLayout) findViewById(R.id.typeLayout);

			LinearLayout.LayoutParams subTextViewlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			subTextViewlp.setMargins(0, 20, 20, 20);
			LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// LIST max num
			int linearLayoutNum = (int) Math.ceil(talkTypes.size() / 2.0);
			// 1-based position of the button being built; only the button whose position equals
			// the list size, the last one, gets the highlighted background. For example, with 5
			// types the fifth button, alone in row 3, is highlighted.
			int talkCurlId = 1;
			// Buttons are laid out two per row, so 5 types give ceil(2.5) = 3 rows.
			for (int i = 0; i < linearLayoutNum; i++) {
				LinearLayout subLinearLayout = new LinearLayout(this);
				subLinearLayout.setLayoutParams(subParams);
				subLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

				TextView textView = new TextView(this);
				textView.setLayoutParams(subTextViewlp);
				// first one
				textView.setText(talkTypes.get(i * 2).getTtname());
				textView.setWidth(UIUtil.dip2px(this,100));
				textView.setHeight(UIUtil.dip2px(this,30));
				textView.setTag(talkTypes.get(i * 2));
				textView.setGravity(Gravity.CENTER);
				if(talkCurlId == talkTypes.size()) {
					textView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
				} else {
					textView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
				}
				talkCurlId++;
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						doOnClickOfChildType(view);
					}
				});
				subLinearLayout.addView(textView);
				// second one, max two
				if (i * 2 + 1 < talkTypes.size()) {
					TextView textView2 = new TextView(this);
					textView2.setText(talkTypes.get(i * 2 + 1).getTtname());
					textView2.setLayoutParams(subTextViewlp);
					textView2.setWidth(UIUtil.dip2px(this,100));
					textView2.setHeight(UIUtil.dip2px(this,30));
					textView2.setGravity(Gravity.CENTER);
					textView2.setTag(talkTypes.get(i * 2 + 1));
					if(talkCurlId == talkTypes.size()) {
						textView2.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
					} else {
						textView2.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
					}
					textView2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							doOnClickOfChildType(view);
						}
					});
					subLinearLayout.addView(textView2);
					talkCurlId++;
				}
				typeLayout.addView(subLinearLayout);
			}
		}
	}
	/**
	 * Resets only the buttons in the tapped view's own row to white, then highlights the tapped
	 * one and takes its tag as the selected type; buttons in other rows keep their current
	 * background.
	 */
	private void doOnClickOfChildType(View view){
		LinearLayout mLinearLayout = (LinearLayout) view.getParent();
		for(int i=0; i<mLinearLayout.getChildCount(); i++) {
			mLinearLayout.getChildAt(i).setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
		}
		view.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
		mTalkType = (TalkType) view.getTag();
	}
	
	/**
	 * Do Post Comment
	 */
	private void doPost() {
		// Check if user can talk
		if (!AppHelper.isCanPostTalk()) {
			AppHelper
					.showMessageDialog(this, "提示", "你没有权限发表说说，请联系管理员");
			return;
		}

		// checkFormData shows its own toast, so a failed check simply returns.
		if (!checkFormData()) {
			return;
		}

		hideSoftInput();
		// From here the loading view stays up until postTalk's callback or a failure branch in the
		// upload task dismisses it.
		doShowProgressBar();

		// Photos are uploaded first because postTalk sends imgs, and imgs is filled only from the
		// upload response.
		if (imgCropedUrls.size() > 0) {
			doPostFiles();
		} else {
			postTalk();
		}
	}

	private void postTalk() {
		String sid = this.mSid;
		// The raw, untrimmed text is sent; the trimming in checkFormData is used only for
		// validation.
		String content = contentEditText.getText().toString();
		// The progress bar shown by doPost is dismissed on this path too.
		if(mTalkType == null){
			UIUtil.showToastLong("发生错误，请您稍后再试");
			doDismissProgressBar();
			return;
		}
		InterfaceFunc.postTalk(sid, mTalkType.getTtid(), content, imgs, new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				// A failure with code C00002 shows the no-permission dialog, and any other failure
				// toasts the server message. The loading view is dismissed afterwards in every
				// branch.
				if (server.getSucc() == false) {
					String code = server.getCode();
					if(code != null && code.equals("C00002")){
						AppHelper.showMessageDialog(CreateCommentActivity.this,"提示","你没有权限发表说说，请联系管理员");
					}else{
						UIUtil.showToastShort(server.getMessage());
					}
				} else {
					handlePostTalkReturn(server, jsRespone);
				}
				doDismissProgressBar();
			}
		});
	}

	private void handlePostTalkReturn(IServer server, JSONObject jsRespone) {
		try {
			Talk busTalk = new Talk();
			Talk myTalk = new Talk();
			// The response's D object supplies the new talk's tid and time; a missing key throws
			// and is caught below, which dismisses the loading view and reports the error.
			JSONObject js_D = jsRespone.getJSONObject("D");
			String tid = js_D.getString("tid");
			String time = js_D.getString("time");
			String content = contentEditText.getText().toString();
			String user_id = DataManager.self().getUserId();
			Login login = DataManager.self().getLoginData();
			String user_name = login.getReal_name();
			String user_image = login.getUser_image();
			// Two Talk objects get identical fields, one for the route's talk list and one for the
			// user's own list, and both receive the same imgList instance.
			String stypeName = StringUtil.getStypeName(mStype);

			busTalk.setReal_name(user_name);
			busTalk.setUser_image(user_image);
			busTalk.setUid(user_id);
			busTalk.setTid(tid);
			busTalk.setTime(time);
			busTalk.setSname(mSname);
			busTalk.setStype(stypeName);
			busTalk.setTtname(mTalkType.getTtname());
			busTalk.setContent(content);

			myTalk.setReal_name(user_name);
			myTalk.setUser_image(user_image);
			myTalk.setUid(user_id);
			myTalk.setTid(tid);
			myTalk.setTime(time);
			myTalk.setSname(mSname);
			myTalk.setStype(stypeName);
			myTalk.setTtname(mTalkType.getTtname());
			myTalk.setContent(content);

			ArrayList<Img> imgList = new ArrayList<Img>();
			for (int i = 0; i < imgs.size(); i++) {
				Img img = new Img();
				img.setImg_url(imgs.get(i));
				imgList.add(img);
			}
			busTalk.setImgs(imgList);
			busTalk.setComments(new ArrayList<>());

			myTalk.setImgs(imgList);
			myTalk.setComments(new ArrayList<>());

			HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self()
					.getBusTalkMap();
			// A route with no cached list gets a new one; the new talk is inserted at index 0 so
			// the newest comes first.
			ArrayList<Talk> talkList = busTalkMap.get(mSid);
			if (talkList == null)
				talkList = new ArrayList<Talk>();
			talkList.add(0, busTalk);
			busTalkMap.put(mSid, talkList);
			DataManager.self().setBusTalkMap(busTalkMap);

			ArrayList<Talk> myTalkList = DataManager.self().getMyTalkList();
			myTalkList.add(0, myTalk);
			DataManager.self().setMyTalkList(myTalkList);

			// Tells any registered receivers to reload their talk lists.
			String action = "android.busservice.solrotra.com.action.ACTION_REFRESH_TALK";
			Intent intent = new Intent(action);
			sendBroadcast(intent);

			// Local image files are deleted only on this success path; failed posts leave them in
			// place.
			clearImage();

			UIUtil.showToastShort("发布成功");
			finish();
		} catch (Exception e) {
			doDismissProgressBar();
			LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
		}
	}

	/**
	 * Deletes both the full-size and the cropped files; paths whose file no longer exists are
	 * skipped.
	 */
	private void clearImage() {
		File f = null;
		for (int i = 0; i < imgUrls.size(); i++) {
			f = new File(imgUrls.get(i));
			if (f.exists()) {
				f.delete();
			}
		}
		for (int i = 0; i < imgCropedUrls.size(); i++) {
			f = new File(imgCropedUrls.get(i));
			if (f.exists()) {
				f.delete();
			}
		}
	}

	private void hideSoftInput() {
		UIUtil.hideSoftInput(contentEditText);
	}

	private void doPostFiles() {
		PostImgAsyncTask mAsyncTask = new PostImgAsyncTask();
		mAsyncTask.execute();
	}

	private class PostImgAsyncTask extends AsyncTask<Void, Void, String> {

		/**
		 * Both fields are written by the upload listener's onFinish; doInBackground returns
		 * whatever response holds once HttpHelper.upload returns.
		 */
		private String response = "";
		private int httpCode;

		@Override
		protected String doInBackground(Void... params) {

			Map<String, String> postParams = new HashMap<String, String>();
			// Sends the session token under the form key "T".
			postParams.put("T", AppSettings.getToken());
			// Add Files
			Map<String, File> files = new HashMap<String, File>();
			for (int i = 0; i < imgCropedUrls.size(); i++) {
				File file = new File(imgCropedUrls.get(i));
				// Form keys follow list order from 1, so two photos are sent as filename1 and
				// filename2.
				files.put("filename" + (i + 1), file);
			}
			HttpHelper.upload(Config.UploadFiles, files, postParams,
					new HttpHelper.FileUploadListener() {
						@Override
						public void onProgress(long pro, double precent) {

						}

						@Override
						public void onFinish(int code, String res,
								Map<String, List<String>> headers) {
							response = res;
							httpCode = code;
							if (code == 200) {
								response = res;
							}
						}
					});
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// Check for network error
			if (httpCode == 200) {
				// Fatal error reported by the server
				try {
					JSONObject js_root = new JSONObject(response);
					// A non-null "E" entry counts as an app-wide fatal error, which is broadcast
					// with the server's "M" message or the fallback text.
					if (!js_root.isNull("E")) {
						LogUtil.logAndReport("Fatal error:" + response.toString());
						String action = "android.busservice.solrotra.com.action.ACTION_APP_FATAL_ERROR";
						Intent intent = new Intent(action);
						String message = js_root.optString("M", null);
						if (message == null) {
							message = "与服务器通信失败，请您稍后再试";
						}
						intent.putExtra("M", message);
						BaseApplication.app.sendBroadcast(intent);
					} else {
						boolean S = js_root.getBoolean("S");
						if (S) {
							// Each element of D is an object, and the value of the first key its
							// iterator yields is taken as a URL; for example,
							// [{"a":"u1"},{"b":"u2"}] gives imgs = [u1, u2].
							JSONArray js_D = js_root.getJSONArray("D");
							imgs.clear();
							for (int i = 0; i < js_D.length(); i++) {
								JSONObject data = js_D.getJSONObject(i);
								Iterator<String> keys = data.keys();
								String key = keys.next();
								imgs.add(data.getString(key));
							}
							// The loading view stays up; postTalk's callback dismisses it.
							postTalk();
						} else {
							doDismissProgressBar();
							UIUtil.showToastShort("班车服务：发布照片失败");
						}
					}
				} catch (JSONException e) {
					doDismissProgressBar();
					UIUtil.showToastShort("班车服务：发布照片失败");
					LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
				}
			} else {
				doDismissProgressBar();
				UIUtil.showToastShort("班车服务：发布照片失败");
			}
		}
	}

	private void doShowProgressBar() {
		LoadingView.self().show(this, "发送中...");
	}

	private void doDismissProgressBar() {
		LoadingView.self().dismiss();
	}

	/**
	 * Validates only the trimmed text and requires at least 3 characters: "  ab " trims to "ab",
	 * length 2, and is rejected. The 100-character limit comes from the input filter.
	 */
	private boolean checkFormData() {
		String contentString = contentEditText.getText().toString();
		contentString = contentString.trim();

		if (contentString.equals("")) {
			UIUtil.showToastShort("请输入内容");
			return false;
		}else if(contentString.length()< 3){
			UIUtil.showToastShort("内容长度为3-100");
			return false;
		}

		return true;
	}

	private UserFacePopupWindow userFacePopup;

	/**
	 * Builds a thumbnail frame holding the bitmap and a delete button and inserts it into
	 * frameLayoutHolder.
	 */
	private void addFrameLayoutHolder(Bitmap mBitmap) {
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(imageLayoutParams);
		// The tag is the cropped path that the caller adds to imgCropedUrls after this call.
		frameLayout.setTag(imgNameCroped);

		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(mBitmap);
		imageView.setLayoutParams(addImageViewParams);
		imageView.setScaleType(ScaleType.FIT_XY);
		frameLayout.addView(imageView);

		final ImageView delImageView = new ImageView(this);
		delImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_delete_button);
		delImageView.setLayoutParams(deleteImageViewParams);
		delImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View mView) {
				FrameLayout frameLayout = (FrameLayout) mView.getParent();
				String postion = (String) frameLayout.getTag();
				// The tag is the photo's cropped path, so this removes by value.
				imgCropedUrls.remove(postion);
				curImageNum--;
				LinearLayout linearLayout = (LinearLayout) frameLayout
						.getParent();
				linearLayout.removeView(frameLayout);
				setAddImageViewVisibility();
			}
		});
		frameLayout.addView(delImageView);

		// Inserting at childCount - 1 puts the thumbnail before the holder's current last child;
		// for example, with one child the first thumbnail goes to index 0.
		frameLayoutHolder
				.addView(frameLayout, frameLayoutHolder.getChildCount() - 1);
	}

	private void setAddImageViewVisibility() {
		// The add button hides only when exactly three photos are attached and shows again after a
		// delete.
		if (curImageNum == 3) {
			addImageView.setVisibility(View.GONE);
		} else {
			addImageView.setVisibility(View.VISIBLE);
		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Fresh paths are created for every pick; the cropped path is made distinct by its
			// "croped" suffix.
			imgName = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + System.currentTimeMillis()
					+ ".jpg";
			imgNameCroped = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + System.currentTimeMillis()
					+ "croped.jpg";
			// Both files are recreated empty before the picker starts; an IOException is logged
			// and the flow continues.
			File f = new File(imgName);
			try {
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
			} catch (IOException e) {
				LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
			}

			File f1 = new File(imgNameCroped);
			try {
				if (f1.exists()) {
					f1.delete();
				}
				f1.createNewFile();
			} catch (IOException e) {
				LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
			}

			switch (v.getId()) {
			case R.id.userFaceCamera:
				// 指定Action
				imageUri = Uri.fromFile(f);
				imageUrlCroped = Uri.fromFile(f1);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 设置Uri
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CROP);
				break;
			case R.id.userFaceGallery:
				imageUri = Uri.fromFile(f);
				imageUrlCroped = Uri.fromFile(f1);

				// The gallery returns the picked image's uri in the result data, which the CROP
				// branch uses.
				Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openAlbumIntent, CROP);
				break;
			default:
				break;
			}

			// The popup is dismissed for every clicked view, including ids that match no case.
			userFacePopup.dismiss();
		}
	};

	/**
	 * Starts a square crop of the given uri at the requested output size, and first points imgName
	 * at a new file that the crop output is written to.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		imgName = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + System.currentTimeMillis() + ".jpg";
		intent.putExtra("output", Uri.fromFile(new File(imgName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, and the empty files created for the pick are left as they
		// are.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CROP: {
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
			}
			// The camera writes to the prepared file and may return no data uri
			if (uri == null) {
				// The uri falls back to the imgName file when the result carries no data uri, as
				// in the camera case.
				uri = Uri.fromFile(new File(imgName));
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("scale", true);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 设置裁剪后图片大小
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 500);
			intent.putExtra("noFaceDetection", true); // no face detection
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("return-data", false); // 返回的数据
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
			// The crop is written to imageUrlCroped rather than returned as data, and the
			// CROP_PICTURE branch reads it from there.
			intent.putExtra("output", imageUrlCroped); // 截图后的图片保存地址
			startActivityForResult(intent, CROP_PICTURE);
		}
			break;
		case CROP_PICTURE:
			try {
				// If the cropped file cannot be opened, the error is logged and nothing is added.
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(imageUrlCroped));

				// Add view Holder
				addFrameLayoutHolder(bitmap);
				// The count is incremented after the thumbnail is added. The tag set in
				// addFrameLayoutHolder holds the path added to imgCropedUrls below.
				curImageNum++;
				// Records this pick's paths, which are still held in imgName and imgNameCroped
				// from itemsOnClick.
				imgUrls.add(imgName);
				imgCropedUrls.add(imgNameCroped);
				// Set visibility of the addImage
				setAddImageViewVisibility();
			} catch (FileNotFoundException e) {
				LogUtil.logAndReport(CreateCommentActivity.class.getName(), e);
			}
			break;
		}
	}

	/**
	 * Saves a bitmap through ImageHelper off the UI thread and appends the resulting path to
	 * imgUrls on the UI thread.
	 */
	private class SaveImgAsyncTask extends AsyncTask<Void, Void, String> {
		private Bitmap bitmap;

		public SaveImgAsyncTask(Bitmap bitmap) {
			super();
			this.bitmap = bitmap;
		}

		@Override
		protected String doInBackground(Void... params) {
			return ImageHelper.saveBitmap(bitmap);
		}

		@Override
		protected void onPostExecute(String res) {
			imgUrls.add(res);
		}
	}

	/*------处理表情开始------*/
	private void onClickFace() {
		// The keyboard is hidden before the emoticon panel opens over the edit text; the emoticon
		// click callback here does nothing.
		hideSoftInput();
		// 弹出表情窗口
		//Simple emoticon selection
		EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(this);
		replayPopWnd.showEmoticonPannelOnly(contentEditText,
				new EmoticonEditorPopWnd.OnEmoticonClickListener() {
					@Override
					public void onEmoticonClick(int emoticonId, String keyString) {

					}
				});
	}

	private void onClickContentEdit() {
	}

	/**
	 * Shows the emoticon editor popup; its replay callback runs doPost and ignores the content
	 * argument, because doPost reads contentEditText.
	 */
	private void showReplayView () {
		EmoticonEditorPopWnd replayPopWnd  = new EmoticonEditorPopWnd(this);
		replayPopWnd.setOnReplayListener(mOnReplayListener);
		replayPopWnd.show();
	}
	EmoticonEditorPopWnd.OnReplayListener mOnReplayListener = new EmoticonEditorPopWnd.OnReplayListener() {
		@Override
		public void onReplay(String content) {
			doPost();
		}
	};
	/*------处理表情结束------*/
}
