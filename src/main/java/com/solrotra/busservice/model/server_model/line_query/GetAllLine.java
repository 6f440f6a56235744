/*
 * Holds a rid and rname pair with no nested list; both getters return "" when the field is null
 * and store it.
 */
package com.solrotra.busservice.model.server_model.line_query;

public class GetAllLine {
    // 公交线路ID
    private String rid;
    // 公交线路名称
    private String rname;

    public String getRid() {
        if (rid == null) {
            rid = "";
        }
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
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
}
