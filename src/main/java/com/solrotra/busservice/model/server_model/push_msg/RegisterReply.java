/*
 * Stores fourteen string values, among them a recipient id, a reply and its time, reasons, a
 * registration time, route and station names, and two approval values. No field is parsed or
 * checked. Each getter only turns null into "" and writes that back, so the object changes on the
 * first read of an unset field. Times stay in whatever string form they were given.
 */
package com.solrotra.busservice.model.server_model.push_msg;

public class RegisterReply {
    /**
     * Every field here is a String, so ids are kept as text. Compare them with equals rather than
     * ==, since == checks reference identity.
     */
    private String to_uid;
    private String clean_reason;
    private String reply; //回应
    /**
     * Stored as raw text with no format enforced. Any ordering by it is the lexicographic order of
     * the characters, not of actual times.
     */
    private String reply_time; //回应时间
    private String reason;//描述
    private String reg_time;//注册时间
    private String rrid;
    private String sname;
    private String stid;
    private String rsid;
    private String rname;
    private String sta_name; //注册的站点
    private String approved;
    private String approved_name;

    /**
     * An unset value comes back as "", so callers can test isEmpty() instead of null.
     * setClean_reason(null) restores null until the next get.
     */
    public String getClean_reason() {
        if(clean_reason == null){
            clean_reason = "";
        }
        return clean_reason;
    }

    public void setClean_reason(String clean_reason) {
        this.clean_reason = clean_reason;
    }

    public String getTo_uid() {
        if(to_uid == null){
            to_uid = "";
        }
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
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

    public String getStid() {
        if(stid == null){
            stid = "";
        }
        return stid;
    }

    public void setStid(String stid) {
        this.stid = stid;
    }

    /**
     * Reading an unset id gives "", which equals no real id. A lookup by getRrid() on a fresh
     * object just finds nothing rather than throwing.
     */
    public String getRrid() {
        if(rrid == null){
            rrid = "";
        }
        return rrid;
    }

    public void setRrid(String rrid) {
        this.rrid = rrid;
    }

    /**
     * Same raw-text rule as reply_time. "" means the value was never set, not a zero time.
     */
    public String getReg_time() {
        if(reg_time == null){
            reg_time = "";
        }
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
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

    public String getRsid() {
        if(rsid == null){
            rsid = "";
        }
        return rsid;
    }

    public void setRsid(String rsid) {
        this.rsid = rsid;
    }

    /**
     * Kept separately from sname. Setting one never updates the other.
     */
    public String getSta_name() {
        if(sta_name == null){
            sta_name = "";
        }
        return sta_name;
    }

    public void setSta_name(String sta_name) {
        this.sta_name = sta_name;
    }

    public String getReason() {
        if(reason == null){
            reason = "";
        }
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReply() {
        if(reply == null){
            reply = "";
        }
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getReply_time() {
        if(reply_time == null){
            reply_time = "";
        }
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

    /**
     * Independent of approved_name. Neither is derived from the other, so code that changes one
     * must set the other itself if both have to match.
     */
    public String getApproved() {
        if(approved == null){
            approved = "";
        }
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getApproved_name() {
        if(approved_name == null){
            approved_name = "";
        }
        return approved_name;
    }

    /**
     * Stores the value as given, null included. Only the getter applies the "" default.
     */
    public void setApproved_name(String approved_name) {
        this.approved_name = approved_name;
    }
}
