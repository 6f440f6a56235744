// Stand-in for the Baidu map SDK's map fragment (com.baidu.mapapi.map.SupportMapFragment): holds one MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    public MapView getMapView() {
        if (mapView == null && getActivity() != null) {
            mapView = new MapView(getActivity(), null);
        }
        return mapView;
    }

    public BaiduMap getBaiduMap() {
        MapView v = getMapView();
        return v == null ? null : v.getMap();
    }
}
