/*
 * Holds a stake's latitude, longitude and time strings, with getters that turn null into an empty
 * string. It also carries two LatLng values, which this class only stores and returns.
 */
package com.solrotra.busservice.model.server_model.route_info;

import com.baidu.mapapi.model.LatLng;

/**
 * 线路桩点：GPS 经纬度与从上一桩点行驶到此的时间（秒）。latlng/latlngBD 由界面换算后设入，不参与 JSON。
 */
public class Stake {
    private String lat;
    private String lon;
    private String time;
    /**
     * Marked transient, so Gson and Java serialization skip it. It stays null until its setter is
     * called.
     */
    private transient LatLng latlng;
    private transient LatLng latlngBD;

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

    public String getTime() {
        if (time == null) {
            time = "";
        }
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Unlike the string getters, this has no fallback and returns null until setLatlng is called.
     */
    public LatLng getLatlng() {
        return latlng;
    }

    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public LatLng getLatlngBD() {
        return latlngBD;
    }

    public void setLatlngBD(LatLng latlngBD) {
        this.latlngBD = latlngBD;
    }
}
