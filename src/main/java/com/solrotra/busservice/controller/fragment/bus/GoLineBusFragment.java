/*
 * Shows the registered routes for one direction as an expandable list, with MainRoute entries as
 * groups and their sub-routes as children. The direction comes from the broadcast action string
 * passed to setTag, which must be set before the view is created. A group counts as go when its
 * first sub-route has stid "1" and the tag is the go action, and as off when the stid is "2" and
 * the tag is the off action. The list is filtered from the route list held by DataManager, and
 * this fragment updates that shared list when a route is cancelled or a new registration arrives.
 * A broadcast receiver is registered in initView and unregistered in onDestroy.
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;

public class GoLineBusFragment extends Fragment implements
		RegistedStationAdapter.OnClickCancelBtn {

	private LinearLayout searchLineLayout;
	private LinearLayout noticeLayout;
	private ExpandableListView listView;
	/**
	 * Broadcast action naming this fragment's direction; it is also one of the receiver's filter
	 * actions.
	 */
	private String tag;
	private RegistedStationAdapter adapter;
	/**
	 * Shared by reference with the adapter, so changes made here followed by notifyDataSetChanged
	 * reach the list.
	 */
	private ArrayList<MainRoute> data = new ArrayList<>();
	/**
	 * Created at most once per fragment instance, so re-creating the view does not register a
	 * second receiver.
	 */
	private Receiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bus_fragment_goline_bus, container,
				false);
		// initData must run before initView because the adapter is built over data and the groups
		// to expand are counted from it.
		initData();
		initView(v);

		return v;
	}

	private void initData() {
		// Cleared first so a re-created view does not append duplicates of routes already held.
		data.clear();
		ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
		// With no stored routes, data stays empty and initView leaves the search and notice
		// layouts visible.
		if (mMainRoutes == null || mMainRoutes.size() == 0) {

		} else {
			for (MainRoute mainRoute : mMainRoutes) {
				ArrayList<Route> routes = mainRoute.getSubRoutes();
				// Only the first sub-route's stid decides the direction of the whole group.
				if ((routes.get(0).getStid().equals("1") && tag
						.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO"))
						|| (routes.get(0).getStid().equals("2") && tag
								.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_OFF"))) {
					data.add(mainRoute);
				}
			}
		}

	}

	private void initView(View view) {
		MyOnclickListener onclickListener = new MyOnclickListener();
		listView = (ExpandableListView) view.findViewById(R.id.listView);
		listView.setFooterDividersEnabled(false);

		// Consuming every group click means a tap never collapses a group, so all groups stay
		// expanded.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				return true;
			}
		});
		adapter = new RegistedStationAdapter(getActivity(), data);
		adapter.setOnClickCancelBtn(this);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long childId) {
				// The Route is read back from the tag that the adapter's getChildView sets on the
				// sname view.
				TextView textView = (TextView) v.findViewById(R.id.sname);
				Route route = (Route) textView.getTag();
				QueryStationRoute queryStationRoute = new QueryStationRoute();

				queryStationRoute.setStations(route.getStations());
				queryStationRoute.setSid(route.getSid());
				queryStationRoute.setSname(route.getSname());
				queryStationRoute.setEnd_node(route.getEnd_node());
				queryStationRoute.setStart_node(route.getStart_node());
				queryStationRoute.setStart_times(route.getStart_time());
				queryStationRoute.setStype(route.getStid());
				queryStationRoute.setWeeks(route.getWeeks());

				// The details screen receives its route through DataManager rather than through
				// the intent.
				DataManager.self().setBusLineData(queryStationRoute);
				Intent intent = new Intent(getActivity(),
						BusLineInfoDetailsActivity.class);

				startActivity(intent);
				return false;
			}
		});

		// Expands only the real route groups; the adapter's extra tip group at index data.size()
		// has no children.
		for (int i = 0; i < data.size(); i++) {
			listView.expandGroup(i);
		}
		listView.setGroupIndicator(null);
		searchLineLayout = (LinearLayout) view
				.findViewById(R.id.searchLineLayout);
		noticeLayout = (LinearLayout) view.findViewById(R.id.llBottom);
		// The search and notice prompts are shown only while this direction has no routes.
		if (data.size() != 0) {
			searchLineLayout.setVisibility(View.GONE);
			noticeLayout.setVisibility(View.GONE);
		}

		Button button = (Button) view.findViewById(R.id.lineSearchButton);
		button.setOnClickListener(onclickListener);
		IntentFilter iFilter = new IntentFilter();
		// Listens for both this direction's register-result action and the shared refresh action.
		iFilter.addAction(tag);
		iFilter.addAction("android.busservice.solrotra.com.action.ACTION_REGIST_REFRESH");
		if (mReceiver == null) {
			mReceiver = new Receiver();
			getActivity().registerReceiver(mReceiver, iFilter);
		}
	}

	@Override
	public void onClick(final int groupPosition) {
		// Cancels the group at groupPosition on the server, sending its rid and its sub-route
		// rsids joined by commas. For example, rsids "a", "b" and "c" become "a,b,c".
		LoadingView.self().show(getActivity(), "删除中...");
		String rid = data.get(groupPosition).getRid();
		String rsid = "";
		ArrayList<Route> routes = data.get(groupPosition).getSubRoutes();
		for (int i = 0; i < routes.size(); i++) {
			if (i == 0) {
				rsid = routes.get(i).getRsid();
			} else {
				rsid = rsid + "," + routes.get(i).getRsid();
			}
		}
		// On success the group is removed from DataManager's list by object, then from data by
		// index. The loading view is dismissed whether the call succeeds or fails.
		InterfaceFunc.cancelRegisterRoute(rid, rsid, new IServer.OnServerCallback() {

			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				if (!server.getSucc()) {
					Toast.makeText(getActivity(), server.getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {

					ArrayList<MainRoute> mMainRoutes = DataManager.self()
							.getmMainRoutes();
					mMainRoutes.remove(data.get(groupPosition));
					DataManager.self().setmMainRoutes(mMainRoutes);

					data.remove(groupPosition);
					adapter.notifyDataSetChanged();
					// When the last group is gone, the search and notice prompts are shown again.
					if (data.size() == 0) {
						searchLineLayout.setVisibility(View.VISIBLE);
						noticeLayout.setVisibility(View.VISIBLE);
					}
				}
				LoadingView.self().dismiss();
			}
		});

	}

	/**
	 * Any value other than the two register-result actions makes the direction filters in initData
	 * and the receiver match nothing.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void onDestroy() {
		// Pairs with the one-time registration in initView.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Handles two actions. This fragment's register-result action prepends newly registered
	 * routes. The refresh action rebuilds data from DataManager using the same filter as initData.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context con, Intent intent) {
			if (intent.getAction().equals(tag)) {
				searchLineLayout.setVisibility(View.GONE);
				noticeLayout.setVisibility(View.GONE);
				// The new routes go to the front of both data and DataManager's list, so they
				// appear first in both.
				ArrayList<MainRoute> maiRoutes = null;
				maiRoutes = DataManager.self().getRegistBackMainRoutes();
				data.addAll(0, maiRoutes);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < data.size(); i++) {
					listView.expandGroup(i);
				}
				// MainActivity is switched with index 0 for the go action and 1 for any other tag.
				if (tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO")) {
					((MainActivity) getActivity())
							.registFragmentTransaction(0);
				} else {
					((MainActivity) getActivity())
							.registFragmentTransaction(1);
				}
				ArrayList<MainRoute> mMainRoutes = DataManager.self()
						.getmMainRoutes();
				// If there is no shared list yet, one is created here so the new routes can still
				// be stored.
				if (mMainRoutes == null) {
					mMainRoutes = new ArrayList<MainRoute>();
				}
				mMainRoutes.addAll(0, maiRoutes);
				DataManager.self().setmMainRoutes(mMainRoutes);

			}
			if (intent.getAction().equals(
					"android.busservice.solrotra.com.action.ACTION_REGIST_REFRESH")) {
				data.clear();
				ArrayList<MainRoute> mMainRoutes = DataManager.self()
						.getmMainRoutes();
				for (MainRoute mainRoute : mMainRoutes) {
					ArrayList<Route> routes = mainRoute.getSubRoutes();
					if ((routes.get(0).getStid().equals("1") && tag
							.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO"))
							|| (routes.get(0).getStid().equals("2") && tag
							.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_OFF"))) {
						data.add(mainRoute);
					}
				}

				adapter.notifyDataSetChanged();
				for (int i = 0; i < data.size(); i++) {
					listView.expandGroup(i);
				}
			}

		}
	}

	/**
	 * Only lineSearchButton reacts; it asks MainActivity to switch with fragmentTransaction(1).
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lineSearchButton:
				((MainActivity) getActivity()).fragmentTransaction(1);
				break;
			default:
				break;
			}
		}
	}
}
