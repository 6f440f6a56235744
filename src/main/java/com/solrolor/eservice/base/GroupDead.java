/*
 * Serializable bean for one entry of a group-buy price calendar: a date with an adult and a
 * children sell price, all kept as text.
 */
package com.solrolor.eservice.base;

import java.io.Serializable;

/**
 * 类 说 明 : 团购列表 价格日历数据
 */
public class GroupDead extends Object implements Serializable {
    /**
     * Stored as given; this class checks no date format.
     */
    private String date;
    /**
     * Prices are strings, so callers must parse them before doing arithmetic.
     */
    private String sell_price_adult;
    private String sell_price_children;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSell_price_adult() {
        return sell_price_adult;
    }

    public void setSell_price_adult(String sell_price_adult) {
        this.sell_price_adult = sell_price_adult;
    }

    public String getSell_price_children() {
        return sell_price_children;
    }

    public void setSell_price_children(String sell_price_children) {
        this.sell_price_children = sell_price_children;
    }
}
