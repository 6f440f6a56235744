/*
 * Holds one feedback item: several ids, a route id, name and type, a title, content and time, a
 * list of images and a list of replies. Each getter swaps a null field for "" or an empty list and
 * keeps it, so reads never return null.
 */
package com.solrotra.busservice.model.server_model.user_center;

import java.util.ArrayList;

public class Feedback {

	/**
	 * The explicit no-argument constructor leaves all fields null. Each one is filled in on its
	 * first read through a getter.
	 */
	public Feedback() {

	}

	private String fid;
	private String ftid;
	private String ftsid;
	private String sid;
	private String sname;
	private String stype;
	private String rid;
	private String title;
	private String content;
	private ArrayList<Img> imgs;
	private String time;
	private ArrayList<FeedbackComment> comments;

	/**
	 * Returns the stored list, not a copy, so FeedbackComment entries a caller adds stay on this
	 * feedback.
	 */
	public ArrayList<FeedbackComment> getComments() {
		if (comments == null)
			comments = new ArrayList<FeedbackComment>();
		return comments;
	}

	public void setComments(ArrayList<FeedbackComment> comments) {
		this.comments = comments;
	}

	public String getStype() {
		if (stype == null)
			stype = "";
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getSname() {
		if (sname == null)
			sname = "";
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getFid() {
		if (fid == null)
			fid = "";
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFtid() {
		if (ftid == null)
			ftid = "";
		return ftid;
	}

	public void setFtid(String ftid) {
		this.ftid = ftid;
	}

	public String getFtsid() {
		if (ftsid == null)
			ftsid = "";
		return ftsid;
	}

	public void setFtsid(String ftsid) {
		this.ftsid = ftsid;
	}

	public String getSid() {
		if (sid == null)
			sid = "";
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRid() {
		if (rid == null)
			rid = "";
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTitle() {
		if (title == null)
			title = "";
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		if (content == null)
			content = "";
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Works like getComments: an unset image list becomes an empty list, and later adds go into
	 * it.
	 */
	public ArrayList<Img> getImgs() {
		if (imgs == null)
			imgs = new ArrayList<Img>();
		return imgs;
	}

	/**
	 * Null is accepted here; the next getImgs call replaces it with a new empty list.
	 */
	public void setImgs(ArrayList<Img> imgs) {
		this.imgs = imgs;
	}

	public String getTime() {
		if (time == null)
			time = "";
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
