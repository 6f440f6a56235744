/*
 * Holds a place's name, address, city and coordinates. Instances are built from Baidu POI results,
 * with public fields and a few getters.
 */
package com.solrolor.eservice.main.restaurant.baidu;

/**
 * 一个地点（POI搜索结果或当前定位）：名称、地址、城市及百度经纬度
 */
public class LocationBean {

	public String locName;
	public String addStr;
	public String city;
	public double latitude;
	public double longitude;

	public LocationBean(String locName, String addStr, String city, double latitude, double longitude) {
		this.locName = locName;
		this.addStr = addStr;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLocName() {
		return locName;
	}

	public String getAddStr() {
		return addStr;
	}

	public double getLongitude() {
		return longitude;
	}
}
