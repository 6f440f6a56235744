/*
 * Pairs a station name, rsid and approved value with a list of MainRoute entries, giving a nesting
 * of RegistStation to MainRoute to Route. Every getter saves and returns a non-null default when
 * its field is null.
 */
package com.solrotra.busservice.model.server_model.login;

import java.util.ArrayList;

public class RegistStation {
    private String sta_name;
    private String rsid;
    private String approved;
    private ArrayList<MainRoute> mainRoutes;

    public String getRsid() {
        if(rsid == null){
            rsid = "";
        }
        return rsid;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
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
     * The returned list is the stored one, so changes made through it persist in this object. A
     * null field is first replaced by a new empty list.
     */
    public ArrayList<MainRoute> getMainRoutes() {
        if(mainRoutes == null){
            mainRoutes = new ArrayList<>();
        }
        return mainRoutes;
    }

    public void setMainRoutes(ArrayList<MainRoute> mainRoutes) {
        this.mainRoutes = mainRoutes;
    }
}
