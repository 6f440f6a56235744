/*
 * Callback pair for location results: a BDLocation on success, a message on failure.
 */
package com.solrolor.eservice.utils;

import com.baidu.location.BDLocation;

/**
 * 定位接口
 */
public interface LoctaionInteface {
	void onSucceed(BDLocation bdLocation);

	void onLose(String loseStr);
}
