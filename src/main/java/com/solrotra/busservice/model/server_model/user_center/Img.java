/*
 * Holds one image URL; the getter stores and returns "" when the URL is null.
 */
package com.solrotra.busservice.model.server_model.user_center;

public class Img {

	public Img() {
	}

	private String img_url;

	public String getImg_url() {
		if (img_url == null)
			img_url="";
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

}
