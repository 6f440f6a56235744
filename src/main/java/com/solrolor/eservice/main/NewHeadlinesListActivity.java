/*
 * Shows a paged, pull-to-refresh list of activity headlines, and opens NewHeadLindsDetailActivity
 * with the tapped item's id. refreshData, onRefresh and onLoadMore set pageIndex and call
 * httpPost, which posts the page request to the listForAll path. AsyncRequst then ends any running
 * refresh animation, merges the returned rows into the shared list, and uses the total row count
 * to decide whether pull-up loading stays on. pageIndex, isFreshing, list and adapter are shared
 * between the activity and the callback.
 */
package com.solrolor.eservice.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.ComParamsSet;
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

public class NewHeadlinesListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private ImageView ivBackimg;
	private TextView tvTitle;

	private List<Map<String, Object>> list;
	/**
	 * Zero-based page number sent to the server. Refreshes reset it to 0, and onLoadMore advances
	 * it by one.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	private PullToRefreshLayout layout;
	private PullableListView listView;
	private CommAdapter<String> adapter;

	/**
	 * Set only when a pull gesture starts a request, so the callback knows to call refreshFinish.
	 * The first load leaves it false.
	 */
	private boolean isFreshing = false;
	/**
	 * Set at the top of initView, so refreshData only sends a request once the views have been
	 * found.
	 */
	private boolean fragHasInit = false;
	protected String activeTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_headlinds_list);
		initView();
	}

	private void initView() {
		fragHasInit = true;
		layout = (PullToRefreshLayout)findViewById(R.id.pullNewHeadLindsLayout);
		listView = (PullableListView)findViewById(R.id.pullNewHeadLindsListView);
		layout.setOnRefreshListener(this, true);
		// 设置支持下拉刷新，不支持上拉加载
		listView.setPullDown(true);
		// Pull-up starts off; showPage turns it on once the total row count shows more pages
		// exist.
		listView.setPullUp(false);

		ivBackimg=(ImageView)findViewById(R.id.title_left_back);
		tvTitle=(TextView)findViewById(R.id.title_content_text);

		ivBackimg.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.hop_news);

		ivBackimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item is one row map from the list. The id goes through String.valueOf, so a
				// row with no id sends the text "null".
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent=new Intent(NewHeadlinesListActivity.this,NewHeadLindsDetailActivity.class);
				intent.putExtra("id", String.valueOf(map.get("id")));
				startActivity(intent);
			}
		});

		refreshData();
	}


	public void refreshData() {
		if (fragHasInit) {
			pageIndex = 0;
			// The loading text is passed on to AsyncRequst, which returns it from getLoadingMsg.
			httpPost(1, getString(R.string.loading_tip), null);
		}
	}


	@Override
	public void onClick(View v) {

	}

	private void httpPost(int tag, String msg, String oid) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			if (tag == 1) {
				// Only tag 1 adds the activeType filter taken from the "type" extra, and every
				// caller here passes 1.
				object.put("activeType", getIntent().getStringExtra("type"));
			}
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			object.put("rowCount", 1);

			params.put("param", object);

			String relativeUrl = "common/1234/csActive/listForAll";

			ConnectUtil.postRequest(this, relativeUrl, params,
					new AsyncRequst(this, tag, msg));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		isFreshing = true;
		httpPost(1,getString(R.string.refreshing),null);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the request, so the reply arrives with pageIndex above 0 and
		// is appended rather than replacing the rows.
		pageIndex = pageIndex + 1;
		isFreshing = true;
		httpPost(1,getString(R.string.refreshing),null);
	}


	public class AsyncRequst extends AsyncCallBack {
		private int tag;
		private String msg;

		public AsyncRequst(Context context,int tag,String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			// The base handler runs first, and then the reply is parsed.
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				if (isFreshing) {
					isFreshing = false;
					// Runs after "data" is read but before the rows are parsed, so a failure
					// inside initListData still ends the animation.
					layout.refreshFinish(0);
				}
				if(tag==1)
					initListData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		public void initListData(JSONObject data) throws JSONException {
			JSONArray array = data.getJSONArray("result");
			// The count is the server's total rowCount; the clear runs when that total is empty or
			// pageIndex is 0, and a list exists.
			final int count = data.getInt("rowCount");

			// Nothing happens only when the total is 0 and no list exists yet, so no adapter is
			// made for an empty first reply. For example, a refresh with count 25 and pageIndex 0
			// clears the old rows and adds the new page, while a load-more with pageIndex 1 keeps
			// the rows and appends to them.
			if (count >= 1 || list != null) {
				if ((count < 1 && list != null)
						|| (pageIndex < 1 && list != null)) {
					list.clear();
				}
				initListView(array);
				showPage(count);
			}
		}

		/**
		 * 处理分页信息栏
		 */
		private void showPage(int count) {
			// Gives the last page index from the total, e.g. 25 rows with pageSize 10 give
			// ceil(2.5) - 1 = 2, so pull-up stays on while pageIndex is below it.
			int pageSize2 = (int) Math.ceil((double) count
					/ (double) pageSize) - 1;
			// With 25 rows, pageIndex 0 or 1 leaves pull-up on and pageIndex 2 turns it off. A
			// count of 0 gives -1, which also turns it off.
			if (pageSize2 > pageIndex) {
			listView.setPullUp(true);
			} else {
				listView.setPullUp(false);
			}
		}

		/**
		 * 显示listView
		 */
		private void initListView(JSONArray array) {
			// The first reply becomes the list the adapter is built around. Later replies add into
			// that same object instead of replacing it, and then notifyDataSetChanged redraws the
			// view.
			if (list == null) {
				list = BasicTool.jsonArrToList(array.toString());
			} else {
				list.addAll(BasicTool.jsonArrToList(array.toString()));
			}
			if (adapter == null) {
				adapter = getAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * 设置Adapter
		 */
		private CommAdapter<String> getAdapter() {
			// Assigns the field as well as returning it, and the caller then stores the same
			// object again.
			adapter = new CommAdapter<String>(NewHeadlinesListActivity.this, list,
					R.layout.item_new_headlinds_item) {
				@Override
				public void convert(CommViewHolder holder,
						Map<String, Object> item) {
					ImageView imgClass = (ImageView) holder
							.getView(R.id.ivNewImg);
					// Each value goes through String.valueOf, so a missing key shows as "null"
					// instead of throwing.
					BaseApplication.imageLoader.displayImage(
							String.valueOf(item.get("activeImage")),
							imgClass, BaseApplication.advOptions);
					ComParamsSet.setNewsClassHeight(
							NewHeadlinesListActivity.this, imgClass);
					holder.setText(R.id.tvNewTitle,
							String.valueOf(item.get("activeTitle")));
					holder.setText(R.id.tvNewTitleTwo,
							String.valueOf(item.get("remark")));
					holder.setText(R.id.tvNewTime,
							String.valueOf(item.get("activeTime")));
				}
			};
			return adapter;
		}

	}

}
