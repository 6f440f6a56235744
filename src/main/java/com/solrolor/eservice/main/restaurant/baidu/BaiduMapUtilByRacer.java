/*
 * Wraps a Baidu PoiSearch query for one city, keyword and page. getPoiByPoiSearch creates a
 * search, registers a listener that turns results into LocationBean objects, then starts
 * searchInCity. The listener reports failure on an error, a null POI list or no results with
 * coordinates. Otherwise it passes the list and the raw PoiResult.
 */
package com.solrolor.eservice.main.restaurant.baidu;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图检索：按城市和关键字查地点
 */
public class BaiduMapUtilByRacer {

	/**
	 * Only static helpers; no instances.
	 */
	private BaiduMapUtilByRacer() {
	}

	public interface PoiSearchListener {
		void onGetSucceed(List<LocationBean> locationList, PoiResult res);

		void onGetFailed();
	}

	/**
	 * 在city中检索keyword的第pageNum页，结果（有坐标的地点）交给listener
	 */
	public static void getPoiByPoiSearch(String city, String keyword, int pageNum,
			final PoiSearchListener listener) {
		final PoiSearch poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult res) {
				// Each call creates its own PoiSearch and destroys it once the result arrives, so
				// searches share no state.
				poiSearch.destroy();
				if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR || res.getAllPoi() == null) {
					listener.onGetFailed();
					return;
				}
				List<LocationBean> locationList = new ArrayList<LocationBean>();
				for (PoiInfo info : res.getAllPoi()) {
					// POIs without coordinates are dropped; if all are dropped, the call counts as
					// failed.
					if (info.location != null) {
						locationList.add(new LocationBean(info.name, info.address, info.city,
								info.location.latitude, info.location.longitude));
					}
				}
				if (locationList.isEmpty()) {
					listener.onGetFailed();
				} else {
					listener.onGetSucceed(locationList, res);
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult res) {
			}
		});
		// pageNum selects the results page; Location always passes 0.
		poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageNum(pageNum));
	}
}
