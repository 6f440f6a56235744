/*
 * Holds five strings and a list of MyRegistStation entries, all set and read through plain getters
 * and setters. Each getter turns a null field into "" or a new empty ArrayList and saves that
 * value in the field. Callers therefore never get null back. A list from getMy_registrations is
 * the object's own list, so adding to it changes this object.
 */
package com.solrotra.busservice.model.server_model.login;

import java.util.ArrayList;

public class Login {
    private String user_type;
    private String area_id;
    private String real_name;
    private String user_image;
    private String image_root_url;
    private ArrayList<MyRegistStation> my_registrations;

    /**
     * On the first read of a null value, the getter writes "" back into the field, so reading
     * changes state. A later setUser_type(null) brings the null back until the next read.
     */
    public String getUser_type() {
        if(user_type == null){
            user_type = "";
        }
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getArea_id() {
        if(area_id == null){
            area_id = "";
        }
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getReal_name() {
        if(real_name == null){
            real_name = "";
        }
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getUser_image() {
        if(user_image == null){
            user_image = "";
        }
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getImage_root_url() {
        if(image_root_url == null){
            image_root_url = "";
        }
        return image_root_url;
    }

    public void setImage_root_url(String image_root_url) {
        this.image_root_url = image_root_url;
    }

    /**
     * Creates and keeps an empty list when none is set, so repeated calls return the same list
     * instance.
     */
    public ArrayList<MyRegistStation> getMy_registrations() {
        if(my_registrations == null){
            my_registrations = new ArrayList<>();
        }
        return my_registrations;
    }

    /**
     * Stores the given reference without copying it. Passing null makes the next getter call
     * create a fresh empty list.
     */
    public void setMy_registrations(ArrayList<MyRegistStation> my_registrations) {
        this.my_registrations = my_registrations;
    }
}
