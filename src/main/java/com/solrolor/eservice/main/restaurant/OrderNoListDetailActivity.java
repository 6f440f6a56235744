/*
 * Shows one catering order's details, fetched by the "order_code" and "type" intent extras.
 * onCreate builds the views, then getOrder posts the query; its success callback hands the raw
 * response to initViewData, which fills the shared detailMap and the lists, and only then makes
 * the cancel button clickable. The cancel button either cancels at once or goes through a
 * confirmation dialog first, depending on the order's handleStatus. Order type "55" and "56"
 * select which sections are shown and what their labels say.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.restaurant.adapter.BaseAbsListAdapter;
import com.solrolor.eservice.main.restaurant.common.DateUtils;
import com.solrolor.eservice.main.restaurant.common.ListUtils;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNoListDetailActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox rbShopPay, rbOnlinePay;
	private TextView tvType, tvCode, tvTime, tvTotalPrice, tvContact,  tvPay, tvStatus;
	private LinearLayout linSelectDish, linServiceFee, linDiningTypeInfo, linSelfService;
	private TextView tvRoomNumber, tvRoomName, tvServiceRate, tvServiceCharge,payType;
	private TextView tvCancelOrder, tvSelectDishText, tvHasSelectType,mealType,tvDinningTime,tvDinningTime1;
	private LinearLayout linRoomInfo,linMealTime;
	private TextView tvYouHuiMonery;
	private ListView  ServiceLv;
	private LinearLayout linSelfServiceLayout,selfServiceInfoTitle;
	private Context activity;
	/**
	 * Service rows from "setvet_list". The adapter built in setAdapter reads this field by
	 * position, so it must not be reassigned without building a new adapter.
	 */
	private List<Map<String,Object>> list1 = new ArrayList<Map<String,Object>>();
	private BaseAbsListAdapter adapter;
	private List<Map<String,Object>> infoList = new ArrayList<Map<String,Object>>();
	private String orderStatus,shopId;
	/**
	 * Raw timestamp string taken from the dinnerTime object's "time" field; it stays "" unless a
	 * non-empty dinnerTime was parsed.
	 */
	private String mealTime ="";
	private JSONObject data;
	private String[] orderStatusText;
	private String orderId = "",orderType;
	/**
	 * Flat key/value view of the whole response. It is null until the first successful load, so
	 * onClick and cancelOrder depend on the button staying unclickable until then.
	 */
	private Map<String,Object> detailMap;
	private String type = "";
	private String mainImgUrl ="",obj="";
	private String order_code=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nolist_order_detail);
		initHeadView();
		initView();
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
		Intent intent = getIntent();
		// Read here before any view setup, because both the pay label below and the section choice
		// in initViewData depend on it.
		orderType=intent.getStringExtra("type");
		order_code = intent.getStringExtra("order_code");
		orderStatusText = getResources().getStringArray(R.array.dinning_order_status);

		tvStatus = (TextView) findViewById(R.id.tv_dining_order_detail_status);
		tvPay = (TextView) findViewById(R.id.tv_dining_order_detail_pay);
		tvType = (TextView) findViewById(R.id.tv_dining_order_detail_type);
		tvCode = (TextView) findViewById(R.id.tv_dining_order_detail_code);
		tvTime = (TextView) findViewById(R.id.tv_dining_order_detail_time);
		mealType =(TextView) findViewById(R.id.mealType);
		tvDinningTime = (TextView) findViewById(R.id.tvDinningTime);
		tvDinningTime1 = (TextView) findViewById(R.id.tv_dining_order_detail_have_dining_time);
		tvSelectDishText = (TextView) findViewById(R.id.tvSelectDishText);
		linMealTime=(LinearLayout) findViewById(R.id.lin_order_detail_have_meal_time);
		tvYouHuiMonery=(TextView) findViewById(R.id.tvYouHuiMonery);
		ServiceLv = (ListView) findViewById(R.id.selfServiceInfo);
		selfServiceInfoTitle =(LinearLayout)findViewById(R.id.selfServiceInfoTitle);
		tvContact = (TextView) findViewById(R.id.tv_dining_order_detail_contact);
		tvHasSelectType = (TextView) findViewById(R.id.tvHasSelectType);
		linSelfServiceLayout = (LinearLayout) findViewById(R.id.linSelfServiceLayout);
		linSelfService = (LinearLayout) findViewById(R.id.lin_dining_order_detail_self_service);
		tvTotalPrice = (TextView) findViewById(R.id.tv_dining_order_detail_total_money);
		tvCancelOrder = (TextView) findViewById(R.id.tv_dining_order_detail_cancel);
		tvCancelOrder.setOnClickListener(this);
		// Must come after setOnClickListener, which makes the view clickable again. It keeps taps
		// from reaching onClick while detailMap is still null; getOrder's success callback turns
		// it back on.
		tvCancelOrder.setClickable(false);

		linDiningTypeInfo = (LinearLayout) findViewById(R.id.linDiningTypeInfo);
		linRoomInfo = (LinearLayout) findViewById(R.id.lin_dining_order_detail_room_info);
		linServiceFee = (LinearLayout) findViewById(R.id.linServiceFee);
		tvRoomName = (TextView) findViewById(R.id.tv_dining_order_detail_room_name);
		tvRoomNumber = (TextView) findViewById(R.id.tv_dining_order_detail_room_number);
		linSelectDish = (LinearLayout) findViewById(R.id.lin_dining_order_detail_dish_list);
		tvServiceRate = (TextView) findViewById(R.id.tv_check_order_service_rate);
		tvServiceCharge = (TextView) findViewById(R.id.tv_check_order_service_charge);
		payType=(TextView)findViewById(R.id.payType);
		// Only type "55" relabels the pay type as online payment; other types keep the layout's
		// own text.
		if(orderType.equals("55")){
			payType.setText("在线支付");
		}
		getOrder();
	}

	/**
	 * Fills the screen from the order-detail response. Only the first entry of "list" is shown as
	 * the meal name and count; an empty list leaves them unset.
	 */
	private void initViewData(String result) {

		try{
			JSONObject jsonObject = new JSONObject(result);
			detailMap = BasicTool.jsonToMap(jsonObject.toString());
			// The list value is turned back into JSON text before parsing. A missing key becomes
			// "null", which JSONArray rejects, so the catch leaves infoList as it was.
			JSONArray array1=new JSONArray(""+detailMap.get("list"));
			infoList = BasicTool.jsonArrToList(""+array1);
			if(!infoList.isEmpty()){
				((TextView) findViewById(R.id.mealName)).setText(""+infoList.get(0).get("name"));
				((TextView) findViewById(R.id.mealNum)).setText("X"+infoList.get(0).get("Number"));
			}

		}catch(JSONException e){
			e.printStackTrace();
		}

		tvStatus.setText(""+detailMap.get("handleName"));
		tvCode.setText(detailMap.get("orderCode").toString());
		((TextView)findViewById(R.id.otherInfo)).setText("备注:  "+ ObjectUtils.nullStrToEmpty(detailMap.get("remark")));
		// Statuses "100", "101" and "102" hide the cancel button, "0" and "1" show it, and
		// anything else hides it. As a result, "0" and "1" are the only statuses that can reach
		// the cancel path in onClick.
		if(StringUtils.isEquals(detailMap.get("handleStatus").toString(), "100")
				 ||StringUtils.isEquals(detailMap.get("handleStatus").toString(), "101")
				 ||StringUtils.isEquals(detailMap.get("handleStatus").toString(), "102")){
			tvCancelOrder.setVisibility(View.GONE);
		}else if(StringUtils.isEquals(detailMap.get("handleStatus").toString(), "0")
				 ||StringUtils.isEquals(detailMap.get("handleStatus").toString(), "1")){
			tvCancelOrder.setVisibility(View.VISIBLE);
		}else{
			tvCancelOrder.setVisibility(View.GONE);
		}

		// The key is spelled "sumAmout" as the response sends it. A value of 25 is shown as "￥25".
		tvTotalPrice.setText("￥"+detailMap.get("sumAmout"));
		tvContact.setText(detailMap.get("receiveName")+" "+detailMap.get("receiveMobile"));
		String createTime = ""+detailMap.get("postTime");
		String dinnerTime = ""+detailMap.get("dinnerTime");
		try {
			// postTime is a nested object whose "time" field holds a numeric timestamp string.
			// Because both times share this try, a malformed dinnerTime also leaves the create
			// time unset.
			JSONObject json = new JSONObject(createTime);
			// A missing dinnerTime gives the string "null", not "", so the check skips "" and "null".
			if(!dinnerTime.equals("") && !dinnerTime.equals("null")){
				JSONObject dTime = new JSONObject(dinnerTime);
				mealTime = dTime.getString("time");
			}
			String time = json.getString("time");
			tvTime.setText(DateUtils.setTimeDateClock(Long.valueOf(time)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Type "55" hides the meal-time row and the service title. Type "56" shows the dinner time
		// and the service list. Any other type keeps the layout's defaults for these sections.
		if(StringUtils.isEquals(orderType, "55")){
			tvType.setText("团购");
			mealType.setText("已选团购");
			linMealTime.setVisibility(View.GONE);
			selfServiceInfoTitle.setVisibility(View.GONE);
		}else if(StringUtils.isEquals(orderType, "56")){
			tvType.setText("宴会餐");
			mealType.setText("已选宴会餐");
			linMealTime.setVisibility(View.VISIBLE);
			// mealTime stays "" when no dinner time was parsed, and then the dinning time is
			// left unset.
			if(!mealTime.equals("")){
				tvDinningTime1.setText(DateUtils.setTimeDateClock(Long.valueOf(mealTime)));
			}
			LinearLayout payTypeLayout = (LinearLayout)findViewById(R.id.payTypeLayout);
			payTypeLayout.setVisibility(View.GONE);
			if(StringUtils.isEquals(detailMap.get("handleStatus").toString(), "0")){

			}
			try {
				// If the array parses but is empty, only the title is hidden; the list itself is
				// still made visible with no rows.
				JSONArray array=new JSONArray(""+detailMap.get("setvet_list"));
				list1 = BasicTool.jsonArrToList(""+array);
				ServiceLv.setVisibility(View.VISIBLE);
				if(list1.size() <= 0){
					selfServiceInfoTitle.setVisibility(View.GONE);
				}
				setAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Rebuilds the adapter from list1 and attaches it to ServiceLv. The list's height is adjusted
	 * only after the adapter is set.
	 */
	private void setAdapter(){
		adapter=new BaseAbsListAdapter(OrderNoListDetailActivity.this,list1){
			@Override
			public View inflate(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated for every position and convertView is ignored. Each row
				// shows the item's "name" and its "Price" prefixed with "￥".
				View view=View.inflate(OrderNoListDetailActivity.this, R.layout.item_selfservice_info,null);
				TextView serviceTitle = (TextView)view.findViewById(R.id.serviceTitle);
				// INVISIBLE rather than GONE, so the title still keeps its space in each row.
				serviceTitle.setVisibility(View.INVISIBLE);
				TextView serviceName=(TextView)view.findViewById(R.id.item_check_order_dish_name);
				serviceName.setText(""+list1.get(position).get("name"));
				TextView servicePrice=(TextView)view.findViewById(R.id.item_check_order_dish_price);
				servicePrice.setText("￥"+list1.get(position).get("Price"));
				return view;
			}

		};
		ServiceLv.setAdapter(adapter);
		ListUtils.setListViewHeightBasedOnChildren(ServiceLv);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.title_left_back:
				finish();
				break;
			case R.id.tv_dining_order_detail_cancel:
				// Status "0" cancels without asking. Any other status, in practice "1", first
				// shows the confirmation dialog.
				if(StringUtils.isEquals(detailMap.get("handleStatus").toString(), "0")){
					cancelOrder();
				}else{
					onClickCancelButton();
				}
				break;
		}

	}
	private void cancelOrder(){
		// Sends the order's "mid", "id" and "orderCode" back as they came in the loaded response.
		// On success the screen closes; on failure the response text is shown and the screen stays
		// open.
		ConnectUtil.postRequest(this, "orderPlus/1234/cancelOrder", RequestParamUtils.cancelOrder(""+detailMap.get("mid"),""+detailMap.get("id"),""+detailMap.get("orderCode")), new BaseAsnycResponse(this,"加载中",0) {

			@Override
			public void onSuccess(String result) {
				Toast.makeText(OrderNoListDetailActivity.this, "订单取消成功",Toast.LENGTH_LONG).show();
				tvCancelOrder.setVisibility(View.GONE);
				finish();
			}

			@Override
			public void onFailure(String result) {
				Toast.makeText(OrderNoListDetailActivity.this, result,Toast.LENGTH_LONG).show();
			}
		});
	}
	private void getOrder(){
		// The user id from AppSettingsFm is paired with the order code from the intent. On failure
		// the view is never filled and the cancel button stays unclickable.
		ConnectUtil.postRequest(this, "orderPlus/1234/queryUserCateringOrder", RequestParamUtils.getOrderDetail(AppSettingsFm.getMId(), order_code), new BaseAsnycResponse(this,"加载中",0) {

			@Override
			public void onSuccess(String result) {
				initViewData(result);
				// Runs after initViewData, so a click can only arrive once detailMap and the
				// button's visibility are set.
				tvCancelOrder.setClickable(true);
			}

			@Override
			public void onFailure(String result) {
				Toast.makeText(OrderNoListDetailActivity.this, result,Toast.LENGTH_LONG).show();
			}
		});
	}
	private void onClickCancelButton(){
		String showText = "注:取消后，已支付金额会原路退回.";

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(showText);
		builder.setTitle("您是否确认取消订单?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// cancelOrder returns at once; its result arrives later in its own callbacks, so
				// dismissing right after does not wait for it.
				cancelOrder();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
