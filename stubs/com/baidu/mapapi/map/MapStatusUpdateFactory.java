// Stand-in for the Baidu map SDK's status change factory (com.baidu.mapapi.map.MapStatusUpdateFactory).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(new MapStatus.Builder().target(latLng).build());
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(new MapStatus.Builder().zoom(zoom).build());
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }

    /** Centres on the box and zooms so that it fits the map view (no change for no box). */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(bounds);
    }
}
