// Stand-in for the Baidu map SDK's polyline options (com.baidu.mapapi.map.PolylineOptions).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int width;
    private int color;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * No check on the list: null or a single point is accepted, where the SDK requires at least
     * two points.
     */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Polyline p = new Polyline();
        p.points = points == null ? null : new ArrayList<LatLng>(points);
        p.width = width;
        p.color = color;
        return p;
    }
}
