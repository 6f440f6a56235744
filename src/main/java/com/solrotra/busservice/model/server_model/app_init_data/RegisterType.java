/*
 * Holds rtid and rtname as strings, with getters that replace null by an empty string and store
 * it, so reads never return null.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

public class RegisterType {
    private String rtid;
    private String rtname;

    public String getRtid() {
        if (rtid == null) {
            rtid = "";
        }
        return rtid;
    }

    public void setRtid(String rtid) {
        this.rtid = rtid;
    }

    public String getRtname() {
        if (rtname == null) {
            rtname = "";
        }
        return rtname;
    }

    public void setRtname(String rtname) {
        this.rtname = rtname;
    }
}
