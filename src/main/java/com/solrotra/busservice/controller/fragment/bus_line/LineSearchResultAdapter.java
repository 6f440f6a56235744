/*
 * Shows line-search results as an expandable list in which each SRoute is a group titled by its
 * getSname(). Each entry in its getRouteList() is a child, cast to QueryStationRoute, showing the
 * station, its start and end nodes, start times, weekdays and registration count. Each child's
 * register button takes its label from StringUtil, and its background and clickability from
 * AppHelper checks on the sid plus the route's register_status. Clicking an enabled button
 * dismisses the popup given through setPopupWindow, then does one of two things. If a line of the
 * same stype is already registered, it shows a dialog. Otherwise it hands the route to DataManager
 * and starts BusLineRegDetailsActivity for a result. setData replaces the list and calls
 * notifyDataSetChanged.
 */
package com.solrotra.busservice.controller.fragment.bus_line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.controller.activity.bus_line_reg_details.BusLineRegDetailsActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.line_query.SRoute;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.util.ArrayList;
import java.util.List;

public class LineSearchResultAdapter extends BaseExpandableListAdapter {

	/**
	 * Optional popup. It may stay null, and it is dismissed before a register click is handled.
	 */
	private PopupWindow popupWindow;
	private Activity mActivity;
	/**
	 * Starts empty, so the group count is zero until setData is called.
	 */
	private List<SRoute> mSRouteList = new ArrayList<SRoute>();
	private LayoutInflater mInflater;

