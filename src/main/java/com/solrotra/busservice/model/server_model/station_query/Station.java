/*
 * Holds a station's rsid, name, coordinates and note as strings, with getters that turn null into
 * an empty string. It also carries an optional LatLng, which getLatlng returns when it has been
 * set. Otherwise getLatlng builds a new one from lat and lon on each call.
 */
package com.solrotra.busservice.model.server_model.station_query;

import com.baidu.mapapi.model.LatLng;

/**
 * 线路上的站点。latlng 由界面换算后设入，不参与 JSON；未设入时取自站点自己的 lat/lon。
 */
public class Station {
    private String rsid;
    private String sta_name;
    private String lat;
    private String lon;
    private String note;
    /**
     * Marked transient, so it is excluded from serialization and starts as null.
     */
    private transient LatLng latlng;

    public String getRsid() {
        if (rsid == null) {
            rsid = "";
        }
        return rsid;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    public String getSta_name() {
        if (sta_name == null) {
            sta_name = "";
        }
        return sta_name;
    }

    public void setSta_name(String sta_name) {
        this.sta_name = sta_name;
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

    public String getLon() {
        if (lon == null) {
            lon = "";
        }
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getNote() {
        if (note == null) {
            note = "";
        }
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public LatLng getLatlng() {
        // Reads the raw fields, not the getters. If either field is null, the unset latlng (null)
        // is returned. If getLat or getLon has already replaced a null with an empty string,
        // parsing throws and null is returned too.
        if (latlng == null && lat != null && lon != null) {
            try {
                // The parsed value is not stored, so each call parses again, e.g. lat "31.2" and
                // lon "121.5" give a new LatLng(31.2, 121.5) every time, latitude first.
                return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }
}
