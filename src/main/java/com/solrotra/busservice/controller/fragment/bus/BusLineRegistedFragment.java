/*
 * Shows the user's registered bus routes for one direction in a pull-to-refresh expandable list,
 * and shows a tip list instead when there are none. The direction is the action string passed to
 * setTag. Routes come from the shared DataManager list and are filtered by the first sub-route's
 * stid: "1" for the GO action, "2" for the OFF action. setTag must be called before the view is
 * created, because initData, the tip text and the receiver filter all read the tag then. Pulling
 * either list asks MainActivity to reload, and broadcasts then rebuild the list, end the refresh
 * or switch fragments.
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusLineInfoDetailsActivity;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.Route;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as the adapter's cancel-button listener, so onClick receives the group position of the
 * route to deregister.
 */
public class BusLineRegistedFragment extends Fragment implements RegistedStationAdapter.OnClickCancelBtn{		

	private ExpandableListView actualListView;
	private PullToRefreshExpandableListView listView;
	private PullToRefreshListView tipRefreshListView;
	private RegistedStationAdapter adapter;
	/**
	 * The adapter is built on this same list, so it is always cleared and refilled in place, never
	 * replaced.
	 */
	private ArrayList<MainRoute> data = new ArrayList<MainRoute>();
	private Receiver mReceiver;
	private ListView tipListView;
	/**
	 * The empty default matches neither direction action, so data stays empty until setTag is
	 * called.
	 */
	private String tag="";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.bus_fragment_goline_bus, container, false);
		initData();
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
		
	/**
	 * Clears data first, so a null or empty shared list leaves the fragment with no routes. Each
	 * MainRoute is classified by its first sub-route only, which must exist. For example, a route
	 * whose first stid is "2" is added only when tag is the OFF action.
	 */
	private void initData(){
		data.clear();
		ArrayList<MainRoute> mMainRoutes=DataManager.self().getmMainRoutes();
		if(mMainRoutes == null || mMainRoutes.size()==0 ){
			return;
		}
		if(tag == null){
			return;
		}
		boolean bIsGoLine = tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO") ;
		boolean bIsOffLine = tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_OFF");
		
		for (MainRoute mainRoute : mMainRoutes) {
			 //判断上下班
			String stid =mainRoute.getSubRoutes().get(0).getStid();
			if((stid.equals("1") && bIsGoLine ) || (stid.equals("2") && bIsOffLine )){
				data.add(mainRoute);
			}
			 
		}
	}	
	
	private void initView(View view){
		tipRefreshListView=(PullToRefreshListView)view.findViewById(R.id.tipListView);
		tipRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		tipRefreshListView.setScrollingWhileRefreshingEnabled(false);
		// Both lists refresh the same way: they stamp the current date and time as the
		// last-updated label, then ask MainActivity to reload. The spinner is ended later by the
		// ACTION_REGIST_REFRESH broadcast.
		tipRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				((MainActivity)getActivity()).getRegisterRoutes();
			}
		});
		tipListView=tipRefreshListView.getRefreshableView();
		
		// The tip adapter gets the tag so its text and button match this direction.
		BusTipAdapter tipAdapter=new BusTipAdapter(getActivity());
		boolean bIsGoLine = tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO") ;
		if(bIsGoLine){
			tipListView.setId(0xff0c0442);
		}else{
			tipListView.setId(0xff0c0443);
		}
		ViewGroup.LayoutParams params=tipRefreshListView.getLayoutParams();
		tipRefreshListView.setLayoutParams(params);
		tipAdapter.setTag(tag);
		tipListView.setAdapter(tipAdapter);
		
		listView=(PullToRefreshExpandableListView)view.findViewById(R.id.registListView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setScrollingWhileRefreshingEnabled(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				((MainActivity)getActivity()).getRegisterRoutes();
			}
		});
		actualListView = listView.getRefreshableView();
		if(bIsGoLine){
			tipListView.setId(0xff0c0444);
		}else{
			tipListView.setId(0xff0c0445);
		}
		
		actualListView.setFooterDividersEnabled(false);
		// Returning true consumes group clicks, so tapping a group header never collapses it.
		actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
			
		});
		adapter = new RegistedStationAdapter(getActivity(),data);
		adapter.setOnClickCancelBtn(this);
		actualListView.setAdapter(adapter);
		// A child row carries its Route as the tag of its sname view. The route's fields are
		// copied into a QueryStationRoute, which is stored in DataManager before the details
		// activity is started.
		actualListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View clickedView,
					int groupPosition, int childPosition, long childId) {
				TextView sname=(TextView)clickedView.findViewById(R.id.sname);
				Route route=(Route)sname.getTag();
				QueryStationRoute stationRoute=new QueryStationRoute();
				stationRoute.setStations(route.getStations());
				stationRoute.setSid(route.getSid());
				stationRoute.setSname(route.getSname());
				stationRoute. setEnd_node(route.getEnd_node());
				stationRoute. setStart_node(route.getStart_node());
				stationRoute.setStart_times(route.getStart_time());
				stationRoute.setStype(route.getStid());
				stationRoute.setWeeks(route.getWeeks());
				DataManager.self().setBusLineData(stationRoute);
				
				Intent intent=new Intent(getActivity(),BusLineInfoDetailsActivity.class);
				startActivity(intent);
				
				return false;
			}
		});
		// Groups start collapsed, so every group is expanded after the adapter is set; the
		// receiver repeats this after each reload.
		for(int i=0; i<data.size(); i++)
        {
        	actualListView.expandGroup(i);
        }
		actualListView.setGroupIndicator(null);
		// The tip list is only hidden here; it stays visible when no route matched.
		if (data.size() != 0){
			tipRefreshListView.setVisibility(View.GONE);
		}
		// Listens for the reload result, the refresh result and this fragment's own direction
		// action. A receiver left from an earlier view of this fragment is unregistered first, so
		// only one stays registered until onDestroy.
		final IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("ACTION_REGIST_CALLBACK");
		iFilter.addAction("android.busservice.solrotra.com.action.ACTION_REGIST_REFRESH");
		iFilter.addAction(tag);
		if(mReceiver != null){
			getActivity().unregisterReceiver(mReceiver);
		}
		mReceiver = new Receiver();
		getActivity().registerReceiver(mReceiver, iFilter);
	}
	
	private class Receiver extends BroadcastReceiver
	  { 
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	// Reload through initData. Unlike the refresh branch, this branch only hides the tip
	    	// and never shows it.
	    	if(intent.getAction().equals("ACTION_REGIST_CALLBACK"))
	    	{
	    		data.clear();
				initData();
				adapter.notifyDataSetChanged();
				for(int i=0; i<data.size(); i++)
				{
					actualListView.expandGroup(i);
				}
				if(data.size()>0){
					tipRefreshListView.setVisibility(View.GONE);
				}
	    	}else if(intent.getAction().equals("android.busservice.solrotra.com.action.ACTION_REGIST_REFRESH")){
	    		// Refilters the shared list with the same stid rule as initData, then ends both
	    		// pull-to-refresh spinners. The tip is shown only when no route matched.
	    		data.clear();
	    		ArrayList<MainRoute> mMainRoutes=DataManager.self().getmMainRoutes();	
				
				for (MainRoute mainRoute : mMainRoutes) {
					 //判断上下班
					ArrayList<Route> routes = mainRoute.getSubRoutes();
					if((routes.get(0).getStid().equals("1") && tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO")) || 
						(routes.get(0).getStid().equals("2") && tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_OFF"))){
						data.add(mainRoute);
					}
					 
				}
				adapter.notifyDataSetChanged();
				for(int i=0; i<data.size(); i++){
					actualListView.expandGroup(i);
				}
				listView.onRefreshComplete();
				tipRefreshListView.onRefreshComplete();
				if (data.size() == 0){
					tipRefreshListView.setVisibility(View.VISIBLE);
				}else{
					tipRefreshListView.setVisibility(View.GONE);
				}
	    	}else if(intent.getAction().equals(tag)){
	    		// The fragment's own direction action switches MainActivity's registration
	    		// fragment: 0 for the GO action, 1 for any other tag.
	    		if(tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO")){
					((MainActivity)getActivity()).registFragmentTransaction(0);
	    		}else{
	    			((MainActivity)getActivity()).registFragmentTransaction(1);
	    		}
	    	}
	    }
	}

	/**
	 * Deregisters the route at groupPosition. The sub-route rsids are joined with commas, so rsids
	 * "7" and "9" give "7,9", and a route with no sub-routes sends an empty string. The loading
	 * view shown here is dismissed in the callback whether the call succeeds or fails.
	 */
	@Override
	public void onClick(final int groupPosition) {
		//取消登记所选线路
		LoadingView.self().show(getActivity(), "删除中...");
		String rid=data.get(groupPosition).getRid();
		String rsid = "";
		ArrayList<Route> routes = data.get(groupPosition).getSubRoutes();
		for (int i = 0; i < routes.size(); i++) {
			if(i == 0){
				rsid = routes.get(i).getRsid();
			}
			else{
				rsid += "," + routes.get(i).getRsid();
			}
		}
		InterfaceFunc.cancelRegisterRoute(rid,rsid, new IServer.OnServerCallback(){

			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				// getActivity is checked because the reply may arrive after the fragment has left
				// its activity.
				if(!server.getSucc()){
					if(getActivity() != null){
						Toast.makeText(getActivity(), server.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					// When the cancelled route is approved, every approved route is dropped from
					// the shared list, not only this one. This route is then removed in either
					// case.
					if(data.get(groupPosition).getApproved().equals("1")){
						//如果已注册则删除
						deleteRegisteredRoute();
					}
					ArrayList<MainRoute> mMainRoutes=DataManager.self().getmMainRoutes();	
					mMainRoutes.remove(data.get(groupPosition));
					// Refreshes the bus fragment's lists and broadcasts ACTION_REGIST_STATION, so
					// other listeners see the change to the shared list.
					if(getActivity() != null){
						((MainActivity)getActivity()).getBusFragment().refreshGoAndOffLineListView();
						Intent in=new Intent("android.busservice.solrotra.com.action.ACTION_REGIST_STATION");
						getActivity().sendBroadcast(in);
					}
				}
				if(getActivity() != null){
					((MainActivity)getActivity()).getCommentFragment().updateRoutes();
				}
				LoadingView.self().dismiss();
			}
			
		});
		
	}
	
	/**
	 * Rebuilds data from the shared list and hands it back to the adapter. It shows the tip when
	 * the list is empty, but does not hide the tip otherwise.
	 */
	public void refreshListView(){
		initData();
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		if(data.size() == 0){
			tipRefreshListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes entries through the iterator, which avoids ConcurrentModificationException while
	 * looping, then stores the same list back in DataManager.
	 */
	private void deleteRegisteredRoute() {
		ArrayList<MainRoute> mainRoutes = DataManager.self().getmMainRoutes();
		Iterator<MainRoute> iterator = mainRoutes.iterator();
		while(iterator.hasNext()){
			MainRoute route = iterator.next();
			if(route.getApproved().equals("1")){
				iterator.remove();
			}
		}
		DataManager.self().setmMainRoutes(mainRoutes);		
	}
	
	/**
	 * The receiver's filter keeps the tag that was current when the view was built. Later calls
	 * only change what initData and onReceive compare against.
	 */
	public void setTag(String tag){
		this.tag=tag;
	}

	/**
	 * Pairs with the registration in initView, so the activity stops delivering broadcasts to this
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	

	
}
