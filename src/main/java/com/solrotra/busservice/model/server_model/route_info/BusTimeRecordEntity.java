/*
 * Holds one bus time record that a user reports. It carries a position, a time, the remaining
 * time, distance and stop count as strings, plus an int flag. Two static helpers use Gson to turn
 * a record into JSON and back. Gson maps each field by its own name, so these field names are the
 * JSON keys, and renaming a field changes the key.
 */
package com.solrotra.busservice.model.server_model.route_info;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

//用户上报的车辆时间 记录
public class BusTimeRecordEntity {
    String sid;

    /**
     * Unlike the other models' getters, the getters here return null for unset fields instead of
     * an empty string.
     */
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    String lon;

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    String lat;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    String opdt;//上报时间   或者是服务器时返回的

    public String getOpdt() {
        return opdt;
    }

    public void setOpdt(String opdt) {
        this.opdt = opdt;
    }

    /**
     * This field is a primitive int, so it reads 0 when it was never set or was absent from the
     * parsed JSON. The String fields stay null in that case.
     */
    int is_server_data;

    public int getIs_server_data() {
        return is_server_data;
    }

    public void setIs_server_data(int is_server_data) {
        this.is_server_data = is_server_data;
    }

    String rsid;

    public String getRsid() {
        return rsid;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    String remaining_time;//剩余时间

    public String getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
    }

    String remaining_dist;//剩余距离

    public String getRemaining_dist() {
        return remaining_dist;
    }

    public void setRemaining_dist(String remaining_dist) {
        this.remaining_dist = remaining_dist;
    }

    String remaining_stations;//剩余站

    public String getRemaining_stations() {
        return remaining_stations;
    }

    public void setRemaining_stations(String remaining_stations) {
        this.remaining_stations = remaining_stations;
    }

    String user_time;//到走剩余时间的计算时间

    public String getUser_time() {
        return user_time;
    }

    public void setUser_time(String user_time) {
        this.user_time = user_time;
    }

    /**
     * 将对象转化成 json字符串
     */
    public static String toJsonString(BusTimeRecordEntity mm) {
        String jsonString;
        // A new Gson is built on each call and reads the fields by reflection. By default it
        // leaves out fields that are null, so an unset field gives no key in the output.
        Gson gson = new Gson();
        jsonString = gson.toJson(mm);
        return jsonString;
    }

    /**
     * 将 json 字符串转化成对象
     */
    public static BusTimeRecordEntity fromString(String json) {

        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the target type. For this non-generic class it
        // names the same type as BusTimeRecordEntity.class.
        Type type = new TypeToken<BusTimeRecordEntity>() {
        }.getType();
        // A null json throws NullPointerException at toString. Malformed text makes Gson throw
        // JsonSyntaxException.
        BusTimeRecordEntity data = gson.fromJson(
                json.toString(),
                type);

        return data;
    }
}
