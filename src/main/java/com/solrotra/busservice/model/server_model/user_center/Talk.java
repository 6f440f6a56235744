/*
 * Holds one post as eleven string fields plus a list of Comment and a list of Img. Each getter
 * turns a null field into an empty string or a new empty list and stores that back, so a getter
 * never returns null and repeated calls return the same list. Setters store whatever they get,
 * null included; a null set that way becomes empty again at the next get.
 */
package com.solrotra.busservice.model.server_model.user_center;

import java.util.ArrayList;

/**
 * 一条班车评论及其回复和图片。Gson 填充。
 */
public class Talk {
    /**
     * Every string stays as received text; nothing here parses or checks it, so time, for one, is
     * not a date value.
     */
    private String tid;
    private String uid;
    private String real_name;
    private String user_image;
    private String sid;
    private String sname;
    private String stype;
    private String ttname;
    private String title;
    private String content;
    private String time;
    private ArrayList<Comment> comments;
    private ArrayList<Img> imgs;

    /**
     * Lazy default: the first call on a null field writes an empty string into it, so later reads
     * of the field itself no longer see null; every other string getter works the same way.
     */
    public String getTid() {
        if (tid == null) {
            tid = "";
        }
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUid() {
        if (uid == null) {
            uid = "";
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReal_name() {
        if (real_name == null) {
            real_name = "";
        }
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getUser_image() {
        if (user_image == null) {
            user_image = "";
        }
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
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

    public String getStype() {
        if (stype == null) {
            stype = "";
        }
        return stype;
    }

    public void setStype(String stype) {
        this.stype = stype;
    }

    public String getTtname() {
        if (ttname == null) {
            ttname = "";
        }
        return ttname;
    }

    public void setTtname(String ttname) {
        this.ttname = ttname;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
     * The list created here is kept in the field, so items added to the returned list become part
     * of this Talk; getImgs does the same for images.
     */
    public ArrayList<Comment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * getComments.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<Img> getImgs() {
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        return imgs;
    }

    public void setImgs(ArrayList<Img> imgs) {
        this.imgs = imgs;
    }
}
