/*
 * One track point whose latitude and longitude are kept as strings. Each getter turns null into an
 * empty string and stores it, so a missing coordinate reads as empty rather than null.
 */
package com.solrotra.busservice.model.server_model.route_info;

/**
 * 线路轨迹上的一个 GPS 点（字符串经纬度）。Gson 填充。
 */
public class GpsLngLat {
    private String lat;
    private String lon;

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
}
