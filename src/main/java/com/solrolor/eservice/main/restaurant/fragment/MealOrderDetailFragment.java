/*
 * Shows one delivery order from a JSON string given to the constructor, and lets the user pay for
 * it, cancel it or confirm receipt. onCreateView inflates the layout, and initView binds the views
 * and parses the JSON into detailMap. initViewData then fills the texts and picks the visible
 * buttons from handleStatus, and setAdapter lists the dishes. Clicks go through onClick by view id
 * and read detailMap again to choose an action. Confirm and cancel post to the server and close
 * the host activity on success, while pay opens PayingActivity.
 */
package com.solrolor.eservice.main.restaurant.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.restaurant.adapter.BaseAbsListAdapter;
import com.solrolor.eservice.main.restaurant.common.DateUtils;
import com.solrolor.eservice.main.restaurant.common.ListUtils;
import com.solrolor.eservice.main.restaurant.common.MapStringUtil;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the pay and cancel views, so onClick must tell them
 * apart by id.
 */
public class MealOrderDetailFragment extends Fragment implements View.OnClickListener{
	private View view;
	private Context activity;
	private LayoutInflater inflater;
	
	// 属性值	
	private String[] orderStatusText;
    private String orderStatus;
    private String orderId = "";
    private String type = "";
    private String mainImgUrl = "";
    private String obj = "";
    private String shopId;
    
    private LinearLayout linMealTime, linSelfService, linSelfServiceLayout, linSelectDish,linDiningTypeInfo;
    private LinearLayout linServiceFee, linRoomInfo;
    private TextView tvStatus, tvPay, tvType, tvCode, tvTime, tvDinningTime, tvDinningTime1, tvYouHuiMonery, tvContact, tvHasSelectType;
    private TextView  tvTotalPrice,tvCancelOrder, tvRoomName, tvRoomNumber;
    private TextView tvServiceRate, tvServiceCharge;
    private ListView foodDetail;
    private View flate;
    private TextView tvSelectDishText;
    private String orderData;
    private CheckBox   rbShopPay, rbOnlinePay;
    /**
     * Order fields parsed from orderData; most reads append "" to the value, so a missing key
     * shows as the text "null".
     */
    private Map<String, Object> detailMap;
    private Map<String, Object> foodMap;
    /**
     * Dish rows taken from the order's "list" field, each read by the keys name, Qty and Price.
     */
    private List<Map<String, Object>> list1;
    private JSONObject data;
    private BaseAbsListAdapter adapter;
    
    
    
