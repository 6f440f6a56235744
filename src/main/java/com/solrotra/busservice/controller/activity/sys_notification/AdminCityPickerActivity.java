/*
 * Lets an administrator pick a city area for a notification. Creation shows a loading dialog,
 * requests the admin cities and areas, and sets up the expandable list. The reply's "D" array is
 * parsed by Gson into AdminCityArea objects, given to the adapter, and every group is expanded.
 * Tapping a child row stores the AdminCityArea held in that row's tag in DataManager, returns
 * RESULT_OK with no intent and closes the screen, so the caller reads the choice from DataManager
 * rather than from the result.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.IServer.OnServerCallback;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.user_center.AdminCityArea;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理员城市区域选择
 */
public class AdminCityPickerActivity extends BaseActivity {

	private ExpandableListView mListView;
	/**
	 * Starts empty so the adapter built in initView has a list before the server replies;
	 * handleServerReturn replaces it with the parsed list.
	 */
	private ArrayList<AdminCityArea> mCities = new ArrayList<AdminCityArea>();
	private AdminCityPickerAdapter mAdminCityPickerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_admin_city_picker);
		// The request starts before initView, but handleServerReturn uses mListView and
		// mAdminCityPickerAdapter, which initView creates, so the reply must arrive after initView
		// has run.
		initData();
		initView();
	}

	public void initData() {
		LoadingView.self().show(this, "加载中...");

		InterfaceFunc.getAdminCitiesAndAreas(new OnServerCallback() {

			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				handleServerReturn(server, jsRespone);
			}
		});
	}

	private void initView() {
		MyOnClickListener onclickListener = new MyOnClickListener();
		View goBack = findViewById(R.id.goback);
		goBack.setOnClickListener(onclickListener);

		mListView = (ExpandableListView) findViewById(R.id.listView);
		// Passing null removes the default expand arrow from the group rows.
		mListView.setGroupIndicator(null);
		mListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
					int childPosition, long id) {
				// The cast requires the adapter to have tagged each child row with its
				// AdminCityArea.
				AdminCityArea cityArea = (AdminCityArea) view.getTag();
				DataManager.self().setNoticeCityArea(cityArea);
				AdminCityPickerActivity.this.setResult(RESULT_OK, null);
				AdminCityPickerActivity.this.finish();
				return false;
			}
		});

		mListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
					long id) {
				// 分组不响应点击，保持展开
				return true;
			}
		});

		mAdminCityPickerAdapter = new AdminCityPickerAdapter(this, mCities);
		mListView.setAdapter(mAdminCityPickerAdapter);
	}

	private void handleServerReturn(IServer server, JSONObject jsRespone) {
		// On failure only a toast is shown, and the list keeps its earlier contents, which are
		// empty at first.
		if (!server.getSucc()) {
			UIUtil.showToastShort("获取数据失败");
		} else {
			try {
				// getJSONArray throws if "D" is missing or is not an array; that and any Gson
				// error go to the catch below, and the list stays as it was.
				JSONArray dataArr = jsRespone.getJSONArray("D");
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<AdminCityArea>>() {
				}.getType();
				mCities = gson.fromJson(dataArr.toString(), type);
				mAdminCityPickerAdapter.setData(mCities);

				// Expands each group, one per AdminCityArea, because group clicks are consumed and
				// the user could not open them otherwise.
				for (int i = 0; i < mCities.size(); i++) {
					mListView.expandGroup(i);
				}
			} catch (Exception e) {
				LogUtil.logAndReport(AdminCityPickerActivity.class.getName(), e);
			}
		}

		// Reached after success, failure and parse error alike, so the loading dialog closes in
		// each case.
		LoadingView.self().dismiss();
	}

	/**
	 * Only the back button uses this listener; it finishes without setting a result.
	 */
	class MyOnClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				AdminCityPickerActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
