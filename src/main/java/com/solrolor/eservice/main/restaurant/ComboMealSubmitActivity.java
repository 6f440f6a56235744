/*
 * Runs the set-meal order confirmation screen. The launching Intent supplies the combo detail,
 * item price, base total, count and sid; these fill the dish list, the header and the totals, and
 * the contact fields start with the signed-in user's name and phone. On submit, the name and phone
 * are checked before commitOrder posts the order and opens PayingActivity. The shown total is
 * rebuilt by initTotalPrice from three shared fields: the base total, the running sum of checked
 * add-on services (updated by checkbox listeners) and the voucher amount returned through
 * onActivityResult. httpPost sends requests chosen by an integer tag, and AsyncReqsut handles each
 * response under that same tag.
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
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.restaurant.bean.CateClass;
import com.solrolor.eservice.main.restaurant.bean.ComboMealDetail;
import com.solrolor.eservice.main.restaurant.common.DateUtils;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: the submit button, the back icon and the coupon row all register this
 * activity as their listener.
 */
public class ComboMealSubmitActivity extends BaseActivity implements View.OnClickListener {
	private JSONArray cookList;
	private EditText edtName;
	private EditText edtPhone;
	private EditText edtRemark;
	private LinearLayout linSelfService;
	private LayoutInflater inflater;
	private TextView tvTotalPrice;
	private TextView tvSubmit;
	private LinearLayout linDishList;
	private TextView tvHaveTime;
	private ComboMealDetail mComboMealDetail;
	private TextView tvGroupName;
	private TextView tvGroupNumber;
	private LinearLayout linCoupon;
	private TextView tvCouponNumber;
	/**
	 * Stays null until a voucher comes back through onActivityResult; the tag 2 request sends
	 * whatever value it holds then.
	 */
	private String voucherId;
	/**
	 * Starts at "0", so until a voucher is chosen initTotalPrice subtracts zero; a null value
	 * makes it skip the subtraction entirely.
	 */
	private String voucherPrice = "0";
	private TextView tvRealPay;
	/**
	 * Per-item price read from the "itemPrice" extra and passed unchanged to saveMenuOrder.
	 */
	private String price = "";

	private LinearLayout menuLayout;

	private String comboNum = "";
	private String totalPrice = "0.00";
	/**
	 * String amount holding the sum of all checked add-on services; it starts at "0.00" so the
	 * first checked box adds to zero.
	 */
	private String serviceTotalPrice = "0.00";

	/**
	 * Ids of checked add-ons, in the order they were checked; unchecking removes the first
	 * matching id.
	 */
	private List<String> selectServiceIds = new ArrayList<String>();
	private JSONObject data;
	private RadioButton rbPayOnline;
	private RadioButton rbPayShop;

