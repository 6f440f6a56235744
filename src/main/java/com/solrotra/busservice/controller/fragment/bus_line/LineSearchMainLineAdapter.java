/*
 * Feeds an expandable list with one group per GetAllBusLine entry and one child per route in that
 * entry's getRoutes() list. Group rows show the area name and an arrow that reflects whether the
 * group is expanded, and child rows show the route name. In both kinds of row, a headLine view is
 * hidden at position 0 and shown everywhere else. Each row is inflated once, and its child views
 * are cached in a holder kept as the row's tag for reuse. setBusLines only replaces the list
 * reference and does not itself refresh the view.
 */
package com.solrotra.busservice.controller.fragment.bus_line;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.line_query.BigRoute;
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;

import java.util.ArrayList;

public class LineSearchMainLineAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Held by reference, not copied: group positions index straight into this list, and each
	 * entry's getRoutes() supplies that group's children.
	 */
	public ArrayList<GetAllBusLine> mBusLines;
	private LayoutInflater mInflater;
	private Activity activity;
	public void setBusLines( ArrayList<GetAllBusLine> lines) {
		this.mBusLines = lines;
	}
	
	
	public LineSearchMainLineAdapter(Activity activity, ArrayList<GetAllBusLine> lines){
		this.mBusLines = lines;
		this.activity = activity;
		// The inflater comes from the activity's system services, so rows are inflated with the
		// activity as their context.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are reached through the group's route list, so an out-of-range position makes
		// ArrayList.get throw IndexOutOfBoundsException.
		return mBusLines.get(groupPosition).getRoutes().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only its position inside its group, so the same id repeats across
		// groups.
		return childPosition;
	}

	/**
	 * Caches one child row's views; it is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ChildViewHolder {
		public TextView rname;
		public View headLine;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = new ChildViewHolder();
		BigRoute route = mBusLines.get(groupPosition).getRoutes()
				.get(childPosition);
		// A null convertView means a fresh row: it is inflated and its views are looked up once.
		// Otherwise the holder is read back from the recycled row's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.bus_listview_line_search_line, null);
			holder.rname = (TextView) convertView.findViewById(R.id.rname);

			holder.headLine = (View) convertView.findViewById(R.id.headLine);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Both branches are needed because a recycled row keeps its previous visibility. For
		// example, child 0 hides the separator and child 1 shows it.
		if (childPosition == 0) {
			holder.headLine.setVisibility(View.GONE);
		}else{
			holder.headLine.setVisibility(View.VISIBLE);
		}
		
		holder.rname.setText(route.getRname());
		return convertView;
	}
	
	/**
	 * Caches one group header's views, stored as the header's tag in the same way as
	 * ChildViewHolder.
	 */
	public static class GroupViewHolder{
		public TextView areaName;
		public View headLine;
		public ImageView imageView2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mBusLines.get(groupPosition).getRoutes().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mBusLines.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mBusLines.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = new GroupViewHolder();
		GetAllBusLine busLine = mBusLines.get(groupPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.bus_expand_main_route_group_item, null);
			holder.areaName = (TextView) convertView
					.findViewById(R.id.areaName);
			holder.imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
			holder.headLine = (View) convertView.findViewById(R.id.headLine);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.areaName.setText(busLine.getArea_name());
		// The separator line is hidden only above the first group, for the same recycling reason
		// as in the child rows.
		if (groupPosition == 0) {
			holder.headLine.setVisibility(View.GONE);
		} else {
			holder.headLine.setVisibility(View.VISIBLE);
		}
		// The arrow image is set on every call so a recycled header never shows another group's
		// expansion state.
		if (isExpanded) {
			holder.imageView2.setImageResource(com.solrotra.busservice.R.drawable.bus_arrow_down_white);
		} else {

			holder.imageView2.setImageResource(com.solrotra.busservice.R.drawable.bus_arrow_right_white);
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
