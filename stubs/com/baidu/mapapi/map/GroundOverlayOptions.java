// Stand-in for the Baidu map SDK's ground image overlay options (com.baidu.mapapi.map.GroundOverlayOptions).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class GroundOverlayOptions extends OverlayOptions {
    private LatLngBounds bounds;
    private BitmapDescriptor image;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    @Override
    Overlay newOverlay() {
        GroundOverlay g = new GroundOverlay();
        g.bounds = bounds;
        g.image = image;
        return g;
    }
}
