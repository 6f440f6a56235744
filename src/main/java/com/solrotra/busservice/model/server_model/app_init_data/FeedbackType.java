/*
 * Holds one entry as two strings and a list of FtSubType items; every getter replaces a null field
 * with an empty string or empty ArrayList, stores it, and returns it.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

import java.util.ArrayList;

public class FeedbackType {
    private String ftid;
    private String ftname;
    private ArrayList<FtSubType> ftsubtypes;

    public String getFtid() {
        if (ftid == null) {
            ftid = "";
        }
        return ftid;
    }

    public void setFtid(String ftid) {
        this.ftid = ftid;
    }

    public String getFtname() {
        if (ftname == null) {
            ftname = "";
        }
        return ftname;
    }

    public void setFtname(String ftname) {
        this.ftname = ftname;
    }

    /**
     * The list is returned by reference, so sub-types added to it stay attached to this object.
     */
    public ArrayList<FtSubType> getFtsubtypes() {
        if (ftsubtypes == null) {
            ftsubtypes = new ArrayList<>();
        }
        return ftsubtypes;
    }

    public void setFtsubtypes(ArrayList<FtSubType> ftsubtypes) {
        this.ftsubtypes = ftsubtypes;
    }
}
