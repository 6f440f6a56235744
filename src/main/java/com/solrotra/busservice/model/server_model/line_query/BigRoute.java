/*
 * Holds rid, rname, cid and a list of SubRoute entries, nesting sub-routes under one entry; null
 * strings read as "" and a null list reads as a new empty ArrayList, each stored back on first
 * read.
 */
package com.solrotra.busservice.model.server_model.line_query;

import java.util.ArrayList;

public class BigRoute {
    private String rid;
    private String rname;
    private String cid;
    private ArrayList<SubRoute> subroutes;

    public String getRid() {
        if (rid == null) {
            rid = "";
        }
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRname() {
        if (rname == null) {
            rname = "";
        }
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getCid() {
        if (cid == null) {
            cid = "";
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Returns the stored list itself, so additions through it change this BigRoute.
     */
    public ArrayList<SubRoute> getSubroutes() {
        if (subroutes == null) {
            subroutes = new ArrayList<>();
        }
        return subroutes;
    }

    public void setSubroutes(ArrayList<SubRoute> subroutes) {
        this.subroutes = subroutes;
    }

}
