/*
 * Builds the list of stations for one bus line, one row per station, showing the station's name,
 * its note and its 1-based number. The first row and the last row change their own layout to end
 * the route line. The first row hides its left line and left bus icon and pins the selection icon
 * to the left. The last row does the same on the right, and also hides an empty note. Every call
 * that returns a row also asks the owning activity to refresh its GPS data.
 */
package com.solrotra.busservice.controller.activity.bus_line_info_details;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talletia.android.common.util.StringUtil;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.station_query.Station;

import java.util.ArrayList;
import java.util.List;

public class BusLineInfoDetailsAdapter extends BaseAdapter {
	/**
	 * Defaults to an empty list, so a null list passed to the constructor gives zero rows rather
	 * than a crash in getCount.
	 */
	List<Station> stationList = new ArrayList<Station>();
	private LayoutInflater mInflater;
	TextView mLastSelectedTextView = null;
	BusLineInfoDetailsActivity mActivity = null;
    
    public BusLineInfoDetailsAdapter(BusLineInfoDetailsActivity activity, List<Station> stationList) {
    	mActivity = activity;
    	mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// When the argument is null, the empty default list set at the field is kept.
    	if (stationList != null) {
    		this.stationList = stationList;
    	}
    }

	@Override
	public int getCount() {
		return stationList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers reach stations through this adapter's own
		// list and not through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		boolean bIsCreated = false;
		if (convertView != null) {
			// Each row built here gets its position stored as an Integer tag at creation, so the
			// cast holds for rows this adapter made.
			int tag = (Integer)convertView.getTag();
			// A recycled row is returned as it is only when it was built for this very position.
			// The code never resets the hidden views or the alignment rules set below, so a row
			// built for another position is not reused, and a new one is inflated instead.
			if (tag == position) {
				bIsCreated = true;
			}
		}
		
		if (bIsCreated) {
			// Reusing a row still triggers the GPS refresh, the same as building a new one.
			mActivity.refreshGPSData();
			return convertView;
		}
		
		convertView  =mInflater.inflate(R.layout.bus_listview_bus_line_info_details_item, null);
		convertView.setTag(position);
		final Station station =stationList.get(position);
		
		TextView textView = (TextView) convertView.findViewById(R.id.sname);
		String sta_name =station.getSta_name();
		textView.setText(sta_name);
        
		TextView noteTextView = (TextView) convertView.findViewById(R.id.note);
		final String note =station.getNote();
		noteTextView.setText(note);
		
		textView = (TextView) convertView.findViewById(R.id.stationNumberTextView);
		// Numbers shown to the user start at 1, so position 0 shows "1".
		textView.setText(""+(position+1));
		final  View button=convertView.findViewById(R.id.stationNode);
		final ImageView selStationImageView = (ImageView) convertView.findViewById(R.id.selStationImageView);
		
		// Tags the station node with its position, so code that reads the tag can tell which
		// station the node belongs to.
		button.setTag(position);
		
		RelativeLayout leftBusIconLayout = (RelativeLayout) convertView.findViewById(R.id.leftBusIconLayout);
		RelativeLayout rightBusIconLayout = (RelativeLayout) convertView.findViewById(R.id.rightBusIconLayout);
		
		RelativeLayout.LayoutParams selParams = (RelativeLayout.LayoutParams)selStationImageView.getLayoutParams();
		
		// First station: there is no segment before it, so the left line and the left bus icon are
		// removed.
		if(position==0){
			LinearLayout lineLayout = (LinearLayout) convertView.findViewById(R.id.leftLineLayout);
			lineLayout.setVisibility(View.GONE);
			RelativeLayout stationLayout = (RelativeLayout) convertView.findViewById(R.id.stationLayout);
			stationLayout.setGravity(Gravity.LEFT);
			leftBusIconLayout.setVisibility(View.GONE);
			selParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			selStationImageView.setLayoutParams(selParams);
		}
		
		// Last station. A one-station list matches both this branch and the first one, so both
		// sides are trimmed.
		if(position==stationList.size()-1){
			LinearLayout lineLayout = (LinearLayout) convertView.findViewById(R.id.rightLineLayout);
			lineLayout.setVisibility(View.GONE);
			// The note is hidden only on the last row, and only when it is empty; other rows keep
			// an empty note view.
			if(StringUtil.isEmpty(note)){
				noteTextView.setVisibility(View.GONE);
			}
			RelativeLayout stationLayout = (RelativeLayout) convertView.findViewById(R.id.stationLayout);
			stationLayout.setGravity(Gravity.RIGHT);
			rightBusIconLayout.setVisibility(View.GONE);
			selParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			selStationImageView.setLayoutParams(selParams);
		}
		mActivity.refreshGPSData();
		return convertView;
	}
}
