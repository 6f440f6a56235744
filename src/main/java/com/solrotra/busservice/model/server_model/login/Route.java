/*
 * Holds eleven strings and a list of Station objects from the station_query model. MainRoute and
 * MainRouteUI keep lists of these. Most getters swap a null field for "" and keep it. getStations
 * does not and returns whatever was set. getStart_time also treats the literal text "null" as
 * empty.
 */
package com.solrotra.busservice.model.server_model.login;

import com.solrotra.busservice.model.server_model.station_query.Station;

import java.util.ArrayList;

public class Route {
    private String rsid;
    private String sid;
    private String sname;
    private String rid;
    private String rname;
    private String stid;
    private String start_node;
    private String end_node;
    private String start_time;
    private String weeks;
    private String sta_name;
    /**
     * Unlike the string fields, this one gets no lazy default from its getter.
     */
    private ArrayList<Station> stations;

    public String getSta_name() {
        if(sta_name == null){
            sta_name = "";
        }
        return sta_name;
    }

    public void setSta_name(String sta_name) {
        this.sta_name = sta_name;
    }

    /**
     * Returns the stored reference unchanged, so a Route whose stations were never set yields null
     * and callers must check before iterating. setStations(new ArrayList<>()) gives an empty list
     * instead.
     */
    public ArrayList<Station> getStations() {
        return stations;
    }

    public void setStations(ArrayList<Station> stations) {
        this.stations = stations;
    }

    public String getRsid() {
        if(rsid == null){
            rsid = "";
        }
        return rsid;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    public String getSid() {
        if(sid == null){
            sid = "";
        }
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSname() {
        if(sname == null){
            sname = "";
        }
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getRid() {
        if(rid == null){
            rid = "";
        }
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRname() {
        if(rname == null){
            rname = "";
        }
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getStid() {
        if(stid == null){
            stid = "";
        }
        return stid;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }

    public String getStart_node() {
        if(start_node == null){
            start_node = "";
        }
        return start_node;
    }

    public void setStart_node(String start_node) {
        this.start_node = start_node;
    }

    public String getEnd_node() {
        if(end_node == null){
            end_node = "";
        }
        return end_node;
    }

    public void setEnd_node(String end_node) {
        this.end_node = end_node;
    }

    /**
     * Turns two cases into "": a null field and the four-character string "null". For example,
     * setStart_time("null") followed by getStart_time() returns "" and rewrites the field to "".
     * Text such as "NULL" is returned unchanged, because equals is case-sensitive.
     */
    public String getStart_time() {
        if(start_time == null){
            start_time = "";
        }
        // Must run after the null check, because calling equals on a null field would throw a
        // NullPointerException.
        if(start_time.equals("null")){
            start_time = "";
        }
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * The value is returned as stored text and not parsed, so any structure inside it is left to
     * the caller.
     */
    public String getWeeks() {
        if(weeks == null){
            weeks = "";
        }
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }
}
