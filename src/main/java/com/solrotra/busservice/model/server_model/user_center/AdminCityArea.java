/*
 * Holds a city's cid and name together with its list of Area objects. The getters replace a null
 * field with an empty string or a new empty list and keep it, so AdminCityPickerAdapter can count
 * areas without checking for null.
 */
package com.solrotra.busservice.model.server_model.user_center;

import java.util.ArrayList;

/**
 * 管理员可管理的城市及其地区。Gson 填充。
 */
public class AdminCityArea {
    private String cid;
    private String name;
    private ArrayList<Area> areas;

    public String getCid() {
        if (cid == null) {
            cid = "";
        }
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list returned is the stored one, so adding to it changes this object.
     */
    public ArrayList<Area> getAreas() {
        if (areas == null) {
            areas = new ArrayList<>();
        }
        return areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }
}
