/*
 * Carries the same values as MainRoute, minus approved_name, together with a list of Route
 * sub-routes. Every getter replaces a null field with "" or an empty list and keeps that value, so
 * text read from it is never null.
 */
package com.solrotra.busservice.model.server_model.login;

import java.util.ArrayList;

//用于UI显示

public class MainRouteUI {
    private String rsid;
    private String rid;
    private String rname;
    private String sta_name;
    private String approved;
    private ArrayList<Route> subRoutes;

    public String getRid() {
        if(rid == null){
            rid = "";
        }
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRname() {
        if(rname == null){
            rname = "";
        }
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    /**
     * Returns the stored list itself and creates it on first use. Edits made through the result
     * therefore stay in this object.
     */
    public ArrayList<Route> getSubRoutes() {
        if(subRoutes == null){
            subRoutes = new ArrayList<>();
        }
        return subRoutes;
    }

    public void setSubRoutes(ArrayList<Route> subRoutes) {
        this.subRoutes = subRoutes;
    }

    public String getRsid() {
        if(rsid == null){
            rsid = "";
        }
        return rsid;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    public String getSta_name() {
        if(sta_name == null){
            sta_name = "";
        }
        return sta_name;
    }

    public void setSta_name(String sta_name) {
        this.sta_name = sta_name;
    }

    /**
     * Defaults to "" rather than null, so getApproved().equals(x) can't throw on an object whose
     * value was never set.
     */
    public String getApproved() {
        if(approved == null){
            approved = "";
        }
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }
}
