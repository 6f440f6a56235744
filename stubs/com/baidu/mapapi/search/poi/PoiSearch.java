// Stand-in for the Baidu map SDK's place search (com.baidu.mapapi.search.poi.PoiSearch) and the search server behind
// it: a search answers, through the listener, with a page (10 a page) of the places of the bus stand-in's data (its
// stations and named places, stubserver.bus.BusServer.places) in the option's city whose names hold its keyword, or
// "not found" when that page is empty.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.JsonObject;

import stubserver.bus.BusServer;

public class PoiSearch {
    private static final int PAGE = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final OnGetPoiSearchResultListener l = listener;
        if (l == null) {
            return false;
        }
        List<JsonObject> places = BusServer.places(option.keyword, option.city);
        final List<PoiInfo> page = new ArrayList<PoiInfo>();
        for (int i = option.pageNum * PAGE; i >= 0 && i < places.size() && i < (option.pageNum + 1) * PAGE; i++) {
            JsonObject p = places.get(i);
            PoiInfo info = new PoiInfo();
            info.name = p.get("name").getAsString();
            // address holds the place's district here, not the street address the SDK gives.
            info.address = p.get("district").getAsString();
            info.city = p.get("city").getAsString();
            info.location = new LatLng(p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            page.add(info);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult r = new PoiResult();
                r.allPoi = page;
                r.error = page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
                l.onGetPoiResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
