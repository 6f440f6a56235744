/*
 * Lets a diner review and submit a private-room reservation. Intent extras carry the base price,
 * the room JSON and the dish list, and the room's service-charge percentage is added to that
 * price. The screen also loads optional extra services and the member's saved contact details from
 * the server. Every server call goes through HttpPost, whose integer tag picks the request and is
 * handed to AsyncRequst so resultCallBack can dispatch the reply. Ticked extras, a returned
 * voucher and the service-inclusive totalPrice are combined by initTotalPrice, and submitting (tag
 * 2) builds the order from the same fields before moving on to the home or paying screen.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomOrderSubmitActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvRoomName, tvRoomNumber, tvHaveTime, tvTablesNumber,
			tvServiceRate, tvServiceCharge, tvTotalPrice, tvRealPay;
	private EditText tvName, tvMobile, edtRemark;
	private TextView tvSubmit;

	private RadioButton rbMen, rbWomen;

	private RadioButton rbPayShop, rbPayOnline;

	/**
	 * Starts as the price from the intent; initView replaces it with that price plus the room
	 * service charge, so every later total already includes the service charge.
	 */
	private String totalPrice;
	private String serviceCharge;
	/**
	 * Running sum of the prices of the ticked extra services, raised and lowered as boxes toggle;
	 * it starts at zero so an untouched screen adds nothing.
	 */
	private String serviceTotalPrice = "0.00";
	private String userName, userMobile, mid, dateTime, time, remark,
			voucherId;
	private String boxId;
	/**
	 * Dish entries from the intent; each must carry id, itemCount, name and mallPrice, because
	 * both the on-screen list and the submitted cookies array read them.
	 */
	private JSONArray cookieList = new JSONArray();
	private int payType;

	private LinearLayout linDishList, linSelfService;

	/**
	 * Ids of ticked extra services in the order they were ticked; each is sent in the order
	 * request with number 1.
	 */
	private List<String> selfList = new ArrayList<String>();

	private LayoutInflater inflater;

	private LinearLayout linCoupon;
	private TextView tvCouponNumber;
	/**
	 * Voucher amount subtracted from the total; it defaults to "0" and becomes null if a returned
	 * result lacks it.
	 */
	private String voucherPrice = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_room_reserve_check_order);
		initHeadView();
		initView();
	}

	/**
	 * 初始化头部信息
	 * */
	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.dining_reserve_submit);
		ivBack.setOnClickListener(this);
	}

	/**
	 * 初始化内容
	 * */
	private void initView() {
		// mid and boxId must be read here, before the tag 1 request below, because HttpPost puts
		// them into that request.
		totalPrice = getIntent().getStringExtra("totalPrice");
		mid = getIntent().getStringExtra("mid");
		dateTime = getIntent().getStringExtra("dateTime");
		time = getIntent().getStringExtra("time");
		boxId = getIntent().getStringExtra("boxId");
		inflater = getLayoutInflater();

		tvName = (EditText) findViewById(R.id.edt_check_order_name);
		tvMobile = (EditText) findViewById(R.id.edt_check_order_phone);
		edtRemark = (EditText) findViewById(R.id.edt_check_order_remark);

		tvRoomName = (TextView) findViewById(R.id.tv_check_order_room_name);
		tvRoomNumber = (TextView) findViewById(R.id.tv_check_order_room_number);
		tvHaveTime = (TextView) findViewById(R.id.tv_room_reserve_check_order_have_time);
		tvHaveTime.setText(dateTime + "  " + time);
		linDishList = (LinearLayout) findViewById(R.id.lin_check_order_dish_list);
		tvTablesNumber = (TextView) findViewById(R.id.tv_check_order_room_tables);
		tvServiceRate = (TextView) findViewById(R.id.tv_check_order_service_rate);
		tvServiceCharge = (TextView) findViewById(R.id.tv_check_order_service_charge);
		linSelfService = (LinearLayout) findViewById(R.id.lin_check_order_self_service);
		// 获取自选服务
		HttpPost(1, getString(R.string.loading_tip));
		// 获取地址
		HttpPost(4, getString(R.string.loading_tip));

		rbPayShop = (RadioButton) findViewById(R.id.rb_room_reserve_pay_to_shop);
		rbPayOnline = (RadioButton) findViewById(R.id.rb_room_reserve_pay_online);
		linCoupon = (LinearLayout) findViewById(R.id.tvSelectCoupons);
		tvCouponNumber = (TextView) findViewById(R.id.tvSelectCouponsNumber);
		// 优惠券
		linCoupon.setOnClickListener(this);
		tvRealPay = (TextView) findViewById(R.id.tv_single_order_real_to_pay);
		tvTotalPrice = (TextView) findViewById(R.id.tv_check_order_total_price);

		tvSubmit = (TextView) findViewById(R.id.tv_check_order_submit);
		tvSubmit.setOnClickListener(this);

		// 初始化选择的菜品信息。
		String productData = getIntent().getStringExtra("productData");
		String cookieData = getIntent().getStringExtra("cookieList");
		// Without productData nothing below runs: room name, service charge and dishes stay blank,
		// and totalPrice keeps the raw intent value.
		if (productData != null && !productData.equals("")) {
			try {
				JSONObject object = new JSONObject(productData);
				tvRoomName.setText(object.getString("name"));
				tvRoomNumber.setText("x" + 1);
				// serviceCharge in the room JSON is a percentage; it is divided by 100 and passed
				// as a string with totalPrice to Arith.mul, so a rate of 10 becomes "0.1".
				tvServiceRate.setText(object.getString("serviceCharge") + "%");
				// 服务费总计。
				serviceCharge = Arith.mul(totalPrice,
						(object.getDouble("serviceCharge") / 100) + "");
				tvServiceCharge.setText("￥" + serviceCharge);
				// 总计。
				totalPrice = Arith.add(totalPrice, serviceCharge);
				// From here totalPrice includes the service charge.
				tvRealPay.setText("￥" + totalPrice);
				tvTotalPrice.setText("合计：￥" + totalPrice);

				// tables defaults to 1 when the extra is absent.
				tvTablesNumber.setText(getIntent().getIntExtra("tables", 1)
						+ getString(R.string.room_reserve_tables_number));

				// A missing or malformed cookieList throws here and skips the dish list, though
				// the price fields above are already filled.
				cookieList = new JSONArray(cookieData);
				// 初始化加载菜品数据信息。
				linDishList.removeAllViews();
				for (int i = 0; i < cookieList.length(); i++) {
					final JSONObject dishObject = cookieList.getJSONObject(i);
					View inflate = inflater.inflate(
							R.layout.item_check_order_dish_list, null);
					TextView name = (TextView) inflate
							.findViewById(R.id.item_check_order_dish_name);
					TextView number = (TextView) inflate
							.findViewById(R.id.item_check_order_dish_number);
					TextView price = (TextView) inflate
							.findViewById(R.id.item_check_order_dish_price);
					name.setText(dishObject.getString("name"));
					number.setText("x" + dishObject.getString("itemCount"));
					price.setText("￥"
							+ Arith.get2Decimal(dishObject
									.getString("mallPrice")));
					// Inserting at index i keeps the rows in the same order as cookieList.
					linDishList.addView(inflate, i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the JSON "param" body and relative URL for the given tag (1 extra services, 2 save
	 * order, 3 member info, 4 address list) and posts it; the reply arrives in AsyncRequst with
	 * the same tag.
	 */
	private void HttpPost(int tag, String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			if (tag == 1) {
				object.put("mid", mid);
				object.put("boxId", boxId);
				params.put("param", object);
				relativeUrl = "catering/1234/catering/boxCustomizeService";
			} else if (tag == 2) {
				// Order submission reads userName, userMobile and remark, so onClick must set them
				// before calling this.
				object.put("time", dateTime + " " + time);
				object.put("mid", AppSettingsFm.getMId());

				JSONObject boxObj = new JSONObject();
				boxObj.put("id", boxId);
				object.put("box", boxObj);

				object.put("voucherId", voucherId);

				JSONObject receive = new JSONObject();
				receive.put("remark", remark);
				receive.put("name", userName);
				receive.put("mobile", userMobile);

				object.put("receive", receive);

				// If neither payment button is checked, sourceType is left out of the order.
				if (rbPayShop.isChecked()) {
					object.put("sourceType", "0");
				} else if (rbPayOnline.isChecked()) {
					object.put("sourceType", "1");
				}

				JSONArray services = new JSONArray();
				// With no extras ticked, services is sent as an empty string rather than an empty
				// array.
				if (selfList.size() != 0) {
					for (int i = 0; i < selfList.size(); i++) {
						JSONObject serviceObj = new JSONObject();
						serviceObj.put("id", selfList.get(i));
						serviceObj.put("number", "1");
						services.put(serviceObj);
					}
					object.put("services", services);
				} else {
					object.put("services", "");
				}

				JSONArray cookie = new JSONArray();
				// Only the id and itemCount of each dish are sent, under the keys id and number.
				for (int i = 0; i < cookieList.length(); i++) {
					JSONObject cookieObj = new JSONObject();
					JSONObject jsonObject = cookieList.getJSONObject(i);
					cookieObj.put("id", jsonObject.getString("id"));
					cookieObj.put("number", jsonObject.getString("itemCount"));
					cookie.put(cookieObj);
				}
				object.put("cookies", cookie);

				params.put("param", object);
				relativeUrl = "orderPlus/1234/saveOrder4Box";
			} else if (tag == 3) {
				relativeUrl = "member/1234/getMemberInfo/" + AppSettingsFm.getMId();
			} else if (tag == 4) {
				object.put("mid", AppSettingsFm.getMId());
				object.put("pageIndex", 0);
				object.put("pageSize", 100);
				object.put("rowCount", 1);
				params.put("param", object);
				relativeUrl = "common/1234/address/list";
			}
		} catch (JSONException e) {
			// A JSON error is only logged; the request is still posted with whatever was put so
			// far.
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequst(
				this, tag, msg));
	}

	/**
	 * Carries the request tag through to the reply handler and returns the given message from
	 * getLoadingMsg.
	 */
	private class AsyncRequst extends AsyncCallBack {

		private int tag;
		private String msg;

		public AsyncRequst(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				if (tag == 1) {
					initSelfService(data);
				} else if (tag == 2) {
					// state 0 means the order was saved; any other value shows the server's msg,
					// which shadows the field msg here.
					int state = data.getInt("state");
					String msg = data.getString("msg");
					if (state == 0) {
						T.show(RoomOrderSubmitActivity.this,"提交成功",2);
						if(rbPayShop.isChecked()){
							// Paying at the shop returns to MainActivity and clears the activities
							// above it.
							Intent intent=new Intent(RoomOrderSubmitActivity.this,MainActivity.class);
			            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            	startActivity(intent);
						} else if(rbPayOnline.isChecked()){
							Intent intent=new Intent(RoomOrderSubmitActivity.this,PayingActivity.class);
							intent.putExtra("orderIds", data.getString("orderIds"));
							intent.putExtra("orderCodes", data.getString("orderCodes"));
							// The amount handed to PayingActivity is the service-inclusive price
							// plus ticked extras minus the voucher, the same sum initTotalPrice
							// shows.
							intent.putExtra("sumAmount", Arith.sub(Arith.add(totalPrice, serviceTotalPrice), voucherPrice));
							startActivity(intent);
						}
						finish();
					} else {
						T.show(RoomOrderSubmitActivity.this, msg, 2);
					}
				} else if (tag == 3) {
					String state = data.getString("state");
					if (state.equals("0")) {
						// 获取个人信息成功
						JSONObject baseMemberInfo = data
								.getJSONObject("baseMemberInfo");
						baseMemberInfo.toString();

						// A successful member lookup stores the mid in the app singleton and marks
						// the user as logged in.
						BaseMainApp.getInstance().mid = baseMemberInfo
								.getString("mid");
						BaseMainApp.getInstance().isLogin = true;

						// 如果成功调用获取个人信息成功刷新页面的方法
						initName();

					} else if (state.equals("1")) {
						Toast.makeText(RoomOrderSubmitActivity.this,
								data.getString("msg"), 2000).show();
					}
				} else if (tag == 4) {
					String state = data.getString("state");
					if (state.equals("0")) {
						JSONArray array = data.getJSONArray("addressList");
						// With no default address the user is told to fill in name and phone, and
						// the fields keep whatever was typed.
						JSONObject defaultAddrData = getDefaultAddress(array);
						if (defaultAddrData == null) {
							Toast.makeText(RoomOrderSubmitActivity.this,
									"请先填写姓名和电话，才可预订", 2000).show();
						} else {
							initAddressData(defaultAddrData);
						}
					} else {
						Toast.makeText(RoomOrderSubmitActivity.this,
								data.getString("msg"), 2000).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

	}

	/**
	 * 填充数据，默认地址
	 * 
	 * @param addrObj
	 * @throws JSONException
	 */
	private void initAddressData(JSONObject addrObj) throws JSONException {
		// Only name and mobile are copied into the editable fields, so the user can still change
		// them before submitting.
		tvName.setText(addrObj.getString("name"));
		tvMobile.setText(addrObj.getString("mobile"));
	}

	/**
	 * 获取默认地址
	 * 
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	private JSONObject getDefaultAddress(JSONArray array) throws JSONException {
		// Returns the first entry whose isdefault is "1", or null for a null or empty array or
		// when none is flagged; for example [{isdefault:0},{isdefault:1}] yields the second entry.
		if (array == null || array.length() == 0) {
			return null;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			// getString throws if an entry lacks isdefault, which aborts the tag 4 handling
			// through the caller's catch.
			if (jsonObject.getString("isdefault").equals("1")) {
				return jsonObject;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_check_order_submit:
			userName = tvName.getText().toString().trim();
			userMobile = tvMobile.getText().toString().trim();
			remark = edtRemark.getText().toString().trim();
			// The name is checked before the mobile number, so only the first failing rule is
			// reported and no request is sent.
			if (!BasicTool.isNotEmpty(userName)) {
				T.show(RoomOrderSubmitActivity.this,
						getString(R.string.address_t_err), 2);
			} else if (!BasicTool.isCellphone(userMobile)) {
				T.show(RoomOrderSubmitActivity.this,
						getString(R.string.register_toast_mobile_style), 2);
			} else {
				HttpPost(2, getString(R.string.submit_tip));
			}
			break;
		case R.id.title_left_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with request code 2, result code 2 and non-null data changes the voucher;
		// other results are ignored.
		if (data != null && requestCode == 2 && resultCode == 2) {
			voucherId = data.getStringExtra("voucherId");
			voucherPrice = data.getStringExtra("voucherPrice");
			// A null voucherPrice clears the label and, through initTotalPrice, drops the
			// discount.
			if (voucherPrice != null) {
				tvCouponNumber.setText("￥" + voucherPrice);
				initTotalPrice();
			} else {
				tvCouponNumber.setText("");
				initTotalPrice();
			}
		}
	}

	/**
	 * 初始化合计价格。
	 * */
	private void initTotalPrice() {
		// The total is totalPrice (already including the service charge) plus serviceTotalPrice
		// minus voucherPrice, e.g. 220 + 30 - 50 = 200; a null or empty voucher skips the
		// subtraction.
		if (voucherPrice != null && !voucherPrice.equals("")) {
			tvTotalPrice.setText("合计：￥"
					+ Arith.sub(Arith.add(totalPrice, serviceTotalPrice),
							voucherPrice));
		} else {
			tvTotalPrice.setText("合计：￥"
					+ Arith.add(totalPrice, serviceTotalPrice));
		}
	}

	/**
	 * 在请求成功后，加载页面信息方法。 initName()
	 */
	public void initName() {
	}

	/**
	 * 初始化自选服务。
	 * */
	public void initSelfService(JSONObject data) throws JSONException {
		// The reply's data object holds a nested "data" array of services, each with id, name and
		// mallPrice.
		final JSONArray serviceList = data.getJSONArray("data");
		linSelfService.removeAllViews();
		if (serviceList != null && serviceList.length() != 0) {
			for (int i = 0; i < serviceList.length(); i++) {
				final JSONObject object = serviceList.getJSONObject(i);
				View inflate = inflater.inflate(
						R.layout.item_check_order_self_service, null);
				CheckBox checkBox = (CheckBox) inflate
						.findViewById(R.id.item_cb_check_order_self_service);
				TextView tvPrice = (TextView) inflate
						.findViewById(R.id.item_cb_check_order_self_price);
				checkBox.setText(object.getString("name"));
				tvPrice.setText("￥" + object.getString("mallPrice"));
				// serviceId and object are final so the listener keeps the values from this pass
				// of the loop.
				final String serviceId = object.getString("id");
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							// Ticking adds the price and the id; unticking subtracts the price and
							// removes the id by value, so serviceTotalPrice and selfList stay in
							// step with the boxes.
							if (isChecked) {
								serviceTotalPrice = Arith.add(serviceTotalPrice,
										object.getDouble("mallPrice") + "");
								selfList.add(serviceId);
							} else {
								serviceTotalPrice = Arith.sub(serviceTotalPrice,
										object.getDouble("mallPrice") + "");
								selfList.remove(serviceId);
							}
							// The total label is refreshed on every toggle.
							initTotalPrice();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				linSelfService.addView(inflate, i);
			}
		}
	}
}
