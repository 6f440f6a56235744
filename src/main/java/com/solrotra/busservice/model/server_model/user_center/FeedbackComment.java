/*
 * One reply under a complaint or praise entry: its cid, content, from_uid and to_uid, is_admin and
 * time, all strings. Each getter replaces a null field with an empty string and keeps it, so rows
 * can be filled without null checks. The setters accept null, and the next get replaces it again.
 */
package com.solrotra.busservice.model.server_model.user_center;

/**
 * 投诉与表扬下的一条回复。Gson 填充。
 */
public class FeedbackComment {
    private String cid;
    private String content;
    private String from_uid;
    private String to_uid;
    private String is_admin;
    private String time;

    public String getCid() {
        if (cid == null) {
            cid = "";
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public String getFrom_uid() {
        if (from_uid == null) {
            from_uid = "";
        }
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getTo_uid() {
        if (to_uid == null) {
            to_uid = "";
        }
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    /**
     * is_admin is plain text, not a boolean, so it must be compared as a string; a missing value
     * reads as an empty string.
     */
    public String getIs_admin() {
        if (is_admin == null) {
            is_admin = "";
        }
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    /**
     * The time is returned exactly as received; nothing here parses it.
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
