// Stand-in for the Baidu map SDK's map status (com.baidu.mapapi.map.MapStatus): centre and zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Values not set keep the map's current ones when the status is applied. */
    public static final class Builder {
        LatLng target;
        float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }

    /** This status laid over the current one: only what was set replaces. */
    MapStatus over(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
