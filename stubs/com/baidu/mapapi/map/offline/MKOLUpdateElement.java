// Stand-in for the Baidu map SDK's downloaded offline-map entry (com.baidu.mapapi.map.offline.MKOLUpdateElement).
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public int cityID;
    /** Percent downloaded. */
    public int ratio;
    /** A newer package is available. */
    public boolean update;
}
