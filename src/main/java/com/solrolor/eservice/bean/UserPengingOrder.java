/*
 * Holds counts of the user's pending orders per state as strings, the same three fields as
 * OrderMap; each getter returns null until its setter is called.
 */
package com.solrolor.eservice.bean;

/**
 * 类 说 明 : 用户待处理的各种订单的数量
 */
public class UserPengingOrder {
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
