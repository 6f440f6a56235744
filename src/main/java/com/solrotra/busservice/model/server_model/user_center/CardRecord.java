/*
 * Holds one card record: its own id, a route's id, name and type, start times, weekdays, start and
 * end nodes, a time and a price, all as strings. Each getter turns a null field into "" and stores
 * it, so reads never return null.
 */
package com.solrotra.busservice.model.server_model.user_center;

public class CardRecord {

	/**
	 * The explicit no-argument constructor leaves every field null until it is set or first read.
	 */
	public CardRecord() {
	}

	private String crid;
	private String sid;
	private String sname;
	private String stype;
	private String start_times;
	private String weeks;
	private String start_node;
	private String end_node;
	private String time;
	private String price;

	public String getCrid() {
		if (crid == null)
			crid = "";
		return crid;
	}

	public void setCrid(String crid) {
		this.crid = crid;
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

	public String getStype() {
		if (stype == null)
			stype = "";
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	/**
	 * Unlike QueryStationRoute.getStart_times, this returns the literal text "null" as it is.
	 */
	public String getStart_times() {
		if (start_times == null)
			start_times = "";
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

	public String getTime() {
		if (time == null)
			time = "";
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The price is kept as text. An unset price reads as "", so numeric parsing must handle the
	 * empty case.
	 */
	public String getPrice() {
		if (price == null)
			price = "";
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