    /**
     * The order JSON is held only in this field. It is not put in the arguments Bundle, so
     * OrderMealDetailActivity does not restore this fragment and builds a new one.
     */
    public MealOrderDetailFragment( String data){
    	this.orderData=data;
    }

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.layout_dining_order_detail, container, false);
		initView();
		return view;
	}
	
	private void initView(){
		LinearLayout llLayoutTitle = (LinearLayout) view.findViewById(R.id.titleBar);
        llLayoutTitle.setVisibility(View.GONE);
        // This is the same id that rbShopPay binds below, so the shop-pay box stays hidden for
        // this order.
        final CheckBox rbBalancePay = (CheckBox) view.findViewById(R.id.rb_single_order_pay_shop);
        rbBalancePay.setVisibility(View.GONE);
		orderStatusText = getResources().getStringArray(R.array.dinning_order_status);
        tvStatus = (TextView) view.findViewById(R.id.tv_dining_order_detail_status);
        tvPay = (TextView) view.findViewById(R.id.tv_dining_order_detail_pay);
        tvType = (TextView) view.findViewById(R.id.tv_dining_order_detail_type);
        tvCode = (TextView) view.findViewById(R.id.tv_dining_order_detail_code);
        tvTime = (TextView) view.findViewById(R.id.tv_dining_order_detail_time);
        tvDinningTime = (TextView) view.findViewById(R.id.tvDinningTime);
        tvDinningTime1 = (TextView) view.findViewById(R.id.tv_dining_order_detail_have_dining_time);
        tvSelectDishText = (TextView) view.findViewById(R.id.tvSelectDishText);
        linMealTime = (LinearLayout) view.findViewById(R.id.lin_order_detail_have_meal_time);
        tvYouHuiMonery = (TextView) view.findViewById(R.id.tvYouHuiMonery);
        foodDetail = (ListView) view.findViewById(R.id.foodDetail);
        tvContact = (TextView) view.findViewById(R.id.tv_dining_order_detail_contact);
        tvHasSelectType = (TextView) view.findViewById(R.id.tvHasSelectType);
        linSelfServiceLayout = (LinearLayout) view.findViewById(R.id.linSelfServiceLayout);
        linSelfService = (LinearLayout) view.findViewById(R.id.lin_dining_order_detail_self_service);
        tvTotalPrice = (TextView) view.findViewById(R.id.tv_dining_order_detail_total_money);
        tvCancelOrder = (TextView) view.findViewById(R.id.tv_dining_order_detail_cancel);
        tvCancelOrder.setOnClickListener(this);
        linDiningTypeInfo = (LinearLayout)view.findViewById(R.id.linDiningTypeInfo);
        linRoomInfo = (LinearLayout) view.findViewById(R.id.lin_dining_order_detail_room_info);
        linServiceFee = (LinearLayout) view.findViewById(R.id.linServiceFee);
        tvRoomName = (TextView) view.findViewById(R.id.tv_dining_order_detail_room_name);
        ((TextView) view.findViewById(R.id.room_reserve_self_service)).setText("备注: ");
        tvRoomNumber = (TextView) view.findViewById(R.id.tv_dining_order_detail_room_number);
        linSelectDish = (LinearLayout) view.findViewById(R.id.lin_dining_order_detail_dish_list);
        tvServiceRate = (TextView) view.findViewById(R.id.tv_check_order_service_rate);
        tvServiceCharge = (TextView) view.findViewById(R.id.tv_check_order_service_charge);
        rbShopPay = (CheckBox) view.findViewById(R.id.rb_single_order_pay_shop);
        rbOnlinePay = (CheckBox) view.findViewById(R.id.rb_single_order_pay_online);

		try {
			// The string is parsed and then serialized again for BasicTool.jsonToMap; on malformed
			// data the exception is only printed and detailMap is not assigned.
			JSONObject jo  = new JSONObject(orderData);
			detailMap = BasicTool.jsonToMap(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        // Must run after detailMap is set, since every view value is read from it.
        initViewData();
		
	}
	
	private void initViewData() {
        // Pay starts visible and the status chain below hides it for every code except "0".
        tvPay.setVisibility(View.VISIBLE);
        tvPay.setOnClickListener(this);
        tvStatus.setText(detailMap.get("handleName")+"");
        // 100, 101 and 102 are the codes that later give the "order cancelled" toast, and they
        // hide both buttons. Codes 1, 6 and 7 hide only pay and leave cancel as the layout had it.
        // Code 0 shows both, and any other code hides both.
        if (StringUtils.isEquals(detailMap.get("handleStatus") + "", "100") || StringUtils.isEquals(detailMap.get("handleStatus")+"", "101") ||
                StringUtils.isEquals(detailMap.get("handleStatus")+"", "102")) {
            tvCancelOrder.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
        } else if (StringUtils.isEquals(detailMap.get("handleStatus")+"", "1") || StringUtils.isEquals(detailMap.get("handleStatus")+"", "6")
                || StringUtils.isEquals(detailMap.get("handleStatus")+"", "7")) {
            tvPay.setVisibility(View.GONE);
        } else if (StringUtils.isEquals(detailMap.get("handleStatus")+"", "0")) {
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.VISIBLE);
        } else {
            tvCancelOrder.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
        }
        
        // 配送中（6）、已送达（7）：取消按钮改作确认收货
        if (StringUtils.isEquals(detailMap.get("handleStatus")+"", "6") || StringUtils.isEquals(detailMap.get("handleStatus")+"", "7")) {
        	// This runs after the chain, so for 6 and 7 the visible cancel view is relabelled
        	// rather than hidden.
        	tvCancelOrder.setText("确认收货");
            tvPay.setVisibility(View.GONE);
		}
        
        String	reserveself_service="";
        // Both a real null and the literal string "null" from the parsed map count as no remark.
        if((detailMap.get("remark")!=null)&&!"null".equals(detailMap.get("remark") +""))
		{
			reserveself_service =detailMap.get("remark")+"";
		}
        
        ((TextView) view.findViewById(R.id.room_reserve_self_service)).setText("备注: "+reserveself_service);
        linServiceFee.setVisibility(View.GONE);
        tvType.setText("外卖");
        tvSelectDishText.setText("订单详情");
        tvTotalPrice.setText(detailMap.get("sumAmout")+"");
        tvCode.setText(detailMap.get("orderCode")+"");
        // This overwrites the plain amount set two lines up with a currency prefix, e.g. sumAmout
        // 25.5 gives "￥25.5".
        tvTotalPrice.setText("￥"+detailMap.get("sumAmout"));
        tvHasSelectType.setText("送餐地址");
        // A missing name or mobile shows as "null" here, because only the remark and address are
        // guarded.
        tvContact.setText(detailMap.get("receiveName") + " " + detailMap.get("receiveMobile"));
        
		String	getAdress="";
		// Same null and "null" guard as the remark.
		if((detailMap.get("receiveAddress")!=null)&&!"null".equals(detailMap.get("receiveAddress") +""))
		{
			getAdress =detailMap.get("receiveAddress")+"";
		}
        // The room-name view holds the delivery address in this order type.
        tvRoomName.setText(getAdress);
        String str1 = detailMap.get("postTime")+"";
        String str2 = detailMap.get("dinnerTime")+"";
        // postTime and dinnerTime are serialized objects whose "time" field is parsed as a long. A
        // missing field raises JSONException, which is only printed and leaves the later time
        // views unchanged.
        try {
			JSONObject jo  = new JSONObject(str1);
			JSONObject jo2  = new JSONObject(str2);
			String time1 = jo.getString("time");
			String time2 = jo2.getString("time");
			tvTime.setText(DateUtils.setTimeDateClock(Long.valueOf(time1)));
			tvDinningTime.setText(DateUtils.setTimeDateClock(Long.valueOf(time2)));
			// The dinner time is shown in two places.
			tvDinningTime1.setText(DateUtils.setTimeDateClock(Long.valueOf(time2)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        foodMap = MapStringUtil.transStringToMap(detailMap.get("list")+"");
        try
		{
			JSONArray ja;
				// The "list" value is parsed again as a JSON array and turned into a list of maps
				// for the adapter.
				ja = new JSONArray(detailMap.get("list")+"");
				list1 = BasicTool.jsonArrToList(ja+"");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
        System.out.println(list1.size());
       
        setAdapter();
	}
	
	private void setAdapter(){
		// Each call inflates a new row and ignores convertView, so rows are never recycled.
		adapter = new BaseAbsListAdapter(getActivity(), list1) {

			@Override
			public View inflate(int position, View convertView, ViewGroup parent)
			{
			
				View dishView = View.inflate(getActivity(), R.layout.item_check_order_dish_list, null);
			    TextView dishName = (TextView) dishView.findViewById(R.id.item_check_order_dish_name);
			    TextView dishNumber = (TextView) dishView.findViewById(R.id.item_check_order_dish_number);
			    TextView dishPrice = (TextView) dishView.findViewById(R.id.item_check_order_dish_price);

			    // A null field renders empty, e.g. Qty 2 and Price 18 give "x2" and "￥18".
			    dishName.setText(list1.get(position).get("name")==null?"":list1.get(position).get("name") + "");
			    String number = list1.get( position).get("Qty")==null?"":list1.get(position).get("Qty") + "";
			    dishPrice.setText("￥" + (list1.get(position).get("Price")==null?"":list1.get(position).get("Price") + ""));
			    dishNumber.setText("x" + number);
			    return dishView;
			}
		};
		foodDetail.setAdapter(adapter);
		foodDetail.setVisibility(View.VISIBLE);
		// Called after setAdapter so it works on the rows just bound.
		ListUtils.setListViewHeightBasedOnChildren(foodDetail);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dining_order_detail_pay:
			redayPay();
			break;
		case R.id.tv_dining_order_detail_cancel:
			// Statuses 6 and 7 confirm receipt. They are checked before the cancelled codes because
			// the same button serves both actions.
			if (StringUtils.isEquals(detailMap.get("handleStatus")+"", "6") || StringUtils.isEquals(detailMap.get("handleStatus")+"", "7")) {
	            tvCancelOrder.setText("确认收货");
	            confitOrder();
			}else {
				if (StringUtils.isEquals(detailMap.get("handleStatus")+"", "100") || StringUtils.isEquals(detailMap.get("handleStatus")+"", "101") ||
		                StringUtils.isEquals(detailMap.get("handleStatus")+"", "102")) {
					// A duration of 1 equals Toast.LENGTH_LONG.
					Toast.makeText(getActivity(), "该订单已取消", 1) .show();
				}
				else {
					if (StringUtils.isEquals(detailMap.get("handleStatus")+"", "0")) {
						cancelOrder();
					}else
						onClickCancelButton();
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void confitOrder() {
		
        // The request is keyed by the merchant mid, the order id and the order code.
        Map<String, String> params = RequestParamUtils.confiomOrder(detailMap.get("mid")+"",
                detailMap.get("id")+"", detailMap.get("orderCode")+"");
		
        ConnectUtil.postRequest(getActivity(), "orderPlus/1234/confiomOrder", params,new BaseAsnycResponse(getActivity(), "加载中",0) {

            @Override
            public void onSuccess(String result) {
                System.out.println(result);
				// Confirming closes the host activity, and a failure is only printed with no
				// message to the user.
				getActivity().finish();
            }

            @Override
            public void onFailure(String message) {
                System.out.println(message);
            }
        });
        
	}
	

	private void redayPay() {
		// Only code 100 is refused here, since initViewData already shows the pay view just for
		// code 0.
		if (StringUtils.isEquals(detailMap.get("handleStatus").toString(), "100")) {
			Toast.makeText(getActivity(),"该订单已取消，无法付款",1).show();
		}else {
			Intent intent = new Intent(getActivity(), PayingActivity.class);
			intent.putExtra("orderIds", ""+detailMap.get("id"));
			// The amount passed on is productAmout, not the sumAmout shown on screen.
			intent.putExtra("sumAmount", ""+detailMap.get("productAmout"));
			startActivity(intent);
		}
		
	}
	private void cancelOrder(){
		
		// Same three keys as the confirm request.
		Map<String, String> params = RequestParamUtils.cancelOrder(detailMap.get("mid")+"", detailMap.get("id")+"",
				detailMap.get("orderCode")+"");
		
        ConnectUtil.postRequest(getActivity(), "orderPlus/1234/cancelOrder", params, new BaseAsnycResponse(getActivity(), "加载中",0) {

            @Override
            public void onSuccess(String result) {
            	// On success the user is told and the screen closes; on failure the server's
            	// message is shown.
            	Toast.makeText(getActivity(), "取消成功" ,1).show();
				getActivity().finish();
            }

            @Override
            public void onFailure(String message) {
            	Toast.makeText(getActivity(), message ,1).show();
            }
        });
        
	}
	
	
	 //我的-单人订单-商家-点击取消按钮后
    private void onClickCancelButton() {
        // The positive button runs cancelOrder and closes the dialog; the negative one only closes
        // it.
        String showText = "注:取消后,已支付金额会原路退回.";
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage(showText);
        builder.setTitle("您是否确认取消订单?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
