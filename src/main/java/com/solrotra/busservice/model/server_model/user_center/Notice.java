/*
 * A system notice with nid, uid, uname, cname, rname, sname, stype, scope, content, image and
 * time, all kept as strings. Each getter replaces a null field with an empty string and stores it,
 * so callers always receive non-null text. The setters accept null, and the next get replaces it
 * again. Reading a getter therefore changes the object: it writes the empty string into the field.
 */
package com.solrotra.busservice.model.server_model.user_center;

/**
 * 系统公告。Gson 填充。
 */
public class Notice {
    private String nid;
    private String uid;
    private String uname;
    private String cname;
    private String rname;
    private String sname;
    /**
     * stype and scope are stored as text without any check; compare them as strings.
     */
    private String stype;
    private String scope;
    private String content;
    /**
     * image is only a string. Nothing here checks or loads it, and a missing value reads as an
     * empty string, so test isEmpty before using it.
     */
    private String image;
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

    public String getUid() {
        if (uid == null) {
            uid = "";
        }
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        if (uname == null) {
            uname = "";
        }
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getCname() {
        if (cname == null) {
            cname = "";
        }
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getRname() {
        if (rname == null) {
            rname = "";
        }
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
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

    public String getScope() {
        if (scope == null) {
            scope = "";
        }
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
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

    public String getImage() {
        if (image == null) {
            image = "";
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The time stays the string received; it must be parsed elsewhere if notices need ordering by
     * time.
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
