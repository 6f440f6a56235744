/*
 * Shows card payment records in a pull-to-refresh list, starting from the list and snapshot cached
 * in DataManager. A pull-down, and the first load in initView, sends an empty snapshot and page
 * and replaces the list. A pull-up sends the stored snapshot with page "last" and appends to it.
 * Each reply's snapshot is saved under KeyConfig.SnapshotCardRecord and the merged list is cached
 * back, so the next visit starts from it.
 */
package com.solrotra.busservice.controller.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.helper.NoDataHintViewHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.adapter.MyCardPayRecordAdapter;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.user_center.CardRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardPayRecordActivity extends BaseActivity {

	private PullToRefreshListView mRefreshListView;
	private ListView actualListView;
	private View headView;
	private MyCardPayRecordAdapter adapter;
	/**
	 * initData may replace this list with the cached one before initView builds the adapter around
	 * it.
	 */
	private ArrayList<CardRecord> mRecords = new ArrayList<CardRecord>();
	private String snapshot = "";
	/**
	 * An empty page means handleData replaces the list; "last" means it appends.
	 */
	private String page = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_my_card_pay_record);
		// initData must run first, because initView hands mRecords to the adapter and starts a
		// load.
		initData();
		initView();
	}

	private void initView() {
		MyOnclickListener onclickListener = new MyOnclickListener();
		// 返回按钮
		View goBack = findViewById(R.id.goBack);
		goBack.setOnClickListener(onclickListener);
		// pull-to-refresh list (both directions)
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mRefreshListView.setMode(Mode.BOTH);
		// Scrolling is blocked while a load is running.
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				snapshot = "";
				page = "";
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The snapshot is read from DataManager, which handleData updates on every
				// successful reply, so it matches the last data received.
				snapshot = DataManager.self().getData(
						KeyConfig.SnapshotCardRecord);
				page = "last";
				loadData();
			}
		});

		actualListView = mRefreshListView.getRefreshableView();
		adapter = new MyCardPayRecordAdapter(this, mRecords);
		actualListView.setAdapter(adapter);
		// The false argument shows the refresh state without scrolling the header into view; the
		// load is started by hand just below.
		mRefreshListView.setRefreshing(false);
		// 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
		snapshot = "";
		page = "";
		loadData();
	}

	private void initData() {
		ArrayList<CardRecord> data = DataManager.self().getCardRecordList();
		if (data != null) {
			mRecords = data;
		}
		String ss = DataManager.self().getData(KeyConfig.SnapshotCardRecord);
		if (ss != null) {
			snapshot = ss;
		}
	}

	class MyOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goBack:
				finish();
				break;
			}
		}
	}

	/**
	 * onRefreshComplete runs on both success and failure, so the indicator always stops; a failure
	 * leaves the list and snapshot as they were.
	 */
	private void loadData() {
		InterfaceFunc.getCardRecords(snapshot, page,
				new IServer.OnServerCallback() {
					@Override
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

	/**
	 * Example: with page "last", 20 shown records and 10 returned give 30; with any other page,
	 * the list is cleared and a reply of 10 gives 10. A reply without "snapshot" throws
	 * JSONException, which is only logged.
	 */
	private void handleData(JSONObject jsRespone) {
		try {
			snapshot = jsRespone.getString("snapshot");
			DataManager.self().setData(
					KeyConfig.SnapshotCardRecord, snapshot);
			JSONArray dataObject = jsRespone.getJSONArray("D");
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<CardRecord>>() {
			}.getType();
			ArrayList<CardRecord> data = gson.fromJson(
					dataObject.toString(), type);
			if (page.equals("last")) {
				mRecords.addAll(data);
			} else {
				mRecords.clear();
				mRecords.addAll(0, data);
			}
			DataManager.self().setCardRecordList(mRecords);
			refreshListView(mRecords);
		} catch (JSONException e) {
			LogUtil.logAndReport(MyCardPayRecordActivity.class.getName(), e);
		}
	}

	/**
	 * The hint view is created once and reused. Removing it before adding it keeps two empty
	 * replies in a row from attaching it twice, and a non-empty reply removes it.
	 */
	private void refreshListView(ArrayList<CardRecord> data) {
		if (headView == null) {
			headView = NoDataHintViewHelper.getView(this,
					NoDataHintViewHelper.MY_CARDPAY_RECORD_HINT);
		}
		if (data.size() == 0) {
			actualListView.removeHeaderView(headView);
			actualListView.addHeaderView(headView);
		} else {
			actualListView.removeHeaderView(headView);
		}

		adapter.setData(data);
	}
}
