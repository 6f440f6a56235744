/*
 * Confirms a group meal booking: it shows the chosen package, lets the user add optional paid
 * services, and posts the order. The booking comes in as Intent extras (productData,
 * productNumber, totalPrice, dateTime, mid, groupId). Startup prefills the contact fields and
 * fires two requests, one for optional services (tag 1) and one for the address list (tag 4). A
 * single callback class routes each response by its tag. Checkbox toggles and a voucher result
 * both update shared price fields, and initTotalPrice redraws both totals from them; submit
 * validates the contact and posts the order as tag 2.
 */
package com.solrolor.eservice.main.restaurant;

import android.annotation.SuppressLint;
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
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;
import com.solrotra.busservice.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are inflated with a null parent in initCookList and initSelfService, which lint flags; this
 * annotation silences that warning.
 */
@SuppressLint("InflateParams")
public class GroupMealSubmitActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edtName;
	private EditText edtPhone;
	private EditText edtRemark;
	private LinearLayout linSelfService;
	private LayoutInflater inflater;
	private LinearLayout linDishList;
	private LinearLayout menuLayout;

	/**
	 * Parsed form of the productData extra; it is set only when that extra is non-empty, and
	 * initCookList reads its "foods" array.
	 */
	private JSONObject data;
	private TextView tvTotalPrice;
	private TextView tvSubmit;
	private TextView tvHaveTime;
	private TextView tvGroupName;
	private TextView tvGroupNumber;

	private LinearLayout linCoupon;
	private TextView tvCouponNumber;

	private JSONArray cookList;

	private RadioButton rbPayOnline;
	private RadioButton rbPayShop;

	private TextView tvRealPay;

	/**
	 * Stays null until a voucher result arrives; the order body then carries whatever this holds.
	 */
	private String voucherId;
	/**
	 * Subtracted in initTotalPrice; a null or empty value skips the subtraction.
	 */
	private String voucherPrice = "0";
	/**
	 * Replaced by the totalPrice extra in initView, so it holds whatever the caller passed.
	 */
	private String totalPrice = "0.00";
	/**
	 * Running sum of the mallPrice of every checked optional service; only the checkbox listeners
	 * change it.
	 */
	private String serviceTotalPrice = "0.00";
	private List<String> selectServiceIds = new ArrayList<String>();	//选中的自选服务ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_group_meal_check_order);
		initHeadView();
		initView();

	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tv = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		tv.setText("宴会餐预订");
		ivBack.setOnClickListener(this);
	}

	private void initView() {
		inflater = getLayoutInflater();
		edtName = (EditText) findViewById(R.id.edt_check_order_group_name);
		// These user values may later be overwritten by the default address from the tag 4
		// response.
		edtName.setText(BaseMainApp.getInstance().userUapp.getUser_name());
		edtPhone = (EditText) findViewById(R.id.edt_check_order_group_phone);
		edtPhone.setText(BaseMainApp.getInstance().userUapp.getPhone());
		edtRemark = (EditText) findViewById(R.id.edt_check_order_group_remark);
		linSelfService = (LinearLayout) findViewById(R.id.lin_group_meal_self_service);
		// The callbacks for these two requests use inflater, linSelfService, edtName and edtPhone,
		// which is why those are assigned before the requests are sent.
		httpPost(1, getString(R.string.loading_tip));// 自选商品
		httpPost(4, getString(R.string.loading_tip));// 通过mid获取常用地址
		tvTotalPrice = (TextView) findViewById(R.id.tv_group_meal_total_price);
		tvTotalPrice = (TextView) findViewById(R.id.tv_group_meal_total_price);

		tvSubmit = (TextView) findViewById(R.id.tv_group_meal_submit);
		tvSubmit.setOnClickListener(this);
		linDishList = (LinearLayout) findViewById(R.id.lin_check_order_group_dish_list);
		tvHaveTime = (TextView) findViewById(R.id.tv_group_meal_check_have_time);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		tvGroupName = (TextView) findViewById(R.id.tv_group_meal_name);
		tvGroupNumber = (TextView) findViewById(R.id.tv_group_meal_number);
		linCoupon = (LinearLayout) findViewById(R.id.tvSelectCoupons);
		tvCouponNumber = (TextView) findViewById(R.id.tvSelectCouponsNumber);

		linCoupon.setOnClickListener(this);

		tvRealPay = (TextView) findViewById(R.id.tv_single_order_real_to_pay);

		Intent intent = getIntent();

		String productData = intent.getStringExtra("productData");
		int productNumber = intent.getIntExtra("productNumber", 0);
		totalPrice = intent.getStringExtra("totalPrice");
		tvHaveTime.setText(getIntent().getStringExtra("dateTime"));

		// With no productData the name, prices and dish list keep their layout defaults; a JSON
		// error part way leaves the views filled only up to that point.
		if (productData != null && !productData.equals("")) {
			try {
				data = new JSONObject(productData);
				tvGroupName.setText(data.getString("name"));
				tvTotalPrice.setText("合计：￥" + totalPrice);
				tvRealPay.setText("￥" + totalPrice);
				tvGroupNumber.setText("x" + productNumber);
				initCookList();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds one row per food in data's "foods" array. getJSONArray throws when the key is missing
	 * rather than returning null, so the else branch runs only for an empty array and hides the
	 * menu section.
	 */
	private void initCookList() throws JSONException {
		JSONArray cookList = data.getJSONArray("foods");
		if (cookList != null && cookList.length() != 0) {
			this.menuLayout.setVisibility(View.VISIBLE);
			// Clearing first keeps a repeated call from stacking duplicate rows.
			this.linDishList.removeAllViews();
			for (int i = 0; i < cookList.length(); i++) {
				JSONObject cookData = cookList.getJSONObject(i);
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_check_order_dish_list, null);
				TextView tvName = (TextView) view
						.findViewById(R.id.item_check_order_dish_name);
				TextView tvNum = (TextView) view
						.findViewById(R.id.item_check_order_dish_number);
				TextView tvPrice = (TextView) view
						.findViewById(R.id.item_check_order_dish_price);

				tvName.setText(cookData.getString("foodName"));
				// Each food is shown with a fixed quantity of one, independent of productNumber.
				tvNum.setText("×1");
				tvPrice.setText("¥"
						+ Arith.get2Decimal(cookData.getString("mallPrice")));

				this.linDishList.addView(view);
			}
		} else {
			this.menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The tag chooses endpoint and body: 1 fetches optional services, 2 saves the order, 3 fetches
	 * member info, and 4 lists addresses. Each JSON body is wrapped under the "param" key, and the
	 * same tag is handed to the callback for routing.
	 */
	private void httpPost(int tag, String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			if (tag == 1) {
				// Tag 1 takes mid from the Intent, while tags 2 and 4 take it from AppSettingsFm.
				object.put("mid", getIntent().getStringExtra("mid"));
				object.put("time", getIntent().getStringExtra("dateTime"));
				params.put("param", object);
				relativeUrl = "catering/1234/catering/groupMealsCustomizeService";
			} else if (tag == 2) {
				object.put("time", getIntent().getStringExtra("dateTime"));
				object.put("mid", AppSettingsFm.getMId());
				object.put("voucherId", voucherId);
				JSONArray seviceIds = new JSONArray();
				// The "services" key is added only when at least one service is checked, and each
				// service is sent with number 1.
				if(selectServiceIds != null && selectServiceIds.size() >0){
					for(int i = 0;i < selectServiceIds.size();i++){
						JSONObject service = new JSONObject();
						service.put("id", selectServiceIds.get(i));
						service.put("number", 1);
						seviceIds.put(service);
					}
					object.put("services", seviceIds);
				}
				
				JSONObject groupObject = new JSONObject();
				groupObject.put("id", getIntent().getStringExtra("groupId"));
				// The fallback here is 1, while initView falls back to 0 for display.
				groupObject.put("number", getIntent().getIntExtra("productNumber", 1));
				object.put("group", groupObject);
				
				JSONObject receive = new JSONObject();
				receive.put("name", edtName.getText().toString());
				receive.put("mobile", edtPhone.getText().toString());
				receive.put("remark", edtRemark.getText().toString());
				object.put("receive",receive);
				
				object.put("sourceType", 0);
				params.put("param", object);
				relativeUrl = "orderPlus/1234/saveOrder4Group";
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
			// Because the post sits inside the try, a JSONException while building the body means
			// no request is sent.
			ConnectUtil.postRequest(this, relativeUrl, params,
					new AsyncReqsut(this, tag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries the request tag so one callback type can handle every endpoint, and carries the text
	 * shown as the loading message.
	 */
	private class AsyncReqsut extends AsyncCallBack {
		private int tag;
		private String msg;

		public AsyncReqsut(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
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
				if (tag == 1) {
					JSONObject data = result.getJSONObject("data");
					// initSelfService expects the service array nested as data.data.
					initSelfService(data);
				} else if (tag == 2) {
					JSONObject data = result.getJSONObject("data");
					Intent intent = new Intent(GroupMealSubmitActivity.this,
							MainActivity.class);
					// The flag is set before MainActivity starts; finish then removes this screen
					// from the back stack.
					Globalvariable.isCommitOrder = true;
					startActivity(intent);
					finish();
					Toast.makeText(GroupMealSubmitActivity.this,
							data.getString("msg"), 2000).show();
				} else if (tag == 3) {
					JSONObject data = result.getJSONObject("data");
					String state = data.getString("state");
					// State "0" stores the member's mid and "1" shows the server message; any
					// other state is ignored.
					if (state.equals("0")) {
						JSONObject memberInfo = data
								.getJSONObject("baseMemberInfo");
						memberInfo.toString();
						BaseMainApp.getInstance().mid = memberInfo
								.getString("mid");
						initName();
					} else if (state.equals("1")) {
						Toast.makeText(GroupMealSubmitActivity.this,
								data.getString("msg"), 2000).show();
					}
				} else if (tag == 4) {
					JSONObject data = result.getJSONObject("data");
					// On state "0", a missing default address only shows a prompt, so the user's
					// prefilled name and phone stay in place.
					if (data.getString("state").equals("0")) {
						JSONArray array = data.getJSONArray("addressList");
						JSONObject defaultAddrData = getDefaultAddress(array);
						if (defaultAddrData == null) {
							Toast.makeText(GroupMealSubmitActivity.this,
									"请先填写姓名和电话，才可预订", 2000).show();
						} else {
							initAddressData(defaultAddrData);
						}
					} else {
						Toast.makeText(GroupMealSubmitActivity.this,
								data.getString("msg"), 2000).show();
					}
				}
			} catch (JSONException e) {
				
			}
		}
	}

	// 初始化常用地址
	private void initAddressData(JSONObject addrObj) throws JSONException {
		edtName.setText(addrObj.getString("name"));
		edtPhone.setText(addrObj.getString("mobile"));

	}

	// 获取默认地址信息
	private JSONObject getDefaultAddress(JSONArray array) throws JSONException {
		if (array == null || array.length() == 0) {
			return null;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			if (jsonObject.getString("isdefault").equals("1")) {
				return jsonObject;
			}
		}
		return null;
	}

	private void initName() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_group_meal_submit:
			if (!(edtName.getText().toString().equals(""))
					&& !(edtPhone.getText().toString().equals(""))) {
				if (BasicTool.isCellphone(edtPhone.getText().toString()) == false) {
					T.show(this,getString(R.string.register_toast_mobile_style), 2);
				}
				else {
					httpPost(2, getString(R.string.submit_tip));
				}
			} else {
				Toast.makeText(this, "请填写联系人信息..", 20000).show();
			}
			break;
		case R.id.title_left_back:
			finish();
			break;
		}

	}

	/**
	 * Only request code 2 with result code 2 and non-null data is handled. A null voucherPrice
	 * clears the coupon label, and both branches recompute the totals.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 2) {
				if (resultCode == 2) {
					voucherId = data.getStringExtra("voucherId");
					voucherPrice = data.getStringExtra("voucherPrice");

					if (voucherPrice != null) {
						tvCouponNumber.setText("￥" + voucherPrice);
						initTotalPrice();
					} else {
						tvCouponNumber.setText("");
						initTotalPrice();
					}

				}
			}
		}
	}

	/**
	 * Both views always show the same amount, computed as totalPrice + serviceTotalPrice −
	 * voucherPrice with trailing zeros stripped. For example, 100 + 30 − 20 gives "110". An empty
	 * voucherPrice is treated like null, so nothing is subtracted.
	 */
	private void initTotalPrice() {
		if (voucherPrice != null && !voucherPrice.equals("")) {
			tvTotalPrice.setText("合计：￥"
					+ StringUtil.removeTailZero(Arith.sub(
							Arith.add(totalPrice, serviceTotalPrice),
							voucherPrice)));
			tvRealPay.setText("￥"
					+ StringUtil.removeTailZero(Arith.sub(
							Arith.add(totalPrice, serviceTotalPrice),
							voucherPrice)));
		} else {
			tvTotalPrice.setText("合计：￥"
					+ StringUtil.removeTailZero(Arith.add(totalPrice,
							serviceTotalPrice)));
			tvRealPay.setText("￥"
					+ StringUtil.removeTailZero(Arith.add(totalPrice,
							serviceTotalPrice)));
		}
	}

	/**
	 * 初始化自选商品
	 * 
	 * @param data
	 * */
	public void initSelfService(JSONObject data) throws JSONException {
		JSONArray serviceList = data.getJSONArray("data");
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
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							// The row's JSON object is captured as final so each listener reads
							// its own id and price.
							if(isChecked){
								selectServiceIds.add(object.getString("id"));
								// The price is read as a double and turned into a string, for
								// example 25 becomes "25.0", before it is added to the running
								// total.
								serviceTotalPrice = Arith.add(serviceTotalPrice,object.getDouble("mallPrice") + "");
							}
							else{
								// List.remove(Object) drops the first matching id, which balances
								// the add made on the earlier check.
								selectServiceIds.remove(object.getString("id"));
								serviceTotalPrice = Arith.sub(serviceTotalPrice, object.getDouble("mallPrice") + "");
							}
							initTotalPrice();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Inserting at index i keeps the rows in server order.
				linSelfService.addView(inflate, i);
			}
		}
	}
}
