/*
 * Shows the confirmation screen for a delivery order: it reads the shop and the basket from the
 * launching Intent, lists the dishes and the total, fills in a delivery address and offers
 * delivery time slots. initData must run before initView, since the dish rows, the opening-hours
 * check and the slot list all read the fields it parses. The address comes either from the
 * server's saved list on resume or from an address screen through onActivityResult, and a server
 * address is checked against the shop's delivery radius. Slots are rebuilt once they are more than
 * three minutes old. Submitting posts the dishes, address and chosen time, then opens the payment
 * screen.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter2;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.restaurant.bean.Address;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.GsonParser;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElemeOrderSubmitActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout addAddress;// 添加地址
	private LinearLayout selectAddress; // 选择地址

	private LinearLayout addressLayout; // 展示地址的容器
	private TextView name;
	private TextView tel;
	private TextView addressHint;
	/**
	 * Delivery radius: the shop's scope value times 1000, in the same unit that
	 * DistanceUtil.getDistance returns. It is compared in compareDistance and passed as text to
	 * the address manager.
	 */
	private double DELIVERY_SCOPE;
	private TextView address;

	private LinearLayout sendFoodTimeLayout;
	private TextView sendFoodTimeTextView;

	private LinearLayout linDishList;

	/**
	 * Set once an address comes back through onActivityResult, so that onResume does not reload
	 * the server default over the user's choice.
	 */
	private boolean flag = false;

	private ListView listView;
	private PopupWindow popupWindow;

	/**
	 * Delivery slots, each a map holding a single "millSeconds" Long, with index 0 as the
	 * immediate slot. The popup adapter is built on this same list object, so the list is cleared
	 * and refilled in place rather than replaced.
	 */
	private ArrayList<Map<String, Object>> sendTimeList = new ArrayList<Map<String, Object>>();
	private long prepareMillSeconds; // 备餐环节时长

	private long spanTimeMillSeconds;
	private CommAdapter2<String> adapter;
	/**
	 * How long a built slot list counts as current (three minutes) before
	 * isSelectedSendTimeValidity asks for a rebuild.
	 */
	private long validityMillSeconds = 3 * 60000;
	/**
	 * Time the slot list was last built. While it is still zero, any staleness check reports the
	 * list as stale.
	 */
	private long lastSelectTimeMillSeconds;
	private long advanceStartMillSeconds; // 允许下单起始提前量
	private long advanceEndMillSeconds; // 结束提前量
	private String serviceStartTime; // 开始营业时间
	private String serviceEndTime; // 结束营业时间
	private String shopId;

	private Shop shop;

	/**
	 * Basket entries from the Intent; each object carries itemId, itemName, itemCount and
	 * itemPrice. It stays null if the extra fails to parse.
	 */
	private JSONArray cookieList;

	private LayoutInflater inflater;

	private String totalPrice;
	private String payType = "1";
	/**
	 * Shop position, with latitude from POINTY and longitude from POINTX.
	 */
	private LatLng curLatLng = null;
	private String lon;
	private String lat;
	private String remarks;

	/**
	 * Receiver details sent with the order. takeAddress stays null whenever no usable address is
	 * set, and that blocks submission.
	 */
	private String takeTime;
	private String takeName;
	private String takePhone;
	private String takeAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eleme_order_submit);
		// initData must come before initView, because the dish list, the price and the
		// opening-hours check read the fields it fills.
		initHeadView();
		initData();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("美食外卖");
		ivBack.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		shop = (Shop) intent.getSerializableExtra("shop");
		// Throws if the shop extra lacks coordinates, so the Intent must carry a complete Shop.
		curLatLng = new LatLng(Double.parseDouble(shop.getPOINTY()),
				Double.parseDouble(shop.getPOINTX()));

		// Minute counts from the shop become milliseconds; for example, "30" becomes 30 * 60 *
		// 1000 = 1,800,000.
		advanceStartMillSeconds = Long.parseLong(shop.getOrderStartAheadTime()) * 60l * 1000l;
		advanceEndMillSeconds = Long.parseLong(shop.getOrderStopAheadTime()) * 60l * 1000l;
		prepareMillSeconds = Long.parseLong(shop.getOrderReadyTime()) * 60l * 1000l;
		// Fixed 20-minute step between scheduled slots.
		spanTimeMillSeconds = 20 * 60 * 1000l; // 设置两个时间间隔
		shopId = shop.getSid();
		serviceStartTime = shop.getSTARTTIME();
		serviceEndTime = shop.getENDTIME();
		// For example, a scope of "2.5" gives 2500.0; passing through the float and its string
		// form keeps the float's rounding.
		float tempScope = Float.parseFloat(shop.getDELIVERY_SCOPE()) * 1000;
		DELIVERY_SCOPE = Double.parseDouble(String.valueOf(tempScope + ""));

		totalPrice = intent.getStringExtra("totalPrice");

		String cookieStr = intent.getStringExtra("cookieList");
		try {
			cookieList = new JSONArray(cookieStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		inflater = getLayoutInflater();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so after returning from an address screen flag is
		// already true and the server default is not fetched.
		if (!flag)
			getUserAddress();
	}

	private void initView() {
		addAddress = (LinearLayout) findViewById(R.id.addAddress);
		addAddress.setOnClickListener(this);
		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
		addressLayout.setOnClickListener(this);
		selectAddress = (LinearLayout) findViewById(R.id.selectAddress);
		selectAddress.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		tel = (TextView) findViewById(R.id.tel);
		address = (TextView) findViewById(R.id.address);
		addressHint=(TextView) findViewById(R.id.addressHint);

		sendFoodTimeLayout = (LinearLayout) findViewById(R.id.sendFoodTimeLayout);
		sendFoodTimeLayout.setOnClickListener(this);
		sendFoodTimeTextView = (TextView) findViewById(R.id.sendFoodTimeTextView);

		linDishList = (LinearLayout) findViewById(R.id.lin_check_order_dish_list);

		try {
			// Each basket entry inflates one row, added in order. A null or malformed list throws
			// into the catch below and keeps only the rows built so far.
			for (int i = 0; i < cookieList.length(); i++) {
				JSONObject dishObject = cookieList.getJSONObject(i);
				View inflate = inflater.inflate(
						R.layout.item_check_order_dish_list, null);
				TextView name = (TextView) inflate
						.findViewById(R.id.item_check_order_dish_name);
				TextView number = (TextView) inflate
						.findViewById(R.id.item_check_order_dish_number);
				TextView price = (TextView) inflate
						.findViewById(R.id.item_check_order_dish_price);
				name.setText(dishObject.getString("itemName"));
				number.setText("x"+dishObject.getString("itemCount"));
				price.setText("￥"+dishObject.getString("itemPrice"));

				// Only the last row hides its bottomView.
				if(i==(cookieList.length()-1)){
					View bottomView = inflate.findViewById(R.id.bottomView);
					bottomView.setVisibility(View.GONE);
				}
				linDishList.addView(inflate, i);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both price labels below show this same trimmed total.
		totalPrice = StringUtil.removeTailZero(totalPrice);
		TextView totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
		totalPriceTextView.setText("￥" + totalPrice);
		TextView checkOrderTextView = (TextView) findViewById(R.id.tv_check_order_total_price);
		checkOrderTextView.setText("合计：￥"+totalPrice);
		// Outside the ordering window no slot list is built, and the slot label shows the closed
		// message instead.
		boolean isInSubmitOrderTime = isInSubmitOrderTime();
		if (isInSubmitOrderTime) {
			calculateSendTimeList();
			// The first slot is preselected as the immediate delivery time.
			if (sendTimeList.size() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Map<String, Object> map = sendTimeList.get(0);
				long sendTimeMillSeconds = Long.parseLong("" + map.get("millSeconds"));
				Date itemDate = new Date(sendTimeMillSeconds);
				takeTime = sdf.format(itemDate);
				setSendTimeTextViewContent(takeTime, 1);
			}
		} else {
			setSendTimeTextViewContent("本店打烊了，暂不接受新订单", 3);
		}
		findViewById(R.id.tv_check_order_submit).setOnClickListener(this);
	}

	private void getUserAddress() {
		String errMsg = "正在加载";
		// The loading text goes to BaseAsnycResponse. The reply's "result" field is a JSON array
		// of saved addresses.
		ConnectUtil.postRequest(this,"info/1234/userInfo/queryAddresses", RequestParamUtils.getAddress(AppSettingsFm.getNewMId()), new BaseAsnycResponse(this,errMsg,0) {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultObject = new JSONObject(result);
					// 解析地址列表，判断默认地址是否在配送范围
					String addressArray=resultObject.getString("result");
					ArrayList<Address> addressList=GsonParser.parseList(addressArray, new TypeToken<ArrayList<Address>>(){});
					// Both branches make the select-address entry visible; only a non-empty list
					// goes on to the range check.
					if (addressList.size() > 0) {
						selectAddress.setVisibility(View.VISIBLE);
						compareDistance(addressList);

					} else {
						selectAddress.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(ElemeOrderSubmitActivity.this, message, 1).show();
			}
		});
	}

	protected void compareDistance(ArrayList<Address> addressList) {

		// Starts as an empty Address, so when no entry is flagged as default, this placeholder is
		// what gets checked.
		Address addressTag=new Address();
		if(curLatLng!=null){

			// If several addresses are flagged, the last one whose def_addr is "1" wins.
			for (Address address : addressList) {
				if(StringUtils.isEquals("1",address.getDef_addr())){
					addressTag=address;
					
				}
				
			}
			if(addressTag!=null){
				// Without a dimension or longitude value no distance can be measured. The address
				// is shown with a hint, and takeAddress is cleared so that submission is refused.
				if(StringUtils.isEmpty(addressTag.getDimension())||StringUtils.isEmpty(addressTag.getLongitude())){
					setAddressInfo(addressTag,"无法定位准确位置,请补全地址信息");
					takeAddress=null;
				}else{
					// The dimension value is used as latitude, following LatLng's (latitude,
					// longitude) argument order.
					LatLng addressLatLng = new LatLng(Double.parseDouble(addressTag.getDimension()),Double.parseDouble(addressTag.getLongitude()));
					double distance = DistanceUtil.getDistance(addressLatLng, curLatLng);
					// For example, with DELIVERY_SCOPE at 2500.0, a distance of 1800 passes and
					// shows no hint, while 3200 shows the out-of-range hint.
					if (distance <= DELIVERY_SCOPE) {
						setAddressInfo(addressTag,"");
					} else {
						setAddressInfo(addressTag, "该地址不在配送范围之内");
						// Cleared after setAddressInfo has just filled it, so the order cannot be
						// submitted to this address.
						takeAddress=null;
					}
				}
				
			}

		}

	}

	private void setAddressInfo(Address addressTag,String toast) {
		takeName = addressTag.getName();
		takePhone = addressTag.getMobile();
		// The full address is the plain concatenation of province, city, region and street, with
		// no separators.
		takeAddress =addressTag.getProvince()+addressTag.getCity()+addressTag.getRegion()+addressTag.getAddr();

		lon = addressTag.getLongitude();
		lat = addressTag.getDimension();
		
		addAddress.setVisibility(View.GONE);
		selectAddress.setVisibility(View.GONE);
		
		name.setText(takeName);
		tel.setText(takePhone);
		// An empty hint hides the hint view; any other text is shown with the address.
		if(!toast.equals("")){
			addressHint.setVisibility(View.VISIBLE);
			addressHint.setText(toast);
		}else{
			addressHint.setVisibility(View.GONE);
		}
		address.setText(takeAddress);
		addressLayout.setVisibility(View.VISIBLE);
	}

	private void showSendFoodTimePopupWindow() {
		// The popup, list and adapter are built once and reused; later calls only show the popup
		// again.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.popup_window_send_food_time,null);
			listView = (ListView) view.findViewById(R.id.listView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					// arg2 is the tapped position, which matches the index in sendTimeList.
					Map<String, Object> map = sendTimeList.get(arg2);
					long sendTimeMillSeconds = Long.parseLong("" + map.get("millSeconds"));
					Date itemDate = new Date(sendTimeMillSeconds);
					String itemTimeString = sdf.format(itemDate);
					// Row 0 keeps the immediate-delivery wording; other rows show only the
					// estimated time.
					if (arg2 == 0) {
						setSendTimeTextViewContent(itemTimeString, 1);
					} else {
						setSendTimeTextViewContent(itemTimeString, 2);
					}
					takeTime = itemTimeString;
					popupWindow.dismiss();
				}
			});

			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The popup is focusable and spans the parent's width, with height fitted to its list.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.gray_bg));
			popupWindow.setBackgroundDrawable(drawable);
			adapter = new CommAdapter2<String>(this, sendTimeList, R.layout.listview_item_send_food_time) {
				@Override
				public void convert(CommViewHolder holder, Map<String, Object> item, int position) {
					TextView sendTimeTextView = (TextView) holder.getView(R.id.sendTime);
					long itemMillSeconds = Long.parseLong("" + item.get("millSeconds"));
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Date itemDate = new Date(itemMillSeconds);
					String itemTimeString = sdf.format(itemDate);
					String setTextString;
					// Uses the same wording as setSendTimeTextViewContent type 1: row 0 reads as
					// immediate delivery with its time.
					if (position == 0) {
						setTextString = "立即配送(大约" + itemTimeString + "送到)";
					} else {
						setTextString = itemTimeString;
					}

					sendTimeTextView.setText(setTextString);
				}
			};
			listView.setAdapter(adapter);

		}
		popupWindow.showAtLocation(sendFoodTimeLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Rebuilds the slot label. Type 1 adds the immediate wording before a red, parenthesised time;
	 * type 2 shows only the red time phrase; type 3 shows content as-is in red. Any other type
	 * leaves the label blank.
	 */
	private void setSendTimeTextViewContent(String content, int type) {
		// Cleared first because every branch appends rather than replaces.
		sendFoodTimeTextView.setText("");
		int color = UIUtil.getColorById(R.color.red_hint);
		if (type == 1) {
			sendFoodTimeTextView.append("立即配送");
			SpannableString spanStr = new SpannableString("(大约" + content + "送到)");
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			spanStr.setSpan(span, 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sendFoodTimeTextView.append(spanStr);
		} else if (type == 2) {
			SpannableString spanStr = new SpannableString("大约" + content + "送到");
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			spanStr.setSpan(span, 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sendFoodTimeTextView.append(spanStr);
		} else if (type == 3) {
			SpannableString spanStr = new SpannableString(content);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			spanStr.setSpan(span, 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sendFoodTimeTextView.append(spanStr);
		}
	}

	/**
	 * True only when the current time lies between today's opening time minus the start lead and
	 * today's closing time minus the stop lead. For example, hours of 09:00 to 21:00 with leads of
	 * 30 and 60 minutes give a window from 08:30 to 20:00.
	 */
	private boolean isInSubmitOrderTime() {
		boolean isInSubmiTime = false;
		try {
			SimpleDateFormat mFormatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			long tempSelectTimeMillSeconds = instance.getTimeInMillis();
			String curDateStr = sdf.format(instance.getTime());
			// Opening and closing times are appended to today's date, so they must be in HH:mm
			// form. A parse failure falls into the catch and reports the shop as closed.
			String startDateTime = curDateStr + " " + serviceStartTime;
			String endDateTime = curDateStr + " " + serviceEndTime;
			Date startDate = mFormatDateTime.parse(startDateTime);
			Date endDate = mFormatDateTime.parse(endDateTime);
			long startDateMillSeconds = startDate.getTime();
			long endDateMillSeconds = endDate.getTime();
			startDateMillSeconds -= advanceStartMillSeconds;
			endDateMillSeconds -= advanceEndMillSeconds;
			if (tempSelectTimeMillSeconds >= startDateMillSeconds && tempSelectTimeMillSeconds <= endDateMillSeconds) {
				isInSubmiTime = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInSubmiTime;
	}

	/**
	 * Returns true when more than validityMillSeconds have passed since the slot list was last
	 * built, meaning the list must be recalculated before use.
	 */
	private boolean isSelectedSendTimeValidity() {
		Date curDate = new Date();
		long curDateMillSeconds = curDate.getTime();
		if (lastSelectTimeMillSeconds + validityMillSeconds < curDateMillSeconds) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds today's slots. The first is the rounded current time (or the opening time, if that is
	 * later) plus the preparation time. After it come 20-minute steps up to closing, ending with
	 * the closing time itself if the steps fall short of it.
	 */
	private void calculateSendTimeList() {
		try {
			sendTimeList.clear();
			SimpleDateFormat mFormatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
			// Records the build time used by the three-minute staleness check.
			lastSelectTimeMillSeconds = instance.getTimeInMillis();
			String curDateStr = sdf.format(instance.getTime());
			String startDateTime = curDateStr + " " + serviceStartTime;
			String endDateTime = curDateStr + " " + serviceEndTime;
			Date startDate = mFormatDateTime.parse(startDateTime);
			Date endDate = mFormatDateTime.parse(endDateTime);
			Date curDate = new Date();
			long startMillSeconds = startDate.getTime();
			long endMillSeconds = endDate.getTime();
			long curMillSeconds = curDate.getTime();
			// Before opening, slots are counted from the opening time.
			if (curMillSeconds < startMillSeconds) {
				curMillSeconds = startMillSeconds;
			}
			// Rounding happens before the preparation time is added; for example, 11:03 rounds to
			// 11:05, and a 30-minute preparation makes 11:35 the first slot.
			curMillSeconds = getRoundingCurMillSeconds(curMillSeconds);
			curMillSeconds += prepareMillSeconds;
			Map<String, Object> instantMap = new HashMap<String, Object>();
			instantMap.put("millSeconds", curMillSeconds);
			sendTimeList.add(instantMap);
			boolean hasDoWhile = false;
			// The step is added before the map is stored, so when the loop exits, the last entry
			// added is always past closing.
			while (curMillSeconds <= endMillSeconds) {
				Map<String, Object> tempMap = new HashMap<String, Object>();
				curMillSeconds += spanTimeMillSeconds;
				tempMap.put("millSeconds", curMillSeconds);
				sendTimeList.add(tempMap);
				hasDoWhile = true;
			}
			// If the first slot is already past closing, the loop never runs and the list holds
			// just that one slot.
			if (hasDoWhile) {
				int size = sendTimeList.size();
				// Worked case with closing at 21:00 and slots 11:35, 11:55 and so on: the loop
				// adds 20:55, then 21:15, and stops. 21:15 is removed, and 21:00 is appended
				// because 20:55 is earlier.
				if (curMillSeconds > endMillSeconds) {
					sendTimeList.remove(size - 1);
				}
				size = sendTimeList.size();
				long lastMillSeconds = Long.parseLong("" + sendTimeList.get(size - 1).get("millSeconds") + "");
				if (lastMillSeconds < endMillSeconds) {
					Map<String, Object> instantMap1 = new HashMap<String, Object>();
					instantMap1.put("millSeconds", endMillSeconds);
					sendTimeList.add(instantMap1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one of four requests chosen by tag, with a matching AsyncRequst handling the reply.
	 * Tags 1 and 2 send an empty param object, tag 3 puts the member id in the path, and tag 4
	 * asks for up to 100 addresses.
	 */
	private void HttpPost(int tag, String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			if (tag == 1) {
				params.put("param", object);
				relativeUrl = "catering/1234/catering/boxCustomizeService";
			} else if (tag == 2) {
				 params.put("param", object);
				relativeUrl = "orderPlus/1234/saveOrder4Box";
			} else if (tag == 3) {
				 relativeUrl = "member/1234/getMemberInfo/" +AppSettingsFm.getMId();
			} else if (tag == 4) {
				object.put("mid", AppSettingsFm.getMId());
				object.put("pageIndex", 0);
				object.put("pageSize", 100);
				object.put("rowCount", 1);
				params.put("param", object);
				relativeUrl = "common/1234/address/list";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(ElemeOrderSubmitActivity.this, relativeUrl, params, new AsyncRequst(this, tag, msg));
	}

	/**
	 * Callback that dispatches on the tag given to HttpPost. Each branch reads the reply's "data"
	 * object, and a missing field ends in the JSONException catch.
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
					int state = data.getInt("state");
					String msg = data.getString("msg");
					// State 0 means the save worked: the app returns to MainActivity, clearing the
					// activities above it, and this screen finishes. Any other state shows the
					// server's msg.
					if (state == 0) {
						T.show(ElemeOrderSubmitActivity.this, "提交成功", 2);
						Intent intent = new Intent(ElemeOrderSubmitActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						ElemeOrderSubmitActivity.this.finish();
					} else {
						T.show(ElemeOrderSubmitActivity.this, msg, 2);
					}
				} else if (tag == 3) {
					// State "0" stores the member id in BaseMainApp and marks the user as logged
					// in before initName runs; state "1" shows the server's message.
					String state = data.getString("state");
					if (state.equals("0")) {
						JSONObject memberInfo = data.getJSONObject("baseMemberInfo");
						memberInfo.toString();
						String mid = memberInfo.getString("mid");
						BaseMainApp.getInstance().mid = mid;
						BaseMainApp.getInstance().isLogin = true;
						initName();
					} else if (state.equals("1")) {
						Toast.makeText(ElemeOrderSubmitActivity.this, data.getString("msg"), 2000).show();
					}
				} else if (tag == 4) {
					String state = data.getString("state"); 
					if(state.equals("0")){
						 JSONArray array = data.getJSONArray("addressList");
						 // Null means the list was empty or had no entry with isdefault set to
						 // "1".
						 JSONObject defaultAddrData = getDefaultAddress(array); 
						 if (defaultAddrData == null){
							 Toast.makeText(ElemeOrderSubmitActivity.this, "请先填写姓名和电话，才可预订", 2000).show();
						 } else {
							 initAddressData(defaultAddrData);
						 }
					} else{
						 Toast.makeText(ElemeOrderSubmitActivity.this, data.getString("msg"), 2000).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			// Text shown while this request is loading.
			return msg;
		}

	}

	private void initAddressData(JSONObject addrObj) throws JSONException {
	}

	public void initName() {
	}

	/**
	 * Returns the first object whose isdefault is "1", or null for a null or empty array or when
	 * none matches. An entry without isdefault throws.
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

	public void initSelfService(JSONObject data) throws JSONException {
		JSONArray array = data.getJSONArray("data");
	}
	
	/**
	 * Gate for submitting: returns true only when an address is set, the shop is inside its
	 * ordering window, and the slot list was built within the last three minutes. A stale list is
	 * rebuilt, the immediate slot is reselected and the popup reopened, and false is returned so
	 * the user confirms a fresh time.
	 */
	private boolean checkTextInfoSubmit() {
		boolean isPassTime = false;
		// Null before any address is chosen, or after an incomplete or out-of-range server
		// address.
		if(takeAddress==null){
			Toast.makeText(ElemeOrderSubmitActivity.this,"请完善地址信息" , 1).show();
			return isPassTime;
		}
		boolean isInSubmitOrderTime = isInSubmitOrderTime();
		if (isInSubmitOrderTime) {
			boolean selectedSendTimeValidity = isSelectedSendTimeValidity();
			if (selectedSendTimeValidity) {
				calculateSendTimeList();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				Map<String, Object> map = sendTimeList.get(0);
				long sendTimeMillSeconds = Long.parseLong("" + map.get("millSeconds"));
				Date itemDate = new Date(sendTimeMillSeconds);
				String itemTimeString = sdf.format(itemDate);
				setSendTimeTextViewContent(itemTimeString, 1);
				takeTime = itemTimeString;
				showSendFoodTimePopupWindow();
			} else {
				isPassTime = true;
			}
		} else {
			// Outside the window the label switches to the closed message and false is returned.
			setSendTimeTextViewContent("本店打烊了，暂不接受新订单", 3);
		}
		return isPassTime;
	}

	public void postOrder() {
		EditText remarkTextView = (EditText) findViewById(R.id.remarkTextView);
		remarks = remarkTextView.getText().toString();
		// Only each dish's id and count are sent; names and prices are used only for display here.
		JSONArray orderMenus = new JSONArray();
		try {
			for (int i = 0; i < cookieList.length(); i++) {
				JSONObject cookieObject = cookieList.getJSONObject(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", cookieObject.getString("itemId"));
				jsonObject.put("number", cookieObject.getString("itemCount"));
				orderMenus.put(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// takeTime is the HH:mm text of the chosen slot, not a full timestamp.
		RequestParams params = RequestParamUtils.postTakeOutOrder(takeName, takePhone, takeTime, takeAddress, remarks, payType, orderMenus,lon,lat);
		ConnectUtil.postRequest(ElemeOrderSubmitActivity.this, "orderPlus/1234/saveOrder4Takeout", params, new BaseAsnycResponse(this, "提交中", 0) {

			@Override
			public void onSuccess(String result) {

				try {
					// The reply must carry orderIds, orderCodes and total. A missing one ends in
					// the catch, which shows the error toast instead of opening payment.
					JSONObject resultObject = new JSONObject(result);

					Toast.makeText(ElemeOrderSubmitActivity.this, "保存成功", 1).show();
					Intent intent = new Intent(ElemeOrderSubmitActivity.this, PayingActivity.class);
					intent.putExtra("orderIds", resultObject.getString("orderIds"));
					intent.putExtra("orderCodes", resultObject.getString("orderCodes"));
					intent.putExtra("isNeedJump", true);
					// The server's total is passed on as sumCount for the payment screen.
					intent.putExtra("sumCount", resultObject.getString("total"));
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ElemeOrderSubmitActivity.this, "系统出错", 1).show();

				}

			}

			@Override
			public void onFailure(String message) {
				Toast.makeText(ElemeOrderSubmitActivity.this, message, 1).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.addAddress:
			// Every address screen is started with request code 0; onActivityResult checks only
			// for RESULT_OK, not the code.
			Intent intent=new Intent(this,AddressAddActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.selectAddress:
			Intent intent1=new Intent(this,AddressManageActivity.class);
			// The radius is sent as text, for example "2500.0".
			intent1.putExtra("DELIVERY_SCOPE", DELIVERY_SCOPE+"");
			startActivityForResult(intent1, 0);
			break;
		case R.id.addressLayout:
			Intent intent2=new Intent(this,AddressManageActivity.class);
			intent2.putExtra("DELIVERY_SCOPE", DELIVERY_SCOPE+"");
			startActivityForResult(intent2, 0);
			break;
		case R.id.sendFoodTimeLayout:
			// Tapping the time row rebuilds the list only when it is stale, then opens the popup
			// whenever the shop is taking orders.
			boolean isInSubmitOrderTime = isInSubmitOrderTime();
			if (isInSubmitOrderTime) {
				if (isSelectedSendTimeValidity()) {
					calculateSendTimeList();
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					Map<String, Object> map = sendTimeList.get(0);
					long sendTimeMillSeconds = Long.parseLong("" + map.get("millSeconds"));
					Date itemDate = new Date(sendTimeMillSeconds);
					String itemTimeString = sdf.format(itemDate);
					takeTime = itemTimeString;
					setSendTimeTextViewContent(itemTimeString, 1);
				}
				showSendFoodTimePopupWindow();
			} else {
				setSendTimeTextViewContent("本店打烊了，暂不接受新订单", 3);
			}
			break;
		case R.id.tv_check_order_submit:
			boolean isPassTime = checkTextInfoSubmit();
			if (isPassTime) {
				postOrder();
			}
			break;

		default:
			break;
		}

	}

	// 将分钟向上取整到 5 分钟的倍数，秒数清零
	private long getRoundingCurMillSeconds(long millSeconds) {
		// Works on the local-time minute: a units digit of 1 to 4 goes up to 5, 6 to 9 goes to the
		// next ten, and 0 and 5 stay. For example, 07 becomes 10, 23 becomes 25 and 45 stays,
		// while 57 gives a tens value of 6, which moves to minute 0 of the next hour.
		Date date = new Date(millSeconds);
		date.getHours();
		int minute = date.getMinutes();
		String minuteStr = "" + minute;
		String tempStr = minuteStr;
		String tempTenthStr = "";
		if (minuteStr.length() == 2) {
			tempStr = minuteStr.substring(1, 2);
			tempTenthStr = minuteStr.substring(0, 1);
		} else {
			tempTenthStr = "0";
		}
		int tempTenthInt = Integer.parseInt(tempTenthStr);
		int tempInt = Integer.parseInt(tempStr);

		if (tempInt > 5) {
			tempTenthInt += 1;
			tempInt = 0;
		} else if (tempInt > 0 && tempInt < 5) {
			tempInt = 5;
		}
		// A tens value of 6 can only come from rounding minutes 56 to 59, so the hour is advanced
		// instead of setting minute 60.
		if (tempTenthInt == 6) {
			date.setMinutes(0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.HOUR, 1);
			date = calendar.getTime();
		} else if (tempTenthInt != 0) {
			date.setMinutes(Integer.parseInt(tempTenthInt + "" + tempInt));
		} else {
			date.setMinutes(Integer.parseInt("" + tempInt));
		}
		// Seconds are set to zero; the milliseconds within the second are kept.
		date.setSeconds(0);
		long time = date.getTime();
		return time;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK return is used. The returned name, phone, address, lat and lon replace
		// the current receiver and the hint is hidden; the address screen was given
		// DELIVERY_SCOPE, and no distance is measured here.
		if (resultCode == RESULT_OK) {
			// Keeps onResume from replacing this choice with the server default.
			flag = true;
			takeName = data.getStringExtra("name");
			takePhone = data.getStringExtra("phone");
			takeAddress = data.getStringExtra("address");
			lat=data.getStringExtra("lat");
			lon=data.getStringExtra("lon");
			addressHint.setVisibility(View.GONE);
			addAddress.setVisibility(View.GONE);
			selectAddress.setVisibility(View.GONE);
			name.setText(takeName);
			tel.setText(takePhone);
			address.setText(takeAddress);
			addressLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initTotalPrice() {
	}

}
