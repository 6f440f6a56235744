/*
 * Holds nine strings and a boolean flag, each with a getter and setter. Eight of the string
 * getters replace a null field with an empty string and store it, so they never return null.
 * getUpdate_now is the exception: it returns the field as is, so it yields null until set.
 * objectStatus is a primitive and reads false on a new instance.
 */
package com.solrotra.busservice.model.server_model.app_init_data;

public class UpgradeInfo {
    private String app_channel;
    /**
     * The only string field with no empty-string default, so code reading it must handle null.
     */
    private String update_now;
    private String update_date;
    private String version_code;
    private String version_name;
    private String download_url;
    private String update_url;
    private String update_log;
    private String update_log_title;
    /**
     * Separate from the objectStatus field of AppInitData; setting one does not change the other.
     */
    private boolean objectStatus;

    public String getApp_channel() {
        if (app_channel == null) {
            app_channel = "";
        }
        return app_channel;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public boolean isObjectStatus() {
        return objectStatus;
    }

    public void setObjectStatus(boolean objectStatus) {
        this.objectStatus = objectStatus;
    }

    /**
     * Returns the raw field, so the result is null when unset; for example a fresh UpgradeInfo
     * from AppInitData.getUpgrade_info gives null here while getVersion_name gives "".
     */
    public String getUpdate_now() {
        return update_now;
    }

    public void setUpdate_now(String update_now) {
        this.update_now = update_now;
    }

    public String getUpdate_date() {
        if (update_date == null) {
            update_date = "";
        }
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getVersion_code() {
        if (version_code == null) {
            version_code = "";
        }
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        if (version_name == null) {
            version_name = "";
        }
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getDownload_url() {
        if (download_url == null) {
            download_url = "";
        }
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getUpdate_url() {
        if (update_url == null) {
            update_url = "";
        }
        return update_url;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public String getUpdate_log() {
        if (update_log == null) {
            update_log = "";
        }
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public String getUpdate_log_title() {
        if (update_log_title == null) {
            update_log_title = "";
        }
        return update_log_title;
    }

    public void setUpdate_log_title(String update_log_title) {
        this.update_log_title = update_log_title;
    }
}
