/*
 * Shows a bus's position on a Baidu map and keeps it current by polling an HTTP endpoint. onCreate
 * builds the map, sends one request at once, and starts a daemon Timer that posts message 1 to a
 * main-thread Handler, which then sends the next request. Gson parses each JSON reply into
 * Pointer. The position is converted from GPS coordinates, drawn as a moved marker plus a line
 * segment from the previous point, and the camera follows it. The fields currentP, lastP and
 * currentTime carry state between replies, and onPause and onResume stop and restart the polling.
 */
package com.solrotra.busservice.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GpsLocationTest extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private RequestQueue mQueue;
    private Timer timer;

    private OverlayOptions overlayOptions = null;
    private BitmapDescriptor icon;
    /**
     * The current bus marker, removed and redrawn on each reply, so this activity keeps only one
     * bus icon on the map.
     */
    Marker marker = null;
    Polyline mPolyline;
    /**
     * currentP is the latest converted position and lastP the one before it; lastP stays null
     * until the first successful reply, so that reply draws no line.
     */
    private LatLng currentP, lastP;
    /**
     * Read from the isHistory intent extra; when true, each request carries a timestamp in its
     * path.
     */
    boolean mIsHistory = false;

    /**
     * Starts as the device's current time and is then replaced by each reply's opdt, so in history
     * mode each request sends the timestamp of the previous reply.
     */
    private String currentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, which is called inside initMap below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        icon = BitmapDescriptorFactory.fromResource(R.drawable.bus_ic_bus_focused);
        mQueue = Volley.newRequestQueue(this);
        // The "HH" field is the 24-hour clock; in history mode this string goes straight into the
        // request path.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentTime = sDateFormat.format(new java.util.Date());
        Log.v("currentTime", currentTime);

        mIsHistory = getIntent().getBooleanExtra("isHistory", false);

        // initMap must run before getBusLocation, because the response listener draws on
        // mBaiduMap.
        initMap();
        getBusLocation();
        timer = new Timer(true);
        // The first tick comes after 2000 ms, then one every 1000 ms. The Timer thread only posts
        // a message; the request itself is built on the main thread by handler.
        timer.schedule(task, 2000, 1000);

    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Initial map centre, used as the MapView's starting target and again in the first
        // animated move, before any bus position arrives.
        LatLng p = new LatLng(22.543074, 113.955010);
        mMapView = new MapView(this,
                new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(p).build()));

        setContentView(mMapView);
        mBaiduMap = mMapView.getMap();

        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(p);
        mBaiduMap.animateMapStatus(u);

        // Zoom 17 is applied as a second update after the centring one.
        u = MapStatusUpdateFactory.zoomTo(17f);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * 定位画游标
     *
     * @param p GPS
     */
    private void doMark(LatLng p) {
        // zIndex 5 stacks the bus icon above overlays that have a lower zIndex.
        overlayOptions = new MarkerOptions().position(p).icon(icon).zIndex(5);
        marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
    }

    /**
     * Draws one segment from lastP to currentP, so both must be set, and getBusLocation calls it
     * only when lastP is non-null. Earlier segments are never removed, so the travelled path
     * builds up; mPolyline holds only the newest segment.
     */
    private void doPolyline() {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(lastP);
        points.add(currentP);
        OverlayOptions ooPolyline = new PolylineOptions()
                .width(10)
                .color(0xAAFF0000).points(points);
        mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);

    }

    /**
     * The trailing slash lets history mode append the encoded timestamp directly as the last path
     * segment.
     */
    private String url = "http://203.0.113.10:8090/busservice/bustest/test_location/";

    private void getBusLocation() {

        String urll;
        if (mIsHistory) {
            // Uri.encode escapes the space and the colons, so a yyyy-MM-dd HH:mm:ss string becomes
            // a single path segment containing %20 and %3A.
            String strTimeEncode = android.net.Uri.encode(currentTime);
            urll = url +strTimeEncode;
        } else {
            urll = url;
        }
        Log.v("GPS", urll);

        // A null body makes Volley send a GET. Both listeners run on the main thread, so they can
        // touch the map and the fields directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urll, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Gson gson = new Gson();
                Type type = new TypeToken<Pointer>() {
                }.getType();

                // Gson fills id, lat, lon and opdt by field name; a missing lat or lon stays 0.0.
                Pointer p = gson.fromJson(response.toString(), type);

                currentP = new LatLng(p.lat, p.lon);
                currentTime = p.opdt;

                //GPS坐标转经纬度
                CoordinateConverter converter = new CoordinateConverter();
                // The reply's lat and lon are treated as raw GPS coordinates and converted to the
                // map's coordinate system before drawing.
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(currentP);
                currentP = converter.convert();

                // Removing the old marker first leaves only one bus icon on screen.
                if (marker != null) marker.remove();
                doMark(currentP);
                if (lastP != null) doPolyline();
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(currentP);
                mBaiduMap.animateMapStatus(u);

                // Saved after drawing, so the next reply's segment starts from this point.
                lastP = currentP;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // lastP is null until a reply has succeeded, so this picks the initial-failure
                // toast; polling carries on either way.
                if (lastP == null) {
                    Toast.makeText(GpsLocationTest.this, "初始定位bus位置失败,本次服务器连接失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GpsLocationTest.this, "本次服务器连接失败", Toast.LENGTH_SHORT).show();
                }


            }
        });
        mQueue.add(jsonObjectRequest);
    }

    /**
     * The Gson target for one reply: lat and lon are raw GPS degrees, and opdt is reused as
     * currentTime.
     */
    public class Pointer {
        public String id;
        public double lat;
        public double lon;
        public String opdt;
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper; any what
     * other than 1 is ignored.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getBusLocation();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The field initialiser supplies the first task, and onResume replaces it after onPause has
     * cancelled the timer.
     */
    private TimerTask task = newPollTask();

    private TimerTask newPollTask() {
        return new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer cannot be rescheduled, so onResume starts a new one with a new task.
        timer.cancel();
        // null marks polling as stopped, so onResume knows to restart it.
        timer = null;
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start, onCreate has already scheduled the timer, so this check prevents a
        // second one.
        if (timer == null) {
            timer = new Timer(true);
            task = newPollTask();
            timer.schedule(task, 2000, 1000);
        }
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出百度地图渲染，必须添加
        super.onDestroy();
        mMapView.onDestroy();
    }
}
