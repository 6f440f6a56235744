// Stand-in for the Baidu map SDK's ground image overlay (com.baidu.mapapi.map.GroundOverlay).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class GroundOverlay extends Overlay {
    LatLngBounds bounds;
    BitmapDescriptor image;

    public LatLngBounds getBounds() {
        return bounds;
    }
}
