/*
 * Adapts bus-line data to the flat list of AdminRoutePickerActivity2. The constructor and setData
 * flatten the BigRoutes of all GetAllBusLine entries into one list, skipping null or empty route
 * lists. Each row shows one route's rname and is tagged with that BigRoute, which the activity
 * reads on click.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.line_query.BigRoute;
import com.solrotra.busservice.model.server_model.line_query.GetAllBusLine;

import java.util.ArrayList;

public class AdminRoutePickerAdapter2 extends BaseAdapter {
	private ArrayList<BigRoute> mBigRoutes = new ArrayList<BigRoute>();
	private LayoutInflater mInflater;

	public AdminRoutePickerAdapter2(Activity activity, ArrayList<GetAllBusLine> lines) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (lines != null && lines.size() > 0) {
			for (GetAllBusLine getAllBusLine : lines) {
				ArrayList<BigRoute> tempRoutes = getAllBusLine.getRoutes();
				if (tempRoutes != null && tempRoutes.size() > 0) {
					mBigRoutes.addAll(tempRoutes);
				}
			}
		}
	}

	public void setData(ArrayList<GetAllBusLine> lines) {
		// Cleared before refilling, so each call replaces the data rather than adding to it.
		mBigRoutes.clear();
		if (lines != null && lines.size() > 0) {
			for (GetAllBusLine getAllBusLine : lines) {
				ArrayList<BigRoute> tempRoutes = getAllBusLine.getRoutes();
				if (tempRoutes != null && tempRoutes.size() > 0) {
					mBigRoutes.addAll(tempRoutes);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBigRoutes.size();
	}

	@Override
	public Object getItem(int position) {
		return mBigRoutes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; the text and tag are reset for every position, so a reused row
		// carries the route at its new position.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.bus_listview_city_item, null);
		TextView textView = (TextView) convertView.findViewById(R.id.textView1);
		textView.setText(mBigRoutes.get(position).getRname());
		convertView.setTag(mBigRoutes.get(position));
		return convertView;
	}
}
