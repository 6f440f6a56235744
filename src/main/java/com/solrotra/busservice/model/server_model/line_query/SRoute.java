/*
 * Pairs an sname with a list of QueryStationRoute entries from station_query; the fields are
 * public, so direct field reads bypass the null defaults the getters apply.
 */
package com.solrotra.busservice.model.server_model.line_query;

import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.util.ArrayList;

public class SRoute {
    public String sname;
    public ArrayList<QueryStationRoute> routeList;

    public String getSname() {
        if (sname == null) {
            sname = "";
        }
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    /**
     * Creates and stores an empty list on first call when routeList is null, then returns that
     * same list.
     */
    public ArrayList<QueryStationRoute> getRouteList() {
        if (routeList == null) {
            routeList = new ArrayList<>();
        }
        return routeList;
    }

    public void setRouteList(ArrayList<QueryStationRoute> routeList) {
        this.routeList = routeList;
    }


}