	public LineSearchResultAdapter( Activity activity ){
		mActivity = activity;
		mInflater = (LayoutInflater)activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setPopupWindow( PopupWindow popupWindow ){
		this.popupWindow = popupWindow;
	}
	public void setData( ArrayList<SRoute> sRoutes ){
		// The caller's list is kept by reference. notifyDataSetChanged makes the list view redraw
		// its groups and children from it.
		mSRouteList = sRoutes;
		notifyDataSetChanged();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mSRouteList.get(groupPosition).getRouteList().get(childPosition);
	}
	
	public static class ChildViewHolder{
		public TextView snameTextView;
		public TextView startTimeTextView;
		public TextView weeksTextView;
		public TextView startNodeTextView;
		public TextView endNodeTextView;
		public TextView registerCountTextView;
		public TextView registerTextView;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = new ChildViewHolder();
		
		// Fresh rows are inflated and their views cached in a holder set as the tag. Recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_route_common_item_layout, null);
			holder.snameTextView = (TextView)convertView.findViewById(R.id.sname);
			holder.startTimeTextView = (TextView)convertView.findViewById(R.id.start_time);
			holder.weeksTextView = (TextView)convertView.findViewById(R.id.weeks);
			holder.startNodeTextView = (TextView)convertView.findViewById(R.id.start_node);
			holder.endNodeTextView = (TextView)convertView.findViewById(R.id.end_node);
			holder.registerTextView = (TextView)convertView.findViewById(R.id.registerTextView);
			holder.registerCountTextView = (TextView)convertView.findViewById(R.id.registerCountTextView);
			holder.snameTextView = (TextView)convertView.findViewById(R.id.sname);
			holder.snameTextView = (TextView)convertView.findViewById(R.id.sname);
			convertView.setTag( holder );
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Every entry in a group's route list must be a QueryStationRoute, or this cast throws
		// ClassCastException.
		QueryStationRoute stationRoute = (QueryStationRoute) mSRouteList.get(groupPosition).getRouteList().get(childPosition);
		
		holder.snameTextView.setText(stationRoute.getSname());
		holder.startNodeTextView.setText(stationRoute.getStart_node());
		holder.endNodeTextView.setText(stationRoute.getEnd_node());
		holder.startTimeTextView.setText(stationRoute.getStart_times());
		// The raw weeks value is converted by StringUtil.getWeeks before it is displayed.
		holder.weeksTextView.setText(StringUtil.getWeeks(stationRoute.getWeeks()));    		
		// 已有%d人登记
		holder.registerCountTextView.setText("已有" + stationRoute.getResgister_count() + "人登记");
		String register_status = stationRoute.getRegister_status();
		
		// Stays false unless the final else branch below is reached, and that is the only path
		// that wires a click listener.
		boolean bCanRegister = false;
		String approvedName = StringUtil.getRouteSearchApprovedName(stationRoute.getSid(), register_status);
		holder.registerTextView.setText(approvedName);
		// The order of checks matters, because the first match wins. AppHelper's record for this
		// sid is checked first: reviewed gives green, and reviewing or queueing gives gray. Next,
		// a server status of "1" or "2" gives gray. Any other status, such as "0", with no
		// AppHelper match gives the main style and makes the button registrable.
		if (AppHelper.isReviewedRegisterLine(stationRoute.getSid())) {
			holder.registerTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_green_normal);
		}else if (AppHelper.isReviewingRegisterLine(stationRoute.getSid())) {
			holder.registerTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
		}else if (AppHelper.isQueueingRegisterLine(stationRoute.getSid())) {
			holder.registerTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
		}else if (register_status.equals("1")) {
			holder.registerTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
		}else if (register_status.equals("2")) {
			holder.registerTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_gray);
		}else{
			holder.registerTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_main);
			bCanRegister = true;
		}
		
		String stype = stationRoute.getStype();
		// Only stype "1" or "2" shows the count and the button. Other values use INVISIBLE, which
		// hides them but keeps their layout space, so rows stay aligned.
		if (stype.equals("1") || stype.equals("2")) {
			holder.registerCountTextView.setVisibility(View.VISIBLE);
			holder.registerTextView.setVisibility(View.VISIBLE);
		}else{
			holder.registerCountTextView.setVisibility(View.INVISIBLE);
			holder.registerTextView.setVisibility(View.INVISIBLE);
		}
		
		if (bCanRegister ) {
			holder.registerTextView.setClickable(true);
			// The route is stored as the button's tag so the shared handler can recover which row
			// was clicked.
			holder.registerTextView.setTag( stationRoute );
			holder.registerTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickRegister( v );
				}
			});
		}else {
			holder.registerTextView.setClickable(false);
		}
		
		return convertView;
	}
	
	/**
	 * Runs only for buttons that reached the registrable branch. It reads the route back from the
	 * clicked view's tag.
	 */
	private void onClickRegister( View v ){
		
		// Any open popup is closed first, so it does not stay over the dialog or the next
		// activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		
		QueryStationRoute tag = (QueryStationRoute) v.getTag();
		// stype 1: 上班  2: 下班
		String lineStypeStr = tag.getStype();
		if (AppHelper.isHavingRegistedLine(lineStypeStr)) {
			String tipStr;
			// Any stype other than "1" gets the second message.
			if (lineStypeStr.equals("1")) {
				tipStr = "您已提交过上班线登记申请，不可再登记";
			} else {
				tipStr = "您已提交过下班线登记申请，不可再登记";
			}
			AppHelper.showMessageDialog(mActivity, "提示", tipStr);
		}else{
			// The route is handed over through DataManager before the activity starts. The
			// activity's result returns to mActivity with request code 1.
			DataManager.self().setBusLineData(tag);
			Intent i = new Intent(mActivity,	BusLineRegDetailsActivity.class);
			mActivity.startActivityForResult(i, 1);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the group's route list. A group whose list is empty shows
		// no children.
		return mSRouteList.get(groupPosition).getRouteList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mSRouteList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mSRouteList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, so after setData the same id can refer to a different SRoute.
		return groupPosition;
	}

	public static class GroupViewHolder{
		public TextView areaName;
		public ImageView idicatImageView;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = new GroupViewHolder();
		// Headers follow the same inflate-once, tag-reuse pattern as the child rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_listview_line_search_head_item, null);
			holder.areaName = (TextView)convertView.findViewById(R.id.textView1);
			holder.idicatImageView = (ImageView)convertView.findViewById(R.id.imageView1);
			convertView.setTag( holder );
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		String name = mSRouteList.get(groupPosition).getSname();
		holder.areaName.setText(name);
		// Down arrow when expanded, right arrow when collapsed. It is set on every call so
		// recycled headers stay correct.
		if (isExpanded) {
			holder.idicatImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_arrow_down_white);
		}else{
			
			holder.idicatImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_arrow_right_white);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
