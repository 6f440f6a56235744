/*
 * Holds area_id, area_name and a list of BigRoute entries, giving a three-level tree down to
 * SubRoute; null fields are replaced with "" or an empty list on first read.
 */
package com.solrotra.busservice.model.server_model.line_query;

import java.util.ArrayList;

public class GetAllBusLine {

    private String area_id;
    private String area_name;

    private ArrayList<BigRoute> routes;

    public String getArea_id() {
        if (area_id == null) {
            area_id = "";
        }
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        if (area_name == null) {
            area_name = "";
        }
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    /**
     * Live list: an empty one created here is kept, so later adds persist.
     */
    public ArrayList<BigRoute> getRoutes() {
        if (routes == null) {
            routes = new ArrayList<>();
        }
        return routes;
    }

    public void setRoutes(ArrayList<BigRoute> routes) {
        this.routes = routes;
    }
}
