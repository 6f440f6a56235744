/*
 * Holds a city's cid, name and coordinates, all as strings. Each getter turns a null field into an
 * empty string and stores it, so callers need no null checks; a setter can put null back, and the
 * next get replaces it again.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

/**
 * 城市（cid、名称、中心经纬度）。字段名即 JSON 键，由 Gson 填充；字符串 getter 不返回 null。
 */
public class City {
    private String cid;
    private String name;
    private String lat;
    private String lon;

    public String getCid() {
        if (cid == null) {
            cid = "";
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Coordinates stay strings and must be parsed before use; a missing value reads as an empty
     * string.
     */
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
