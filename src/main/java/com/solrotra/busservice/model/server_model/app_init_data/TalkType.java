/*
 * Carries the strings ttid and ttname; each getter defaults a null field to "" and saves it, so
 * later reads see the same value.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

public class TalkType {
    private String ttid;
    private String ttname;

    public String getTtid() {
        if (ttid == null) {
            ttid = "";
        }
        return ttid;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public String getTtname() {
        if (ttname == null) {
            ttname = "";
        }
        return ttname;
    }

    public void setTtname(String ttname) {
        this.ttname = ttname;
    }
}
