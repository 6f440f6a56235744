// Stand-in for the Baidu map SDK's place-name suggestion search (com.baidu.mapapi.search.sug.SuggestionSearch): there
// is no place data here, so every request answers, through the listener, with no suggestions.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;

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
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onGetSuggestionResult(new SuggestionResult(new ArrayList<SuggestionResult.SuggestionInfo>()));
            }
        });
        return true;
    }
}
