// Stand-in for the Baidu map SDK's overlay options base (com.baidu.mapapi.map.OverlayOptions).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    /** The overlay these options describe, as BaiduMap.addOverlay keeps it. */
    abstract Overlay newOverlay();
}
