/*
 * Holds rname, rid and rbrief together with many more strings and a list of Station objects from
 * the station_query package, in one flat holder with getters and setters. Every getter replaces a
 * null field with a default, an empty string or an empty ArrayList, writes it back and returns it,
 * so no getter returns null. The station list is handed out by reference and is replaced through
 * setStationss, which stores the given list as is.
 */
package com.solrotra.busservice.model.server_model.line_query;

import com.solrotra.busservice.model.server_model.station_query.Station;

import java.util.ArrayList;

public class GetSubrouteMsg {

    private String rname;
    private String rid;
    private String rbrief;

    // 子线路的ID
    private String sid;
    // 子线路的名称
    private String sname;
    // 子线路上的站点列表
    private ArrayList<Station> stations;
    // 子线路始发站点名称
    private String start_node;
    // 子线路终点站点名称
    private String end_node;
    // 始发站点的站点类型
    private String start_node_type;
    // 终点站点的站点类型
    private String end_node_type;
    // 子线路分类
    private String stype;
    /**
     * These four are kept as plain strings with no parsing here; each reads as "" until set.
     */
    private String start_times;
    private String weeks;
    private String register_status;
    private String resgister_count;

    public String getRname() {
        if (rname == null) {
            rname = "";
        }
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getRid() {
        if (rid == null) {
            rid = "";
        }
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRbrief() {
        if (rbrief == null) {
            rbrief = "";
        }
        return rbrief;
    }

    public void setRbrief(String rbrief) {
        this.rbrief = rbrief;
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

    public String getStart_node() {
        if (start_node == null) {
            start_node = "";
        }
        return start_node;
    }

    public void setStart_node(String start_node) {
        this.start_node = start_node;
    }

    public String getEnd_node() {
        if (end_node == null) {
            end_node = "";
        }
        return end_node;
    }

    public void setEnd_node(String end_node) {
        this.end_node = end_node;
    }

    public String getStart_node_type() {
        if (start_node_type == null) {
            start_node_type = "";
        }
        return start_node_type;
    }

    public void setStart_node_type(String start_node_type) {
        this.start_node_type = start_node_type;
    }

    public String getEnd_node_type() {
        if (end_node_type == null) {
            end_node_type = "";
        }
        return end_node_type;
    }

    public void setEnd_node_type(String end_node_type) {
        this.end_node_type = end_node_type;
    }

    public String getStype() {
        if (stype == null) {
            stype = "";
        }
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getStart_times() {
        if (start_times == null) {
            start_times = "";
        }
        return start_times;
    }

    public void setStart_times(String start_times) {
        this.start_times = start_times;
    }

    public String getWeeks() {
        if (weeks == null) {
            weeks = "";
        }
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getRegister_status() {
        if (register_status == null) {
            register_status = "";
        }
        return register_status;
    }

    public void setRegister_status(String register_status) {
        this.register_status = register_status;
    }

    /**
     * Kept as text; an unset value reads as "", and Integer.parseInt on that throws
     * NumberFormatException, so any numeric use must check for it first.
     */
    public String getResgister_count() {
        if (resgister_count == null) {
            resgister_count = "";
        }
        return resgister_count;
    }

    public void setResgister_count(String resgister_count) {
        this.resgister_count = resgister_count;
    }

    /**
     * Returns the stored list; adding stations through it changes this object, and an empty list
     * created here is kept for later calls.
     */
    public ArrayList<Station> getStations() {
        if (stations == null) {
            stations = new ArrayList<>();
        }
        return stations;
    }

    /**
     * Stores the list by reference; null is accepted and getStations then creates an empty list.
     */
    public void setStationss(ArrayList<Station> stations) {
        this.stations = stations;
    }
}
