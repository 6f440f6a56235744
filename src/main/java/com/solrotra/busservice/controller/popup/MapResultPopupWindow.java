/*
 * Shows a full-screen popup listing the bus routes stored for a station tapped on the map, grouped
 * by route type. The constructor loads the routes from DataManager and then builds the view; if
 * routes exist, RefreshExListView sorts them into typed groups and hands them to the expandable
 * list adapter. Tapping a route saves it back into DataManager as the current bus line and opens
 * the line-details screen. Tapping the top layout closes the popup.
 */
package com.solrotra.busservice.controller.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.solrolor.eservice.R;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusLineInfoDetailsActivity;
import com.solrotra.busservice.controller.fragment.bus_line.LineSearchResultAdapter;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.line_query.SRoute;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接在地图上点对应的站点，弹出的界面
 * @ClassName: MapResultPopupWindow 
 *
 */
public class MapResultPopupWindow extends PopupWindow {

	/**
	 * Host activity, used to build the adapter and to start the details screen.
	 */
	private Activity context;
	private View mMainView;
	/**
	 * Snapshot of DataManager's map-station routes taken in initData; null means the list is never
	 * set up.
	 */
	ArrayList<QueryStationRoute> routeList;
	
	private ExpandableListView exListView;
	private LineSearchResultAdapter mResultAdapter;
	
	/**
	 * Groups shown by the adapter, in the order built by RefreshExListView; group positions in the
	 * list index straight into this.
	 */
	private ArrayList<SRoute> mSRouteList = new ArrayList<SRoute>();
	
	List<String> parentList = new ArrayList<String>(); 
	List<ArrayList<QueryStationRoute>> childrenList = new ArrayList<ArrayList<QueryStationRoute>>();
	
	public MapResultPopupWindow(Activity context) {
		// The view inflated for super is replaced by setContentView below, so listeners are
		// attached only to mMainView.
		super(getView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMainView = inflater.inflate(R.layout.bus_popup_window_map_result, null);
		setContentView(mMainView);
		// initData must run before initView, which checks routeList for null.
		initData();
		initView();
	}

	private void initData() {
		routeList = DataManager.self().getQueryMapStationData();
	}

	private static View getView(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.bus_popup_window_map_result, null);
		return view;
	}
	
	private void initView() {
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setOutsideTouchable(true);
		
		MyOnclickListener onclickListener = new MyOnclickListener();
		
		RelativeLayout rlLayout = (RelativeLayout)mMainView.findViewById(R.id.topLayout);
		rlLayout.setOnClickListener(onclickListener);
		
		// With no route data the list view gets no adapter and stays empty.
		if (routeList != null) {
			exListView = (ExpandableListView)mMainView.findViewById(R.id.listView);
			exListView.setGroupIndicator(null);
			mResultAdapter = new LineSearchResultAdapter(context);
			mResultAdapter.setPopupWindow(this);
			exListView.setAdapter(mResultAdapter);
			exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// groupPosition and childPosition map directly onto mSRouteList and its inner
					// route list, because the adapter was given this same list.
					DataManager.self().setBusLineData(mSRouteList.get(groupPosition).getRouteList().get(childPosition));
					Intent intent = new Intent(context, BusLineInfoDetailsActivity.class);
					context.startActivity(intent);
					// Dismissing after starting the activity means going back returns to the
					// screen under the popup.
					dismiss();
					return false;
				}
			});
			RefreshExListView(routeList);
		}
	}
	
	/**
	 * Splits the routes into buckets by stype "1" to "4", keeping the input order within each
	 * bucket. Routes with any other stype are dropped. Each non-empty bucket becomes an SRoute
	 * with a fixed label, and the groups always appear in bucket order. For example, stypes [2, 2,
	 * 4] give two groups: the "2" label with two routes, then the "4" label with one.
	 */
	private void RefreshExListView(ArrayList<QueryStationRoute> list) {
		// Clearing first stops a second call from stacking groups on top of the old ones.
		mSRouteList.clear();
		ArrayList<QueryStationRoute> list1 = new ArrayList<QueryStationRoute>();
		ArrayList<QueryStationRoute> list2 = new ArrayList<QueryStationRoute>();
		ArrayList<QueryStationRoute> list3 = new ArrayList<QueryStationRoute>();
		ArrayList<QueryStationRoute> list4 = new ArrayList<QueryStationRoute>();
		for (int i = 0; i < list.size(); i++) {
			QueryStationRoute route=list.get(i);
			String stype = route.getStype();
			if(stype.equals("1")){
				list1.add(route);
			}else if(stype.equals("2")){
				list2.add(route);
			}else if(stype.equals("3")){
				list3.add(route);
			}else if(stype.equals("4")){
				list4.add(route);
			}
		}
		
		if (list1.size() > 0 ){
			SRoute mRoute=new SRoute();
			mRoute.setSname("上班线");
			mRoute.setRouteList(list1);
			mSRouteList.add(mRoute);
		}
		if (list2.size() > 0 ){
			SRoute mRoute=new SRoute();
			mRoute.setSname("下班线");
			mRoute.setRouteList(list2);
			mSRouteList.add(mRoute);
		}
		if (list3.size() > 0 ){
			SRoute mRoute=new SRoute();
			mRoute.setSname("加班线");
			mRoute.setRouteList(list3);
			mSRouteList.add(mRoute);
		}
		if (list4.size() > 0 ){
			SRoute mRoute=new SRoute();
			mRoute.setSname("通勤线");
			mRoute.setRouteList(list4);
			mSRouteList.add(mRoute);
		}
		
		mResultAdapter.setData(mSRouteList);
		// A lone group is opened straight away so its routes show without an extra tap; with two
		// or more, all groups start collapsed.
		if(mSRouteList.size() == 1) {
			exListView.expandGroup(0);
		}
	}
	
	private void onClickTopLayout() {
		this.dismiss();
	}
	
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topLayout:
				onClickTopLayout();
				break;

			default:
				break;
			}
		}
		
	}
}
