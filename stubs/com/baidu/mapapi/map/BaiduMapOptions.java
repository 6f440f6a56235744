// Stand-in for the Baidu map SDK's map view options (com.baidu.mapapi.map.BaiduMapOptions).
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.mapStatus = status;
        return this;
    }
}
