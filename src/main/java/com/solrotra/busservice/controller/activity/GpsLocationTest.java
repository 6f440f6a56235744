/*
 * Polls a server for one bus position and draws it on a Baidu map: a marker at the newest point
 * and a red segment from the previous point, so a track builds up. A daemon Timer fires every
 * second; its task posts message 1 to a Handler, which runs getBusLocation. Each Volley JSON reply
 * is parsed by Gson into Pointer, converted from GPS to map coordinates, drawn, and kept in lastP
 * for the next segment. The timer is cancelled in onPause and rebuilt in onResume.
 */
package com.solrotra.busservice.controller.activity;

import android.app.Activity;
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
import com.solrotra.busservice.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GpsLocationTest extends Activity{
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private LatLng currentP;
	/**
	 * currentP is the newest converted point and lastP the one before it; lastP is null until the
	 * first reply arrives.
	 */
	private LatLng lastP;
	private RequestQueue mQueue;
	private BitmapDescriptor icon;
	private Timer timer;
	private String currentTime;
	
	private OverlayOptions overlayOptions = null;
	Marker marker = null;
	Polyline mPolyline;
	/**
	 * Set from the isHistory intent extra; when it is true, each request carries a timestamp.
	 */
	boolean mIsHistory = false;
	
	/**
	 * Base request address; in history mode the encoded timestamp is appended to it.
	 */
	private String url = "http://203.0.113.10:8090/busservice/bustest/test_location/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		icon = BitmapDescriptorFactory
				.fromResource(R.drawable.bus_ic_bus_focused);
		mQueue = Volley.newRequestQueue(this);
		// The pattern uses "HH", the 24-hour hour.
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Starts as the time the screen opened; each reply then replaces it with that point's opdt
		// for the next history request.
		currentTime=sDateFormat.format(new   java.util.Date());
		Log.v("currentTime", currentTime);
		mIsHistory = this.getIntent().getBooleanExtra("isHistory", false);
		initMap();
		getBusLocation();
		timer = new Timer(true);
		// First tick after 2000 ms, then every 1000 ms; the true flag makes the timer thread a
		// daemon.
		timer.schedule(task, 2000, 1000); // 每隔1秒更新一次
	}

	/**
	 * Created on the main thread, so handleMessage runs there; the timer task only posts message
	 * 1, so getBusLocation runs on the UI thread rather than the timer thread.
	 */
	private final Handler handler = new Handler() {
		@Override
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
	
	  private void initMap() {
		// Fixed start position; the map is centred on it at zoom level 17 until the first reply
		// moves the camera.
		LatLng p = new LatLng(22.543074,113.95501);
		mMapView= new MapView(this, new BaiduMapOptions()
		.mapStatus(new MapStatus.Builder().target(p)
				.build()));
		 setContentView(mMapView);
		 
		mBaiduMap = mMapView.getMap();
	
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(p);
		mBaiduMap.animateMapStatus(u);
		u = MapStatusUpdateFactory.zoomTo(17f);
		mBaiduMap.animateMapStatus(u);
	}

	private void doMark(LatLng p) {
		overlayOptions = new MarkerOptions().position(p)
				.icon(icon).zIndex(5);
		// The marker is kept so the next reply can remove it, which leaves one bus marker on the
		// map.
		marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
	}
	

	/**
	 * Each call adds a two-point segment from lastP to currentP and none is removed, so the
	 * segments form the travelled path.
	 */
	private void doPolyline() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(lastP);
		points.add(currentP);
		OverlayOptions ooPolyline = new PolylineOptions().width(10)
				.color(0xAAFF0000).points(points);
		mPolyline = (Polyline) (mBaiduMap.addOverlay(ooPolyline));
	}
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	private void getBusLocation() {
		String urll;
		if(mIsHistory){
			String strTimeEncode = android.net.Uri.encode(currentTime);
            urll=url+strTimeEncode;
		}
		else {
			urll=url;
		}

		Log.v("GPS", urll);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urll, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						Type type = new TypeToken<Pointer>() {
						}.getType();
						// Gson fills Pointer by field name from the JSON keys id, lat, lon and
						// opdt.
						Pointer p = gson.fromJson(response.toString(), type);
						currentP = new LatLng(p.lat, p.lon);
						currentTime=p.opdt;
					
                        CoordinateConverter converter = new CoordinateConverter();
                        // Coordinates from the server are treated as raw GPS and converted to the
                        // map's coordinate system before drawing.
                        converter.from(CoordinateConverter.CoordType.GPS);
                        converter.coord(currentP);

                        currentP = converter.convert();
						if (marker != null) {
							marker.remove();
						}
						doMark(currentP);
						if (lastP != null) {
							doPolyline();
						}
						
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentP);
						mBaiduMap.animateMapStatus(u);

						// Updated only after drawing, so the next reply's segment starts from this
						// point.
						lastP = currentP;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// lastP is null only until a reply succeeds, so the first message reports
						// a failed initial locate and the other reports a single failed poll.
						if (lastP == null)
							Toast.makeText(GpsLocationTest.this,
									"初始定位bus位置失败,本次服务器连接失败",
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(GpsLocationTest.this,
									"本次服务器连接失败", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	public class Pointer {
		public String id;
		public double lat;
		public double lon;
		public String opdt;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be rescheduled, so onResume creates a new one.
		timer.cancel();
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
		mMapView.onResume();
		if (timer == null) {
			timer = new Timer(true);
			// A new timer is built only after onPause cleared it, since onCreate's timer is still
			// set at the first resume; a fresh TimerTask is needed because a task cannot be
			// scheduled twice.
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			timer.schedule(task, 2000, 1000);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	

}
