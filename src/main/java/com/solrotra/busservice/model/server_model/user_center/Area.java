/*
 * Holds an area's id and name. Each getter stores and returns "" in place of null, so reads never
 * give null.
 */
package com.solrotra.busservice.model.server_model.user_center;

public class Area {
	private String area_id;
	private String area_name;

	public String getArea_id() {
		if (area_id == null)
			area_id = "";
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_name() {
		if (area_name == null)
			area_name = "";
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

}
