// Stand-in for the Baidu map SDK's status change (com.baidu.mapapi.map.MapStatusUpdate).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus change;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
        this.bounds = null;
    }

    MapStatusUpdate(LatLngBounds bounds) {
        this.change = null;
        this.bounds = bounds;
    }

    /** The status after this change, for a map view of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (change != null) {
            return change.over(current);
        }
        if (bounds == null) {
            return current;
        }
        float zoom = current.zoom;
        if (width > 0 && height > 0) {
            // Web-Mercator levels of 256-pixel tiles: the level at which the box just fits the view.
            double midLat = Math.toRadians(bounds.getCenter().latitude);
            double lngSpan = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
            double latSpan = Math.max(1e-6, (bounds.northeast.latitude - bounds.southwest.latitude) / Math.cos(midLat));
            double zx = Math.log(width / 256.0 * 360.0 / lngSpan) / Math.log(2);
            double zy = Math.log(height / 256.0 * 360.0 / latSpan) / Math.log(2);
            zoom = (float) Math.max(3, Math.min(21, Math.min(zx, zy)));
        }
        return new MapStatus(bounds.getCenter(), zoom);
    }
}
