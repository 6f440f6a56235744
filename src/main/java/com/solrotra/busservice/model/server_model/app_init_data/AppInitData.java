/*
 * Bundles an UpgradeInfo, a boolean flag, seven strings and five typed lists into one mutable
 * holder with paired getters and setters. Every getter for an object field replaces a null field
 * with a default (an empty string, an empty ArrayList or a new UpgradeInfo), stores it back and
 * returns it, so no getter here returns null and repeated calls return the same instance. Lists
 * and the UpgradeInfo are handed out by reference, so adding to a returned list or setting fields
 * on the returned UpgradeInfo changes this object. Setters store their argument as is, including
 * null, which the next getter call turns back into a default.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

import java.util.ArrayList;

public class AppInitData {

    // 客户端升级信息
    private UpgradeInfo upgrade_info;
    // 对象状态信息
    private boolean objectStatus;
    // 用户当前登陆使用的手机号码
    private String user_phone_num;
    // 最新的一条公告内容
    private String admin_newest_notice;
    // 最新的一条公告发布的时间
    private String admin_newest_notice_time;
    /**
     * These three are held as plain text with no parsing here; each getter returns an empty string
     * until a value is set.
     */
    private String forbid_talk_hours;
    private String registered_online;
    private String registered_offline;
    // 报名方式描述
    private ArrayList<RegisterType> register_types;
    // 城市列表
    private ArrayList<City> cities;
    /**
     * Like register_types and cities, these three lists are created empty on first read if none
     * was set.
     */
    private ArrayList<TalkType> talk_types;
    private ArrayList<NoticeType> notice_types;
    private ArrayList<FeedbackType> feedback_types;


    /**
     * A new UpgradeInfo created here starts with objectStatus false and empty strings from its own
     * getters, except getUpdate_now, which still returns null.
     */
    public UpgradeInfo getUpgrade_info() {
        if (upgrade_info == null) {
            upgrade_info = new UpgradeInfo();
        }
        return upgrade_info;
    }

    public void setUpgrade_info(UpgradeInfo upgrade_info) {
        this.upgrade_info = upgrade_info;
    }

    public boolean isObjectStatus() {
        return objectStatus;
    }

    public void setObjectStatus(boolean objectStatus) {
        this.objectStatus = objectStatus;
    }

    /**
     * Reading also writes: after this call the field holds "" instead of null, so a get changes
     * the object's state.
     */
    public String getUser_phone_num() {
        if (user_phone_num == null) {
            user_phone_num = "";
        }
        return user_phone_num;
    }

    public void setUser_phone_num(String user_phone_num) {
        this.user_phone_num = user_phone_num;
    }

    public String getAdmin_newest_notice() {
        if (admin_newest_notice == null) {
            admin_newest_notice = "";
        }
        return admin_newest_notice;
    }

    public void setAdmin_newest_notice(String admin_newest_notice) {
        this.admin_newest_notice = admin_newest_notice;
    }

    public String getAdmin_newest_notice_time() {
        if (admin_newest_notice_time == null) {
            admin_newest_notice_time = "";
        }
        return admin_newest_notice_time;
    }

    public void setAdmin_newest_notice_time(String admin_newest_notice_time) {
        this.admin_newest_notice_time = admin_newest_notice_time;
    }

    public String getForbid_talk_hours() {
        if (forbid_talk_hours == null) {
            forbid_talk_hours = "";
        }
        return forbid_talk_hours;
    }

    public void setForbid_talk_hours(String forbid_talk_hours) {
        this.forbid_talk_hours = forbid_talk_hours;
    }

    public String getRegistered_online() {
        if (registered_online == null) {
            registered_online = "";
        }
        return registered_online;
    }

    public void setRegistered_online(String registered_online) {
        this.registered_online = registered_online;
    }

    public String getRegistered_offline() {
        if (registered_offline == null) {
            registered_offline = "";
        }
        return registered_offline;
    }

    public void setRegistered_offline(String registered_offline) {
        this.registered_offline = registered_offline;
    }

    /**
     * Returns the live list, not a copy; items added through it stay in this object.
     */
    public ArrayList<RegisterType> getRegister_types() {
        if (register_types == null) {
            register_types = new ArrayList<>();
        }
        return register_types;
    }

    /**
     * A null argument is accepted; getRegister_types then creates a new empty list on its next
     * call.
     */
    public void setRegister_types(
            ArrayList<RegisterType> register_types) {
        this.register_types = register_types;
    }

    public ArrayList<City> getCities() {
        if (cities == null) {
            cities = new ArrayList<>();
        }
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    public ArrayList<TalkType> getTalk_types() {
        if (talk_types == null) {
            talk_types = new ArrayList<>();
        }
        return talk_types;
    }

    public void setTalk_types(ArrayList<TalkType> talk_types) {
        this.talk_types = talk_types;
    }

    public ArrayList<NoticeType> getNotice_types() {
        if (notice_types == null) {
            notice_types = new ArrayList<>();
        }
        return notice_types;
    }

    public void setNotice_types(ArrayList<NoticeType> notice_types) {
        this.notice_types = notice_types;
    }

    public ArrayList<FeedbackType> getFeedback_types() {
        if (feedback_types == null) {
            feedback_types = new ArrayList<>();
        }
        return feedback_types;
    }

    public void setFeedback_types(ArrayList<FeedbackType> feedback_types) {
        this.feedback_types = feedback_types;
    }
}
