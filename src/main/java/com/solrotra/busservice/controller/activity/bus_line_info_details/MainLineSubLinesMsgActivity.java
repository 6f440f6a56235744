/*
 * Shows the sub-lines of one main line, grouped by their type, in an expandable list. The line id
 * and name come from the starting Intent. A loading view is shown before the server request and
 * dismissed when the callback ends. The response's "D" array is parsed into routes, which are also
 * handed to DataManager. The routes are then split into up to four titled groups in a fixed order.
 * Tapping a child route stores that route in DataManager and opens BusLineInfoDetailsActivity,
 * which reads its data from there rather than from the Intent.
 */
package com.solrotra.busservice.controller.activity.bus_line_info_details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.IServer.OnServerCallback;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.controller.fragment.bus_line.LineSearchResultAdapter;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.line_query.SRoute;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainLineSubLinesMsgActivity  extends BaseFragmentActivity {
	private ImageView goBack;
	private String rid;
	private String rname;
	private ExpandableListView listView;
	private LineSearchResultAdapter adapter;
	/**
	 * Groups shown in the list, rebuilt on each server response. onChildClick looks up the tapped
	 * route by group and child position in this list.
	 */
	private  ArrayList<SRoute> mSRouteList = new ArrayList<SRoute>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_line_info_detail);
		Intent intent =getIntent();
		rid=intent.getStringExtra("rid");
		rname=intent.getStringExtra("rname");
		initView();
		getAllSubLines();
	}

	private void initView(){
		MyOnclickListener onclickListener =new MyOnclickListener();
		TextView title =(TextView) findViewById(R.id.title);
		title.setText(rname);
		goBack =(ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(onclickListener);
		listView	=(ExpandableListView)  findViewById(R.id.listView);
		listView.setGroupIndicator(null);
		
		adapter =new LineSearchResultAdapter(MainLineSubLinesMsgActivity.this);
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
				// The route goes through the DataManager singleton, so it must be stored before
				// the details activity starts.
				DataManager.self().setBusLineData(mSRouteList.get(groupPosition).getRouteList().get(childPosition));
				
				Intent intent =new Intent(MainLineSubLinesMsgActivity.this,BusLineInfoDetailsActivity.class);
				startActivity(intent);
				// Returning false reports the click as unhandled, so the list's default
				// child-click handling still runs.
				return false;
			}
		});
		listView.setAdapter(adapter);
		// The loading view is shown after the views are built. It is dismissed only in the server
		// callback.
		LoadingView.self().show(this, "加载中...");
	}
	
	class MyOnclickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.goBack:
				finish();
				break;
			}
		}
	}
	
	private void getAllSubLines(){
		InterfaceFunc.getAllSubLines(rid, new OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				try{
					// On a local failure the server's message is shown and the list is left empty.
					if(!server.getLocalSucc()){
						Toast.makeText(MainLineSubLinesMsgActivity.this, server.getMessage(), Toast.LENGTH_LONG).show();
					}else{
						Gson gson =new Gson();
						// The sub-lines come as a JSON array under key "D" and are converted with
						// Gson through a TypeToken, so the generic element type is kept.
						JSONArray data =jsRespone.getJSONArray("D");
						Type type = new TypeToken<ArrayList<QueryStationRoute>>() {}.getType();
						ArrayList<QueryStationRoute> routes =gson.fromJson(data.toString(), type);
						//将 routes 放到DataManager里
						DataManager.self().setQueryStationData(routes);
						RefreshExListView(routes);
					}
				}catch(Exception e){
					LogUtil.logAndReport(MainLineSubLinesMsgActivity.class.getName(), e);
				}
				// Runs after the try/catch, so the loading view closes on success, on failure and
				// on any exception.
				LoadingView.self().dismiss();
			}
		});
	}
	
	private void RefreshExListView(ArrayList<QueryStationRoute> routes){
			// Clears the old groups, so repeated responses do not add duplicate groups.
			mSRouteList.clear();
			
			 ArrayList<QueryStationRoute> routeList1 = new ArrayList<QueryStationRoute>();  //上班线
			 ArrayList<QueryStationRoute> routeList2 = new ArrayList<QueryStationRoute>();  //下班线
			 ArrayList<QueryStationRoute> routeList3 = new ArrayList<QueryStationRoute>();  //加班线
			 ArrayList<QueryStationRoute> routeList4 = new ArrayList<QueryStationRoute>();  //通勤线

			 for(int i = 0;i<routes.size();i++){
					 QueryStationRoute route = routes.get(i);
					 String stype = route.getStype();
					 // Only type codes "1" to "4" are grouped. A route with any other code is
					 // dropped from the list.
					 if(stype.equals("1")){
			             routeList1.add(route);
			         }else if(stype.equals("2")){
			             routeList2.add(route);
			         }else if(stype.equals("3")){
			             routeList3.add(route);
			         }else if(stype.equals("4")){
			             routeList4.add(route);
			         }
			 }
			 
			 // Groups are added in the fixed order 1 to 4, and a type with no routes gets no
			 // group, so group positions depend on which types are present.
			 if(routeList1.size()>0){
				 SRoute sRoute = new SRoute();
				 sRoute.setSname("上班线");
				 sRoute.setRouteList(routeList1);
				 mSRouteList.add(sRoute);
			 }
			 
			 if(routeList2.size()>0){
				 SRoute sRoute = new SRoute();
				 sRoute.setSname("下班线");
				 sRoute.setRouteList(routeList2);
				 mSRouteList.add(sRoute);
			 }
			 
			 if(routeList3.size()>0){
				 SRoute sRoute = new SRoute();
				 sRoute.setSname("加班线");
				 sRoute.setRouteList(routeList3);
				 mSRouteList.add(sRoute);
			 }
			 
			 if(routeList4.size()>0){
				 SRoute sRoute = new SRoute();
				 sRoute.setSname("通勤线");
				 sRoute.setRouteList(routeList4);
				 mSRouteList.add(sRoute);
			 }
			 
			 adapter.setData(mSRouteList);
			 // With exactly one group, that group is opened at once so its routes show without a
			 // tap.
			 if(mSRouteList.size()==1)
			 {
				 listView.expandGroup(0);
			 }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 returning RESULT_OK sends RESULT_OK back to this activity's
                // caller and closes it too.
                case 1: {
                	setResult(RESULT_OK);
                	finish();
                }
                break;
            }
        }
    }
}
