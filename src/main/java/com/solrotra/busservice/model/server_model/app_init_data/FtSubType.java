/*
 * Pairs two strings, ftsid and ftsname; each getter turns a null field into an empty string and
 * keeps that value in the field.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

public class FtSubType {

    private String ftsid;
    private String ftsname;

    public String getFtsid() {
        if (ftsid == null) {
            ftsid = "";
        }
        return ftsid;
    }

    public void setFtsid(String ftsid) {
        this.ftsid = ftsid;
    }

    public String getFtsname() {
        if (ftsname == null) {
            ftsname = "";
        }
        return ftsname;
    }

    public void setFtsname(String ftsname) {
        this.ftsname = ftsname;
    }
}
