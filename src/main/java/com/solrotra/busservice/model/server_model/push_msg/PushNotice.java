/*
 * Carries a pushed notice's nid, content and time as strings. Each getter replaces a null field
 * with an empty string and keeps it, so the notice can be displayed without null checks.
 */
package com.solrotra.busservice.model.server_model.push_msg;

/**
 * 推送的管理员公告。Gson 填充。
 */
public class PushNotice {
    private String nid;
    private String content;
    private String time;

    public String getNid() {
        if (nid == null) {
            nid = "";
        }
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getContent() {
        if (content == null) {
            content = "";
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The time is returned exactly as received; nothing here parses or formats it.
     */
    public String getTime() {
        if (time == null) {
            time = "";
        }
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
