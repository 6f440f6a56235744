/*
 * 退货记录列表：Loads the user's return records from the server page by page into a pull-to-refresh list,
 * with pull-down refresh and pull-up load-more. onResume and onRefresh reset pageIndex to 0 and
 * onLoadMore advances it; each then calls httpHost, which posts the page request with an
 * AsyncRequest callback. The callback closes whichever indicator the isFreshing/isLoadMore flags
 * mark, then passes the "data" object to initListView. initListView clears or appends rows and
 * uses showPage to decide whether another page can be pulled up. Tapping a row or a row's
 * logistics button opens a detail screen with the record id.
 */
package com.solrolor.eservice.main.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.user.ReturnRecordDetailActivity;
import com.solrolor.eservice.main.user.SubmitTransportInfoActivity;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货记录列表
 */
public class ReturnRecordFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	// 页面参数
	private Activity activity;
	private PullToRefreshLayout layout;
	private PullableListView listView;
	private CommAdapter<String> adapter;

	// 数据信息
	private int pageIndex = 0;
	/**
	 * Rows requested per page; showPage uses the same value to compute the last page index, so the
	 * two must stay in step.
	 */
	private int pageSize = 10;
	/**
	 * Backing rows for the adapter; stays null until the first non-empty response and is
	 * afterwards only cleared or appended to, never reassigned.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Set only by onRefresh so the callback knows to call refreshFinish; a plain onResume load
	 * leaves it false and closes no indicator.
	 */
	private boolean isFreshing = false;

	/**
	 * Set only by onLoadMore so the callback knows to call loadmoreFinish.
	 */
	private boolean isLoadMore = false;

	private View view;
	/**
	 * Status labels indexed directly by each record's numeric status in convert.
	 */
	private String[] returnStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle saveInstance) {
		view = inflater.inflate(R.layout.frag_return_list, group, false);
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building intents, the adapter and network callbacks, since initView runs from
		// onCreateView after attachment.
		this.activity = activity;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		returnStatus = this.getResources().getStringArray(R.array.return_status);
		layout = (PullToRefreshLayout) view
				.findViewById(R.id.pullLayout_return);
		listView = (PullableListView) view.findViewById(R.id.plv_return);
		
		// Pull-up starts off and is switched on by showPage only once the server reports more
		// pages.
		listView.setPullUp(false);
		listView.setPullDown(true);
		layout.setOnRefreshListener(this, true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into list because the adapter is built on that same
				// list.
				Map<String, Object> map = list.get(position);
				Intent intent = new Intent(activity,
						ReturnRecordDetailActivity.class);
				intent.putExtra("id", String.valueOf(map.get("id")));
				startActivity(intent);
			}
			
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page on every resume, so returning from the detail or logistics screen
		// shows the latest statuses; initListView clears the old rows because pageIndex is 0.
		pageIndex = 0;
		httpHost(0, getString(R.string.loading_tip), null);
	}
	
	/**
	 * 网络请求方法
	 * 
	 * @param tag
	 * @param msg
	 * @param returnId
	 */
	private void httpHost(int tag, String msg, String returnId) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			if (tag == 0) {
				relativeUrl = "rejectGoods/1234/reject/list";
				object.put("mid", AppSettingsFm.getMId());
				object.put("pageSize", pageSize);
				object.put("pageIndex", pageIndex);
				object.put("rowCount", "1");
			} else if (tag == 1) {
				relativeUrl = "order/1234/confirmDelivery/returnId/" + returnId;
			}
			params.put("param", object);
			ConnectUtil.postRequest(activity, relativeUrl, params,
					new AsyncRequest(activity, tag, msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Restarting at page 0 makes initListView clear the old rows before adding the fresh first
		// page.
		pageIndex = 0;
		isFreshing = true;
		httpHost(0, getString(R.string.refreshing), null);
	}
	
	/**
	 * 设置listview
	 * @param object
	 * @throws JSONException
	 */
	public void initListView(JSONObject object) throws JSONException {
		// rowCount is the server's total record count, not this page's size; it drives both the
		// clearing rule and the paging in showPage.
		int rowCount = object.getInt("rowCount");

		JSONArray jsonArr = new JSONArray();
		jsonArr = object.getJSONArray("rejectList");
		// With no records and no existing list nothing is done, so the adapter is never created
		// for an empty first load.
		if (rowCount >= 1 || list != null) {
			// Old rows are dropped on a first-page load, or when the server now reports zero
			// records, so a refresh replaces rather than duplicates the list.
			if (pageIndex < 1 && list != null || rowCount < 1 && list != null) {
				list.clear();
			}
			showPage(rowCount);
			initListData(jsonArr);
		}
	}
	
	/**
	 * 设置listview数据
	 * @param jsonArr
	 */
	private void initListData(JSONArray jsonArr) {
		if (list == null) {
			// The first non-empty response creates the list; later pages are added into the same
			// object so the adapter keeps seeing it.
			list = BasicTool.jsonArrToList(jsonArr.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(jsonArr.toString()));
		}

		// The adapter is built once; afterwards notifyDataSetChanged is enough because the list
		// object is unchanged.
		if (adapter == null) {
			adapter = initAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化listview适配器
	 * @return
	 */
	private CommAdapter<String> initAdapter() {
		adapter = new CommAdapter<String>(activity, this.list, R.layout.item_return_record) {
			@Override
			public void convert(CommViewHolder holder, final Map<String, Object> item) {
				// status is parsed from the record and used as an index into returnStatus, so it
				// must fall within that array's range.
				int status = Integer.parseInt(String.valueOf(item.get("status")));
				String num = String.valueOf(item.get("refuseNumber"));
				TextView tvOperation = (TextView) holder.getView(R.id.tvOperation);
				holder.setText(R.id.tvRejectCode, String.valueOf(item.get("orderCode")));
				holder.setText(R.id.tvName, String.valueOf(item.get("pname")));
				holder.setText(R.id.tvPrice, "¥" + item.get("pPrice"));
				holder.setText(R.id.tvNum, "×" + num);
				holder.setText(R.id.tvStatus, returnStatus[status]);
				
				ImageView imgProduct = (ImageView) holder.getView(R.id.imgProduct);
				BaseApplication.imageLoader.displayImage(String.valueOf(item.get("pic")),
						imgProduct, BaseApplication.options);
				String str = activity.getString(R.string.order_product_num_and_price);
				// The line total is Arith.mul of quantity and unit price, e.g. quantity "2" and
				// price "15.5" fill the format with 2 and their product.
				holder.setText(R.id.tvNumAndPrice, String.format(str, num, Arith.mul(num, String.valueOf(item.get("pPrice")))));
				
				// Only status 1 gets the "输入物流" button, opening SubmitTransportInfoActivity for
				// this record; the button's visibility is set in both branches so a reused row
				// never keeps it wrongly.
				if (status == 1) {
					tvOperation.setVisibility(View.VISIBLE);
					tvOperation.setText("输入物流");
					tvOperation.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, 
									SubmitTransportInfoActivity.class);
							intent.putExtra("id", String.valueOf(item.get("id")));
							startActivity(intent);
						}
						
					});
				} else {
					tvOperation.setVisibility(View.GONE);
				}
			}
		};
		return adapter;
	}
	
	/**
	 * 分页数据
	 * @param rowCount
	 */
	private void showPage(int rowCount) {
		int rowsize = rowCount;
		int ps = pageSize;
		// totalPage is the index of the last page: 25 rows with pageSize 10 gives ceil(2.5) - 1 =
		// 2, so pull-up stays on for pageIndex 0 and 1 and goes off at 2.
		int totalPage = (int) Math.ceil((double) rowsize / ps) - 1;
		if (totalPage > pageIndex) {
			listView.setPullUp(true);
		} else {
			listView.setPullUp(false);
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// pageIndex is advanced before the request, and since it is above 0, initListView appends
		// the result instead of clearing.
		pageIndex++;
		isLoadMore = true;
		httpHost(0, getString(R.string.refreshing), null);
	}
	
	/**
	 * 底层网络数据请求类
	 */
	private class AsyncRequest extends AsyncCallBack {

		private int tag;
		private String msg;

		public AsyncRequest(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				JSONObject object = result.getJSONObject("data");
				if (tag == 0) {
					// Both flags are cleared here so a later load started from onResume does not
					// close an indicator that was never opened.
					if (isFreshing) {
						layout.refreshFinish(0);
						isFreshing = false;
					}
					if (isLoadMore) {
						layout.loadmoreFinish(0);
						isLoadMore = false;
					}
					// Any missing key in the response throws JSONException, which is caught below
					// and leaves the list unchanged.
					initListView(object);
				} else if (tag == 1) {
					if (object.getString("state").equals("0")) {
						pageIndex = 0;
						httpHost(0, getString(R.string.loading_tip), null);
						T.show(getActivity(), getString(R.string.submit_success), 5);
					} else {
						T.show(getActivity(), object.getString("message"), 5);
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
}
