/*
 * Holds one registration record, all as strings: its ids and names, the registration time, the
 * reason, a reply and its time, the approval value, the approver's name and a clean reason. Each
 * getter swaps null for "" and stores it, so no read returns null.
 */
package com.solrotra.busservice.model.server_model.user_center;

public class RegisterRecord {
	private String rrid;
	private String rname;
	private String rsid;
	private String sta_name;
	private String stid;
	private String sname;
	private String reg_time;
	private String reason;
	private String reply;
	private String reply_time;
	private String approved;
	private String approved_name;
	private String clean_reason;

	/**
	 * The fields are private, so outside code always gets "" in place of null when reading through
	 * these getters.
	 */
	public String getClean_reason() {
		if (clean_reason == null)
			clean_reason = "";
		return clean_reason;
	}

	public void setClean_reason(String clean_reason) {
		this.clean_reason = clean_reason;
	}

	public String getRrid() {
		if (rrid == null)
			rrid = "";
		return rrid;
	}

	public void setRrid(String rrid) {
		this.rrid = rrid;
	}

	/**
	 * The registration time is a plain string; no format is checked or parsed here.
	 */
	public String getReg_time() {
		if (reg_time == null)
			reg_time = "";
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getRname() {
		if (rname == null)
			rname = "";
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getRsid() {
		if (rsid == null)
			rsid = "";
		return rsid;
	}

	public void setRsid(String rsid) {
		this.rsid = rsid;
	}

	public String getSname() {
		if (sname == null)
			sname = "";
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getStid() {
		if (stid == null)
			stid = "";
		return stid;
	}

	public void setStid(String stid) {
		this.stid = stid;
	}

	public String getSta_name() {
		if (sta_name == null)
			sta_name = "";
		return sta_name;
	}

	public void setSta_name(String sta_name) {
		this.sta_name = sta_name;
	}

	public String getReason() {
		if (reason == null)
			reason = "";
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReply() {
		if (reply == null)
			reply = "";
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReply_time() {
		if (reply_time == null)
			reply_time = "";
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	/**
	 * Approval is kept as text, not as a boolean. An unset value reads as "", so callers must
	 * compare strings and treat "" as no value.
	 */
	public String getApproved() {
		if (approved == null)
			approved = "";
		return approved;
	}

	public void setApproved(String approved) {
		this.approved = approved;
	}

	public String getApproved_name() {
		if (approved_name == null)
			approved_name = "";
		return approved_name;
	}

	public void setApproved_name(String approved_name) {
		this.approved_name = approved_name;
	}

}
