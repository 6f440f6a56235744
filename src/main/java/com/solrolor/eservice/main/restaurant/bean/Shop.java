package com.solrolor.eservice.main.restaurant.bean;

import java.io.Serializable;

/**
 * 餐饮商家（门店）。字段名与平台返回的商家列表一致（经纬度、配送范围、营业时间等沿用数据库列名的大写形式）。
 */
public class Shop implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sid; // 门店ID
	private String mid; // 商家ID
	private String eid; // 评论用的商家ID
	private String name;
	private String logoPath;
	private String star; // 评分
	private String POINTX; // 经度
	private String POINTY; // 纬度
	private String DELIVERY_SCOPE; // 配送范围(公里)
	private String SHOP_DESC;
	private String STARTTIME; // 外卖开始时间
	private String ENDTIME; // 外卖结束时间
	private String LOWESTPRICE; // 起送价
	private String HAS_TAKEOUT; // "1"有外卖
	private String limitOrder;
	private String limitDay; // 可预订天数
	private String orderReadyTime; // 备餐时间(分钟)
	private String orderStartAheadTime; // 提前下单开始(分钟)
	private String orderStopAheadTime; // 提前下单截止(分钟)
	private boolean hasBanquet; // 有没有宴会
	private String address; // 门店地址
	private String tel; // 门店电话

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public String getStar() {
		return star;
	}

	public String getPOINTX() {
		return POINTX;
	}

	public void setPOINTX(String pOINTX) {
		POINTX = pOINTX;
	}

	public String getPOINTY() {
		return POINTY;
	}

	public void setPOINTY(String pOINTY) {
		POINTY = pOINTY;
	}

	public String getDELIVERY_SCOPE() {
		return DELIVERY_SCOPE;
	}

	public void setDELIVERY_SCOPE(String dELIVERY_SCOPE) {
		DELIVERY_SCOPE = dELIVERY_SCOPE;
	}

	public String getSHOP_DESC() {
		return SHOP_DESC;
	}

	public void setSHOP_DESC(String sHOP_DESC) {
		SHOP_DESC = sHOP_DESC;
	}

	public String getSTARTTIME() {
		return STARTTIME;
	}

	public void setSTARTTIME(String sTARTTIME) {
		STARTTIME = sTARTTIME;
	}

	public String getENDTIME() {
		return ENDTIME;
	}

	public void setENDTIME(String eNDTIME) {
		ENDTIME = eNDTIME;
	}

	public String getLOWESTPRICE() {
		return LOWESTPRICE;
	}

	public void setLOWESTPRICE(String lOWESTPRICE) {
		LOWESTPRICE = lOWESTPRICE;
	}

	public String getHAS_TAKEOUT() {
		return HAS_TAKEOUT;
	}

	public void setHAS_TAKEOUT(String hAS_TAKEOUT) {
		HAS_TAKEOUT = hAS_TAKEOUT;
	}

	public void setLimitOrder(String limitOrder) {
		this.limitOrder = limitOrder;
	}

	public void setLimitDay(String limitDay) {
		this.limitDay = limitDay;
	}

	public String getOrderReadyTime() {
		return orderReadyTime;
	}

	public void setOrderReadyTime(String orderReadyTime) {
		this.orderReadyTime = orderReadyTime;
	}

	public String getOrderStartAheadTime() {
		return orderStartAheadTime;
	}

	public void setOrderStartAheadTime(String orderStartAheadTime) {
		this.orderStartAheadTime = orderStartAheadTime;
	}

	public String getOrderStopAheadTime() {
		return orderStopAheadTime;
	}

	public void setOrderStopAheadTime(String orderStopAheadTime) {
		this.orderStopAheadTime = orderStopAheadTime;
	}

	public boolean isHasBanquet() {
		return hasBanquet;
	}

	public void setHasBanquet(boolean hasBanquet) {
		this.hasBanquet = hasBanquet;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}
}