	/**
	 * Read from the "sid" extra and forwarded to saveMenuOrder.
	 */
	private String sid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_combo_meal_submit_order);

		initHeadView();

		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("团购预订");

		ivBack.setOnClickListener(this);
	}

	/**
	 * Views must be bound before initCookList and initData run, because both write into those
	 * views.
	 */
	private void initView() {
		inflater = getLayoutInflater();

		edtName = (EditText) findViewById(R.id.edt_check_order_group_name);
		edtName.setText(BaseMainApp.getInstance().userUapp.getUser_name());
		edtPhone = (EditText) findViewById(R.id.edt_check_order_group_phone);
		String phone = BaseMainApp.getInstance().userUapp.getPhone();
		edtPhone.setText(BaseMainApp.getInstance().userUapp.getPhone());

		edtRemark = (EditText) findViewById(R.id.edt_check_order_group_remark);
		linSelfService = (LinearLayout) findViewById(R.id.lin_group_meal_self_service);

		tvTotalPrice = (TextView) findViewById(R.id.tv_group_meal_total_price);
		tvTotalPrice = (TextView) findViewById(R.id.tv_group_meal_total_price);
		tvSubmit = (TextView) findViewById(R.id.tv_group_meal_submit);

		tvSubmit.setOnClickListener(this);

		linDishList = (LinearLayout) findViewById(R.id.lin_check_order_group_dish_list);
		tvHaveTime = (TextView) findViewById(R.id.tv_group_meal_check_have_time);
		tvGroupName = (TextView) findViewById(R.id.tv_group_meal_name);
		tvGroupNumber = (TextView) findViewById(R.id.tv_group_meal_number);
		linCoupon = (LinearLayout) findViewById(R.id.tvSelectCoupons);
		tvCouponNumber = (TextView) findViewById(R.id.tvSelectCouponsNumber);
		linCoupon.setOnClickListener(this);

		tvRealPay = (TextView) findViewById(R.id.tv_single_order_real_to_pay);

		Intent intent = getIntent();
		// mComboMealDetail must be set here, before initCookList and initData read it.
		mComboMealDetail = intent.getParcelableExtra("comboMealDetail");
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		// Runs after menuLayout is bound on the line above, since an empty category list hides
		// that layout.
		initCookList();
		price = intent.getStringExtra("itemPrice");
		totalPrice = intent.getStringExtra("totalPrice");
		comboNum = intent.getStringExtra("comboNum");
		sid = intent.getStringExtra("sid");
		initData();

	}

	/**
	 * Shows the base total in both the summary line and the amount-to-pay line; initTotalPrice
	 * later overwrites both once add-ons or a voucher change.
	 */
	private void initData() {
		tvGroupNumber.setText("×" + comboNum);
		tvTotalPrice.setText("合计：￥" + totalPrice);
		tvRealPay.setText("￥" + totalPrice);
		tvGroupName.setText(mComboMealDetail.getGname());
	}

	/**
	 * Clears linDishList first, so calling this again replaces the rows instead of adding to them.
	 * Each CateClass becomes one row with its name, "×" count and mall price. getCateClass() must
	 * return a non-null list.
	 */
	private void initCookList() {
		linDishList.removeAllViews();
		ArrayList<CateClass> cateClasses = mComboMealDetail.getCateClass();
		if (cateClasses.size() == 0) {
			menuLayout.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < cateClasses.size(); i++) {
				CateClass cateClass = cateClasses.get(i);
				View view = LayoutInflater.from(this).inflate(
						R.layout.item_check_order_dish_list, null);
				TextView tvName = (TextView) view
						.findViewById(R.id.item_check_order_dish_name);
				TextView tvNum = (TextView) view
						.findViewById(R.id.item_check_order_dish_number);
				TextView tvPrice = (TextView) view
						.findViewById(R.id.item_check_order_dish_price);
				tvName.setText(cateClass.getMenu_name());
				tvNum.setText("×" + cateClass.getNum());
				tvPrice.setText("¥" + cateClass.getMall_price());

				linDishList.addView(view);
			}
		}

	}

	/**
	 * Builds a request body for the given tag (1 add-on services, 2 group order, 3 member info, 4
	 * address list), sets the matching relative URL and posts it. If building the JSON throws,
	 * nothing is sent.
	 */
	private void httpPost(int tag, String msg) {
		RequestParams params = new RequestParams();
		String relativeUrl = "";
		JSONObject object = new JSONObject();
		try {
			if (tag == 1) {
				// 获取订单服务费
				object.put("mid", getIntent().getStringExtra("mid"));
				object.put("time", getIntent().getStringExtra("dateTime"));
				params.put("param", object);
				relativeUrl = "catering/1234/catering/groupMealsCustomizeService";
			} else if (tag == 2) {
				// 团购预订
				object.put("time", getIntent().getStringExtra("dateTime"));
				object.put("mid", AppSettingsFm.getMId());
				object.put("voucherId", voucherId);
				JSONArray seviceIds = new JSONArray();
				// The "services" key is added only when at least one add-on is checked; each entry
				// always carries number 1.
				if (selectServiceIds != null && selectServiceIds.size() > 0) {
					for (int i = 0; i < selectServiceIds.size(); i++) {
						JSONObject service = new JSONObject();
						service.put("id", selectServiceIds.get(i));
						service.put("number", 1);
						seviceIds.put(service);
					}
					object.put("services", seviceIds);
				}
				JSONObject groupObject = new JSONObject();
				groupObject.put("id", getIntent().getStringExtra("groupId"));
				// Uses 1 as the group quantity when the "productNumber" extra is absent.
				groupObject.put("number", getIntent().getIntExtra(
						"productNumber", 1));
				object.put("group", groupObject);
				JSONObject receive = new JSONObject();
				receive.put("name", edtName.getText().toString());
				receive.put("mobile", edtPhone.getText().toString());
				receive.put("remark", edtRemark.getText().toString());
				object.put("receive", receive);
				object.put("sourceType", 0);
				params.put("param", object);
				relativeUrl = "orderPlus/1234/saveOrder4Group";
			} else if (tag == 3) {
				// 个人信息查询
				relativeUrl = "member/1234/getMemberInfo/" + AppSettingsFm.getMId();
			} else if (tag == 4) {
				// 地址
				object.put("mid", AppSettingsFm.getMId());
				object.put("pageIndex", 0);
				object.put("pageSize", 100);
				object.put("rowCount", 1);
				params.put("param", object);
				relativeUrl = "common/1234/address/list";
			} 
			// Passes the same tag and msg to the callback, so the response is handled by the
			// branch that matches this request.
			ConnectUtil.postRequest(this, relativeUrl, params,
					new AsyncReqsut(this, tag, msg));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows msg while the request is loading, then handles the response according to the tag it
	 * was built with. Every branch reads the "data" object from the result.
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
			return this.msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				if (this.tag == 1) {
					// 团单服务
					JSONObject data = result.getJSONObject("data");
					// initSelfService reads a second "data" array nested inside this object.
					initSelfService(data);
				} else if (this.tag == 2) {
					// 团购下单
					JSONObject data = result.getJSONObject("data");
					Intent intent = new Intent(ComboMealSubmitActivity.this,
							MainActivity.class);
					// NEW_TASK with CLEAR_TOP brings MainActivity back to the top, and finish()
					// also removes this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

					Toast.makeText(ComboMealSubmitActivity.this,
							data.getString("msg"), 2000).show();
				} else if (this.tag == 3) {
					// 用户信息
					JSONObject data = result.getJSONObject("data");
					String state = data.getString("state");
					// State "0" stores the member's mid on the app singleton; state "1" shows the
					// server message; any other state does nothing.
					if (state.equals("0")) {
						JSONObject memberInfo = data
								.getJSONObject("baseMemberInfo");
						memberInfo.toString();
						BaseMainApp.getInstance().mid = memberInfo
								.getString("mid");
						initName();
					} else if (state.equals("1")) {
						Toast.makeText(ComboMealSubmitActivity.this,
								data.getString("msg"), 2000).show();
					}
				} else if (this.tag == 4) {
					// 地址
					JSONObject data = result.getJSONObject("data");
					if (data.getString("state").equals("0")) {
						JSONArray array = data.getJSONArray("addressList");
						// A list with no entry marked as default shows the "fill in name and
						// phone" toast and leaves the contact fields as they are.
						JSONObject defaultAddrData = getDefaultAddress(array);
						if (defaultAddrData == null) {
							Toast.makeText(ComboMealSubmitActivity.this,
									"请先填写姓名和电话，才可预订", 2000).show();
						} else {
							initAddressData(defaultAddrData);
						}
					} else {
						Toast.makeText(ComboMealSubmitActivity.this,
								data.getString("msg"), 2000).show();
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	private void initAddressData(JSONObject addrObj) throws JSONException {
		edtName.setText(addrObj.getString("name"));
		edtPhone.setText(addrObj.getString("mobile"));
	}

	private void initName() {

	}

	/**
	 * Returns the first entry whose "isdefault" is "1", or null when the array is null, empty or
	 * has no such entry. An entry without "isdefault" throws from getString and ends the search.
	 */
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

	/**
	 * Submit checks for a non-empty name and phone, then BasicTool.isCellphone, and calls
	 * commitOrder only if both checks pass. The back icon just finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_group_meal_submit:
			if (edtName.getText().toString().equals("")
					|| edtPhone.getText().toString().equals("")) {
				Toast.makeText(this, "请填写联系人信息..", 20000).show();
			} else {

				if (!BasicTool
						.isCellphone(edtPhone.getText().toString())) {
					T.show(this,
							getString(R.string.register_toast_mobile_style), 2);
				} else {
					commitOrder();
				}

			}

			break;
		case R.id.title_left_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts saveOrder4SetMenu with parameters built by RequestParamUtils.saveMenuOrder from the
	 * combo gid, mid, count, remark, price, the current date and the contact fields. On success it
	 * reads orderId and orderPrice from the response, opens PayingActivity with isNeedJump true
	 * and finishes. A parse error only prints the stack trace, so the screen stays open.
	 */
	private void commitOrder() {
		ConnectUtil.postRequest(
				this,
				"orderPlus/1234/saveOrder4SetMenu",
				RequestParamUtils.saveMenuOrder(mComboMealDetail.getGid(),
						AppSettingsFm.getMId(), comboNum,
						edtRemark.getText().toString(), "1", price,
						DateUtils.dateToStr(new Date()), edtPhone.getText()
								.toString(), edtName.getText().toString(), sid,
						mComboMealDetail.getGname()), new BaseAsnycResponse(
						this, "正在加载", 0) {
					@Override
					public void onSuccess(String result) {

						try {
							JSONObject resultObject = new JSONObject(result);
							Intent intent = new Intent(
									ComboMealSubmitActivity.this,
									PayingActivity.class);
							intent.putExtra("orderIds",
									resultObject.getString("orderId"));
							intent.putExtra("sumCount",
									resultObject.getString("orderPrice"));
							intent.putExtra("isNeedJump", true);
							startActivity(intent);
							Toast.makeText(getApplicationContext(), "订单提交成功",
									Toast.LENGTH_LONG).show();
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String errMsg) {
						System.out.println(errMsg);
						Toast.makeText(getApplicationContext(), errMsg,
								Toast.LENGTH_LONG).show();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent is ignored, which leaves the current voucher as it was.
		if (data == null) {
			return;
		}
		// Only requestCode 2 with resultCode 2 carries a voucher choice. A null voucherPrice
		// clears the coupon label, and initTotalPrice then applies no discount.
		if (requestCode == 2) {
			if (resultCode == 2) {
				// 获取优惠券还是红包List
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

	/**
	 * Shown total = base + add-ons − voucher, using Arith on the string amounts. For example,
	 * totalPrice "50.00", serviceTotalPrice "8.00" and voucherPrice "10" give 48. With a null or
	 * empty voucherPrice, only the first two are added.
	 */
	private void initTotalPrice() {
		if (voucherPrice != null && !voucherPrice.equals("")) {
			tvTotalPrice
					.setText("合计：￥"
							+ Arith.sub(Arith.add(totalPrice, serviceTotalPrice),
									voucherPrice));
			tvRealPay.setText("￥"
					+ Arith.sub(Arith.add(totalPrice, serviceTotalPrice),
							voucherPrice));
		} else {
			tvTotalPrice
					.setText("合计：￥" + Arith.add(totalPrice, serviceTotalPrice));
			tvRealPay.setText("￥" + Arith.add(totalPrice, serviceTotalPrice));
		}
	}

	@SuppressLint("InflateParams")
	public void initSelfService(JSONObject data) throws JSONException {
		JSONArray serviceList = data.getJSONArray("data");
		linSelfService.removeAllViews();
		if (serviceList == null || serviceList.length() == 0) {
			return;
		}

		for (int i = 0; i < serviceList.length(); i++) {
			JSONObject object = serviceList.getJSONObject(i);
			View inflate = inflater.inflate(R.layout.item_check_order_self_service,
							null);
			CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.item_cb_check_order_self_service);
			TextView tvPrice = (TextView) inflate.findViewById(R.id.item_cb_check_order_self_price);
			checkBox.setText(object.getString("name"));
			tvPrice.setText("￥" + object.getString("mallPrice"));
			// Each listener keeps its own service object. Checking adds its id and mallPrice and
			// unchecking reverses both: with a sum of "0.00", checking a service priced 8 raises
			// it to 8 and unchecking brings it back to 0. The total is then redrawn.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						if (isChecked) {
							selectServiceIds.add(object.getString("id"));
							serviceTotalPrice = Arith.add(
									serviceTotalPrice,
									object.getDouble("mallPrice") + "");
						} else {
							selectServiceIds.remove(object.getString("id"));
							serviceTotalPrice = Arith.sub(
									serviceTotalPrice,
									object.getDouble("mallPrice") + "");
						}

						initTotalPrice();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

			// Inserting at index i keeps the rows in the server's order.
			linSelfService.addView(inflate, i);

		}
	}

}
