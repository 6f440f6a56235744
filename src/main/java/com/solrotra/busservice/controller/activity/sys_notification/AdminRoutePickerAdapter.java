/*
 * Adapts bus-line data to the two-level list of AdminRoutePickerActivity. Both the constructor and
 * setData flatten the BigRoutes of every GetAllBusLine into one list, skipping null or empty route
 * lists. Each BigRoute becomes a group headed by its rname, and each of its sub-routes becomes a
 * child row. Each child row is tagged with a new GetAllBusLine holding just that route and
 * sub-route, which the activity reads on click.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.line_query.BigRoute;
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;
import com.solrotra.busservice.model.server_model.line_query.SubRoute;

import java.util.ArrayList;

public class AdminRoutePickerAdapter extends BaseExpandableListAdapter {
	private Activity mActivity;
	/**
	 * Flattened copy of the routes. The caller's list is not kept, so later changes to it show
	 * only after setData.
	 */
	private ArrayList<BigRoute> mRoutes = new ArrayList<BigRoute>();
	private LayoutInflater inflater;

	public AdminRoutePickerAdapter(Activity activity, ArrayList<GetAllBusLine> routes) {
		mActivity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (routes != null && routes.size() > 0) {
			for (GetAllBusLine getAllBusLine : routes) {
				ArrayList<BigRoute> tempRoutes = getAllBusLine.getRoutes();
				if (tempRoutes != null && tempRoutes.size() > 0)
					mRoutes.addAll(tempRoutes);
			}
		}
	}

	public void setData(ArrayList<GetAllBusLine> routes) {
		// Cleared first, so a second call replaces the data rather than appending;
		// notifyDataSetChanged then redraws the list.
		mRoutes.clear();
		if (routes != null && routes.size() > 0) {
			for (GetAllBusLine getAllBusLine : routes) {
				ArrayList<BigRoute> tempRoutes = getAllBusLine.getRoutes();
				if (tempRoutes != null && tempRoutes.size() > 0)
					mRoutes.addAll(tempRoutes);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Groups and children index straight into mRoutes and each route's sub-route list, so
		// every BigRoute must carry a sub-route list; getChildrenCount relies on the same.
		return mRoutes.get(groupPosition).getSubroutes().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; its text views are refilled below either
		// way.
		if (convertView == null)
			convertView = inflater
					.inflate(R.layout.bus_exlistview_admin_route_picker_child_item, null);

		// 填充数据
		TextView area = (TextView) convertView.findViewById(R.id.area);
		TextView routeType = (TextView) convertView.findViewById(R.id.routeType);

		area.setText(((SubRoute) mRoutes.get(groupPosition).getSubroutes().get(childPosition)).getSname());
		// An stype of "1" to "4" selects the line type label; for any other value the label is not
		// set here.
		String stype = ((SubRoute) mRoutes.get(groupPosition).getSubroutes().get(childPosition)).getStype();
		if (stype.equals("1"))
			routeType.setText("上班线");
		if (stype.equals("2"))
			routeType.setText("下班线");
		if (stype.equals("3"))
			routeType.setText("加班线");
		if (stype.equals("4"))
			routeType.setText("通勤线");

		// 选择
		GetAllBusLine getAllBusLine = new GetAllBusLine();

		ArrayList<BigRoute> bigRoutes = new ArrayList<BigRoute>();
		ArrayList<SubRoute> subRoutes = new ArrayList<SubRoute>();

		BigRoute bigRoute = new BigRoute();
		bigRoute.setCid(mRoutes.get(groupPosition).getCid());
		bigRoute.setRid(mRoutes.get(groupPosition).getRid());
		bigRoute.setRname(mRoutes.get(groupPosition).getRname());

		SubRoute subRoute = new SubRoute();
		SubRoute tempSubRoute = (SubRoute) mRoutes.get(groupPosition).getSubroutes().get(childPosition);
		subRoute.setSid(tempSubRoute.getSid());
		subRoute.setSname(tempSubRoute.getSname());
		subRoutes.add(subRoute);

		bigRoute.setSubroutes(subRoutes);
		bigRoutes.add(bigRoute);

		getAllBusLine.setRoutes(bigRoutes);
		convertView.setTag(getAllBusLine);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mRoutes.get(groupPosition).getSubroutes().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mRoutes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mRoutes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// The group row reuses the city picker's head layout and puts the route name in its city
		// text view.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.bus_exlistview_admin_city_picker_head_item, null);

		// 填充数据
		TextView city = (TextView) convertView.findViewById(R.id.city);

		city.setText(mRoutes.get(groupPosition).getRname());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows be clicked, which the child click listener in
		// AdminRoutePickerActivity needs.
		return true;
	}
}
