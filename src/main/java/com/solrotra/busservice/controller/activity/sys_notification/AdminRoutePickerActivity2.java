/*
 * Lets an administrator pick a whole bus route, rather than a sub-route, from a flat list. It
 * requests all bus lines for the city id of the city area stored in DataManager and parses the "D"
 * array with Gson. It keeps only the lines in that area's first area id and gives them to
 * AdminRoutePickerAdapter2, which shows one row per BigRoute. Tapping a row copies the route's rid
 * and rname into a new GetAllLine, stores it in DataManager, sets RESULT_OK and finishes.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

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
import com.solrotra.busservice.model.server_model.line_query.BigRoute;
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;
import com.solrotra.busservice.model.server_model.line_query.GetAllLine;
import com.solrotra.busservice.model.server_model.user_center.AdminCityArea;
import com.solrotra.busservice.model.server_model.user_center.Area;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理员线路选择，数据取自线路浏览接口
 */
public class AdminRoutePickerActivity2 extends BaseActivity {

	/**
	 * Empty until the reply arrives. The adapter copies the routes it needs, so the rows change
	 * only through setData.
	 */
	private ArrayList<GetAllBusLine> mLines = new ArrayList<GetAllBusLine>();
	private ListView mListView;
	private AdminRoutePickerAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_admin_route_picker_2);
		initData();
		initView();
	}

	public void initData() {
		// Shown before the request; handleServerReturn dismisses it first in every case.
		LoadingView.self().show(this, "加载中...");
		// Needs a city area to be stored in DataManager before this screen opens.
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
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row tag is the BigRoute itself, set by AdminRoutePickerAdapter2.getView;
				// only its id and name are carried into the stored GetAllLine.
				BigRoute bigRoute = (BigRoute) view.getTag();
				GetAllLine line = new GetAllLine();
				line.setRid(bigRoute.getRid());
				line.setRname(bigRoute.getRname());
				DataManager.self().setNoticeGetAllLine(line);
				// The choice travels through DataManager; the result carries no intent.
				AdminRoutePickerActivity2.this.setResult(RESULT_OK, null);
				AdminRoutePickerActivity2.this.finish();
			}
		});

		adapter = new AdminRoutePickerAdapter2(this, mLines);
		mListView.setAdapter(adapter);
	}

	private void handleServerReturn(IServer server, JSONObject jsRespone) {
		LoadingView.self().dismiss();
		if (!server.getSucc()) {
			UIUtil.showToastShort("获取数据失败");
		} else {
			try {
				JSONArray dataArr = jsRespone.getJSONArray("D");
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<GetAllBusLine>>() {
				}.getType();
				mLines = gson.fromJson(dataArr.toString(), type);

				// 返回城市的所有线路，过滤出所选区域的线路
				AdminCityArea cityArea = DataManager.self().getNoticeCityArea();
				// Same narrowing as AdminRoutePickerActivity: with a non-empty cid, lines whose
				// area_id differs from the first area's id are removed after the loop, so the
				// iteration itself is undisturbed.
				if (!cityArea.getCid().equals("")) {
					String areaId = ((Area) cityArea.getAreas().get(0)).getArea_id();
					ArrayList<GetAllBusLine> delRoutes = new ArrayList<GetAllBusLine>();
					for (GetAllBusLine busLine : mLines) {
						if (!areaId.equals(busLine.getArea_id()))
							delRoutes.add(busLine);
					}
					mLines.removeAll(delRoutes);
				}

				// No groups to expand here; the flat list shows every remaining route at once.
				adapter.setData(mLines);
			} catch (Exception e) {
				// On a parse error the list keeps its earlier contents.
				LogUtil.logAndReport(AdminRoutePickerActivity2.class.getName(), e);
			}
		}
	}

	/**
	 * Wired only to the back button, which finishes without setting a result.
	 */
	class MyOnClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				AdminRoutePickerActivity2.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
