/*
 * LitePal model for one shop's cart entry: extending DataSupport lets instances be saved and
 * queried through LitePal, with fields mapped to columns. Editing and selection flags are ints,
 * not booleans.
 */
package com.solrolor.eservice.bean;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 类说明 购物车 类
 */

public class ShopCar extends DataSupport {

    /**
     * An int flag; no range is enforced here, callers decide the values used.
     */
    private int isEditing;//购物车编辑状态
    private int isSelected;//购物车选中状态
    private String shopId;//商店ID
    private String shopName;//商店名称
    private List<ShopCarProduct> products;//商品列表

    @Override
    public String toString() {
        // Omits both flags and puts no separator after shopName and products; shopId 7, shopName A
        // and a null list print as { shopId : 7 shopNameA productsnull}.
        return "{ shopId : " + shopId + " shopName" + shopName + " products" + products + "}";
    }

    public int getIsEditing() {
        return isEditing;
    }

    public void setIsEditing(int isEditing) {
        this.isEditing = isEditing;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public List<ShopCarProduct> getProducts() {
        return products;
    }

    public void setProducts(List<ShopCarProduct> products) {
        this.products = products;
    }
}
