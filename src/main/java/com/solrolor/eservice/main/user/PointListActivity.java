/*
 * Shows the member's point log as a paged list with pull-to-refresh and pull-up loading, plus the
 * current point total. httpPost sends mid, pageIndex and pageSize. AsyncRequest passes successful
 * replies to initListData, which sets the total, clears old rows when needed, and enables or
 * disables pull-up through showPage. It then appends rows through initListView. pageIndex and
 * isFreshing are shared between the gesture callbacks and the reply handler: a refresh resets the
 * page to 0 and load-more advances it.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout layout;
	private PullableListView listView;
	
	/**
	 * Zero-based page number; 0 marks a first-page request, whose reply replaces the list instead
	 * of appending.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * Set only by gesture requests, so the first load from initView never calls refreshFinish.
	 */
	private boolean isFreshing = false;//刷新标志
	
	private TextView tvCurrentPoint;
	
	//listview数据
	private List<Map<String, Object>> list;
	private CommAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_poing_list);
		initView();
	}
	
	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.user_point_title));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}
	
	private void initView() {
		initHeadView();
		tvCurrentPoint = (TextView) findViewById(R.id.tvCurrentPoint);
		
		layout = (PullToRefreshLayout) findViewById(R.id.layoutRefresh);
		listView = (PullableListView) findViewById(R.id.lvPoint);
		layout.setOnRefreshListener(this, true);
		listView.setPullUp(true);
		listView.setPullDown(true);

		httpPost();
	}
	
	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("mid", AppSettingsFm.getMId());
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			object.put("rowCount", "1");
			params.put("param", object);
			String relativeUrl = "member/1234/memberGoldLog/list";
			ConnectUtil.postRequest(PointListActivity.this, relativeUrl, params, new AsyncRequest(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first call builds the list and adapter; later calls append to that list and notify the
	 * adapter.
	 */
	private void initListView(JSONArray array) {
		if (list == null) {
			list = BasicTool.jsonArrToList(array.toString());
		} else {
			list.addAll((BasicTool.jsonArrToList(array.toString())));
		}

		if (adapter == null) {
			adapter = new CommAdapter<String>(PointListActivity.this, list, R.layout.item_point_list) {
				@Override
				public void convert(CommViewHolder holder, Map<String, Object> item) {
					String time = String.valueOf(item.get("creattime"));
					// Keeps the text before the first space, so a value "A B" shows "A"; the value
					// is expected to contain a space.
					holder.setText(R.id.tvTime, time.substring(0, time.indexOf(" ")));
					
					// Zero or a positive amount goes in the earned column. A negative amount has
					// its leading minus removed and goes in the used column; for example, "-30"
					// shows "30积分" under tvUse and "一" under tvGet.
					int point = Integer.parseInt(String.valueOf(item.get("gold")));
					String str = String.valueOf(item.get("gold"));
					if(point >= 0) {
						holder.setText(R.id.tvGet, Math.abs(point) + "积分");
						holder.setText(R.id.tvUse, "一");
					} else {
						//字符串截取，去掉负号
						String newStr = str.substring(1, str.length());
						holder.setText(R.id.tvUse, newStr + "积分");
						holder.setText(R.id.tvGet, "一");
					}
					holder.setText(R.id.tvRemark, String.valueOf(item.get("gcDesc")));
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void initListData(JSONObject data) throws JSONException {
		String totalCapital = data.getString("gcInfoGold");
		tvCurrentPoint.setText(totalCapital);
		
		int total = data.getInt("rowCount");
		JSONArray result = data.getJSONArray("goldList");
		// A rowCount below 1 with no list yet leaves the screen and pull-up unchanged. With an
		// existing list, the rows are cleared and showPage(0) turns pull-up off.
		if(total < 1 && list == null) {
			return;
		}
		if(total < 1 && list != null) {
			//清除已有数据
			list.clear();
		}
		// A refresh resets pageIndex to 0, so the old rows are dropped here before the new first
		// page is appended, avoiding duplicates.
		if (pageIndex < 1 && list != null) {
			list.clear();
		}
		showPage(total);
		initListView(result);
	}
	
	private void showPage(int total) {
		// Gives the last zero-based page. With total 45 and pageSize 20, ceil(2.25) = 3, minus 1
		// is 2, so pull-up stays on for pages 0 and 1 and turns off on page 2; a total of 40 gives
		// 1.
		int totalPage = (int)Math.ceil((double)total / pageSize) - 1;
		if(totalPage > pageIndex) {
			//允许上拉加载
			listView.setPullUp(true);
		} else {
			listView.setPullUp(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		isFreshing = true;
		httpPost();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex++;
		isFreshing = true;
		httpPost();
	}
	
	private class AsyncRequest extends AsyncCallBack {
		public AsyncRequest(Context context) {
			super(context);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				int state = data.getInt("state");
				// A non-zero state leaves the list unchanged, but the pull animation is still
				// ended below.
				if (state == 0) {
					initListData(data);
				}
				if (isFreshing) {
					//刷新完毕，结束刷新状态
					isFreshing = false;
					layout.refreshFinish(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}

	}

}
