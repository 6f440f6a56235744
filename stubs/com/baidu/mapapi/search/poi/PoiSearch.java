// Stand-in for the Baidu map SDK's place search (com.baidu.mapapi.search.poi.PoiSearch): there is no place data here,
// so every search answers, through the listener, with "not found" and no places.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult r = new PoiResult();
                r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                l.onGetPoiResult(r);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
