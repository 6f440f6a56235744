/*
 * Holds sid, sname, lon, lat and stype as strings, each getter returning "" in place of null and
 * storing it.
 */
package com.solrotra.busservice.model.server_model.line_query;

public class SubRoute {
    private String sid;
    private String sname;
    private String lon;
    private String lat;
    private String stype;

    public String getStype() {
        if (stype == null) {
            stype = "";
        }
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getSid() {
        if (sid == null) {
            sid = "";
        }
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSname() {
        if (sname == null) {
            sname = "";
        }
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    /**
     * lon and lat are kept as text; an unset one reads as "", which Double.parseDouble rejects
     * with NumberFormatException, so parse only after checking for empty.
     */
    public String getLon() {
        if (lon == null) {
            lon = "";
        }
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        if (lat == null) {
            lat = "";
        }
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }


}
