// Stand-in for the Baidu map SDK's place-name suggestion search (com.baidu.mapapi.search.sug.SuggestionSearch) and the
// search server behind it: a request answers, through the listener, with the places of the bus stand-in's data
// (its stations and named places, stubserver.bus.BusServer.places) in the option's city whose names hold its keyword.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import stubserver.bus.BusServer;

public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final OnGetSuggestionResultListener l = listener;
        if (l == null) {
            return false;
        }
        final List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (JsonObject p : BusServer.places(option.keyword, option.city)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = p.get("name").getAsString();
            info.district = p.get("district").getAsString();
            info.pt = new LatLng(p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            found.add(info);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onGetSuggestionResult(new SuggestionResult(found));
            }
        });
        return true;
    }
}
