/*
 * Holds one comment: its id, text and time, the sender's id, name and image, and the receiver's id
 * and name. Each getter replaces a null field with "" and stores it, so callers never get null.
 */
package com.solrotra.busservice.model.server_model.user_center;

public class Comment {

	private String cid;
	private String content;
	private String from_id;
	private String from_name;
	private String from_user_image;
	private String to_id;
	private String to_name;
	private String time;

	public String getCid() {
		if (cid == null)
			cid = "";
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getContent() {
		if (content == null)
			content = "";
		return content;
	}

	/**
	 * The parameter is named ccontent, and its value is stored in content.
	 */
	public void setContent(String ccontent) {
		this.content = ccontent;
	}

	public String getFrom_id() {
		if (from_id == null)
			from_id = "";
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getFrom_name() {
		if (from_name == null)
			from_name = "";
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public String getFrom_user_image() {
		if (from_user_image == null)
			from_user_image = "";
		return from_user_image;
	}

	/**
	 * Takes user_image and stores it in from_user_image, the field that getFrom_user_image reads.
	 */
	public void setFrom_user_image(String user_image) {
		this.from_user_image = user_image;
	}

	public String getTo_id() {
		if (to_id == null)
			to_id = "";
		return to_id;
	}

	public void setTo_id(String to_id) {
		this.to_id = to_id;
	}

	public String getTo_name() {
		if (to_name == null)
			to_name = "";
		return to_name;
	}

	public void setTo_name(String to_name) {
		this.to_name = to_name;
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
