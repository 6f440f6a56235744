/*
 * Builds a screen where the user picks a feedback category and subcategory, types a title and
 * content, attaches up to three cropped photos, and submits it for the current bus line. Photos
 * come from the gallery or camera popup, pass through a 500x500 crop, and are shown as removable
 * thumbnails while their local paths collect in imgUrls. On submit, the form is validated and a
 * progress popup shown; if there are photos, PostImgAsyncTask uploads them first and fills imgs
 * with the server's file names, then postFeedback sends the feedback. A successful post deletes
 * the local image files, prepends the new entry to the cached feedback list and closes the screen.
 */
package com.solrotra.busservice.test;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.Config;
import com.solrotra.busservice.common.helper.HttpHelper;
import com.solrotra.busservice.common.helper.ImageHelper;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.popup.UserFacePopupWindow;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.FeedbackType;
import com.solrotra.busservice.model.server_model.app_init_data.FtSubType;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.Img;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageActivity extends BaseActivity {

	/**
	 * Request codes: CROP marks the return from gallery or camera, which then starts the crop;
	 * CROP_PICTURE marks the return from the crop itself.
	 */
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;

	private ImageView addImageView;
	private ProgressBar mProgressBar;
	private ImageView faceImageView;
	private PopupWindow progrossPopupWindow;
	private ViewGroup.LayoutParams addImageViewParams;
	private ImageView deleteImageView;
	private ViewGroup.LayoutParams deleteImageViewParams;
	private EditText contentEditText;
	private TextView releaseTextView;
	private EditText titleEditText;
	private FrameLayout imageLayout;
	private ViewGroup.LayoutParams imageLayoutParams;
	private LinearLayout frameLayoutHolder;

	private QueryStationRoute mRoute;
	private AppInitData mAppInitData;

	/**
	 * parentLinearLayoutList is never filled here; childLinearLayoutList gets one container per
	 * parent type, in the same order, so index i matches parent type i.
	 */
	private ArrayList<LinearLayout> parentLinearLayoutList = new ArrayList<LinearLayout>();
	/**
	 * Index of the selected parent feedback type; 0 is the one highlighted when the views are
	 * built.
	 */
	private int parentCurSelect = 0;
	private ArrayList<LinearLayout> childLinearLayoutList = new ArrayList<LinearLayout>();
	/**
	 * One entry per parent type, starting at 0, holding the index of the subtype last chosen under
	 * that parent; postFeedback reads the entry for parentCurSelect.
	 */
	private ArrayList<Integer> postion = new ArrayList<Integer>();
	/**
	 * Count of photo thumbnails shown; the add button is hidden when it reaches 3.
	 */
	private int curImageNum = 0;
	private UserFacePopupWindow userFacePopup;
	/**
	 * imgs holds the names the upload server returns, while imgUrls holds the local paths of
	 * cropped images waiting to be uploaded.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();
	private ArrayList<String> imgUrls = new ArrayList<String>();

	/**
	 * Fixed camera capture file under external storage; it is replaced on every camera launch and
	 * read back when the camera returns no data URI.
	 */
	private String fileName = "output_image.jpg";
	/**
	 * Path of the most recent crop output, set in cropImage before the crop starts and read when
	 * its result comes back.
	 */
	private String imgName = "";

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Gallery and camera both return under CROP, so onActivityResult sends either source into
		// the same crop step; the popup is dismissed whatever was tapped.
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.userFaceGallery:
					// 打开相册
					Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					openAlbumIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					// The picked image's URI comes back in the result Intent's data.
					startActivityForResult(openAlbumIntent, CROP);
					break;
				case R.id.userFaceCamera:
					// 调用照相机
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// Deleting then recreating the file gives the camera an empty target, so a
					// leftover capture can't be mistaken for the new one.
					File outputImage = new File(
							Environment.getExternalStorageDirectory(), fileName);
					if (outputImage.exists()) {
						outputImage.delete();
					}
					try {
						outputImage.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Passing EXTRA_OUTPUT makes the camera write the photo to this file, which is
					// why the CROP handler falls back to this path when the result has no data
					// URI.
					Uri imageUri = Uri.fromFile(outputImage);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, CROP);

					break;
				default:
					break;
			}
			// Runs after either branch, so the popup closes even for ids the switch ignores.
			userFacePopup.dismiss();
		}
	};

	// 为主界面添加点击事件监听类
	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener serves the back button, emoticon button, add-photo button and publish
			// button, told apart by view id.
			switch (v.getId()) {
				case R.id.goBack:
					finish();
					break;
				case R.id.faceImageView:
					onClickFace();
					break;
				case R.id.addImageView:
					// A new popup is inflated on each tap of the add button; its item clicks go to
					// itemsOnClick.
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View mMenuView = inflater.inflate(
							R.layout.bus_popup_window_user_face, null);
					userFacePopup = new UserFacePopupWindow(ImageActivity.this,
							mMenuView, itemsOnClick);
					userFacePopup.showAtLocation(
							(View) findViewById(R.id.addImageView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
					userFacePopup.setOnDismissListener(userFacePopup);
					break;
				case R.id.releaseTextView:
					doRelease();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so no thumbnail is added and the counters stay
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CROP:
					Uri uri = null;
					// A gallery pick supplies a content URI; a camera capture with EXTRA_OUTPUT
					// usually returns no data, so the fixed capture file is used.
					if (data != null && data.getData() != null) {
						uri = data.getData();
					} else {
						uri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), fileName));
					}
					// Both sources are cropped to a square 500x500 output before being attached.
					cropImage(uri, 500, 500, CROP_PICTURE);
					break;
				case CROP_PICTURE:
					Bitmap photo = null;
					// When the crop returns no Intent, the image is read from the imgName path
					// cropImage set as the output file.
					Uri photoUri = data != null ? data.getData() : Uri.fromFile(new File(imgName));
					if (photoUri != null) {
						photo = BitmapFactory.decodeFile(photoUri
								.getPath());
					}
					// If decoding the file fails, the small bitmap the crop puts in the "data"
					// extra (requested by return-data) is used instead.
					if (photo == null) {
						Bundle extra = data != null ? data.getExtras() : null;
						if (extra != null) {
							photo = (Bitmap) extra.get("data");
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							if (photo != null) {
								photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							}
						}
					}
					// The thumbnail, the count and imgUrls are all updated together here, and the
					// delete handler in addFrameLayoutHolder undoes all three, so they stay in
					// step.
					addFrameLayoutHolder(photo);
					curImageNum += 1;
					// imgName is stored rather than the decoded URI, so the upload always reads
					// the file the crop was told to write.
					imgUrls.add(imgName);
					setAddImageViewVisibility();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 *
	 * @param uri
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Launches the system crop activity with a 1:1 aspect ratio; the result returns to
		// onActivityResult under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// A timestamped name gives each crop its own file, so earlier attached photos are not
		// overwritten; imgName must be set before the crop starts because the result handler reads
		// it.
		imgName = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/"+System.currentTimeMillis() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// Asking for return-data as well as a file output gives onActivityResult a bitmap fallback
		// when the file can't be decoded.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_create_complaint_and_praise);
		// initData must run first: initView reads the route name and builds the type selectors
		// from the app init data.
		initData();
		initView();
	}

	private void initView() {
		MyOnclickListener mMyOnclickListener = new MyOnclickListener();
		// The size of the template image frame, the add button and the delete icon are kept so
		// every new thumbnail copies them.
		imageLayout = (FrameLayout) findViewById(R.id.addImageFragmeLayout);
		imageLayoutParams = imageLayout.getLayoutParams();
		addImageView = (ImageView) findViewById(R.id.addImageView);
		addImageViewParams = (ViewGroup.LayoutParams) addImageView
				.getLayoutParams();
		addImageView.setOnClickListener(mMyOnclickListener);
		faceImageView = (ImageView) findViewById(R.id.faceImageView);
		faceImageView.setOnClickListener(mMyOnclickListener);
		deleteImageView = (ImageView) findViewById(R.id.deleteImageView);
		deleteImageViewParams = deleteImageView.getLayoutParams();
		deleteImageView.setVisibility(View.GONE);
		frameLayoutHolder = (LinearLayout) findViewById(R.id.frameLayoutHolder);
		releaseTextView = (TextView) findViewById(R.id.releaseTextView);
		releaseTextView.setOnClickListener(mMyOnclickListener);
        // 与投诉表扬共用布局，只有本页有标题
        titleEditText = (EditText) findViewById(R.id.titleEditText);
        titleEditText.setVisibility(View.VISIBLE);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        // Caps content at 100 characters; checkFormData enforces the minimum of 3.
        contentEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});

		View goBack = findViewById(R.id.goBack);
		goBack.setOnClickListener(mMyOnclickListener);
		TextView lineCodeName = (TextView) this
				.findViewById(R.id.lineCodeName);
		// Throws if DataManager has no bus line data, since mRoute is used without a null check.
		lineCodeName.setText(mRoute.getSname());
		initParentTypeData();
	}

	private void initData() {
		mRoute = DataManager.self().getBusLineData();
		mAppInitData = DataManager.self().getAppInitData();
	}

	private void initParentTypeData() {
		if(mAppInitData!=null){
			LinearLayout parentTypeLayout = (LinearLayout) this
					.findViewById(R.id.parentTypeLayout);
			LinearLayout childTypeLayout = (LinearLayout) this
					.findViewById(R.id.childTypeLayout);
			ArrayList<FeedbackType> parentTypes = mAppInitData.getFeedback_types();
			LinearLayout.LayoutParams subTextViewlp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			subTextViewlp.setMargins(0, 10, 20, 10);
			// For each parent type this adds a clickable icon-and-label entry to the top row, plus
			// a hidden vertical container of its subtypes below; only type 0 starts highlighted
			// and visible.
			for (int i = 0; i < parentTypes.size(); i++) {
				// Each parent starts with subtype 0 chosen, which matches the first subtype button
				// getting the selected background.
				postion.add(new Integer(0));
				LinearLayout mLinearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				mLinearLayout.setLayoutParams(params);
				mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				mLinearLayout.setPadding(0, 0, 50, 0);
				// The tag is the parent index, read back on click to pick which subtype container
				// to show.
				mLinearLayout.setTag(i);
				mLinearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Clicking the already-selected parent does nothing.
						if (parentCurSelect != Integer.parseInt("" + view.getTag())) {
							parentCurSelect = Integer.parseInt("" + view.getTag());
							LinearLayout pLayout = (LinearLayout) view.getParent();
							int j = 1;
							for (j = 1; j < pLayout.getChildCount(); j++) {
								((ImageView) ((LinearLayout) pLayout.getChildAt(j)).getChildAt(0)).setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
							}
							((ImageView) (((LinearLayout) view).getChildAt(0))).setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
							// Hides every subtype container and shows only the one at the clicked
							// index, which lines up because containers were added in parent order.
							for (j = 0; j < childLinearLayoutList.size(); j++) {
								childLinearLayoutList.get(j).setVisibility(View.GONE);
							}
							childLinearLayoutList.get(parentCurSelect).setVisibility(View.VISIBLE);
						}
					}
				});

				ImageView mImageView = new ImageView(this);
				mImageView.setLayoutParams(params);
				if (i == 0)
					mImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_focused);
				else
					mImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_select_common);
				mLinearLayout.addView(mImageView);
				TextView mTextView = new TextView(this);
				mTextView.setLayoutParams(params);
				mTextView.setGravity(Gravity.CENTER);
				mTextView.setText(parentTypes.get(i).getFtname());
				mLinearLayout.addView(mTextView);
				parentTypeLayout.addView(mLinearLayout);

				/*create childType Linearlayout*/
				LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout subParentLayout = new LinearLayout(this);
				subParentLayout.setLayoutParams(subParams);
				subParentLayout.setOrientation(LinearLayout.VERTICAL);
				if (i != 0)
					subParentLayout.setVisibility(View.GONE);
				childTypeLayout.addView(subParentLayout);
				childLinearLayoutList.add(subParentLayout);
				ArrayList<FtSubType> childTypes = parentTypes.get(i).getFtsubtypes();
				// Subtypes are laid out two per row; for 5 subtypes, ceil(5/2.0) = 3 rows holding
				// indices 0-1, 2-3 and 4.
				int linearLayoutNum = (int) Math.ceil(childTypes.size() / 2.0);
				for (int j = 0; j < linearLayoutNum; j++) {
					LinearLayout subLinearLayout = new LinearLayout(this);
					subLinearLayout.setLayoutParams(subParams);
					subLinearLayout
							.setOrientation(LinearLayout.HORIZONTAL);
					TextView textView = new TextView(this);
					// The left button of row j shows subtype j*2, and its tag carries that index
					// for doOnClickOfChildType.
					textView.setText(childTypes.get(j * 2).getFtsname());
					textView.setLayoutParams(subTextViewlp);
					textView.setWidth(UIUtil.dip2px(this, 100));
					textView.setHeight(UIUtil.dip2px(this, 30));
					textView.setTag(j * 2);
					textView.setGravity(Gravity.CENTER);
					// Only the first subtype of each parent starts with the selected background.
					if (j == 0)
						textView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
					else
						textView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							doOnClickOfChildType(arg0);
						}
					});
					subLinearLayout.addView(textView);
					// The right button is added only if the subtype list reaches that far, so an
					// odd count leaves the last row with one button.
					if (j * 2 + 1 < childTypes.size()) {
						TextView textView2 = new TextView(this);
						textView2.setText(childTypes.get(j * 2 + 1).getFtsname());
						textView2.setLayoutParams(subTextViewlp);
						textView2.setWidth(UIUtil.dip2px(this, 100));
						textView2.setHeight(UIUtil.dip2px(this, 30));
						textView2.setGravity(Gravity.CENTER);
						textView2.setTag(j * 2 + 1);
						textView2.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
						textView2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								doOnClickOfChildType(arg0);
							}
						});
						subLinearLayout.addView(textView2);
					}
					subParentLayout.addView(subLinearLayout);
				}
			}
		}
    }

	private void doOnClickOfChildType(View view){
		LinearLayout mLinearLayout = (LinearLayout)view.getParent();
		// Climbs from the button to its row and then to the parent type's container, clearing the
		// highlight on every button in all its rows before marking the clicked one.
		LinearLayout mmLinearLayout = (LinearLayout)mLinearLayout.getParent();
		for(int i=0; i<mmLinearLayout.getChildCount(); i++){
			LinearLayout ssLinearLayout = (LinearLayout)mmLinearLayout.getChildAt(i);
			for(int j=0; j<ssLinearLayout.getChildCount(); j++){
				ssLinearLayout.getChildAt(j).setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_white);
			}
		}
		view.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
		// The button's tag, its index in the subtype list, is saved as the choice for the current
		// parent type.
		postion.set(parentCurSelect, new Integer(Integer.parseInt(""+view.getTag())));
	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden before the base class tears the activity down.
		hideSoftInput();
		super.onDestroy();
	}

	private void hideSoftInput(){
		UIUtil.hideSoftInput(titleEditText);
		UIUtil.hideSoftInput(contentEditText);
	}
	private void doRelease() {
		if (checkFormData()) {
			hideSoftInput();
			doShowProgressBar();
			// With photos attached, the upload task runs first and calls postFeedback once the
			// server confirms; otherwise the feedback is sent straight away with imgs unchanged.
			if(imgUrls.size()>0){
				doPostFiles();
			}else {
				postFeedback();
			}
		}
	}


	private void clearImage(){
		// Deletes each cropped image file and empties the list; it is only called after a
		// successful post.
		for(int i=0;i<imgUrls.size();i++){
			File file = new File(imgUrls.get(i));
			file.delete();
		}
		imgUrls.clear();
	}

	private void doShowProgressBar(){
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.bus_popup_window_progross, null);
		progrossPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mProgressBar = (ProgressBar)contentView.findViewById(R.id.progressBar);
		progrossPopupWindow.setFocusable(true);
		// Anchors on the root layout; the popup is focusable and the window is dimmed to 0.8
		// alpha, which doDismissProgressBar sets back to 1.
		progrossPopupWindow.showAtLocation((View) findViewById(R.id.layoutParent),
				Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
	}
	private void doDismissProgressBar(){
		if (progrossPopupWindow != null) {
			progrossPopupWindow.dismiss();
			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	}

	private void postFeedback(){
		String sid = mRoute.getSid();
		// Subtype id comes from the parent at parentCurSelect and the subtype index saved for that
		// parent in postion.
		final String ftid = mAppInitData.getFeedback_types().get(parentCurSelect).getFtid();
		final String ftsid = mAppInitData.getFeedback_types().get(parentCurSelect).getFtsubtypes().get(postion.get(parentCurSelect).intValue()).getFtsid();
		titleEditText.getText().toString();
		final String content = contentEditText.getText().toString();
		InterfaceFunc.postFeedback(sid, ftid, ftsid, content, imgs,
				new IServer.OnServerCallback() {
					@Override
					public void onReturn(IServer server, JSONObject jsRespone) {
						// The progress popup is closed on both the failure and success paths.
						doDismissProgressBar();
						if (!server.getSucc()) {
							UIUtil.showToastShort(server.getMessage());// 发送不成功
						} else {
							UIUtil.showToastShort("发布成功");
							// Local copies are deleted only once the server has accepted the post.
							clearImage();
							String fid, time;
							try {
								// The response's "D" object supplies the new feedback's id and
								// time; the rest is rebuilt locally so the user's list can show it
								// without a reload.
								JSONObject data = jsRespone.getJSONObject("D");
								fid = data.getString("id");
								time = data.getString("time");
								Feedback feedback = new Feedback();
								feedback.setFid(fid);
								feedback.setTime(time);
								feedback.setContent(content);
								feedback.setFtid(ftid);
								feedback.setFtsid(ftsid);
								ArrayList<Img> imgList = new ArrayList<Img>();
								for(int i = 0;i<imgs.size();i++){
									Img img = new Img();
									img.setImg_url(imgs.get(i));
									imgList.add(img);
								}
								feedback.setImgs(imgList);
								feedback.setSid(mRoute.getSid());
								feedback.setSname(mRoute.getSname());
								feedback.setStype(mRoute.getStype());
								// Inserted at index 0, so the newest feedback heads the cached
								// list.
								ArrayList<Feedback> feedbacks = DataManager.self().getMyFeedbackList();
								feedbacks.add(0,feedback);
								DataManager.self().setMyFeedbackList(feedbacks);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even if reading "D" throws, so a successful post always closes
							// the screen.
							finish();
						}
					}
				});
	}

	private void doPostFiles(){
		PostImgAsyncTask mAsyncTask = new PostImgAsyncTask();
		mAsyncTask.execute();
	}

	private boolean checkFormData() {
		boolean result = false;
		String titleString = titleEditText.getText().toString();
		// The title must be non-blank and at least 2 characters; content must be non-empty and at
		// least 3 characters, and each failure shows its own toast and returns false.
		if(titleString.trim().equals("")){
			UIUtil.showToastShort("请输入标题");
		}else if(titleString.length()<2){
			UIUtil.showToastShort("标题长度为2-30");
		}else{
			// Content is only checked after the title passes, so one toast shows at a time.
			String contentString = contentEditText.getText().toString();
			if(contentString.equals("")){
				UIUtil.showToastShort("请输入内容");
			}else if(contentString.length()<3){
				UIUtil.showToastShort("内容长度为3-100");
			}else{
				result = true;
			}
		}
		return result;
	}

	private void addFrameLayoutHolder(Bitmap mBitmap){
		FrameLayout mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(imageLayoutParams);
		// the tag holds the cropped image path so deletion removes the matching entry
		mFrameLayout.setTag(imgName);
		ImageView mImageView = new ImageView(this);
		mImageView.setImageBitmap(mBitmap);
		mImageView.setLayoutParams(addImageViewParams);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mFrameLayout.addView(mImageView);
		ImageView mDelImageView = new ImageView(this);
		mDelImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_ic_delete_button);
		mDelImageView.setLayoutParams(deleteImageViewParams);
		mDelImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View mView) {
				// The delete icon's parent frame carries the path tag, so imgUrls.remove(path)
				// drops the matching entry before the frame is removed and the add button is shown
				// again.
				FrameLayout frameLayout = (FrameLayout) mView.getParent();
				String path = (String) frameLayout.getTag();
				imgUrls.remove(path);
				curImageNum -= 1;
				LinearLayout linearLayout = (LinearLayout) frameLayout
						.getParent();
				linearLayout.removeView(frameLayout);
				setAddImageViewVisibility();
			}
		});
		mFrameLayout.addView(mDelImageView);
		// Inserting at childCount - 1 puts the new thumbnail before the holder's last child; with
		// an empty holder the index is -1, which ViewGroup treats as appending.
		frameLayoutHolder.addView(mFrameLayout, frameLayoutHolder.getChildCount() - 1);
	}

	private void setAddImageViewVisibility() {
		// Only the exact count of 3 hides the add button; deleting a thumbnail brings it back.
		if (curImageNum == 3)
			addImageView.setVisibility(View.GONE);
		else
			addImageView.setVisibility(View.VISIBLE);
	}

	private void onClickFace() {
		hideSoftInput();
		EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(
				this);
		// Opens the emoticon panel for the content field; the click callback does nothing more
		// here.
		replayPopWnd.showEmoticonPannelOnly(contentEditText,
				new EmoticonEditorPopWnd.OnEmoticonClickListener() {
					@Override
					public void onEmoticonClick(int id,
												String name) {
					}
				});
	}

	private class SaveImgAsyncTask extends AsyncTask<Void, Void, String> {

		private Bitmap bitmap;

		public SaveImgAsyncTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Saves the bitmap on a background thread and appends the returned path to imgUrls on
			// the main thread.
			String fileName = ImageHelper.saveBitmap(bitmap);
			return fileName;
		}

		@Override
		protected void onPostExecute(String result) {
			imgUrls.add(result);
		}
	}

	private class PostImgAsyncTask extends AsyncTask<Void, Void, String> {
		private String response = "";

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> postParams = new HashMap<String, String>();
			// The session token goes with the upload as form field "T".
			postParams.put("T", AppSettings.getToken());
			Map<String, File> files = new HashMap<String, File>();
			for (int i = 0; i < imgUrls.size(); i++) {
				File file = new File(imgUrls.get(i));
				// Files are sent as filename1, filename2 and so on, in the order they sit in
				// imgUrls.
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
							// Only a 200 response is kept; otherwise response stays empty and the
							// JSON parse in onPostExecute fails into the catch branch.
							if (code == 200) {
								response = res;
							}
						}
					});
			// The value returned is whatever onFinish has set by this point.
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// A success response has "S" true and "D" as an array of one-key objects; each
				// value (the first key of each object) becomes a server image name in imgs,
				// replacing any earlier list.
				JSONObject mJsonObject = new JSONObject(response);
				boolean S = mJsonObject.getBoolean("S");
				if (S) {
					JSONArray fileNames = mJsonObject.getJSONArray("D");
					imgs.clear();
					for(int i=0;i<fileNames.length();i++){
						JSONObject dataJsonObject = fileNames.getJSONObject(i);
						Iterator<String> keys = dataJsonObject.keys();
						String key = keys.next();
						imgs.add(dataJsonObject.getString(key));
					}
					// The feedback post starts only after every image name is collected, and its
					// callback closes the progress popup.
					postFeedback();
				}else{
					doDismissProgressBar();
					UIUtil.showToastShort("班车服务：发布照片失败");
				}
			} catch (JSONException e) {
				doDismissProgressBar();
				UIUtil.showToastShort("班车服务：发布照片失败");
				e.printStackTrace();
			}

		}
	}
}
