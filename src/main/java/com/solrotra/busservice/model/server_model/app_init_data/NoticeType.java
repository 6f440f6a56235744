/*
 * Holds the two strings ntid and ntname; either getter returns "" instead of null and writes that
 * "" back to the field.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

public class NoticeType {
    private String ntid;
    private String ntname;

    public String getNtid() {
        if (ntid == null) {
            ntid = "";
        }
        return ntid;
    }

    public void setNtid(String ntid) {
        this.ntid = ntid;
    }

    public String getNtname() {
        if (ntname == null) {
            ntname = "";
        }
        return ntname;
    }

    public void setNtname(String ntname) {
        this.ntname = ntname;
    }
}
