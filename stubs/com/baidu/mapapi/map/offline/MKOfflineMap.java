// Stand-in for the Baidu map SDK's offline maps (com.baidu.mapapi.map.offline.MKOfflineMap): a plain stand-in.
// It knows the cities the app asks for by name (the bus cities and the big ones, each with the SDK's city id and a
// package size) and keeps one download record per city for the whole run, as the SDK keeps its packages on the
// device. start, pause, update and remove change that record and report it through the listener
// (TYPE_DOWNLOAD_UPDATE with the city id) on the main thread, start and update with progress every 100 ms in steps
// of 10% up to 100%, as the SDK does while it downloads. No map data is fetched.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    /** Listener type: download progress of the city whose id is the state. */
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    /** Listener type: offline packages added; the state is their number. */
    public static final int TYPE_NEW_OFFLINE = 1;

    /** Cities offered: id, name, package size in bytes; provinces group their cities. */
    private static final Object[][] CITIES = {
            {131, "北京市", 72351744L}, {289, "上海市", 65273856L},
            {-1, "广东省"}, {257, "广州市", 48758784L}, {340, "深圳市", 41418752L},
            {-1, "江苏省"}, {315, "南京市", 35651584L}};

    /** The download records of the run, by city id. */
    private static final Map<Integer, MKOLUpdateElement> DOWNLOADS = new LinkedHashMap<Integer, MKOLUpdateElement>();

    private MKOfflineMapListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> running = new LinkedHashMap<Integer, Runnable>();

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    /** The offered cities: those outside a province first, then each province with its cities. */
    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        MKOLSearchRecord province = null;
        for (Object[] c : CITIES) {
            MKOLSearchRecord r = new MKOLSearchRecord();
            r.cityID = (Integer) c[0];
            r.cityName = (String) c[1];
            if (r.cityID < 0) {
                r.cityType = 1;
                r.childCities = new ArrayList<MKOLSearchRecord>();
                province = r;
                list.add(r);
                continue;
            }
            r.cityType = 2;
            r.size = (Long) c[2];
            if (province != null) {
                province.childCities.add(r);
                province.size += r.size;
            } else {
                list.add(r);
            }
        }
        return list;
    }

    /** Copies of the cities started so far. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
        synchronized (DOWNLOADS) {
            for (Integer id : DOWNLOADS.keySet()) {
                list.add(getUpdateInfo(id));
            }
        }
        return list;
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        synchronized (DOWNLOADS) {
            MKOLUpdateElement e = DOWNLOADS.get(cityID);
            if (e == null) {
                return null;
            }
            MKOLUpdateElement copy = new MKOLUpdateElement();
            copy.cityID = e.cityID;
            copy.ratio = e.ratio;
            copy.update = e.update;
            return copy;
        }
    }

    /** Starts or resumes the city's download; false for a city not offered. */
    public boolean start(int cityID) {
        if (!known(cityID)) {
            return false;
        }
        synchronized (DOWNLOADS) {
            MKOLUpdateElement e = DOWNLOADS.get(cityID);
            if (e == null) {
                e = new MKOLUpdateElement();
                e.cityID = cityID;
                DOWNLOADS.put(cityID, e);
            }
        }
        download(cityID);
        return true;
    }

    public boolean pause(int cityID) {
        Runnable r = running.remove(cityID);
        if (r == null) {
            return false;
        }
        handler.removeCallbacks(r);
        report(cityID);
        return true;
    }

    /** Downloads the city's package again from the start; false for a city never started. */
    public boolean update(int cityID) {
        synchronized (DOWNLOADS) {
            MKOLUpdateElement e = DOWNLOADS.get(cityID);
            if (e == null) {
                return false;
            }
            e.update = false;
            e.ratio = 0;
        }
        download(cityID);
        return true;
    }

    public boolean remove(int cityID) {
        Runnable r = running.remove(cityID);
        if (r != null) {
            handler.removeCallbacks(r);
        }
        synchronized (DOWNLOADS) {
            if (DOWNLOADS.remove(cityID) == null) {
                return false;
            }
        }
        report(cityID);
        return true;
    }

    /** Stops this instance's downloads where they are and its reports. */
    public void destroy() {
        for (Runnable r : running.values()) {
            handler.removeCallbacks(r);
        }
        running.clear();
        listener = null;
    }

    private void download(final int cityID) {
        if (running.containsKey(cityID)) {
            return;
        }
        Runnable step = new Runnable() {
            @Override
            public void run() {
                boolean done;
                synchronized (DOWNLOADS) {
                    MKOLUpdateElement e = DOWNLOADS.get(cityID);
                    if (e == null) {
                        return;
                    }
                    e.ratio = Math.min(100, e.ratio + 10);
                    done = e.ratio >= 100;
                }
                if (done) {
                    running.remove(cityID);
                } else {
                    handler.postDelayed(this, 100);
                }
                report(cityID);
            }
        };
        running.put(cityID, step);
        report(cityID);
        handler.postDelayed(step, 100);
    }

    private void report(int cityID) {
        if (listener != null) {
            listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        }
    }

    private static boolean known(int cityID) {
        for (Object[] c : CITIES) {
            if (cityID >= 0 && c[0].equals(cityID)) {
                return true;
            }
        }
        return false;
    }
}
