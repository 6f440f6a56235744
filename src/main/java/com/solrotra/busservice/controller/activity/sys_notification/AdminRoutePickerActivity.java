/*
 * Lets an administrator pick one sub-route of a bus line for a notification, within the city area
 * already stored in DataManager. onCreate shows the loading dialog, requests all bus lines for
 * that area's city id, and sets up an expandable list. Its adapter flattens every line's routes
 * into groups and their sub-routes into children. The reply is parsed from "D", narrowed to the
 * lines of the chosen area, given to the adapter, and every group is expanded. Tapping a child
 * stores the single-route GetAllBusLine tagged on that row in DataManager, sets RESULT_OK and
 * finishes.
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
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;
import com.solrotra.busservice.model.server_model.user_center.AdminCityArea;
import com.solrotra.busservice.model.server_model.user_center.Area;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理员线路选择
 */
public class AdminRoutePickerActivity extends BaseActivity {

	private ExpandableListView mExpandableListView;
	/**
	 * Stays empty for the adapter constructor. The adapter copies the routes into its own list, so
	 * reassigning this field changes nothing on screen until setData is called.
	 */
	private ArrayList<GetAllBusLine> mRoutes = new ArrayList<GetAllBusLine>();
	private AdminRoutePickerAdapter mAdminRoutePickerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_admin_route_picker);
		LoadingView.self().show(this, "加载中...");
		initData();
		initView();
	}

	public void initData() {
		// Needs a city area to be stored in DataManager before this screen opens, as
		// AdminCityPickerActivity does when a child is tapped.
		String cid = DataManager.self().getNoticeCityArea().getCid();
		InterfaceFunc.getAllBusLines(cid, new OnServerCallback() {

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
		mExpandableListView = (ExpandableListView) findViewById(R.id.listView);
		mExpandableListView.setGroupIndicator(null);
		mAdminRoutePickerAdapter = new AdminRoutePickerAdapter(this, mRoutes);
		mExpandableListView.setAdapter(mAdminRoutePickerAdapter);
		// Group clicks are consumed so groups cannot collapse; only child clicks carry a
		// selection.
		mExpandableListView.setOnGroupClickListener(new MyOnGroupClickListener());
		mExpandableListView.setOnChildClickListener(new MyOnChildClickListener());
	}

	class MyOnGroupClickListener implements OnGroupClickListener
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{
			return true; // 不响应
		}
	}

	// 选择后关闭页面
	class MyOnChildClickListener implements OnChildClickListener
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id)
		{
			// The tag is a GetAllBusLine with one BigRoute (cid, rid, rname) holding one SubRoute
			// (sid, sname), built by AdminRoutePickerAdapter.getChildView for this row.
			GetAllBusLine getAllBusLine = (GetAllBusLine) v.getTag();
			DataManager.self().setNoticeGetAllBusLine(getAllBusLine);
			AdminRoutePickerActivity.this.setResult(RESULT_OK);
			AdminRoutePickerActivity.this.finish();
			return false;
		}
	}

	private void handleServerReturn(IServer server, JSONObject jsRespone) {
		// Dismissed first, so the dialog closes on every path through this method.
		LoadingView.self().dismiss();
		if (!server.getSucc())
			UIUtil.showToastShort("获取数据失败");
		else
			try
			{
				JSONArray dataArr = jsRespone.getJSONArray("D");
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<GetAllBusLine>>() {
				}.getType();
				mRoutes = gson.fromJson(dataArr.toString(), type);

				// 返回城市的所有线路，过滤出所选区域的线路
				AdminCityArea cityArea = DataManager.self().getNoticeCityArea();
				// With a non-empty cid only the first area of the stored city area is used. Lines
				// whose area_id differs are collected and then removed after the loop, so the list
				// is not modified while it is being iterated. Example: first area A1 and lines in
				// A1, A2 and A1 leave the two A1 lines.
				if (!cityArea.getCid().equals(""))
				{
					String areaId = ((Area) cityArea.getAreas().get(0)).getArea_id();
					ArrayList<GetAllBusLine> delRoutes = new ArrayList<GetAllBusLine>();
					for (GetAllBusLine busLine : mRoutes)
					{
						if (!areaId.equals(busLine.getArea_id()))
							delRoutes.add(busLine);
					}
					mRoutes.removeAll(delRoutes);
				}
				mAdminRoutePickerAdapter.setData(mRoutes);

				// Counts the BigRoutes across the remaining lines, which equals the number of
				// groups the adapter builds from them, since both skip null route lists and empty
				// lists add nothing. For example, lines with 2, null and 3 routes give 5 groups,
				// and groups 0 to 4 are expanded.
				int size = 0;
				for (int i = 0; i < mRoutes.size(); i++)
				{
					if (mRoutes.get(i).getRoutes() != null)
						size += mRoutes.get(i).getRoutes().size();
				}
				for (int i = 0; i < size; i++)
				{
					mExpandableListView.expandGroup(i);
				}
			}
			catch (Exception e)
			{
				// On a parse error the failure is logged and reported, and the adapter keeps its
				// earlier data.
				LogUtil.logAndReport(AdminRoutePickerActivity.class.getName(), e);
			}
	}

	/**
	 * Wired only to the back button, which finishes without setting a result.
	 */
	class MyOnClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				AdminRoutePickerActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
