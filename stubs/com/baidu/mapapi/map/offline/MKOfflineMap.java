// Stand-in for the Baidu map SDK's offline maps (com.baidu.mapapi.map.offline.MKOfflineMap): there are no offline
// map packages here, so the city list and the downloads are empty and nothing starts.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {
    /** Listener type: download progress of the city whose id is the state. */
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    /** Listener type: offline packages added; the state is their number. */
    public static final int TYPE_NEW_OFFLINE = 1;

    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    /** No offline city is offered. */
    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return new ArrayList<MKOLSearchRecord>();
    }

    /** Nothing has been downloaded. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<MKOLUpdateElement>();
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return null;
    }

    public boolean start(int cityID) {
        return false;
    }

    public boolean pause(int cityID) {
        return false;
    }

    public boolean update(int cityID) {
        return false;
    }

    public boolean remove(int cityID) {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
