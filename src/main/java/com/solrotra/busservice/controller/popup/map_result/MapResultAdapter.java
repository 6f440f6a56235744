/*
 * Adapter for a list of station-route search results, where each row shows a route's name, start
 * times, weekdays, end points, registration status and registration count. Rows are built in
 * getView from the route list handed to the constructor. A tap on a row, or on an enabled register
 * label, stores that route in DataManager's shared bus-line slot before opening a details screen,
 * so the opened screen finds the route there rather than in the intent. getItem returns null, so
 * callers needing a route must read the list directly.
 */
package com.solrotra.busservice.controller.popup.map_result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusLineInfoDetailsActivity;
import com.solrotra.busservice.controller.activity.bus_line_reg_details.BusLineRegDetailsActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.util.ArrayList;

public class MapResultAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list by reference.
     */
    ArrayList<QueryStationRoute> routeList = new ArrayList<QueryStationRoute>();
	private LayoutInflater mInflater;
	Activity mActivity;

	public MapResultAdapter(Activity activity,
            ArrayList<QueryStationRoute> routeList) {
		mActivity = activity;
        this.routeList = routeList;
        
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return routeList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Each inflated row is tagged with the position it was built for. A recycled view is
        // reused only when built for this same position: a view built for position 3 offered for
        // position 7 has tag 3, not 7, so a fresh row is inflated.
        boolean bIsCreated = false;

		if (convertView != null) {
			// This cast relies on every recycled view coming from this adapter, which always sets
			// an Integer tag when it inflates a row.
			int tagChild = (Integer) convertView.getTag();
            if (tagChild == position) {
                bIsCreated = true;
            }
		}

        if (!bIsCreated) {
            convertView = mInflater.inflate(
                    R.layout.bus_listview_bus_line_map_search_item, null);
            convertView.setTag(position);
            
            TextView snameTextView = (TextView) convertView.findViewById(R.id.snameTextView);
            TextView startTimeTextView = (TextView) convertView.findViewById(R.id.startTimeTextView);
            TextView weeksTextView = (TextView) convertView.findViewById(R.id.weeksTextView);
            TextView startNodeTextView = (TextView) convertView.findViewById(R.id.startNodeTextView);
            TextView endNodeTextView = (TextView) convertView.findViewById(R.id.endNodeTextView);
            TextView registerTextView = (TextView) convertView.findViewById(R.id.registerTextView);
            TextView registerCountTextView = (TextView) convertView.findViewById(R.id.registerCountTextView);
            RelativeLayout routeLayout = (RelativeLayout) convertView.findViewById(R.id.routeLayout);
            
            QueryStationRoute route = routeList.get(position);
            String sName = route.getSname();
            String start_node = route.getStart_node();
            String end_node = route.getEnd_node();
            String startTimesStr = route.getStart_times();
            String start_times = StringUtil.getStartTimes(startTimesStr);
            String weeksStr = route.getWeeks();
            String weeks = StringUtil.getWeeks(weeksStr);
            String register_status = route.getRegister_status();
            String resgister_count = route.getResgister_count();
            
            // Status "0" or "2" shows the pending label and enables the register tap. Status "1"
            // shows the full label and gets no listener. Any other value keeps the layout's text
            // and gets no listener.
            boolean bCanRegister = false;
            if (register_status.equals("0")) {
                bCanRegister = true;
                if (bCanRegister){
                    registerTextView.setText("待登记");
                }
            } else if (register_status.equals("1")) {
                registerTextView.setText("已满员");
            } else if (register_status.equals("2")) {
                bCanRegister = true;
                registerTextView.setText("待登记");
            }
            
            snameTextView.setText(sName);
            startTimeTextView.setText(start_times);
            weeksTextView.setText(weeks);
            startNodeTextView.setText(start_node);
            endNodeTextView.setText(end_node);
            // The count is shown whatever the status.
            registerCountTextView.setText("已有" + resgister_count + "人登记");
            
            if (bCanRegister) {
                // The route rides on the label's tag so the shared click handler can read it back
                // without knowing the position.
                registerTextView.setTag(route);
                registerTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onClickRegister(v);
                    }
                });
            }
            
            // The whole row opens the info screen, whatever the registration status.
            routeLayout.setTag(route);
            routeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClickRouteInfo(v);
                }
            });
        }
        
		return convertView;
	}

	/**
	 * Started for a result with request code 1, so any reply goes to the hosting activity's
	 * onActivityResult.
	 */
	private void onClickRegister(View v) {
		QueryStationRoute route = (QueryStationRoute) v.getTag();
        DataManager.self().setBusLineData(route);

		Intent intent = new Intent(mActivity, BusLineRegDetailsActivity.class);
		mActivity.startActivityForResult(intent, 1);
	}

	/**
	 * Opens the info screen without asking for a result.
	 */
	private void onClickRouteInfo(View v) {
        QueryStationRoute route = (QueryStationRoute) v.getTag();
        DataManager.self().setBusLineData(route);

		Intent intent = new Intent(mActivity, BusLineInfoDetailsActivity.class);
		mActivity.startActivity(intent);
	}

}
