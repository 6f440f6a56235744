/*
 * Groups an area's id, name and note with its list of admin contacts. Each getter turns a null
 * field into "" or an empty list and stores it.
 */
package com.solrotra.busservice.model.server_model.user_center;

import java.util.ArrayList;

public class AdminContactInfo {
	private String area_id;
	private String area_name;
	private String area_note;
	private ArrayList<ContactInfo> area_admins;
	public String getArea_note() {
		if(area_note == null)
			area_note = "";
		return area_note;
	}
	public void setArea_note(String area_note) {
		this.area_note = area_note;
	}
	/**
	 * Returns the stored list, not a copy, so contacts a caller adds stay on this object. A null
	 * set earlier becomes a new empty list here.
	 */
	public ArrayList<ContactInfo> getArea_admins() {
		if(area_admins ==null)
			area_admins = new ArrayList<ContactInfo>();
		return area_admins;
	}
	public void setArea_admins(ArrayList<ContactInfo> area_admins) {
		this.area_admins = area_admins;
	}
	public String getArea_id() {
		if(area_id == null)
			area_id = "";
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public String getArea_name() {
		if(area_name == null)
			area_name = "";
		return area_name;
	}
	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}
	
}
