// Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor): keeps where the image came from.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
