// Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.Marker).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    String title;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Drawn above the others: moved to the end of the map's overlay list. */
    public void setToTop() {
        if (map != null) {
            map.toTop(this);
        }
    }
}
