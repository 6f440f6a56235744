// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): a device stand-in; each start()
// reports one network fix, on the main thread, built from the system properties stub.location.lat, .lng, .province,
// .city, .district, .street, .streetNumber and .address (defaults: a point in Shenzhen, 22.543755, 113.955528).
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is only stored, so nothing it sets changes when or what this client reports.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentLocation();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Coordinates come back exactly as configured, with no conversion to the coordinate type set
     * in the option, while the SDK gives them in the type asked for.
     */
    private static BDLocation currentLocation() {
        double lat = Double.parseDouble(System.getProperty("stub.location.lat", "22.543755"));
        double lng = Double.parseDouble(System.getProperty("stub.location.lng", "113.955528"));
        String province = System.getProperty("stub.location.province", "广东省");
        String city = System.getProperty("stub.location.city", "深圳市");
        String district = System.getProperty("stub.location.district", "南山区");
        String street = System.getProperty("stub.location.street", "科技南路");
        String number = System.getProperty("stub.location.streetNumber", "55号");
        String address = System.getProperty("stub.location.address", province + city + district + street + number);
        // The fix type is always network (161), never a GPS fix or an error code as the SDK can
        // report.
        return new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng, province, city, district, street, number,
                address);
    }
}
