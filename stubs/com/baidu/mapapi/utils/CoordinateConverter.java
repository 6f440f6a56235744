// Stand-in for the Baidu map SDK's coordinate converter (com.baidu.mapapi.utils.CoordinateConverter): the map here
// has no offset datum of its own, so the converted point is the point given.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.coord = latLng;
        return this;
    }

    /**
     * The point comes back unchanged, unlike the Baidu SDK, which shifts GPS coordinates into its
     * own BD-09 datum.
     */
    public LatLng convert() {
        return coord;
    }
}
