/*
 * Lists the registered lines from AppHelper whose stid is "2". The filter runs once in the
 * constructor, so later changes need a new adapter. Each row shows the line name, its end points,
 * its start time and its weekdays, and hides the two register labels. The Route is set as the tag
 * of the sname view, which is where BusLineListener reads it.
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.model.server_model.login.Route;

import java.util.ArrayList;

/**
 * 我登记成功（审核通过）的下班线路（stid 为 "2"），每行一条线路；行视图中 sname 的 tag 是该 Route
 */
public class BusLineAdapter extends BaseAdapter {

    private ArrayList<Route> mRoutes = new ArrayList<Route>();
    private LayoutInflater mInflater;

    public BusLineAdapter(Activity activity) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (Route route : AppHelper.getAllRegisterLines()) {
            if (route.getStid().equals("2")) {
                mRoutes.add(route);
            }
        }
    }

    @Override
    public int getCount() {
        return mRoutes.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bus_route_common_item_layout, null);
        }
        Route route = mRoutes.get(position);
        TextView sname = (TextView) convertView.findViewById(R.id.sname);
        sname.setText(route.getSname());
        // The tag is reset on every bind so that a recycled row points at the route it now shows;
        // BusLineListener depends on this.
        sname.setTag(route);
        ((TextView) convertView.findViewById(R.id.start_node)).setText(route.getStart_node());
        ((TextView) convertView.findViewById(R.id.end_node)).setText(route.getEnd_node());
        ((TextView) convertView.findViewById(R.id.start_time)).setText(route.getStart_time());
        ((TextView) convertView.findViewById(R.id.weeks)).setText(StringUtil.getWeeks(route.getWeeks()));
        // INVISIBLE hides the register labels but still reserves their space in the row.
        convertView.findViewById(R.id.registerTextView).setVisibility(View.INVISIBLE);
        convertView.findViewById(R.id.registerCountTextView).setVisibility(View.INVISIBLE);
        return convertView;
    }
}
