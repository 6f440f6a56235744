/*
 * Shows one restaurant order's details from a serialized map passed in the launching Intent, and
 * offers the one action that fits the order's status. getIntentData fills detailMap and orderId.
 * initView then binds the widgets, and initViewData draws the type-specific sections, payment
 * method, contact and amounts from detailMap, while initStatus picks the status text and the
 * action label. A click on the action goes through handleOrder, which either opens another screen
 * or calls httpPost. The GroupOrderDetailTaske callback then merges a detail result into detailMap
 * and redraws, reloads after a cancel, or closes the screen after a delete.
 */
package com.solrolor.eservice.main.restaurant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.solrolor.eservice.main.restaurant.common.MapStringUtil;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.ConnectUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就餐列表详情Activity
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Bound once in initView but written by initViewData, which can run again after a detail
     * reload, so every setter there must be safe to repeat.
     */
    private TextView tvStatus,// 订单状态
            tvPay,// 去支付
            tvType,// 就餐方式
            tvCode,// 订单号
            tvYouHuiMonery,// 您享受的优惠金额
            tvTime,// 订单时间
            tvDinningTime,// 就餐日期
            tvDinningTime1,
            tvSelectDishText,// 点菜信息提示
            tvContact,// 联系人
            tvHasSelectType,// 已选择
            tvRoomName,// 包间
            tvCancelOrder,// 取消预约/申请退款
            tvTotalPrice,// 合计
            tvServiceRate,// 服务费率
            tvServiceCharge,// 服务费
            tvRoomNumber;// 就餐人数
    /**
     * initViewData hides one of the two: "sourceType" "1" keeps only online payment checked, "0"
     * keeps only shop payment checked, and any other value leaves both as the layout defines them.
     */
    private CheckBox rbShopPay,// 门店支付
            rbOnlinePay;// 在线支付
    private LinearLayout linSelfServiceLayout,// 自选菜品区域
            linMealTime,// 就餐时间区域
            linRoomInfo,// 包间信息
            linSelfService,// 自选菜品列表
            linServiceFee,// 服务费区域
            linSelectDish,// 点菜列表
            linDiningTypeInfo;// 就餐类型区域
    /** 订单状态 */
    private String[] orderStatusText;
    /** 传递过来的数据 */
    private Map<String, Object> detailMap;
    /** activity */
    private Context activity;
    
    /**
     * Filled by String.valueOf of the map's "id", so a missing key yields the text "null" rather
     * than a null reference.
     */
    private String orderId = ""; // 订单号
    /**
     * Raw "handleStatus" text; initStatus parses it as a number while handleOrder compares it as a
     * string, so both must see the same plain digits.
     */
    private String orderStatus; // 订单状态
    /**
     * "orderType" text; "4", "5" and "6" select layout sections in initViewData and the comment
     * type in handleOrder.
     */
    private String type = ""; // 订单类型
    private String shopId;// 商家id
    private String mainImgUrl = "";
    /**
     * The "result" object of a detail reply, set only by the flag 1 callback; the pay button reads
     * "applyAmout" from it.
     */
    private JSONObject data;
    /**
     * The optional "data" extra, passed on unchanged to the refund screen; it stays empty when the
     * extra is absent.
     */
    private String obj = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dining_order_detail);
        // Must run before initView, because initView ends in initViewData, which reads detailMap.
        getIntentData();
        initHeadView();
        initView();
        
    }
    
    /**
     * The "map" extra is the serialized order map that fills detailMap and gives the order's
     * "id". The optional "data" extra is kept as a string only to forward to the refund screen.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        String map = intent.getStringExtra("map");
        detailMap = MapStringUtil.transStringToMap(map);
        orderId = String.valueOf(detailMap.get("id"));
        
        if (intent.hasExtra("data")) {
            obj = intent.getStringExtra("data");
        }
        
    }
    
    /**
     * Back clicks are routed to onClick, which finishes the activity.
     */
    private void initHeadView() {
        ImageView ivBack = (ImageView) this.findViewById(R.id.title_left_back);
        TextView tvTitle = (TextView) this.findViewById(R.id.title_content_text);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        tvTitle.setText(R.string.group_meal_order_detal);
        
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        
        // 获取订单状态提示
        orderStatusText = this.getResources().getStringArray(R.array.dinning_order_status);
        // 初始化控件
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
        // 隐藏区域
        // 就餐类型区域
        linDiningTypeInfo = (LinearLayout) findViewById(R.id.linDiningTypeInfo);
        // 包间信息
        linRoomInfo = (LinearLayout) findViewById(R.id.lin_dining_order_detail_room_info);
        // 服务费区域
        linServiceFee = (LinearLayout) findViewById(R.id.linServiceFee);
        // 包间名称
        tvRoomName = (TextView) findViewById(R.id.tv_dining_order_detail_room_name);
        // 包间人数
        tvRoomNumber = (TextView) findViewById(R.id.tv_dining_order_detail_room_number);
        // 点菜列表
        linSelectDish = (LinearLayout) findViewById(R.id.lin_dining_order_detail_dish_list);
        // 服务费率
        tvServiceRate = (TextView) findViewById(R.id.tv_check_order_service_rate);
        // 服务费
        tvServiceCharge = (TextView) findViewById(R.id.tv_check_order_service_charge);
        // 选择门店支付
        rbShopPay = (CheckBox) findViewById(R.id.rb_single_order_pay_shop);
        // 在线支付
        rbOnlinePay = (CheckBox) findViewById(R.id.rb_single_order_pay_online);
        
        // Runs last because it writes to every widget bound above.
        initViewData();
    }
    
    /**
     * Nothing is reloaded here, so the screen is not refreshed when returning from the pay,
     * comment or refund screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * flag picks the endpoint and body: 1 loads the detail, 2 cancels with handleStatus "1", and 3
     * updates with handleStatus "2" to delete or refund. The same flag is handed to the callback
     * so it knows how to read the reply, and msg becomes its loading text. Any other flag posts an
     * empty path with an empty body.
     */
    private void httpPost(int flag, String msg) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String act = "";
        try {
            if (flag == 1) {
                object.put("id", orderId);
                object.put("mid", AppSettingsFm.getMId());
                act = "member/1234/caterOrderInfo";// 订单详情
            } else if (flag == 2) {
                object.put("userId", orderId);
                object.put("id", orderId);
                object.put("handleStatus", "1");
                act = "info/1234/userInfo/cancelOrder";// 取消订单
            } else if (flag == 3) {
                object.put("id", orderId);
                object.put("handleStatus", "2");
                act = "member/1234/updateOrder";// 删除订单/退款
            }
            // The whole JSON object is sent as a single request parameter named "param".
            params.put("param", object);
            ConnectUtil.postRequest(this, act, params, new GroupOrderDetailTaske(this, flag, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 初始化显示数据
     */
    private void initViewData() {
        // type comes from "orderType" and orderStatus from "handleStatus". Any of these map
        // lookups throws NullPointerException when the key is absent, and this runs again from the
        // flag 1 callback.
        type = detailMap.get("orderType").toString();
        orderStatus = detailMap.get("handleStatus").toString();
        shopId = detailMap.get("companyId").toString();
        initStatus(orderStatus);
        // "6" shows the service-fee area and sets the charge to the same sumAmout figure used for
        // the total, formatted with two decimals.
        if (type.equals("6")) {
            
            // 客房订单就餐方式
            tvType.setText(R.string.room_server);
            // 自行选择
            tvHasSelectType.setText(R.string.room_server_selected);
            // 显示服务费区域
            linServiceFee.setVisibility(View.VISIBLE);
            // 服务费率
            tvServiceRate.setText("");
            // 包间
            tvRoomName.setText("");
            // 服务费
            tvServiceCharge.setText("¥" + Arith.get2Decimal(detailMap.get("sumAmout").toString()));
            // Only this branch fills the self-service list.
            initSelfService();
        } else if (type.equals("5")) {
            // 隐藏服务费区域
            linServiceFee.setVisibility(View.GONE);
            // 团餐
            tvType.setText(R.string.group_meal);
            // 自行选择
            tvHasSelectType.setText(R.string.group_meal_selected);
            // 包间名称
            tvRoomName.setText("");
            // 就餐人数
            tvRoomNumber.setText("");
        } else if (type.equals("4")) {
            // 单品预约
            tvType.setText(R.string.singal_dishs);
            // 隐藏服务费区域
            linServiceFee.setVisibility(View.GONE);
            // 隐藏自选菜品列表区域
            linSelfServiceLayout.setVisibility(View.GONE);
            // 点菜信息提示
            tvSelectDishText.setText("");
            // 隐藏就餐信息
            linDiningTypeInfo.setVisibility(View.GONE);
            // 隐藏就餐时间
            linMealTime.setVisibility(View.GONE);
        }
        
        // As with the other lookups, a missing "sourceType" throws here.
        if (detailMap.get("sourceType").toString().equals("1")) {
            // 在线支付
            rbOnlinePay.setChecked(true);
            rbShopPay.setChecked(false);
            rbShopPay.setVisibility(View.GONE);
        } else if (detailMap.get("sourceType").toString().equals("0")) {
            // 门店支付
            rbShopPay.setChecked(true);
            rbOnlinePay.setChecked(false);
            rbOnlinePay.setVisibility(View.GONE);
        }
        
        // 订单号
        tvCode.setText(detailMap.get("orderCode").toString());
        // 时间
        tvDinningTime.setText("");
        tvDinningTime1.setText("");
        // 订单时间
        tvTime.setText("");
        // 联系人
        tvContact.setText(detailMap.get("receiveName").toString() + "    " + detailMap.get("receiveMobile").toString());
        // 合计费用
        tvTotalPrice.setText("¥" + Arith.get2Decimal(detailMap.get("sumAmout").toString()));
        // 优惠金额
        tvYouHuiMonery.setText("￥" + Arith.get2Decimal(detailMap.get("coupons").toString()));
        // 显示包间数据
        initRoomData();
    }
    
    /**
     * 显示包间数据
     */
    @SuppressLint("InflateParams")
    private void initRoomData() {

    }

    /**
     * 初始化订单状态
     * 
     * @param status
     *            订单状态
     */
    private void initStatus(String status) {
        // Throws NumberFormatException when the status is not an integer, which stops the whole
        // draw.
        int _status = Integer.parseInt(status);
        // 100 is handled before the array lookup because it is used as a code, not as an index
        // into orderStatusText.
        if (_status == 100) {
            tvStatus.setText(R.string.order_canceled);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.GONE);
            tvCancelOrder.setText(R.string.order_delete);
            // The action listener is set only for statuses that have an action; handleOrder
            // branches on the same values 100, 0, 1, 2 and 5.
            tvCancelOrder.setOnClickListener(this);
            
        } else if (_status == 0) {
            // The status doubles as an array index; status 3, for example, reads element 3, so the
            // string array must be long enough for every status the server sends.
            tvStatus.setText(orderStatusText[_status]);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.VISIBLE);
            tvCancelOrder.setText(R.string.order_cancel);
            tvCancelOrder.setOnClickListener(this);
            // Pay becomes clickable only while the order is unpaid (status 0).
            tvPay.setOnClickListener(this);
            
        } else if (_status == 1) {
            tvStatus.setText(orderStatusText[_status]);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.GONE);
            tvCancelOrder.setText(R.string.order_return_monery);
            tvCancelOrder.setOnClickListener(this);
            
        } else if (_status == 2) {
            tvStatus.setText(orderStatusText[_status]);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.GONE);
            tvCancelOrder.setText(R.string.order_comment);
            tvCancelOrder.setOnClickListener(this);
            
        } else if (_status == 5) {
            tvStatus.setText(orderStatusText[_status]);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.GONE);
            tvCancelOrder.setText(R.string.order_delete);
            tvCancelOrder.setOnClickListener(this);
            
        } else {
            // Statuses without an action hide both buttons; values outside the array's range throw
            // instead.
            tvStatus.setText(orderStatusText[_status]);
            tvCancelOrder.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化自选菜品列表
     */
    @SuppressLint("InflateParams")
    private void initSelfService() {

    }

    /** 处理订单(取消/删除/退款/评论) */
    private void handleOrder() {
        // Compares text, so a status such as "00" parses to 0 in initStatus and shows the cancel
        // label, yet matches no branch here and does nothing.
        if (orderStatus.equals("0")) {
            // 待付款，代表取消订单，参数handleStatus为1代表取消
            httpPost(2, getString(R.string.submit_tip));
        } else if (orderStatus.equals("2")) {
            // 已完成，代表评论订单
            Intent intent = new Intent(this, DinningOrTravelCommentActivity.class);
            // Comment type mapping: order type 4 sends "2", 5 sends "4" and 6 sends "3"; any other
            // type sends no "orderType".
            intent.putExtra("orderId", orderId); // 这里用的是orderId
            intent.putExtra("shopId", shopId);
            intent.putExtra("mainImgUrl", mainImgUrl);
            if (type.equals("4")) {
                intent.putExtra("orderType", "2"); // 评论订单类型（1-酒店，2-单品，3-客房，4-团餐）
            } else if (type.equals("5")) {
                intent.putExtra("orderType", "4"); // 评论订单类型（1-酒店，2-单品，3-客房，4-团餐）
            } else if (type.equals("6")) {
                intent.putExtra("orderType", "3"); // 评论订单类型（1-酒店，2-单品，3-客房，4-团餐）
            }
            startActivity(intent);
        } else if (orderStatus.equals("100")) {
            // 已取消，代表删除订单，参数handleStatus为2代表删除
            httpPost(3, getString(R.string.submit_tip));
            
        } else if (orderStatus.equals("1")) {
            // 申请退款状态
            Intent intent = new Intent(this, OrderApplicationForDrawbackActivity.class);
            intent.putExtra("data", obj);
            startActivity(intent);
        } else if(orderStatus.equals("5")){
        	// Status 5 takes the same delete request as a canceled order.
        	httpPost(3, getString(R.string.submit_tip));
        }
    
    }

    @Override
    public void onClick(View v) {
        // Only the back, pay and action views register this listener.
        switch (v.getId()) {
            case R.id.title_left_back:
                this.finish();
                break;
            case R.id.tv_dining_order_detail_pay:
                // 支付
                try {
                    Intent intent = new Intent(this, PayingActivity.class);
                    intent.putExtra("orderIds", orderId);
                    // Needs data from a completed detail load; a missing "applyAmout" key throws
                    // and no payment screen opens.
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
    
    // 订单请求回调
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
            // The base handling runs before the reply is read.
            super.resultCallBack(result);
            try {
                // Every flag expects its payload under "data"; a missing key ends in the catch
                // below with the screen unchanged.
                JSONObject object = result.getJSONObject("data");
                if (flag == 1) {
                    data = object.getJSONObject("result");
                    // The received fields replace those of detailMap, which the screen is drawn from.
                    for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                        String key = keys.next();
                        // Received keys overwrite the map; for example a result with
                        // "handleStatus":"100" makes the next draw show the canceled status with
                        // the delete label.
                        detailMap.put(key, data.get(key));
                    }
                    // Redraws from the merged map with the same rules as the first draw.
                    initViewData();
                } else if (flag == 2) {
                    // 任务完成后返回
                    if (object.getString("state").equals("0")) {
                    	// 提交成功，加载数据
                    	httpPost(1, getString(R.string.loading_tip));
                    }
                    // The cancel reply's text is read from "message" and shown whether or not the
                    // state was "0".
                    Toast.makeText(OrderDetailActivity.this, object.getString("message"), 2000).show();
                } else if (flag == 3) {
                    // 任务完成后返回
                    if (object.getString("state").equals("0")) {
                    	// 提交成功，关闭界面
                    	OrderDetailActivity.this.finish();
                    }
                    // The delete/refund reply's text is read from "msg", not "message"; it is
                    // shown even after finish has been called.
                    Toast.makeText(OrderDetailActivity.this, object.getString("msg"), 2000).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
    }

}
