/*
 * Shows one dining order fetched from the server and offers the one action its status allows.
 * onCreate reads the intent extras and binds views, and each onResume posts a load request (flag
 * 1). The callback stores the response's result object in data, and initViewData fills the screen
 * by order type, payment source and status. The action button routes through handleOrder to a
 * cancel request (flag 2, which reloads on success), a delete request (flag 3, which closes the
 * screen on success), or the refund or comment screens. The pay button opens the payment screen.
 * data, orderStatus and shopId are set by the load, and the click listeners that read them are
 * attached only after that load.
 */
package com.solrolor.eservice.main.restaurant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.DinningOrTravelCommentActivity;
import com.solrolor.eservice.main.OrderApplicationForDrawbackActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity handles both the display and the order actions, and it implements OnClickListener
 * for the back, pay and cancel/action views.
 */
public class DiningOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvStatus;
	private TextView tvPay;
	private TextView tvType;
	private TextView tvCode;
	private TextView tvTime;
	private TextView tvDinningTime;
	private TextView tvRoomName;
	private TextView tvRoomNumber;
	private LinearLayout linRoomInfo;

	private TextView tvDinningTime1;
	private TextView tvYouHuiMonery;
	private TextView tvSelectDishText;
	private LinearLayout linMealTime;
	private TextView tvHasSelectType;
	private LinearLayout linSelfServiceLayout;
	private CheckBox rbShopPay;
	private CheckBox rbOnlinePay;

	private TextView tvContact;
	private LinearLayout linSelfService;
	private TextView tvTotalPrice;
	private TextView tvCancelOrder;
	private LinearLayout linDiningTypeInfo;
	private LinearLayout linSelectDish;
	/**
	 * Read from the orderId extra, sent as "id" in every request and forwarded to the pay and
	 * comment screens.
	 */
	private String orderId;
	private LinearLayout linServiceFee;
	/**
	 * The "result" object from the latest flag 1 response; it stays null until the first load
	 * returns.
	 */
	private JSONObject data;
	private TextView tvServiceRate;
	/**
	 * Indexed directly by the numeric handleStatus in initStatus, so it needs an entry at each
	 * status index that reaches those branches.
	 */
	private String[] orderStatusText;
	private TextView tvServiceCharge;
	/**
	 * The optional raw "data" extra, forwarded unchanged to the refund screen; it stays null when
	 * the extra is absent.
	 */
	private String dataString;
	/**
	 * handleStatus kept as text; handleOrder matches it by string equality, while initStatus
	 * parses it as an int.
	 */
	private String orderStatus;
	private String mainImgUrl;
	/**
	 * The orderType extra ("4", "5" or "6"); initViewData calls equals on it, so the extra must be
	 * present.
	 */
	private String type;
	private String shopId;
	private Context activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dining_order_detail);
		getIntentData();
		initHeadView();
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		type = intent.getStringExtra("orderType");
		mainImgUrl = intent.getStringExtra("mainImgUrl");
		if (intent.hasExtra("data")) {
			dataString = intent.getStringExtra("data");
		}
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.group_meal_order_detal);
	}

	private void initView() {
		orderStatusText = getResources()
				.getStringArray(R.array.dinning_order_status);
		tvStatus = (TextView) findViewById(R.id.tv_dining_order_detail_status);
		tvPay = (TextView) findViewById(R.id.tv_dining_order_detail_pay);
		tvType = (TextView) findViewById(R.id.tv_dining_order_detail_type);
		tvCode = (TextView) findViewById(R.id.tv_dining_order_detail_code);
		tvTime = (TextView) findViewById(R.id.tv_dining_order_detail_time);
		tvDinningTime = (TextView) findViewById(R.id.tvDinningTime);
		tvDinningTime1 = (TextView) findViewById(R.id.tv_dining_order_detail_have_dining_time);
		tvSelectDishText = (TextView) findViewById(R.id.tvSelectDishText);
		linMealTime = (LinearLayout) findViewById(R.id.lin_order_detail_have_meal_time);
		tvYouHuiMonery = (TextView) findViewById(R.id.tvYouHuiMonery);
		tvContact = (TextView) findViewById(R.id.tv_dining_order_detail_contact);
		tvHasSelectType = (TextView) findViewById(R.id.tvHasSelectType);
		linSelfServiceLayout = (LinearLayout) findViewById(R.id.linSelfServiceLayout);
		linSelfService = (LinearLayout) findViewById(R.id.lin_dining_order_detail_self_service);
		tvTotalPrice = (TextView) findViewById(R.id.tv_dining_order_detail_total_money);
		tvCancelOrder = (TextView) findViewById(R.id.tv_dining_order_detail_cancel);
		linDiningTypeInfo = (LinearLayout) findViewById(R.id.linDiningTypeInfo);
		linRoomInfo = (LinearLayout) findViewById(R.id.lin_dining_order_detail_room_info);
		linServiceFee = (LinearLayout) findViewById(R.id.linServiceFee);
		tvRoomName = (TextView) findViewById(R.id.tv_dining_order_detail_room_name);
		tvRoomNumber = (TextView) findViewById(R.id.tv_dining_order_detail_room_number);
		linSelectDish = (LinearLayout) findViewById(R.id.lin_dining_order_detail_dish_list);
		tvServiceRate = (TextView) findViewById(R.id.tv_check_order_service_rate);
		tvServiceCharge = (TextView) findViewById(R.id.tv_check_order_service_charge);
		rbShopPay = (CheckBox) findViewById(R.id.rb_single_order_pay_shop);
		rbOnlinePay = (CheckBox) findViewById(R.id.rb_single_order_pay_online);
	}

	/**
	 * The order is reloaded on every resume, so returning from the pay, refund or comment screen
	 * shows the server's current status.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		httpPost(1, getString(R.string.loading_tip));
	}

	/**
	 * flag selects the request: 1 loads the order, 2 sends handleStatus "1" (cancel), 3 sends
	 * handleStatus "2" (delete); only these three values are used here.
	 */
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			String relativeUrl = "";
			if (flag == 1) {
				object.put("id", orderId);
				object.put("mid", AppSettingsFm.getMId());
				relativeUrl = "member/1234/caterOrderInfo";
			} else if (flag == 2) {
				object.put("id", orderId);
				object.put("handleStatus", "1");
				relativeUrl = "member/1234/updateOrder";
			} else if (flag == 3) {
				object.put("id", orderId);
				object.put("handleStatus", "2");
				relativeUrl = "member/1234/updateOrder";
			}
			// The whole JSON object travels in a single form field named "param".
			params.put("param", object);
			ConnectUtil.postRequest(this, relativeUrl, params,
					new GroupOrderDetailTaske(this, flag, msg) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the request's flag so that one callback class can tell which request a response
	 * belongs to.
	 */
	private class GroupOrderDetailTaske extends AsyncCallBack {
		int flag;
		String msg;
		public GroupOrderDetailTaske(Context context, int flag, String msg) {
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
			// Every response is expected to carry a "data" object; a missing key throws
			// JSONException, which is only printed and leaves the screen unchanged.
			super.resultCallBack(result);
			try {
				JSONObject object = result.getJSONObject("data");
				if (flag == 1) {
					data = object.getJSONObject("result");
					initViewData();
				} else if (flag == 2) {
					// A state of "0" triggers a full reload instead of a local edit, so the status
					// and buttons come from the server. The toast shows in every case.
					if (object.getString("state").equals("0")) {
						httpPost(1, getString(R.string.loading_tip));
					}
					Toast.makeText(DiningOrderDetailActivity.this,
							 object.getString("message"), 2000)
							.show();
				} else if (flag == 3) {
					// When the delete succeeds, the detail screen closes. The toast here reads the
					// "msg" key rather than "message".
					if (object.getString("state").equals("0")) {
						finish();
					}
					Toast.makeText(DiningOrderDetailActivity.this,
							 object.getString("msg"), 2000)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs initStatus first, then fills the fields for each order type. Type "6" shows the service
	 * fee and the self-service list, "5" shows the table count, and "4" hides the fee,
	 * self-service, type-info and meal-time rows. Shared fields and dish rows are filled after
	 * that.
	 */
	private void initViewData() throws JSONException {
		orderStatus = data.getString("handleStatus");
		shopId = data.getString("shopId");
		initStatus(orderStatus);
		if (type.equals("6")) {
			tvType.setText(R.string.room_server);
			tvHasSelectType.setText(R.string.room_server_selected);
			linServiceFee.setVisibility(View.VISIBLE);
			JSONObject roomObj = data.getJSONObject("service");
			tvServiceRate.setText(roomObj.getString("ratio"));
			// The room name is the shop name followed directly by the name field, with no
			// separator.
			tvRoomName.setText(data.getString("shopName") + data.getString("name"));
			tvServiceCharge.setText("¥"
					+ Arith.get2Decimal(roomObj.getString("amout")));
			initSelfService();
		} else if (type.equals("5")) {
			linServiceFee.setVisibility(View.GONE);
			tvType.setText(R.string.group_meal);
			tvHasSelectType.setText(R.string.group_meal_selected);
			tvRoomName.setText(data.getString("shopName"));
			tvRoomNumber.setText(data.getString("productSum") + "桌");
		} else if (type.equals("4")) {
			tvType.setText(R.string.singal_dishs);
			linServiceFee.setVisibility(View.GONE);
			linSelfServiceLayout.setVisibility(View.GONE);
			tvSelectDishText.setText(data.getString("shopName"));
			linDiningTypeInfo.setVisibility(View.GONE);
			linMealTime.setVisibility(View.GONE);
		}
		// sourceType "1" keeps only the online checkbox and "0" keeps only the shop checkbox; any
		// other value leaves both as the layout defines them.
		if (data.getString("sourceType").equals("1")) {
			rbOnlinePay.setChecked(true);
			rbShopPay.setChecked(false);
			rbShopPay.setVisibility(View.GONE);
		} else if (data.getString("sourceType").equals("0")) {
			rbShopPay.setChecked(true);
			rbOnlinePay.setChecked(false);
			rbOnlinePay.setVisibility(View.GONE);
		}
		tvCode.setText(data.getString("orderCode"));
		tvDinningTime.setText(data.getString("dinnerTime"));
		// The same dinnerTime goes into a second view that sits in the meal-time row, which type
		// "4" hides.
		tvDinningTime1.setText(data.getString("dinnerTime"));
		tvTime.setText(data.getString("postTime"));
		tvContact.setText(data.getString("receiveName") + "    "
				+ data.getString("receiveMobile"));
		tvTotalPrice.setText("¥"
				+ Arith.get2Decimal(data.getString("applyAmout")));
		tvYouHuiMonery.setText("￥"
				+ Arith.get2Decimal(data.getString("coupons")));
		initRoomData();
	}

	@SuppressLint("InflateParams")
	private void initRoomData() throws JSONException {
		// getJSONArray takes the product list from the loaded order.
		JSONArray cookList = data.getJSONArray("orderProductList");
		// An empty list returns before removeAllViews, so rows from an earlier load are left as
		// they were.
		if (cookList == null || cookList.length() < 1) {
			return;
		}
		// Clearing is needed because onResume reloads the order, and without it each resume would
		// append a duplicate set of rows.
		linSelectDish.removeAllViews();
		LayoutInflater inf = LayoutInflater.from(this);
		for (int i = 0; i < cookList.length(); i++) {
			JSONObject cookObj = cookList.getJSONObject(i);
			// Inflating with a null parent is what the InflateParams suppression covers; the row
			// is attached by addView below.
			View itemView = inf.inflate(R.layout.item_check_order_dish_list,
					null);
			TextView tvName = (TextView) itemView
					.findViewById(R.id.item_check_order_dish_name);
			TextView tvNum = (TextView) itemView
					.findViewById(R.id.item_check_order_dish_number);
			TextView tvPrice = (TextView) itemView
					.findViewById(R.id.item_check_order_dish_price);
			tvName.setText(cookObj.getString("name"));
			tvNum.setText("×" + cookObj.getString("qty"));
			tvPrice.setText("¥"
					+ Arith.get2Decimal(cookObj.getString("price")));
			linSelectDish.addView(itemView);
		}
	}

	/**
	 * Maps the status to a label and button. 100, 101 and 102 show the canceled label with delete,
	 * 0 shows cancel plus pay, 1 shows refund, 2 shows comment and 5 shows delete. Any other
	 * status shows only its label, with both buttons hidden. A listener is attached only where the
	 * action button is shown.
	 */
	private void initStatus(String orderStatus) {
		// parseInt expects a purely numeric handleStatus.
		int status = Integer.parseInt(orderStatus);
		if (status == 100 || status == 101 || status == 102) {
			tvStatus.setText(R.string.order_canceled);
			tvCancelOrder.setVisibility(View.VISIBLE);
			tvPay.setVisibility(View.GONE);
			tvCancelOrder.setText(R.string.order_delete);
			tvCancelOrder.setOnClickListener(this);
		} else if (status == 0) {
			tvStatus.setText(orderStatusText[status]);
			tvCancelOrder.setVisibility(View.VISIBLE);
			tvPay.setVisibility(View.VISIBLE);
			tvCancelOrder.setText(R.string.order_cancel);
			tvCancelOrder.setOnClickListener(this);
			tvPay.setOnClickListener(this);
		} else if (status == 1) {
			tvStatus.setText(orderStatusText[status]);
			tvCancelOrder.setVisibility(View.VISIBLE);
			tvPay.setVisibility(View.GONE);
			tvCancelOrder.setText(R.string.order_return_monery);
			tvCancelOrder.setOnClickListener(this);
		} else if (status == 2) {
			tvStatus.setText(orderStatusText[status]);
			tvCancelOrder.setVisibility(View.VISIBLE);
			tvPay.setVisibility(View.GONE);
			tvCancelOrder.setText(R.string.order_comment);
			tvCancelOrder.setOnClickListener(this);
		} else if (status == 5) {
			tvStatus.setText(orderStatusText[status]);
			tvCancelOrder.setVisibility(View.VISIBLE);
			tvPay.setVisibility(View.GONE);
			tvCancelOrder.setText(R.string.order_delete);
			tvCancelOrder.setOnClickListener(this);
		} else {
			// For example, status 3 shows orderStatusText[3] and offers no action.
			tvStatus.setText(orderStatusText[status]);
			tvCancelOrder.setVisibility(View.GONE);
			tvPay.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	private void initSelfService() throws JSONException {
		JSONArray serviceList = data.getJSONArray("orderServiceList");
		if (serviceList == null || serviceList.length() < 1) {
			return;
		}
		linSelfService.removeAllViews();
		for (int i = 0; i < serviceList.length(); i++) {
			JSONObject serviceObj = serviceList.getJSONObject(i);
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.item_check_order_self_service, null);
			CheckBox cBox = (CheckBox) itemView
					.findViewById(R.id.item_cb_check_order_self_service);
			TextView tvPrice = (TextView) itemView
					.findViewById(R.id.item_cb_check_order_self_price);
			cBox.setChecked(true);
			cBox.setText(serviceObj.getString("name"));
			cBox.setEnabled(false);
			tvPrice.setText("¥"
					+ Arith.get2Decimal(serviceObj.getString("price")));
			linSelfService.addView(itemView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tv_dining_order_detail_pay:
			try {
				Intent intent = new Intent(this, PayingActivity.class);
				intent.putExtra("orderIds", orderId);
				// The unformatted applyAmout string is passed as the payment amount.
				intent.putExtra("sumAmount", data.getString("applyAmout"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_dining_order_detail_cancel:
			handleOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses an action from orderStatus, matching the labels initStatus gave the same button.
	 * Cancel and delete go to the server, while comment and refund open other screens.
	 */
	private void handleOrder() {
		if (orderStatus.equals("0")) {
			// 取消订单
			httpPost(2, getString(R.string.submit_tip));
		} else if (orderStatus.equals("2")) {
			// 评论
			Intent intent = new Intent(this,
					DinningOrTravelCommentActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("shopId", shopId);
			intent.putExtra("mainImgUrl", mainImgUrl);
			// Maps this screen's order type to the comment screen's codes: 4 becomes 2, 5 becomes
			// 4 and 6 becomes 3.
			if (type.equals("4")) {
				intent.putExtra("orderType", "2");
			} else if (type.equals("5")) {
				intent.putExtra("orderType", "4");
			} else if (type.equals("6")) {
				intent.putExtra("orderType", "3");
			}
			startActivity(intent);
		} else if (orderStatus.equals("100") || orderStatus.equals("101")
				|| orderStatus.equals("102")) {
			// 删除
			httpPost(3, getString(R.string.submit_tip));
		} else if (orderStatus.equals("1")) {
			// 退款
			Intent intent = new Intent(this,
					OrderApplicationForDrawbackActivity.class);
			// The refund screen gets the raw data extra from the intent, not the freshly loaded
			// order.
			intent.putExtra("data", dataString);
			startActivity(intent);
		} else if (orderStatus.equals("5")) {
			// 删除
			httpPost(3, getString(R.string.submit_tip));
		}
	}
}
