/*
 * Lists dining orders for one handleStatus with pull-down refresh and paged pull-up loading, and
 * gives each row pay, comment, refund, cancel or delete actions. httpPost builds a request by tag,
 * and AsyncRequst handles the reply under the same tag. Tag 1 fills the list through initListData,
 * initListView and showPage. On a reply with state "0", tags 2 to 5 flag the parent
 * OrderDinningFrag and call refreshData. refreshData loads only after the view is built and
 * setNeedRefresh(true) has been called, so the parent's flag decides whether initView loads at
 * once. pageIndex, list, adapter and the two refresh flags are shared between the request and
 * reply paths.
 */
package com.solrolor.eservice.main.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solrolor.eservice.main.OrderApplicationForDrawbackActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.restaurant.DiningOrderDetailActivity;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.DensityUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各状态订单数据填充
 */
public class OrderStatusDinningFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	// 所属Activity
	private Activity activity;
	// 刷新控件
	private PullToRefreshLayout layout;
	private PullableListView listView;

	/**
	 * Created on the first reply and bound to list, so later pages must change that same list in
	 * place rather than replace it.
	 */
	private CommAdapter<String> adapter;
	private List<Map<String, Object>> list;
	/**
	 * Written by the comment button before it opens the comment screen.
	 */
	private JSONArray productArray;

	// 是否数据更新刷新
	private boolean isFreshing = false;
	/**
	 * Set by setNeedRefresh and cleared by each tag 1 reply; refreshData does nothing while it is
	 * false.
	 */
	private boolean isNeedReFresh = false;
	// 是否初始化标示
	private boolean fragHasInit = false;
	// 异步加载的页码
	private int pageIndex = 0;
	/**
	 * Sent as a string with each page request and used by showPage to count pages.
	 */
	private int pageSize = 10;
	// 页面类型标示
	private int handleStatus;
	// 状态名称
	private String[] orderStatusText;

	/**
	 * Parent page, told to refresh through setNeedRefresh(-2) after a successful order change.
	 */
	private OrderDinningFrag dinningFrag;

	/**
	 * @param dinningFrag
	 *            主Frag页面
	 * @param handleStatus
	 *            分类型
	 */
	public OrderStatusDinningFrag(OrderDinningFrag dinningFrag, int handleStatus) {
		// A handleStatus of -1 sends an empty handleStatus, so the query is not narrowed by
		// status.
		this.handleStatus = handleStatus;
		this.dinningFrag = dinningFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_order_status_dinning, container, false);
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void initView() {
		orderStatusText = getResources().getStringArray(R.array.dinning_order_status);
		fragHasInit = true;
		layout = (PullToRefreshLayout) view.findViewById(R.id.layoutRefresh);
		listView = (PullableListView) view.findViewById(R.id.lvOrder);
		layout.setOnRefreshListener(this, true);

		// Pull-up stays off until showPage finds another page.
		listView.setPullDown(true);
		listView.setPullUp(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private JSONArray productListArray;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly. An order with an empty orderProductList
				// makes getJSONObject(0) throw, the exception is caught, and no detail screen
				// opens.
				Map<String, Object> map = list.get(position);
				try {
					Intent intent = new Intent(activity, DiningOrderDetailActivity.class);
					intent.putExtra("orderId", String.valueOf(map.get("id")));
					intent.putExtra("orderType", String.valueOf(map.get("orderType")));
					productListArray = new JSONArray(String.valueOf(map.get("orderProductList")));

					intent.putExtra("mainImgUrl", productListArray.getJSONObject(0).getString("mainImg"));
					intent.putExtra("data", BasicTool.mapToJsonObj(map).toString());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		refreshData();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// Both flags must be true. Resetting to page 0 makes initListData clear the old rows
		// before adding the new ones.
		if (fragHasInit && isNeedReFresh) {
			pageIndex = 0;
			httpPost(1, getString(R.string.loading_tip), null, null);
		}
	}

	/**
	 * 设置是否需要刷新
	 * 
	 * @param isNeedRefresh
	 */
	public void setNeedRefresh(boolean isNeedRefresh) {
		this.isNeedReFresh = isNeedRefresh;
	}

	/**
	 * 网络请求
	 */
	private void httpPost(int tag, String msg, String oid, String orderCode) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			// 查询数据
			if (tag == 1) {
				try {
					// Every value goes out as a string, e.g. pageIndex 0 becomes "0".
					object.put("pageIndex", "" + pageIndex);
					object.put("pageSize", "" + pageSize);
					object.put("orderType", "4");
					if (handleStatus == -1) {
						object.put("handleStatus", "");
					} else {
						object.put("handleStatus", "" + handleStatus);
					}
					object.put("mid", AppSettingsFm.getMId());
					params.put("param", object);
					relativeUrl = "member/1234/memberCaterOrderList";
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Tags 2, 3 and 4 post to the same endpoint and differ only in the handleStatus sent:
			// "0", "1" or "2".
			if (tag == 2) {
				try {
					object.put("id", oid);
					object.put("handleStatus", "0");
					params.put("param", object);
					relativeUrl = "member/1234/updateOrder";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (tag == 3) {
				try {
					object.put("id", oid);
					object.put("handleStatus", "1");

					params.put("param", object);
					relativeUrl = "member/1234/updateOrder";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (tag == 4) {
				try {
					object.put("id", oid);
					object.put("handleStatus", "2");

					params.put("param", object);
					relativeUrl = "member/1234/updateOrder";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 申请退款
			if (tag == 5) {
				// Unlike the other tags these puts have no inner try, so a JSONException here goes
				// to the outer catch.
				object.put("id", oid);
				object.put("mid", AppSettingsFm.getMId());
				object.put("orderCode", orderCode);
				object.put("rem", "我要申请退款");

				params.put("param", object);
				relativeUrl = "member/1234/doRefund";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is posted even if building the JSON failed, with whatever params were set.
		ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequst(getActivity(), tag, msg));
	}

	/**
	 * 处理获取所有数据
	 */
	public void initListData(JSONObject data) throws JSONException {
		// rowCount is the total over all pages; result holds only the current page.
		int total = data.getInt("rowCount");
		JSONArray array = data.getJSONArray("result");

		// If the first load returns nothing (total 0, list null), no adapter is created. If later
		// the total is 0, the old rows are cleared. Page 0 always replaces the rows, and later
		// pages add to them.
		if (total >= 1 || list != null) {
			if (total < 1 && list != null) {
				list.clear();
			}
			// 判断回调index
			// 刷新状态，需要清空list数据,重新赋值
			if (pageIndex < 1 && list != null) {
				list.clear();
			}
			initListView(array);
			// 显示分页上拉
			showPage(total);
		}
	}

	/**
	 * 初始化数据来源
	 */
	private void initListView(JSONArray array) {
		// The first reply creates the list, and the adapter is bound to that object.
		if (list == null) {
			list = BasicTool.jsonArrToList(array.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		if (adapter == null) {
			adapter = getAdapter();
			listView.setAdapter(adapter);
		} else {
			// 通知刷新
			adapter.notifyDataSetChanged();
		}
	}

	private CommAdapter<String> getAdapter() {
		return new CommAdapter<String>(activity, list, R.layout.item_brand_order) {

			
			@Override
			@SuppressLint("InflateParams")
			public void convert(CommViewHolder holder, final Map<String, Object> item) {
				final String orderId = String.valueOf(item.get("id"));
				final String orderType = String.valueOf(item.get("orderType"));
				final String orderCode = String.valueOf(item.get("orderCode"));
				LinearLayout linProducts = (LinearLayout) holder.getView(R.id.linProducts);
				TextView tvStatus = (TextView) holder.getView(R.id.tvStatus);
				final TextView tvOp1 = (TextView) holder.getView(R.id.tvOp1);
				final TextView tvOp2 = (TextView) holder.getView(R.id.tvOp2);

				holder.setText(R.id.tvShopName, String.valueOf(item.get("shopName")));

				// Statuses 100 to 102 show the canceled text; any other status is used as an index
				// into dinning_order_status, so it must lie inside that array.
				final int orderStatus = Integer.parseInt(String.valueOf(item.get("handleStatus")));

				// 获取订单产品数
				String str = activity.getString(R.string.order_product_num_and_price);
				holder.setText(R.id.tvNumAndPrice,
						String.format(str, String.valueOf(item.get("productSum")), Arith.get2Decimal(String.valueOf(item.get("productAmout")))));
				// 订单状态
				if (orderStatus == 100 || orderStatus == 101 || orderStatus == 102) {
					tvStatus.setText(R.string.order_canceled);
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.GONE);
				} else {
					tvStatus.setText(orderStatusText[orderStatus]);
				}
				// Buttons by status: 0 pay and cancel, 1 refund, 2 comment, 3 and 4 none, 5 and
				// 100 delete. Status 100 first hides both buttons in the canceled branch above,
				// then shows delete here.
				if (orderStatus == 0) {// 待支付
					tvOp1.setText(R.string.order_pay);
					tvOp2.setText(R.string.order_cancel);
					tvOp1.setVisibility(View.VISIBLE);
					tvOp2.setVisibility(View.VISIBLE);
				} else if (orderStatus == 1) {// 待发货
					tvOp1.setText(R.string.order_return_monery);
					tvOp1.setVisibility(View.VISIBLE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 2) {// 待收货 去评论
					tvOp1.setText(R.string.order_comment);
					tvOp1.setVisibility(View.VISIBLE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 3) {// 已完成（已评价）
					tvOp1.setText(R.string.order_comment);
					tvOp2.setText(R.string.order_delete);

					// For status 3 only the status text changes to 已评价 when isComment is "1"; the
					// two lines below hide both buttons either way.
					if (String.valueOf(item.get("isComment")).equals("1")) {
						tvOp1.setVisibility(View.GONE);
						tvStatus.setText("已评价");
					} else {
						tvOp1.setVisibility(View.VISIBLE);
						tvOp2.setVisibility(View.GONE);
					}

					// 置为不可操作
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 100) {
					tvOp2.setText(R.string.order_delete);
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.VISIBLE);

				} else if (orderStatus == 4) {
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.GONE);
				} else if (orderStatus == 5) {
					tvOp2.setText(R.string.order_delete);
					tvOp1.setVisibility(View.GONE);
					tvOp2.setVisibility(View.VISIBLE);
				}

				// The listener keeps the bound values of orderStatus, orderId and item, so a click
				// acts on the order shown in that row.
				tvOp1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 仅待支付 允许支付
						if (orderStatus == 0) {
							Intent intent = new Intent(activity, PayingActivity.class);
							intent.putExtra("orderIds", orderId);
							intent.putExtra("sumAmount", String.valueOf(item.get("productAmout")));
							startActivity(intent);
						} else if (orderStatus == 2) {
							try {
								productArray = new JSONArray(String.valueOf(item.get("orderProductList")));
								Intent intent = new Intent(activity, DinningOrTravelCommentActivity.class);
								intent.putExtra("orderId", orderId);
								// 餐馆id
								intent.putExtra("shopId", String.valueOf(item.get("shopId")));
								intent.putExtra("mainImgUrl", productArray.getJSONObject(0).getString("mainImg"));
								// orderType is sent to the comment screen as 4 to 2, 5 to 4 and 6
								// to 3; other types send no orderType extra.
								if (orderType.equals("4")) {
									intent.putExtra("orderType", "2");
								} else if (orderType.equals("5")) {
									intent.putExtra("orderType", "4");
								} else if (orderType.equals("6")) {
									intent.putExtra("orderType", "3");
								}

								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else if (orderStatus == 1) {
							try {
								Intent intent = new Intent(getActivity(), OrderApplicationForDrawbackActivity.class);
								intent.putExtra("data", BasicTool.mapToJsonObj(item).toString());
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});

				tvOp2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消订单
						if (orderStatus == 0) {
							// 待支付状态下
							httpPost(3, getString(R.string.submit_tip), orderId, null);
						} else if (orderStatus == 2 || orderStatus == 3) {

						} else if (orderStatus == 100) {
							httpPost(4, getString(R.string.submit_tip), orderId, null);
						} else if (orderStatus == 5) {
							httpPost(4, getString(R.string.submit_tip), orderId, null);
						}
					}
				});

				try {
					JSONArray productArray = new JSONArray(String.valueOf(item.get("orderProductList")));
					// Product rows are rebuilt on each bind, with a 5dp white spacer between rows
					// and none after the last; e.g. 3 products give 3 rows and 2 spacers.
					linProducts.removeAllViews();
					LayoutInflater inf = LayoutInflater.from(activity);
					for (int i = 0; i < productArray.length(); i++) {
						JSONObject productObj = productArray.getJSONObject(i);
						View commonProduct = inf.inflate(R.layout.item_common_order, null);
						ImageView imgProduct = (ImageView) commonProduct.findViewById(R.id.imgProduct);
						TextView tvName = (TextView) commonProduct.findViewById(R.id.tvName);
						TextView view = (TextView) commonProduct.findViewById(R.id.tvProperty);
						TextView tvPrice = (TextView) commonProduct.findViewById(R.id.tvPrice);
						TextView tvNum = (TextView) commonProduct.findViewById(R.id.tvNum);

						BaseApplication.imageLoader.displayImage(productObj.getString("mainImg"), imgProduct, BaseApplication.options);

						tvName.setText(productObj.getString("name"));
						tvPrice.setText("¥" + Arith.get2Decimal(productObj.getString("price")));
						tvNum.setText("×" + productObj.getString("qty"));

						View lineView = new View(activity);
						lineView.setBackgroundColor(getResources().getColor(R.color.pure_white));
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 5.0F));
						lineView.setLayoutParams(param);

						linProducts.addView(commonProduct);
						if (productArray.length() - 1 != i) {
							linProducts.addView(lineView);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * 分页管理
	 * 
	 * @param total
	 */
	private void showPage(int total) {
		// Gives the last page's zero-based index. For example, total 25 gives ceil(2.5) - 1 = 2,
		// so pull-up is on at pages 0 and 1 and off at page 2; total 0 gives -1, so it is off.
		int totalPage = (int) (Math.ceil((double) total / pageSize)) - 1;
		if (totalPage > pageIndex) {
			listView.setPullUp(true);
		} else {
			listView.setPullUp(false);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Going back to page 0 makes the reply replace the list instead of adding to it.
		pageIndex = 0;
		isFreshing = true;
		httpPost(1, getString(R.string.refreshing), null, null);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the request, and the reply adds its rows to the end of the
		// list.
		pageIndex++;
		// Tells the reply handler to end the pull animation; loads started by refreshData leave
		// this false.
		isFreshing = true;
		httpPost(1, getString(R.string.refreshing), null, null);
	}

	/**
	 * 网络请求返回处理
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

				// 刷新
				if (isFreshing) {
					// 重置更新
					isFreshing = false;
					layout.refreshFinish(0);
				}

				switch (tag) {
				case 1:
					// Cleared before parsing, so later refreshData calls do nothing until the
					// parent flags a refresh again.
					isNeedReFresh = false;
					initListData(data);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					// After a successful change, refreshData reloads only if isNeedReFresh was set
					// again after the last list reply; otherwise the server's msg is shown in a
					// toast.
					if (data.getString("state").equals("0")) {
						if (dinningFrag != null) {
							dinningFrag.setNeedRefresh(-2);
						}
						refreshData();
					} else {
						Toast.makeText(getActivity(), data.getString("msg"), 2000).show();
					}

				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			// Gives the loading text passed in from httpPost for this request.
			return msg;
		}
	}
}
