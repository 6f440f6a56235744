/*
 * Shows the current user's registration records in a pull-to-refresh list, starting from the list
 * and snapshot cached in DataManager and then loading from the server. Pulling down clears
 * snapshot and page to fetch from the start and replace the list. Pulling up sends the stored
 * snapshot with page "last" to fetch the next page and append it. Each successful response stores
 * the new snapshot and the merged list back in DataManager and redraws the list, with a no-data
 * header when it is empty. The adapter holds the same mRecords list, which handleData only changes
 * in place.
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
 * 审核中的登记记录
 *
 */
public class MyApplyCheckingFragment extends Fragment {
	
	private PullToRefreshListView mRefreshListView;
	private MyApplyCheckingAdapter adapter;
	private ListView actualListView;
	private View headView;
	
	/**
	 * Shared with the adapter; initData may swap it for the cached list only because it runs
	 * before initView builds the adapter.
	 */
	private ArrayList<RegisterRecord> mRecords = new ArrayList<RegisterRecord>();
	
	/**
	 * snapshot and page are the paging parameters sent by loadData; page is "" for a fresh load
	 * and "last" for the next page, and handleData reads page to choose between replacing and
	 * appending.
	 */
	private String snapshot = "";
	private String page = "";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.bus_fragment_my_apply_checking, container, false);
		
		// initData must run first so that the adapter created in initView gets the cached list.
		initData();
		initView(view);

		return view;
    }

    private void initView(View view) {
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 允许用户既上拉又下拉
		
		mRefreshListView.setScrollingWhileRefreshingEnabled(false); // 刷新时不允许滚动
		
		// 设置事件
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			
			// 下拉刷新（从最新开始）
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				
				// 刷新就是重头再来
				snapshot = "";
				page = "";
				
				loadData(); // 加载数据
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				
				// 上拉表示加载下一页
				snapshot = DataManager.self().getData(KeyConfig.SnapshotChecking);
				page = "last";
				
				loadData(); // 加载数据
			}
		});
		
		adapter = new MyApplyCheckingAdapter(getActivity(), mRecords);
		actualListView = mRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		
		// 通知刷新为false，关闭刷新动画
		mRefreshListView.setRefreshing(false);
		// 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
		snapshot = "";
		page = "";
		// The cached list stays on screen until this first server reply replaces it.
		loadData();
    }
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 初始化数据
		ArrayList<RegisterRecord> data = DataManager.self().getRegisterRecordCheckingList();
		if (data != null) {
			mRecords = data;
		}
		String ss = DataManager.self().getData(KeyConfig.SnapshotChecking);
		if (ss != null) {
			snapshot = ss;
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// The callback ends the refresh animation after either branch; on failure the list and
		// snapshot stay unchanged.
		InterfaceFunc.getRegisterCheckingRecords(this.snapshot, this.page, new IServer.OnServerCallback() {
			
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				// 状态码不正确，提示获取数据失败
				if (!server.getSucc()) {
					UIUtil.showToastShort("获取数据失败");
				} else {
					// 处理数据
					handleData(jsRespone);
				}
				
				// 处理完毕，关闭刷新效果
				mRefreshListView.onRefreshComplete();
			}
		});

	}
	
	private void handleData(JSONObject jsRespone) {
		try {
			// 设置 snapshot
			snapshot = jsRespone.getString("snapshot");
			DataManager.self().setData(KeyConfig.SnapshotChecking, snapshot);
			
			JSONArray dataArr = jsRespone.getJSONArray("D"); // 取出 D
			
			// 解析数据
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<RegisterRecord>>(){}.getType();  
			ArrayList<RegisterRecord> data = gson.fromJson(dataArr.toString(), listType);
			
			// e.g. with 10 records shown and 5 returned, a pull-up leaves 15 and a pull-down
			// leaves 5.
			if (page.equals("last")) { // 表示这是向下加载的数据
				mRecords.addAll(data); // 追加到列表末尾
			} else {
				mRecords.clear();
				mRecords.addAll(0, data);
			}
			
			// 保存数据
			DataManager.self().setRegisterRecordCheckingList(mRecords);
			refreshListView(mRecords); // 刷新数据
		} catch (JSONException e) {
			LogUtil.logAndReport(MyApplyCheckingFragment.class.getName(), e);
		}
		
	}
	
	/**
	 * 按条件刷新ListView
	 * 设置头部状态
	 */
	public void refreshListView(ArrayList<RegisterRecord> data) {
		// The hint header view is built once and reused on later calls.
		if (headView == null)
			headView = NoDataHintViewHelper.getView(getActivity(), 
					NoDataHintViewHelper.MY_APPLY_CHECKING_HINT);

		if (data.size() == 0) { // 如果为0，需要添加一个头条目 显示没有数据
			actualListView.removeHeaderView(headView); // 避免重复添加同一个头条目
			actualListView.addHeaderView(headView);
		} else { // 如果不=0，去掉显示没有数据的大头条目
			actualListView.removeHeaderView(headView);
		}
		// The adapter reads mRecords directly, so notifying it is enough; data is only used for
		// its size.
		adapter.notifyDataSetChanged();
	}

	/**
	 *  获得登记记录中审核中的数据
	 */
	private ArrayList<RegisterRecord> getCheckingData(ArrayList<RegisterRecord> data) {
		// Builds a new list holding only the records whose approved value is "0", leaving the
		// input untouched; a null input yields an empty list.
		ArrayList<RegisterRecord> retData = new ArrayList<RegisterRecord>();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				RegisterRecord record = data.get(i);
				if (record.getApproved().equals("0")) {
					retData.add(record);
				}
			}
		}
		return retData;
	}
}
