// Stand-in for the Baidu map SDK's clicked map place (com.baidu.mapapi.map.MapPoi).
package com.baidu.mapapi.map;

public final class MapPoi {
}
