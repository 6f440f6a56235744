/*
 * Describes one route returned by a station query: its area, stations, registration count and
 * status, name, type, start and end nodes, start times and weekdays. Every getter replaces a null
 * field with "" or an empty list and stores that value. Reads never return null, and the first
 * read changes the stored field.
 */
package com.solrotra.busservice.model.server_model.station_query;

import java.util.ArrayList;

public class QueryStationRoute {
	
	private String area_id;
	private String area_name;
	private ArrayList<Station> stations;
	private String resgister_count;
	private String stype;
	private String register_status;
	private String sid;
	private String sname;
	private String sta_name_selected;
	private String start_node;
	private String end_node;
	private String start_times;
	private String weeks;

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

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this route.
	 */
	public ArrayList<Station> getStations() {
		if (stations == null)
			stations = new ArrayList<Station>();
		return stations;
	}

	/**
	 * A null passed here is kept until the next getStations call puts an empty list in its place.
	 */
	public void setStations(ArrayList<Station> stations) {
		this.stations = stations;
	}



	/**
	 * The count is kept as text. An unset count reads as "", which Integer.parseInt would reject
	 * with NumberFormatException.
	 */
	public String getResgister_count() {
		if (resgister_count == null)
			resgister_count = "";
		return resgister_count;
	}

	public void setResgister_count(String resgister_count) {
		this.resgister_count = resgister_count;
	}

	public String getStype() {
		if (stype == null)
			stype = "";
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getRegister_status() {
		if (register_status == null)
			register_status = "";
		return register_status;
	}

	public void setRegister_status(String register_status) {
		this.register_status = register_status;
	}

	public String getSid() {
		if (this.sid == null)
			sid = "";
		return this.sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		if (this.sname == null)
			sname = "";
		return this.sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSta_name_selected() {
		if (sta_name_selected == null)
			sta_name_selected = "";
		return sta_name_selected;
	}

	public void setSta_name_selected(String sta_name_selected) {
		this.sta_name_selected = sta_name_selected;
	}

	public String getStart_node() {
		if (start_node == null)
			start_node = "";
		return start_node;
	}

	public void setStart_node(String start_node) {
		this.start_node = start_node;
	}

	public String getEnd_node() {
		if (end_node == null)
			end_node = "";
		return end_node;
	}

	public void setEnd_node(String end_node) {
		this.end_node = end_node;
	}

	public String getStart_times() {
		if (start_times == null)
			start_times = "";
		// The literal text "null" is also turned into "" and stored. For example, a value of
		// "null" reads back as "". The other getters here keep such text as it is.
		if(start_times.equals("null"))
			start_times="";
		return start_times;
	}

	public void setStart_times(String start_times) {
		this.start_times = start_times;
	}

	public String getWeeks() {
		if (weeks == null)
			weeks = "";
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

}
