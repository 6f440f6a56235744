/*
 * Holds one reminder: its id, type and name, a time window, a repeat value and distances, plus
 * route fields for id, name, start and end nodes, start time and weekdays. Each getter turns null
 * into "" and stores it, so reads never return null.
 */
package com.solrotra.busservice.model.server_model.user_center;

public class Reminder {
	private String rid;
	private String stype;
	private String rs_name;
	/**
	 * The start and end of the window are stored as given; nothing here checks that the start
	 * comes before the end.
	 */
	private String time_start;
	private String time_end;
	/**
	 * repeat and distances are single strings; nothing here splits or parses any list or number
	 * they may hold.
	 */
	private String repeat;
	private String distances;
	private String sid;
	private String sname;
	private String start_node;
	private String end_node;
	/**
	 * This field is named start_time, while QueryStationRoute and CardRecord use start_times. Code
	 * that copies values between these types must map the two names.
	 */
	private String start_time;
	private String weeks;

	public String getStype() {
		if (stype == null)
			stype = "";
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getRid() {
		if (rid == null)
			rid = "";
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRs_name() {
		if (rs_name == null)
			rs_name = "";
		return rs_name;
	}

	public void setRs_name(String rs_name) {
		this.rs_name = rs_name;
	}

	public String getTime_start() {
		if (time_start == null)
			time_start = "";
		return time_start;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getTime_end() {
		if (time_end == null)
			time_end = "";
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public String getRepeat() {
		if (repeat == null)
			repeat = "";
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public String getDistances() {
		if (distances == null)
			distances = "";
		return distances;
	}

	public void setDistances(String distances) {
		this.distances = distances;
	}

	public String getSid() {
		if (sid == null)
			sid = "";
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSname() {
		if (sname == null)
			sname = "";
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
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

	public String getStart_time() {
		if (start_time == null)
			start_time = "";
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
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
