/*
 * Lists the routes of the registration result held by DataManager, read once when the adapter is
 * built, so later changes to that result do not show until a new adapter is made; with no result
 * the list is empty. Each row fills a shared route layout, and every row shows the same approved
 * name, taken from the result rather than from the route.
 */
package com.solrotra.busservice.controller.activity.bus_line_reg_details;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;
import com.solrotra.busservice.model.server_model.login.Route;

import java.util.ArrayList;

/**
 * 线路登记结果：DataManager 中保存的登记结果里的各条线路，每行显示线路名、起止站、发车时间、班次日和审核状态
 */
public class BusLineRegisterResultAdapter extends BaseAdapter {

    private ArrayList<Route> mRoutes = new ArrayList<Route>();
    private String mApprovedName = "";
    private LayoutInflater mInflater;

    public BusLineRegisterResultAdapter(Activity activity) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyRegistStation result = DataManager.self().getRegisterResult();
        if (result != null) {
            mRoutes = result.getRoutes();
            mApprovedName = result.getApproved_name();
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
        if (convertView == null) {
            // With a null parent the layout root's own layout parameters are not applied.
            convertView = mInflater.inflate(R.layout.bus_route_common_item_layout, null);
        }
        // Views are looked up on every bind because no holder is kept on the row.
        Route route = mRoutes.get(position);
        ((TextView) convertView.findViewById(R.id.sname)).setText(route.getSname());
        ((TextView) convertView.findViewById(R.id.start_node)).setText(route.getStart_node());
        ((TextView) convertView.findViewById(R.id.end_node)).setText(route.getEnd_node());
        ((TextView) convertView.findViewById(R.id.start_time)).setText(route.getStart_time());
        ((TextView) convertView.findViewById(R.id.weeks)).setText(StringUtil.getWeeks(route.getWeeks()));
        ((TextView) convertView.findViewById(R.id.registerTextView)).setText(mApprovedName);
        // INVISIBLE hides the count but keeps its space in the row layout.
        convertView.findViewById(R.id.registerCountTextView).setVisibility(View.INVISIBLE);
        return convertView;
    }
}
