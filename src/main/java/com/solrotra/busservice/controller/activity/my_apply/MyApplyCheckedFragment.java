/*
 * Shows the user's reviewed registration records in a pull-to-refresh list backed by
 * MyApplyCheckedAdapter. Records are first taken from the DataManager cache and are then loaded
 * from the server with a snapshot and a page marker. A pull down replaces the list, and a pull up
 * appends the next page. Every successful response updates the stored snapshot and the cached list
 * before the list view is redrawn.
 */
package com.solrotra.busservice.controller.activity.my_apply;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.helper.NoDataHintViewHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.user_center.RegisterRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 已审核的fragment
 */
public class MyApplyCheckedFragment extends Fragment  {

	/**
	 * Built in initView around mRegisterRecords.
	 */
	private MyApplyCheckedAdapter adapter; 
	private PullToRefreshListView mRefreshListView; 
	private ListView actualListView;
	/**
	 * Shared with the adapter by reference; initData may replace it with the cached list, which is
	 * why initData runs before initView creates the adapter.
	 */
	private ArrayList<RegisterRecord> mRegisterRecords = new ArrayList<RegisterRecord>();
	private View headView;
	/**
	 * Server paging token, saved under KeyConfig.SnapshotChecked after each successful load.
	 */
	private String snapshot = "";
	/**
	 * An empty string requests a fresh first page; "last" requests the next page and makes
	 * handleData append instead of replace.
	 */
	private String page = "";
	public MyApplyCheckedFragment() {}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载fragment的布局
		View view = inflater.inflate(R.layout.bus_fragment_my_apply_checked, container, false);
		
		// 初始化数据
		initData();
		// 初始化视图
		initView(view);

		return view;
	}
	
	private void initView(View view) {
		// 初始化下拉刷新组件
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		// Both directions are enabled: pulling down reloads from scratch and pulling up loads
		// more.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 不滚动刷新
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新时清空snapshot
				snapshot = "";
				page = "";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Load-more continues from the last snapshot the server returned, read from
				// storage rather than from the field.
				snapshot = DataManager.self().getData(KeyConfig.SnapshotChecked);
				page = "last";
				loadData();
			}
		});

		adapter = new MyApplyCheckedAdapter(getActivity(), mRegisterRecords);
		actualListView = mRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);

		mRefreshListView.setRefreshing(false);
		// 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
		snapshot = "";
		page = "";
		loadData();
	}
	// 初始化数据
	private void initData() {
		// 获取上次保存的
		ArrayList<RegisterRecord> data = DataManager.self().getRegisterRecordCheckedList();
		if (data != null) {
			mRegisterRecords = data;
		}
		// snapshot
		String ss = DataManager.self().getData(KeyConfig.SnapshotChecked);
		if (ss != null) {
			snapshot = ss;
		}
	}
	
	private void loadData() {
		// 获取已审批的登记记录
		InterfaceFunc.getRegisterCheckedRecords(snapshot,page, new IServer.OnServerCallback() {
					// Whatever the result, the callback always ends the refresh animation, so the
					// list can be pulled again after a failure.
					public void onReturn(IServer server, JSONObject jsRespone) {
						if (!server.getSucc()) {
							UIUtil.showToastShort("获取数据失败");
						} else {
							handleData(jsRespone);
						}
						mRefreshListView.onRefreshComplete();
					}
				});
	}
	
	
	private void handleData(JSONObject jsRespone) {
		try {
			/** 判断更新缓存 */
			snapshot = jsRespone.getString("snapshot");
			DataManager.self().setData(KeyConfig.SnapshotChecked, snapshot);
			JSONArray dataArr = jsRespone.getJSONArray("D");
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<RegisterRecord>>(){}.getType();
			// The D array is converted to its JSON text and parsed by Gson into RegisterRecord
			// objects.
			ArrayList<RegisterRecord> data = gson.fromJson(dataArr.toString(), type);
			// 分页类型为上拉加载，结果添加到底部
			if (page.equals("last")) {
				// With page "last", new records go after the ones already shown. Otherwise the
				// list is cleared and refilled, so the same list object stays attached to the
				// adapter.
				mRegisterRecords.addAll(data);
			} else {
				// 更新缓存
				mRegisterRecords.clear();
				mRegisterRecords.addAll(0, data);
			}
			// 缓存
			DataManager.self().setRegisterRecordCheckedList(mRegisterRecords);
			refreshListView(mRegisterRecords);
		} catch (JSONException e) {
			// 搜集错误数据
			LogUtil.logAndReport(MyApplyCheckedFragment.class.getName(), e);
		}
		
	}
	
	//刷新列表
	public void refreshListView(ArrayList<RegisterRecord> data){
		// The no-data hint view is created once and reused.
		if (headView == null) {
			headView = NoDataHintViewHelper.getView(getActivity(), NoDataHintViewHelper.MY_APPLY_CHECKED_HINT);
		}
		
		// The header is always removed before it is added, so repeated calls with empty data never
		// add it twice.
		if (data.size() == 0){
			actualListView.removeHeaderView(headView);
			actualListView.addHeaderView(headView);
		}else {
			actualListView.removeHeaderView(headView);
		}
		
		// The adapter still shows its own list, mRegisterRecords; the argument decides only
		// whether the hint header is shown.
		adapter.notifyDataSetChanged();
	}
	private ArrayList<RegisterRecord> getCheckingData(ArrayList<RegisterRecord> data){
		ArrayList<RegisterRecord> retData = new ArrayList<RegisterRecord>();
		if (data != null) {
			for (int i = 0; i < data.size(); i ++) {
				RegisterRecord record = data.get(i);
				if(record.getApproved().equals("1") || record.getApproved().equals("2") || record.getApproved().equals("4")){
					retData.add(record);
				}
			}
		}
		return retData;
	}
}
