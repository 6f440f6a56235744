/*
 * Lets the user file a return or exchange for one order line, which arrives as a JSON string in
 * the "jsonStr" extra. onCreate parses that extra and fills the product summary. Every onResume
 * reloads the member's addresses and uses the default one as the contact. Tapping one of three
 * preview slots records the slot, then a dialog leads to the gallery or the camera; either way the
 * image goes through a crop activity, and the returned bitmap is uploaded and shown in the slot.
 * Submitting checks the address and the description, then posts the type, quantity, contact and
 * the comma-joined image names. httpPost and CreditsChangeTask share one flag: 1 loads addresses,
 * 2 submits and 3 uploads an image.
 */
package com.solrolor.eservice.main.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnApplyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Order line parsed from the intent extra; initData reads product fields from it and the
	 * submit request reads orderId and orderLineId.
	 */
	private JSONObject data;
	private ImageView imgProduct;
	private TextView tvOrderCode;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvNum;
	private TextView tvNumAndPrice;
	private TextView tvTime;
	private TextView tvEditNum;
	private ImageView imgMinus;
	private ImageView imgAdd;
	private RadioButton rbtnReturn;
	private RadioButton rbtnChange;
	private EditText etContent;
	private TextView tvApply;
	private ImageView imgShow1;
	private ImageView imgShow2;
	private ImageView imgShow3;

	/**
	 * Purchased quantity from "skuQty"; it is the upper bound for returnNum.
	 */
	private int number;
	/**
	 * Id of the chosen address; submitting is refused while it is empty. contactName and
	 * contactMobile are sent as dName and dMobile.
	 */
	private String addressId;
	private String contactName;
	private String contactMobile;
	/**
	 * Quantity to return, kept within 1..number by the minus and add buttons.
	 */
	private int returnNum = 1;
	private TextView tvContactInfo;
	private TextView tvContactInfoTitle;
	private TextView tvReturnProductWay;
	private TextView tvReturnMoneyWay;

	private List<String> list = new ArrayList<String>();
	/**
	 * Uploaded image names in the order they were uploaded, joined with commas into "pic" on
	 * submit.
	 */
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Uploaded name currently held by each preview slot (1 to 3), so a re-upload replaces it.
	 */
	private String[] slotNames = new String[4];
	/**
	 * Index chosen in the source dialog: 0 picks from the gallery, 1 opens the camera, and -1
	 * means nothing has been chosen yet.
	 */
	private int whichChoose = -1;
	/**
	 * Preview slot (1 to 3) being filled; it is set when a slot is tapped, before the dialog
	 * opens, and -1 until then.
	 */
	private int currentIndex = -1;
	private AlertDialog dialog;
	private static final int REQUESTCODE_PICK = 1;
	private static final int REQUESTCODE_CUTTING = 2;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 3;
	/**
	 * Camera output file, created before the camera launches and read again when its result
	 * returns.
	 */
	private File outFile;
	/**
	 * Cropped image that upload flag 3 sends; after a successful upload it is shown in the current
	 * slot.
	 */
	private Bitmap currentBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_return_apply);
		// The extra must be parsed before initView, because initData reads the data field.
		getIntentData();
		initView();
	}

	private void getIntentData() {
		String str = getIntent().getStringExtra("jsonStr");
		try {
			data = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		initHeadView();
		imgProduct = (ImageView) findViewById(R.id.imgProduct);
		tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvNumAndPrice = (TextView) findViewById(R.id.tvNumAndPrice);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvEditNum = (TextView) findViewById(R.id.tvEditNum);
		tvReturnProductWay = (TextView) findViewById(R.id.tvReturnProductWay);
		tvReturnMoneyWay = (TextView) findViewById(R.id.tvReturnMoneyWay);
		tvContactInfo = (TextView) findViewById(R.id.tvContactInfo);
		tvContactInfoTitle = (TextView) findViewById(R.id.tvContactInfoTitle);
		rbtnReturn = (RadioButton) findViewById(R.id.rbtnReturn);
		rbtnChange = (RadioButton) findViewById(R.id.rbtnChange);
		imgAdd = (ImageView) findViewById(R.id.imgAdd);
		imgMinus = (ImageView) findViewById(R.id.imgMinus);
		imgShow1 = (ImageView) findViewById(R.id.imgShow1);
		imgShow2 = (ImageView) findViewById(R.id.imgShow2);
		imgShow3 = (ImageView) findViewById(R.id.imgShow3);
		etContent = (EditText) findViewById(R.id.etContent);
		tvApply = (TextView) findViewById(R.id.tvApply);
		imgAdd.setOnClickListener(this);
		imgMinus.setOnClickListener(this);
		imgShow1.setOnClickListener(this);
		imgShow2.setOnClickListener(this);
		imgShow3.setOnClickListener(this);
		tvApply.setOnClickListener(this);
		tvContactInfo.setOnClickListener(this);
		tvContactInfoTitle.setOnClickListener(this);
		try {
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(R.string.return_apply_title);
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	private void initData() throws JSONException {
		// The counter starts from returnNum, which is 1 on first display.
		tvEditNum.setText("" + returnNum);
		number = data.getInt("skuQty");
		String price = data.getString("skuPrice");
		BaseApplication.imageLoader.displayImage(data.getString("imgUrl"),
				imgProduct, BaseApplication.options);
		tvName.setText(data.getString("refName"));
		tvOrderCode.setText(data.getString("orderCode"));
		tvPrice.setText("¥" + price);
		tvNum.setText("×" + number);
		String str = getString(R.string.return_product_num_and_price);
		// The format gets the purchased quantity and the price string, for example 3 and "59.00".
		tvNumAndPrice.setText(String.format(str, number, price));
		tvReturnProductWay
				.setText(Html.fromHtml(getString(R.string.return_apply_product_way)));
		tvReturnMoneyWay
				.setText(Html.fromHtml(getString(R.string.return_apply_money_way)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The addresses are reloaded on each resume, so a contact picked in AddressListActivity
		// shows up on return.
		httpPost(1, getString(R.string.loading_tip));
	}

	/**
	 * The flag chooses both the payload and the endpoint, and is passed on to the callback so the
	 * response is handled for the same action.
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		String relativeUrl = "";
		try {
			if (flag == 1) {
				object.put("mid", AppSettingsFm.getMId());
				object.put("pageIndex", 0);
				object.put("pageSize", 100);
				object.put("rowCount", 1);
				params.put("param", object);
				relativeUrl = "member/1234/getAddrCenter";
			} else if (flag == 2) {
				object.put("mid", AppSettingsFm.getMId());
				object.put("oid", data.getString("orderId"));
				object.put("orderLineId", data.getString("orderLineId"));
				// 2 means return and 1 means exchange; if neither button is checked, no
				// invoiceType key is sent.
				if (rbtnReturn.isChecked()) {
					object.put("invoiceType", 2);
				} else if (rbtnChange.isChecked()) {
					object.put("invoiceType", 1);
				}
				object.put("refuseNumber", returnNum);
				object.put("description", etContent.getText().toString());
				object.put("dName", contactName);
				object.put("dMobile", contactMobile);
				// Names are joined and the trailing comma is cut, so ["a.jpg","b.jpg"] gives
				// "a.jpg,b.jpg"; an empty list gives "".
				String imgList = "";
				int len = nameList.size();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						imgList += nameList.get(i) + ",";
					}
					imgList = imgList.substring(0, imgList.length() - 1);
				}
				object.put("pic", imgList);
				params.put("param", object);
				relativeUrl = "rejectGoods/1234/reject/add";
			} else if (flag == 3) {
				object.put("type", "-1");
				// The image name comes from the current time in milliseconds, and the bitmap is
				// encoded by BasicTool.bitmaptoString.
				object.put("imgName", System.currentTimeMillis() + ".jpg");
				object.put("imgData",
						BasicTool.bitmaptoString(currentBitmap));
				object.put("mid", AppSettingsFm.getMId());
				params.put("param", object);
				relativeUrl = "upload/1234/img/uploadImg";
			}
			// When a JSONException is thrown while building the payload, this line is skipped and
			// no request is sent.
			ConnectUtil.postRequest(this, relativeUrl, params,
					new CreditsChangeTask(this, flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Response handler for the three actions. msg is the loading text, and state "0" in the "data"
	 * object marks success.
	 */
	private class CreditsChangeTask extends AsyncCallBack {

		private int flag;
		private String msg;

		public CreditsChangeTask(Context context, int flag, String msg) {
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
			super.resultCallBack(result);
			try {
				JSONObject object = result.getJSONObject("data");
				if (flag == 1) {
					// On success the default address fills the contact. On failure the server
					// message is shown and the current contact stays.
					if (object.getString("state").equals("0")) {
						JSONArray array = object.getJSONArray("addressList");
						JSONObject defaultAddrData = getDefaultAddress(array);
						initAddressData(defaultAddrData);
					} else {
						Toast.makeText(ReturnApplyActivity.this,
								object.getString("msg"), 2000).show();
					}
				} else if (flag == 2) {
					// On success the screen closes; the server message is toasted in both cases.
					if (object.getString("state").equals("0")) {
						finish();
					}
					Toast.makeText(ReturnApplyActivity.this,
							object.getString("msg"), 2000).show();
				} else if (flag == 3) {
					if (object.getString("state").equals("0")) {
						T.showShort(ReturnApplyActivity.this,
								getString(R.string.circle_publice_suc));
						// Each successful upload replaces the name previously held by the
						// same slot, so re-uploading does not add another entry.
						String img = object.getString("img");
						// Example: slot 2 holds "a" and "b" uploads; "a" is removed from nameList,
						// slot 2 now holds "b", and "b" is appended.
						if (currentIndex != -1) {
							if (slotNames[currentIndex] != null) {
								nameList.remove(slotNames[currentIndex]);
							}
							slotNames[currentIndex] = img;
						}
						nameList.add(img);
						setBitmapToImageView();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the first entry whose "isdefault" is "1". It returns null for a null array, an empty
	 * array, or one with no default, and that null clears the contact.
	 */
	private JSONObject getDefaultAddress(JSONArray array)
			throws JSONException {
		if (array == null || array.length() == 0) {
			return null;
		} else {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject.getString("isdefault").equals("1")) {
					return jsonObject;
				}
			}
		}
		return null;
	}

	/**
	 * Shows currentBitmap in the slot picked by currentIndex; any other value changes nothing.
	 */
	public void setBitmapToImageView() {
		if (currentIndex != -1) {
			if (currentIndex == 1) {
				imgShow1.setImageBitmap(currentBitmap);
			} else if (currentIndex == 2) {
				imgShow2.setImageBitmap(currentBitmap);
			} else if (currentIndex == 3) {
				imgShow3.setImageBitmap(currentBitmap);
			}
		}
	}

	private void initAddressData(JSONObject addrObj) throws JSONException {
		// A missing default clears all contact fields, so the submit check then asks for an
		// address.
		if (addrObj == null) {
			tvContactInfo.setText("");
			contactName = null;
			contactMobile = null;
			addressId = null;
		} else {
			tvContactInfo.setText(addrObj.getString("name") + "     "
					+ addrObj.getString("mobile") + "\n"
					+ addrObj.getString("provinceName")
					+ addrObj.getString("cityName")
					+ addrObj.getString("countyName")
					+ addrObj.getString("address"));
			addressId = addrObj.getString("id");
			contactName = addrObj.getString("name");
			contactMobile = addrObj.getString("mobile");
		}
	}

	/**
	 * Selecting an item only stores its index; the action runs when the positive button is
	 * pressed.
	 */
	private void showChoiceDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setSingleChoiceItems(
						new String[] {
								getString(R.string.user_loacal_upload),
								getString(R.string.user_take_photo) }, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								whichChoose = which;
							}
						})
				.setPositiveButton(getString(R.string.user_sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (whichChoose == 0) {
									skipPic();

								} else if (whichChoose == 1) {
									openCamera();
								}
							}
						}).show();
	}

	private void skipPic() {
		// Gallery pick limited to images; the result goes to onActivityResult under
		// REQUESTCODE_PICK.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(pickIntent, REQUESTCODE_PICK);
	}

	private void openCamera() {
		// The camera is used only when external storage is mounted; otherwise only a log line is
		// written.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File outDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			// EXTRA_OUTPUT makes the camera write the photo to this timestamped file in the public
			// Pictures folder.
			outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			// 指定照片保存路径（SD卡）
			intent.putExtra("android.intent.extra.videoQuality", 1);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			Log.e("CAMERA", "请确认已经插入SD卡");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both sources lead to the crop activity, and its REQUESTCODE_CUTTING result leads to
		// setPicToView and then the upload.
		switch (requestCode) {
		case REQUESTCODE_PICK:
			// A cancelled pick returns no intent or no Uri, so nothing is cropped.
			if (data == null || data.getData() == null) {
				return;
			}
			startPhotoZoom(data.getData());
			break;
		case REQUESTCODE_CUTTING:
			if (data != null) {
				setPicToView(data);
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera result carries no image, so the crop is fed from outFile.
			startPhotoZoom(Uri.fromFile(outFile));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 将进行剪裁后的图片显示到UI界面上
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The "data" extra holds the bitmap because the crop request asked for return-data.
			Bitmap photo = bundle.getParcelable("data");
			this.currentBitmap = photo;
			httpPost(3, getString(R.string.loading_tip));
		}
	}

	/**
	 * Asks the crop activity for a 1:1 crop scaled to 300×300 pixels, returned inline in the
	 * result intent.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, REQUESTCODE_CUTTING);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			dialog.dismiss();
			break;
		case R.id.tvTakePhoto:
			dialog.dismiss();
			openCamera();
			break;
		case R.id.tvSelectFromLocal:
			dialog.dismiss();
			skipPic();
			break;
		case R.id.title_left_back:
			finish();
			break;
		case R.id.imgMinus:
			// The lower bound is 1; at 1 a toast is shown and the count stays.
			if (returnNum == 1) {
				Toast.makeText(this, getString(R.string.return_num_min),
						2000).show();
				return;
			}
			returnNum--;
			tvEditNum.setText("" + returnNum);
			break;
		case R.id.imgAdd:
			// The upper bound is the purchased quantity. For example, with number 3 and returnNum
			// 3, the toast shows 3 and nothing changes.
			if (returnNum == number) {
				String str = getString(R.string.return_num_max);
				Toast.makeText(this, String.format(str, number),
						2000).show();
				return;
			}
			returnNum++;
			tvEditNum.setText("" + returnNum);
			break;
		case R.id.imgShow1:
			// The slot is recorded before the dialog opens, so the later upload result lands in
			// the tapped slot.
			currentIndex = 1;
			showChoiceDialog();
			break;
		case R.id.imgShow2:
			currentIndex = 2;
			showChoiceDialog();
			break;
		case R.id.imgShow3:
			currentIndex = 3;
			showChoiceDialog();
			break;
		case R.id.tvContactInfoTitle:
			startActivity(new Intent(this, AddressListActivity.class));
			break;
		case R.id.tvContactInfo:
			startActivity(new Intent(this, AddressListActivity.class));
			break;
		case R.id.tvApply:
			// The address is checked first, then a non-empty description, and only then is flag 2
			// posted.
			if (!BasicTool.isNotEmpty(addressId)) {
				Toast.makeText(this, getString(R.string.order_config_addr_null),
						2000).show();
				return;
			}
			if (etContent.getText().toString().equals("")){
				Toast.makeText(this, getString(R.string.return_description_null),
						2000).show();
				return;
			}
			httpPost(2, getString(R.string.submit_tip));
			break;
		}
	}
}
