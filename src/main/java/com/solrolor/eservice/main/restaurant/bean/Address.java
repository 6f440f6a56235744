/*
 * Serializable holder for one delivery address. Every field is a string that starts empty, except
 * def_addr, which starts as "0". Getters and setters only read and write the fields. The
 * coordinates are strings, with latitude stored in dimension.
 */
package com.solrolor.eservice.main.restaurant.bean;

import java.io.Serializable;

/**
 * 外卖收货地址（info/1234/userInfo/queryAddresses 返回的一项）。dimension 为纬度，longitude 为经度。
 */
public class Address implements Serializable {

	/**
	 * A fixed id keeps serialized instances compatible while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String addr_id = "";
	private String member_id = "";
	private String name = "";
	private String mobile = "";
	private String province = "";
	private String city = "";
	private String region = "";
	private String addr = "";
	private String remarks = "";
	private String def_addr = "0"; // "1"为默认地址
	private String longitude = "";
	private String dimension = "";

	public String getAddr_id() {
		return addr_id;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDef_addr() {
		return def_addr;
	}

	public void setDef_addr(String def_addr) {
		this.def_addr = def_addr;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
}
