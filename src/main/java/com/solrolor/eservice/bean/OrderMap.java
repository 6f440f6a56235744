/*
 * Carries the user's order counts per state as strings, one field per state, with plain getters
 * and setters; an unset count stays null.
 */
package com.solrolor.eservice.bean;

/**
 * 类 说 明 : 用户各种状态订单的数量
 */
public class OrderMap {
    /**
     * Counts are text, so a caller must parse them before comparing or summing.
     */
    private String daiPayCount;
    private String daiPingCount;
    private String daiShouCount;


    public String getDaiPayCount() {
        return daiPayCount;
    }

    public void setDaiPayCount(String daiPayCount) {
        this.daiPayCount = daiPayCount;
    }

    public String getDaiShouCount() {
        return daiShouCount;
    }

    public void setDaiShouCount(String daiShouCount) {
        this.daiShouCount = daiShouCount;
    }

    public String getDaiPingCount() {
        return daiPingCount;
    }

    public void setDaiPingCount(String daiPingCount) {
        this.daiPingCount = daiPingCount;
    }
}
