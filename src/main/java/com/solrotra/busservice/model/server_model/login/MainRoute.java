/*
 * Groups six string values with a list of Route objects named subRoutes. Each getter turns a
 * stored null into "" or an empty ArrayList and saves that default in the field. So callers can
 * chain calls such as getSubRoutes().size() without null checks.
 */
package com.solrotra.busservice.model.server_model.login;

import java.util.ArrayList;

public class MainRoute{
    private String approved_name;
    private String approved;
    private String rsid;
    private String rid;
    private String rname;
    private String sta_name;
    /**
     * Stays null until it is set or until getSubRoutes first runs. Each Route in it carries its
     * own station list.
     */
    private ArrayList<Route> subRoutes;

    public String getApproved_name() {
        if(approved_name == null){
            approved_name = "";
        }
        return approved_name;
    }

    public void setApproved_name(String approved_name) {
        this.approved_name = approved_name;
    }

    public String getApproved() {
        if(approved == null){
            approved = "";
        }
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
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
     * Returns the live list, so adding or removing entries here edits this MainRoute directly.
     * With no list set, it saves a new empty one: getSubRoutes().add(r) on a fresh object leaves
     * the list at size 1.
     */
    public ArrayList<Route> getSubRoutes() {
        if(subRoutes == null){
            subRoutes = new ArrayList<>();
        }
        return subRoutes;
    }

    /**
     * The given list is stored by reference, so later changes the caller makes to it show up here.
     */
    public void setSubRoutes(ArrayList<Route> subRoutes) {
        this.subRoutes = subRoutes;
    }
}
