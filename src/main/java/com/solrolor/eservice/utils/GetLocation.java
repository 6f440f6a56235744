/*
 * Runs a one-shot Baidu location request: the constructor configures and starts the client, and
 * the first result stops it and reports success or failure to the callback.
 */
package com.solrolor.eservice.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solrolor.eservice.inteface.LoctaionInteface;

/**
 * 单次百度定位：创建即开始定位，得到结果（或失败）后回调并停止
 */
public class GetLocation {

	private final LocationClient locationClient;
	private final LoctaionInteface callback;

	public GetLocation(Context context, LoctaionInteface callback) {
		this.callback = callback;
		// The application context is used so the client does not hold on to an activity.
		locationClient = new LocationClient(context.getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				handleLocation(location);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private void handleLocation(BDLocation location) {
		// The client is stopped before the result is examined, so only this first result is
		// handled.
		locationClient.stop();
		// GPS定位、网络定位、离线定位 为成功
		int type = location == null ? 0 : location.getLocType();
		if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation || type == BDLocation.TypeOffLineLocation) {
			callback.onSucceed(location);
		} else {
			callback.onLose("定位失败：" + type);
		}
	}
}
