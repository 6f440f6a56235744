/*
 * Cart item stored through LitePal: extending DataSupport gives it save and query methods, and
 * LitePal maps the fields below to table columns. It holds shop, SKU, display and price data plus
 * a quantity and a selection flag, all through plain accessors.
 */
package com.solrolor.eservice.bean;

import org.litepal.crud.DataSupport;

/**
 * 购物车中的商品（LitePal表）
 */
public class ShopCarProduct extends DataSupport {

	/**
	 * LitePal treats a field named id as the row key and fills it on save. A value of 0 means the
	 * item has not been saved yet.
	 */
	private long id;
	private String shopId;// 商店ID
	private String shopName;// 商店名称
	private String skuId;// 商品规格ID
	private String productName;// 商品名称
	private String property;// 规格描述
	private String imgUrl;// 图片
	/**
	 * Stored as text, so it must be converted before arithmetic: "12.50" with num 3 gives 37.50.
	 */
	private String price;// 单价
	private int num;// 数量
	/**
	 * Only 1 and 2 have a meaning. A new object starts at 0, which is neither, so set this field
	 * explicitly.
	 */
	private int isSelected;// 选中状态：1选中 2未选中

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}
}
