/*
 * Shows one status tab of a user's catering orders as a pull-to-refresh list, loads it page by
 * page from the server, and lets the user pay, cancel, comment on or delete orders from each row.
 * httpPost builds a JSON "param" for one of five request tags and posts it. The inner AsyncRequst
 * callback sends the reply either to initListData, which fills the list the adapter draws from, or
 * to a reload after an order action. Loading needs two flags: the view must have been built, and
 * isNeedReFresh must be set, either through setNeedRefresh or by the broadcast receiver registered
 * once the view exists. pageIndex, isFreshing and numList are fields shared by the request, the
 * callback and the row binder.
 */
package com.solrolor.eservice.main.restaurant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.DinningOrTravelCommentActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.restaurant.OrderMealDetailActivity;
import com.solrolor.eservice.main.restaurant.OrderNoListDetailActivity;
import com.solrolor.eservice.main.restaurant.common.ListUtils;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.DensityUtils;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener	{

	private Activity activity;
	private View view;
	// 是否正在刷新
	private boolean isFreshing = false;
	/**
	 * Gate for refreshData: it stays false until setNeedRefresh(true) or the comment broadcast
	 * sets it, and each successful list load (tag 1) clears it again.
	 */
	private boolean isNeedReFresh = false;
	private PullToRefreshLayout layout;
	private PullableListView listView;
	/**
	 * Set in initView, so refreshData sends no request before the list view has been looked up.
	 */
	private boolean fragHasInit = false;
	/**
	 * Rows currently shown. The adapter holds this same list object, so reloads clear it and
	 * append to it instead of assigning a new list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private CommAdapter<String> adapter;

	// 服务器数据存放的地方
	private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
	/**
	 * Zero-based page sent to the server. A full reload resets it to 0, and each load-more steps
	 * it by one.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	/**
	 * Tab selector from the constructor: -1 queries handleStatus "10", 0 and 2 query themselves,
	 * and any other value sends no handleStatus filter.
	 */
	private int handleStatus = 0;
	/**
	 * Products of the row most recently bound or clicked. Every convert call and every comment
	 * click overwrites it.
	 */
	private List<Map<String, Object>> numList;
	private String[] orderStatusText;

	private BroadcastReceiver mBroadcastReceiver;
	private OrderListFragment dinningFrag;
	
	private JSONArray productArray;

	/**
	 * Takes arguments in the constructor instead of a Bundle. There is no no-argument constructor:
	 * OrderListFragment restores no child fragments, so the system never re-creates this one.
	 */
	public OrderStatusFrag(OrderListFragment dinningFrag, int handleStatus){
		super();
		this.handleStatus = handleStatus;
		this.dinningFrag = dinningFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		// initView finds its child views through this field, so the field must be assigned before
		// initView runs.
		view = inflater.inflate(R.layout.frag_order_status_dinning,container,false);
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the intents, inflater and dialog built later. In the fragment lifecycle,
		// onAttach runs before onCreateView.
		this.activity = activity;
	};

	@Override
	public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered only after onCreateView has run initView, so a broadcast reaches refreshData
		// only once fragHasInit is true.
		registerBroadCastReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onViewCreated.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initView() {
		orderStatusText = getResources().getStringArray(R.array.dinning_order_status);
		fragHasInit = true;
		layout = view.findViewById(R.id.layoutRefresh);
		listView = view.findViewById(R.id.lvOrder);
		// 翻页离开后重建的视图沿用已有的 adapter，否则回到此页时列表为空
		if (adapter != null) listView.setAdapter(adapter);
		layout.setOnRefreshListener(this, true);
		// 可下拉刷新，不可上拉加载
		listView.setPullDown(true);
		// Load-more starts off, and showPage turns it on once a full page comes back.
		listView.setPullUp(false);
		// Dispatch on the row's orderType: 55 and 56 open OrderNoListDetailActivity and pass the
		// type along, 20 opens OrderMealDetailActivity, and any other code only shows a toast with
		// the value.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断订单类型
				if (StringUtils.isEquals("55", list.get(position).get("orderType").toString())) {
					// 跳转到订单详情界面
					Intent intent = new Intent(activity, OrderNoListDetailActivity.class);
					intent.putExtra("order_code", list.get(position).get("orderCode").toString());
					intent.putExtra("type", "55");
					startActivity(intent);
				} else if (StringUtils.isEquals("56", list.get(position).get("orderType").toString())) {

					Intent intent = new Intent(activity, OrderNoListDetailActivity.class);
					intent.putExtra("order_code", list.get(position).get("orderCode").toString());
					intent.putExtra("type", "56");
					startActivity(intent);
				} else if(StringUtils.isEquals("20", list.get(position).get("orderType").toString())){
					Intent intent = new Intent(activity, OrderMealDetailActivity.class);
					intent.putExtra("order_code", list.get(position).get("orderCode").toString());
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(),"不确定的订单类型  orderType="+list.get(position).get("orderType"),Toast.LENGTH_LONG).show();
				}

			}
		});
		// Sends the first page request only if setNeedRefresh(true) was called before the view was
		// built. Otherwise the list stays empty until a refresh is triggered.
		refreshData();
	}

	private void registerBroadCastReceiver() {
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,Intent intent) {
				// Sets the flag first, so the reload runs even after a previous load has cleared
				// it.
				isNeedReFresh = true;
				refreshData();
			}
		};
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this exact action string marks the list stale and reloads page 0.
		filter.addAction("ACTION_POST_FOOD_COMMENT_SUCCESS");
		getActivity().registerReceiver(mBroadcastReceiver,filter);
	}

	public void refreshData(){
		if(fragHasInit && isNeedReFresh){
			// Always restarts at page 0 with type 1, so the callback clears the list before adding
			// the new rows.
			pageIndex = 0;
			httpPost(1,getString(R.string.loading_tip),null,null,null,1);
		}
	}

	public void setNeedRefresh(boolean isNeedRefresh){
		// Only sets the flag. The request goes out on the next refreshData call, including the one
		// in initView.
		isNeedReFresh = isNeedRefresh;
	}

	// 网络
	private void httpPost(int tag, String msg, String oid, String orderCode, String ordercode, int type) {
		// 请求路径
		String relativeUrl = "";
		// 参数
		RequestParams params = new RequestParams();

		// Each tag picks an endpoint and fills one JSON object, sent as the single "param" field.
		// Numbers go as strings, so pageIndex 1 and pageSize 10 become "1" and "10".
		JSONObject object = new JSONObject();
		try {
			// 查询列表
			if (tag == 1) {
				object.put("pageIndex", "" + pageIndex);
				object.put("pageSize", "" + pageSize);
				if (handleStatus == -1) {
					object.put("handleStatus", "10");
				} else if (handleStatus == 0) {
					object.put("handleStatus", "0");
				} else if (handleStatus == 2) {
					object.put("handleStatus", "2");
				}
				object.put("userId", AppSettingsFm.getMId());
				params.put("param", object);
				relativeUrl = "orderPlus/1234/queryUserCateringOrders";
			}
			else if (tag == 2) {
				object.put("id", oid);
				object.put("handleStatus", "0");
				params.put("param", object);
				relativeUrl = "member/1234/updateOrder";
			}
			// 取消订单
			else if (tag == 3) {
				// For cancel, the oid argument holds the order ids, the orderCode argument carries
				// the user id, and the ordercode argument carries the order codes. Both call sites
				// pass orderId, userId and the row's orderCode in that order.
				object.put("orderIds", oid);
				object.put("handleStatus", "1");
				object.put("userId", orderCode);
				object.put("orderCodes", ordercode);
				params.put("param", object);
				relativeUrl = "orderPlus/1234/cancelOrder";
			}
			// 删除订单
			else if (tag == 4) {
				object.put("id", oid);
				object.put("handleStatus", "2");
				params.put("param", object);
				relativeUrl = "member/1234/updateOrder";
			}
			// 退款申请
			else if (tag == 5) {
				// Refund uses the stored member id, not one from the caller, plus a fixed reason
				// text.
				object.put("id", oid);
				object.put("mid", AppSettingsFm.getMId());
				object.put("orderCode", orderCode);
				object.put("rem", "我要申请退款");
				params.put("param", object);
				relativeUrl = "member/1234/doRefund";
			}
		} catch (JSONException e) {
			// A JSONException is only logged, and the request below is still sent.
			e.printStackTrace();
		}
		// The callback carries tag and type so the reply goes back to list loading or to action
		// handling. msg becomes its loading text.
		ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequst(getActivity(), tag, msg, type));
	}

	// list实例化
	public void initListData(JSONObject data, int type) throws JSONException {
		// total counts only this page's rows and drives showPage.
		int total = 0;
		// The "data" field is read twice: as a string into list2 to count rows, and as a JSONArray
		// that initListView appends.
		list2 = BasicTool.jsonArrToList(data.getString("data"));
		if (!ListUtils.isEmpty(list2)) {
			total = list2.size();
		}
		JSONArray array = data.getJSONArray("data");
		// Types 0 and 1 replace the shown rows. Type 2 (load-more) keeps them and appends the new
		// page.
		if (type == 0 || type == 1) {
			list.clear();
		}
		initListView(array);
		showPage(total);
	}

	// 创建adapter
	private void initListView(JSONArray array) {
		// list starts non-null, so the append branch is taken. Appending into the same object
		// keeps the adapter's reference valid.
		if (list == null) {
			list = BasicTool.jsonArrToList(array.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		// The adapter is created on the first load and reused. Later loads only notify it, and
		// initView reattaches it when the view is rebuilt.
		if (adapter == null) {
			adapter = getAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 列表
	private CommAdapter<String> getAdapter() {
		// Binds one order row. The layout depends on orderType, and the two buttons tvOp1 and
		// tvOp2 are set from handleStatus.
		return new CommAdapter<String>(activity, list, R.layout.item_brand_order) {
			@SuppressLint("InflateParams")
			@Override
			public void convert(CommViewHolder holder, Map<String, Object> item) {
				// String.valueOf turns a missing key into the text "null" instead of throwing.
				String orderId = String.valueOf(item.get("id"));
				String userId = String.valueOf(item.get("mid"));
				String orderType = String.valueOf(item.get("orderType"));
				int goodNum = 0;

				RelativeLayout mainLayout = holder.getView(R.id.mainLayout);
				LinearLayout linProducts = holder.getView(R.id.linProducts);
				TextView tvStatus = holder.getView(R.id.tvStatus);
				ImageView image = holder.getView(R.id.goodsImage);
				TextView tvName = holder.getView(R.id.tvName);
				TextView tvProTextView = holder.getView(R.id.tvProperty);
				TextView tvMPrice = holder.getView(R.id.tvPrice);
				TextView tvMNum = holder.getView(R.id.tvNum);
				TextView tvOp1 = holder.getView(R.id.tvOp1);
				TextView tvOp2 = holder.getView(R.id.tvOp2);

				// shop and list hold JSON text inside the row map and are parsed on each bind.
				String shop =item.get("shop").toString();

				System.out.println(shop);

				// If this row view was bound before, its earlier product views are removed first
				// so they don't pile up.
				linProducts.removeAllViews();

				// Reset because an earlier orderType 20 bind of the same view may have hidden it.
				mainLayout.setVisibility(View.VISIBLE);

				try {
					JSONObject json = new JSONObject(shop);
					String shopName = json.getString("shopname");

					holder.setText(R.id.tvShopName,shopName);
					// A missing list is parsed as an empty string, which throws JSONException and
					// skips the rest of the try block, leaving goodNum at 0.
					JSONArray num,productArray;
					productArray =num = new JSONArray(item.get("list") !=null && item.get("list") != "null"?
							item.get("list").toString():"");
					// list为订单列表中的每件商品信息
					numList = BasicTool.jsonArrToList(productArray.toString());
					//遍历每个商品并且渲染模板

					if(orderType.equals("20")){
						// Code 20 hides the single-product block and lists every product in
						// linProducts instead, reading image, name, Price and Qty from each entry.
						mainLayout.setVisibility(View.GONE);
						LayoutInflater inf = LayoutInflater.from(activity);


						for(int i = 0 ; i < productArray.length(); i++){
							JSONObject productObj = productArray.getJSONObject(i);

							View commonProduct = inf.inflate(R.layout.item_common_order,null);

							ImageView imgProduct = commonProduct.findViewById(R.id.imgProduct);
							TextView tempTvName = commonProduct.findViewById(R.id.tvName);
							TextView tvProperty = commonProduct.findViewById(R.id.tvProperty);
							tvProperty.setText("类型:外卖");
							TextView tvPrice = commonProduct.findViewById(R.id.tvPrice);
							TextView tvNum = commonProduct.findViewById(R.id.tvNum);

							BaseApplication.imageLoader.displayImage(productObj.getString("image"), imgProduct, BaseApplication.options);
							tempTvName.setText(productObj.getString("name"));
							tvPrice.setText("¥"+Arith.get2Decimal(productObj.getString("Price")));
							tvNum.setText("×"+productObj.getString("Qty"));

							// 商品之间的分隔线，最后一个商品后不加
							View lineView = new View(activity);
							lineView.setBackgroundColor(getResources().getColor(R.color.pure_white));
							// The separator is 5 dp tall, converted to pixels for this screen's
							// density.
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity,5));
							lineView.setLayoutParams(param);

							linProducts.addView(commonProduct);
							// With three products the loop adds product, line, product, line,
							// product.
							if(productArray.length() -1 !=i){
								linProducts.addView(lineView);
							}
						}

					}else if(orderType.equals("55")){

						// This branch and the one below show only the first product, so both need
						// at least one entry in numList.
						tvProTextView.setText("类型：团购");
						mainLayout.setVisibility(View.VISIBLE);

						tvName.setText("" + numList.get(0).get("name"));
						tvMPrice.setText("¥" + Arith.get2Decimal("" + numList.get(0).get("Price")));
						tvMNum.setText("×" + numList.get(0).get("Number"));
					}else {
						tvProTextView.setText("类型:宴会");
						mainLayout.setVisibility(View.VISIBLE);

						tvName.setText("" + numList.get(0).get("name"));
						tvMPrice.setText("¥" + Arith.get2Decimal("" + numList.get(0).get("Price")));
						tvMNum.setText("×" + numList.get(0).get("Number"));
					}


					// A missing Qty or Number counts as 0. For example, quantities 2 and 3 give
					// goodNum 5.
					if (!ListUtils.isEmpty(numList)) {
						BaseApplication.imageLoader.displayImage(ObjectUtils.nullStrToEmpty(numList.get(0).get("image")).toString(),image,BaseApplication.options);

						// 20 为外卖，按 Qty 计数；其余按 Number 计数
						if(orderType.equals("20")){
							for (int i = 0; i < numList.size(); i++) {
								goodNum += Integer.parseInt((numList.get(i).get("Qty") == null ? "0" : numList.get(i).get("Qty").toString()));
							}
						}else{
							for (int i = 0; i < numList.size(); i++) {
								goodNum += Integer.parseInt((numList.get(i).get("Number") == null ? "0" : numList.get(i).get("Number").toString()));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// handleName is shown as it is. handleStatus must parse as an integer, or the bind
				// throws.
				tvStatus.setText(""+item.get("handleName"));
				int orderStatus = Integer.parseInt(String.valueOf(item.get("handleStatus")));

				// x份商品 y元
				String str = activity.getString(R.string.order_product_num_and_price);
				// goodNum is still 0 here if the product JSON failed to parse.
				holder.setText(R.id.tvNumAndPrice, String.format(str, goodNum, Arith.get2Decimal(String.valueOf(ObjectUtils.nullStrToEmpty(item.get("productAmout"))))));

				// 6 与 7（已送达）两个按钮都不显示
				if (orderStatus == 6 || orderStatus == 7) {
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.GONE);
				}

				// Unpaid orders of type 20 or 55 get pay and cancel. Any other type gets only
				// cancel, on tvOp2, which cancels without a dialog.
				if (orderStatus == 0) {// 未付款
					if(Integer.parseInt(ObjectUtils.nullStrToEmpty(item.get("orderType")).toString()) == 20 || Integer.parseInt(ObjectUtils.nullStrToEmpty(item.get("orderType")).toString()) == 55){
						tvOp1.setText(R.string.order_pay);
						tvOp2.setText(R.string.order_cancel);
						tvOp1.setVisibility(View.VISIBLE);
						tvOp2.setVisibility(View.VISIBLE);
					}else{
						tvOp2.setText(R.string.order_cancel);
						tvOp1.setVisibility(View.GONE);
						tvOp2.setVisibility(View.VISIBLE);
					}

				} else if (orderStatus == 1) {// 已付款，处理中(取消订单)
					// Statuses 1 and 4 both put cancel on tvOp1, which opens the confirm dialog
					// before calling the cancel endpoint.
					tvOp1.setText(R.string.order_cancel);
					tvOp1.setVisibility(View.VISIBLE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 2) {// 处理完成
					// Status 2 offers a comment, which opens the comment screen with the shop id
					// and the first product's image.
					tvOp1.setText(R.string.order_comment);
					tvOp1.setVisibility(View.VISIBLE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 3) {// 已评价
					tvOp1.setText(R.string.order_comment);
					tvOp2.setVisibility(View.GONE);
					tvOp2.setText(R.string.order_delete);

					if (String.valueOf(ObjectUtils.nullStrToEmpty(item.get("isComment"))).equals("1")) {// 已经评论过了
						tvOp1.setVisibility(View.GONE);
					} else {// 未评论过
						tvOp1.setVisibility(View.VISIBLE);
						tvOp2.setVisibility(View.GONE);
					}
					// Whatever the isComment branch chose, both buttons end up hidden for status
					// 3.
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 100 || orderStatus == 101 || orderStatus == 102) {// 删除
					// Statuses 100 to 102 set the delete text but leave tvOp2 hidden, though the
					// tvOp2 click still maps them to delete.
					tvOp2.setText(R.string.order_delete);
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 4) {
					tvOp1.setText(R.string.order_cancel);
					tvOp1.setVisibility(View.VISIBLE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 5) {
					// Status 5 shows delete on tvOp2.
					tvOp2.setText(R.string.order_delete);
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.VISIBLE);
				}

				// Listeners are replaced on every bind and capture this row's orderStatus, orderId
				// and item, so a click acts on the row currently shown.
				tvOp1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderStatus == 0) {
							// 跳转到付款页面
							Intent intent = new Intent(activity, PayingActivity.class);
							intent.putExtra("orderIds", orderId);
							// The amount sent to payment is the productAmout text as stored,
							// without the two-decimal formatting used for display.
							intent.putExtra("sumAmount",String.valueOf(ObjectUtils.nullStrToEmpty(item.get("productAmout"))));
							startActivity(intent);
						}else if (orderStatus == 2) {

							// If reading shop_id, the product list or the first image fails, the
							// exception is caught and the comment screen is not opened.
							try {
								// 跳转到评价页面
									// 跳转到点餐评论
									Intent intent = new Intent(activity, DinningOrTravelCommentActivity.class);
									intent.putExtra("orderId", orderId);
								    String shop =item.get("shop").toString();
								    String shopId = new JSONObject(shop).getString("shop_id");
									intent.putExtra("shopId", shopId);

									//检索商品图片
									JSONArray num = new JSONArray(item.get("list") !=null && item.get("list") != "null"?
											item.get("list").toString():"");
									// Overwrites the shared numList with the clicked row's
									// products.
									numList = BasicTool.jsonArrToList(num.toString());

									intent.putExtra("mainImgUrl", numList.get(0).get("image").toString());
									intent.putExtra("orderType", orderType);
									startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if (orderStatus == 1 || orderStatus == 4) {// (取消订单)
							// The row must have an orderCode. userId here is the row's mid.
							onClickCancelButton(v, orderId,userId, item.get("orderCode").toString());
						}
					}
				});

				tvOp2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderStatus == 0) {// 取消未付款订单
							// Cancels at once with tag 3 and type 0, unlike the tvOp1 cancel,
							// which asks first.
							httpPost(3, getString(R.string.submit_tip), orderId, userId, item.get("orderCode").toString(), 0);
						} else if (orderStatus == 100 || orderStatus == 101 || orderStatus == 102) {
							// 删除订单
							httpPost(4, getString(R.string.submit_tip), orderId, null, null, 0);
						} else if (orderStatus == 5) {
							// 删除交易失败的订单
							httpPost(4, getString(R.string.submit_tip), orderId, null, null, 0);
						}
					}
				});

			}
		};
	}

	/**
	 * A full page means more rows may exist. With pageSize 10, a page of 10 rows turns pull-up on
	 * and a page of 7 turns it off.
	 */
	private void showPage(int total) {
		if (total < pageSize) {
			listView.setPullUp(false);
		} else {
			listView.setPullUp(true);
		}
	}

	/**
	 * Routes a server reply by the tag it was created with. type records whether a list request
	 * was a reload (1) or a load-more (2).
	 */
	private class AsyncRequst extends AsyncCallBack {

		private String msg;
		private int tag;
		private int type;

		public AsyncRequst(Context context, int tag, String msg, int type) {
			super(context);
			this.tag = tag;
			this.msg = msg;
			this.type = type;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			JSONObject data;
			try {
				// Every reply must carry a "data" object. Without one, the JSONException is logged
				// and a running pull refresh is not finished.
				data = result.getJSONObject("data");

				if (isFreshing) {
					isFreshing = false;
					// 0 ends the pull animation as a success, and onFail passes 1.
					layout.refreshFinish(0);
				}

				if (tag == 1) {
					// Cleared before filling, so later refreshData calls do nothing until the flag
					// is set again.
					isNeedReFresh = false;
					initListData(data, type);
				} else if (tag == 2 || tag == 3 || tag == 4 || tag == 5) {
					// State "0" marks success for the action tags. On success the parent gets -2
					// and refreshData is called, which reloads only if the flag has been set again
					// since the last list load. Otherwise the server's msg is shown.
					if (data.getString("state").equals("0")) {
						if (dinningFrag != null) {
							dinningFrag.setNeedRefresh(-2);
						}
						refreshData();
					} else {
						Toast.makeText(getActivity(), data.getString("msg"), 2000).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			// Text shown while the request runs: the loading, refreshing or submit string chosen
			// by the caller.
			return msg;
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			// Failed requests not started by a pull gesture leave the refresh state alone.
			if (isFreshing) {
				isFreshing = false;
				layout.refreshFinish(1);
				// Undoes the pageIndex++ from onLoadMore, so the next pull-up asks for the same
				// page again.
				if (tag == 1 && type == 2)
					pageIndex--;
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A reload restarts at page 0 with type 1, which clears the rows when the reply arrives.
		pageIndex = 0;
		isFreshing = true;
		httpPost(1, getString(R.string.refreshing), null, null, null, 1);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// pageIndex advances before the request and is rolled back if the request fails.
		pageIndex++;
		// isFreshing makes the callback end the pull-up animation and lets onFail roll back the
		// page.
		isFreshing = true;
		httpPost(1, getString(R.string.refreshing), null, null, null, 2);
	}

	/**
	 * Shows a confirm dialog before cancelling. Only the positive button sends the tag 3 request,
	 * with the user id and order code in the order httpPost expects.
	 */
	private void onClickCancelButton(View anchorView, final String orderId,final String userId,final String orderCode) {
		String showText = "注:取消后,已支付金额会原路退回.";
		final String orderid = orderId;
		final String userid = userId;
		final String ordercode = orderCode;

		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(showText);
		builder.setTitle("您是否确认取消订单?");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Dismisses right after sending the request. The reply arrives later
						// through AsyncRequst.
						httpPost(3, getString(R.string.submit_tip),orderid,userid,ordercode,0);
						dialog.dismiss();
					}
		});

		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
		});

		builder.create().show();
	};
}
