/*
 * Handles clicks on BusLineAdapter rows. It reads the Route tagged on the row's sname view and
 * copies its fields into a new QueryStationRoute. It stores that object in DataManager and then
 * starts BusLineInfoDetailsActivity with an Intent that carries no extras.
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusLineInfoDetailsActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Route;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

/**
 * 点击 BusLineAdapter 的一行：把该线路交给 DataManager，打开线路详情（与上班线路列表的点击相同）
 */
public class BusLineListener implements AdapterView.OnItemClickListener {

    private Activity mActivity;

    public BusLineListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position argument is ignored; the route comes from the clicked view's tag, so it
        // always matches that row.
        TextView textView = (TextView) view.findViewById(R.id.sname);
        Route route = (Route) textView.getTag();
        // A row without a tag does nothing.
        if (route == null) {
            return;
        }
        QueryStationRoute queryStationRoute = new QueryStationRoute();
        queryStationRoute.setStations(route.getStations());
        queryStationRoute.setSid(route.getSid());
        queryStationRoute.setSname(route.getSname());
        queryStationRoute.setEnd_node(route.getEnd_node());
        queryStationRoute.setStart_node(route.getStart_node());
        // Field names differ between the two types: start_time goes to start_times, and stid goes
        // to stype.
        queryStationRoute.setStart_times(route.getStart_time());
        queryStationRoute.setStype(route.getStid());
        queryStationRoute.setWeeks(route.getWeeks());

        // Must happen before startActivity, because the Intent carries no data and the route
        // travels only through DataManager.
        DataManager.self().setBusLineData(queryStationRoute);
        mActivity.startActivity(new Intent(mActivity, BusLineInfoDetailsActivity.class));
    }
}
