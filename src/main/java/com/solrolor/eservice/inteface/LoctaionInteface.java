package com.solrolor.eservice.inteface;

import com.baidu.location.BDLocation;

/**
 * Receives the outcome of a location request: a BDLocation on success, or a text message on
 * failure.
 */
public interface LoctaionInteface {

	/**
	 * 定位成功后的回调
	 * 
	 * @param location
	 */
	public void onSucceed(BDLocation location);

	/**
	 * 定位失败后的回调
	 * 
	 * @param info
	 */
	public void onLose(String info);
}
