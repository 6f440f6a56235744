/*
 * Carries the two ids of a pushed reply, fid and cid, as strings. Each getter replaces null with
 * an empty string and stores it.
 */
package com.solrotra.busservice.model.server_model.push_msg;

/**
 * 推送的投诉回复所属的投诉 fid 与回复 cid。Gson 填充。
 */
public class FeedbackReply {
    private String fid;
    private String cid;

    public String getFid() {
        if (fid == null) {
            fid = "";
        }
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getCid() {
        if (cid == null) {
            cid = "";
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
