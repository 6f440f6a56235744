/*
 * Links a region id and name to a picture URL. The getters swap null for "" and keep it.
 */
package com.solrotra.busservice.model.server_model.user_center;

public class AreaPicture {
	/**
	 * The fields are public, so reading them directly skips the getters' null-to-empty step and
	 * may see null.
	 */
	public String region_id;
	public String region_name;
	public String pic_url;
	
	public String getRegion_id() {
		if(region_id == null)
			region_id = "";
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		if(region_name == null)
			region_name = "";
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getPic_url() {
		if(pic_url == null)
			pic_url = "";
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	
}
