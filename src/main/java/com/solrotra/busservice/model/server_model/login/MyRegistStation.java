/*
 * Holds an approval status, its name and the routes of one station registration. The getters
 * replace a null field with an empty string or a new empty list and keep it, so repeated calls
 * return the same object.
 */
package com.solrotra.busservice.model.server_model.login;

import java.util.ArrayList;

/**
 * 登录返回的一条我的站点登记：审核状态及其线路。Gson 填充。
 */
public class MyRegistStation {
    private String approved;
    private String approved_name;
    private ArrayList<Route> routes;

    public String getApproved() {
        if (approved == null) {
            approved = "";
        }
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getApproved_name() {
        if (approved_name == null) {
            approved_name = "";
        }
        return approved_name;
    }

    public void setApproved_name(String approved_name) {
        this.approved_name = approved_name;
    }

    /**
     * The list returned is the stored one, so adding to it changes this registration.
     */
    public ArrayList<Route> getRoutes() {
        if (routes == null) {
            routes = new ArrayList<>();
        }
        return routes;
    }

    public void setRoutes(ArrayList<Route> routes) {
        this.routes = routes;
    }
}
