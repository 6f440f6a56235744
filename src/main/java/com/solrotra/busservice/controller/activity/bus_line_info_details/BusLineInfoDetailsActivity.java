/*
 * Shows one bus route's details: a horizontal station list, a map with the route line and station
 * markers, and a live status panel driven by the bus's polled GPS position. initData takes the
 * route from DataManager and picks a default station nearest the registered station or the device
 * location; initView binds the views and requests the route nodes and stakes. initBusData then
 * builds the stake list and the station-to-stake index list, a BusStatusParser is made from them,
 * and a Handler polls the bus location every 5 seconds. Each reply is tagged with the route id and
 * dropped when stale; the parser's result updates the panel, the map marker and the bus icon in
 * the list, and adds a travel record that is posted in batches of 50 or on pause. Sharing captures
 * the layout (plus a map snapshot in map mode), uploads it, asks the server for a share link and
 * opens a share dialog.
 */
package com.solrotra.busservice.controller.activity.bus_line_info_details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.HorizontalListView;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.Config;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.helper.HttpHelper;
import com.solrotra.busservice.common.helper.ImageHelper;
import com.solrotra.busservice.common.util.DateUtil;
import com.solrotra.busservice.common.util.FileUtil;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.MathUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.CreateCommentActivity;
import com.solrotra.busservice.controller.activity.CreateComplaintAndPraiseActivity;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusStatusParser.BusStatus;
import com.solrotra.busservice.controller.activity.reminder.ReminderActivity;
import com.solrotra.busservice.controller.fragment.MineFragment;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.route_info.BusTimeRecordEntity;
import com.solrotra.busservice.model.server_model.route_info.GpsLngLat;
import com.solrotra.busservice.model.server_model.route_info.RouteNodesAndStakes;
import com.solrotra.busservice.model.server_model.route_info.Stake;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.model.server_model.station_query.Station;
import com.solrotra.busservice.thirdparty.baidumap.OverlayManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLineInfoDetailsActivity extends BaseFragmentActivity {
    /**
     * Zoom threshold for station name bubbles: at zoom 15 or more every intermediate bubble is
     * shown, and below it a bubble appears only when its station marker is tapped.
     */
    private static final float HintStationMinZoom = 15;
    private final boolean TEST_BUS_MOVE_MODE = false;
    /**
     * Chooses the source for testUpdateGPSData: when true and a non-empty JSON array is given,
     * positions come from its records; otherwise the replay walks the stake list.
     */
    private boolean TEST_BUS_MOVE_MODE_USE_GPS = true;
	
	/**
	 * Only used in initView to center the map before any route geometry arrives.
	 */
	private static final LatLng GEO_SHENGZHENG_ZTE = new LatLng(22.543755,113.955528);
	
	/**
	 * Starts as an empty route so initView can call its getters when DataManager has no route;
	 * initData replaces it when one exists.
	 */
	QueryStationRoute mRoute = new QueryStationRoute();
	
	/**
	 * Cleared when the route's sid disallows the bottom layout, so onClickSwitchMap never shows
	 * that layout again for such a route.
	 */
	boolean mShowBottomLayout = true;
	/**
	 * True while the station list is visible. doShare uses it to choose between sharing the layout
	 * alone and drawing a map snapshot over it.
	 */
	boolean mIsStationsStatus = true;
	/**
	 * Set in initData and may be null. initDefaultSelStationIndex falls back to the device
	 * location when it is null.
	 */
	Station regStation;
	
	SupportMapFragment mapFragment;
	LinearLayout mapLayout;
	MapView mMapView;
	LinearLayout bottomLayout;
	BaiduMap mBaiduMap;
    
	/**
	 * Parsed polyline points of the route. An empty list means geometry is not loaded:
	 * onClickRefreshData then reloads, and onStart does not restart polling.
	 */
	ArrayList<LatLng> mRouteNodeList = new ArrayList<LatLng>();
	/**
	 * Replaced wholesale in initBusData by the server's list. Each stake then holds its raw GPS
	 * LatLng and a converted map LatLng, which the distance and nearest-stake helpers read.
	 */
	ArrayList<Stake> mStakeList = new ArrayList<Stake>();
	/**
	 * Entry i is the stake index nearest to station i. initBusData fills it in station order with
	 * strictly increasing values, and the next/last station lookups rely on that order.
	 */
	List<Integer> mStationInStakesIndexList = new ArrayList<Integer>();
    List<Stake> mStationStakes = new ArrayList<Stake>();
    List<Integer> mStationNodeIndexList = new ArrayList<Integer>();
    
	private TextView titleText;
	private ImageView imageLoading;
	private RelativeLayout rlLoading;
	RelativeLayout activityLayout;
	private LinearLayout shareLayout;
    private AnimationDrawable mAnimatoinLoading;
    private ImageView switchMapImageView;
    
    private TextView stationLastNumberTextView;
    private View stationNodeLast;
    private TextView snameLastTextView;
    private ImageView selStationLastImageView;
    
	private LinearLayout llBusDetailInfo;
	RelativeLayout rlBusStatus;
	TextView textViewBusStatus;
	TextView busInfoTextView;
	private ImageView imageBusTrial;
	TextView remainingTime;
	TextView timeUnit;
	RelativeLayout regStationLayout;
	TextView regStationTextView;
	LinearLayout stationsLayout;
	private TextView hintTextView;
	/**
	 * Position of the selected station in the list; -1 until initData chooses one. It is passed to
	 * the status parser and used to look up the rsid for records and reminders.
	 */
	int mCurSelStationIndex = -1;
    
	HorizontalListView listView;
	BusLineInfoDetailsAdapter mAdapter;
	
	/**
	 * Serialized travel records waiting to be posted. addGpsTimeRecord appends to it and
	 * postRouteTimeInfo joins the entries and clears the list.
	 */
	private ArrayList<String> mBusDetailRecordList = new ArrayList<String>();
	
    /**
     * Marker for the parser's reported bus position. It is removed and nulled when a status update
     * has no position, and created again on the next position.
     */
    Marker mCurBusMarker;
    /**
     * Marker for the raw replayed position; only drawBusRealPositionOnMap, called from
     * testUpdateGPSData, creates and moves it.
     */
    Marker mRealBusMarker;
    /**
     * Null until the route geometry loads successfully. Code that parses before then either checks
     * for null or runs inside a try block that catches the failure.
     */
    BusStatusParser mBusStatusParser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as the platform requires window features to be
		// requested before content is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_busline_info_details);

		// initData must run before initView, because initView reads mRoute, regStation and
		// mCurSelStationIndex.
		initData();
		initView();
	}
	
	/**
	 * When DataManager returns null, mRoute keeps its empty default and mCurSelStationIndex stays
	 * -1.
	 */
	private void initData() {
		QueryStationRoute route = DataManager.self().getBusLineData();
		if (route != null) {
			mRoute = route;
			if (mRoute == null) {
			} else {
				// The registered station is resolved first because initDefaultSelStationIndex uses
				// its coordinates to pick the default selection.
				regStation = AppHelper.getRegistStationByRoute3(mRoute, mRoute.getSid());
		    	mCurSelStationIndex = initDefaultSelStationIndex();
			}
		}
	}

	private void initView()
	{
		MyOnclickListener onclickListener = new MyOnclickListener();
		findViewById(R.id.headLine).setVisibility(View.GONE);
		
		ImageView goBackView = (ImageView)findViewById(R.id.goback);
		goBackView.setOnClickListener(onclickListener);
		
		switchMapImageView = (ImageView)findViewById(R.id.switch_map);
		switchMapImageView.setOnClickListener(onclickListener);
		// Hidden until the route data says the map switcher is enabled; initBusData shows it then.
		switchMapImageView.setVisibility(View.INVISIBLE);
		
		ImageView refreshView = (ImageView)findViewById(R.id.refreshData);
		refreshView.setOnClickListener(onclickListener);
		

		View shareView = findViewById(R.id.shareView);
		shareView.setOnClickListener(onclickListener);
		
		busInfoTextView = (TextView)findViewById(R.id.busInfoTextView);
		busInfoTextView.setText("");
		
		imageBusTrial = (ImageView)findViewById(R.id.imageBusTrial);
		imageBusTrial.setOnClickListener(onclickListener);
		
		remainingTime = (TextView)findViewById(R.id.remainingTime);
		remainingTime.setText("");
		hintTextView = (TextView)findViewById(R.id.hintTextView);
		
		timeUnit = (TextView)findViewById(R.id.timeUnit);
		timeUnit.setText("");

		llBusDetailInfo = (LinearLayout)findViewById(R.id.busDetailInfo);
		llBusDetailInfo.setVisibility(View.INVISIBLE);
		
		rlBusStatus = (RelativeLayout)findViewById(R.id.rlBusStatus);
		rlBusStatus.setVisibility(View.INVISIBLE);
		textViewBusStatus = (TextView)findViewById(R.id.textViewBusStatus);
		
		stationsLayout = (LinearLayout)findViewById(R.id.stationsLayout);
		mapLayout = (LinearLayout)findViewById(R.id.mapLayout);
		
		shareLayout = (LinearLayout)findViewById(R.id.shareLayout);
		
		titleText = (TextView)findViewById(R.id.title);
		activityLayout = (RelativeLayout)findViewById(R.id.activityLayout);
		rlLoading = (RelativeLayout)findViewById(R.id.rlLoading);
		imageLoading = (ImageView)findViewById(R.id.imageLoading);
		// The loading animation is set up but stopped. showLoading restarts it through
		// startPlayingLoading.
		imageLoading.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_loading);
    	mAnimatoinLoading = (AnimationDrawable)imageLoading.getBackground();
    	mAnimatoinLoading.stop();
    	
    	// The map sits at a fixed point until drawStations and the overlay manager move it to the
    	// route.
    	MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(GEO_SHENGZHENG_ZTE);
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapFragment);
		mapFragment.getBaiduMap().setMapStatus(mapStatusUpdate);
		mMapView = mapFragment.getMapView();
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// The status-change listener records the zoom level and toggles the name bubbles. The
		// marker listener reads that zoom level, so the two must stay consistent.
		mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener );
		mBaiduMap.setOnMapClickListener(mOnMapClickListener);
		mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
		
        listView = (HorizontalListView)findViewById(R.id.busDetailListView);
		// The adapter and item clicks are only set when the route has a station list. Without one
		// the horizontal list stays empty and selection never changes.
		if (mRoute != null) {
			List<Station> stationList = mRoute.getStations();
			if (stationList != null) {
				mAdapter = new BusLineInfoDetailsAdapter(this, stationList);
		    	listView.setAdapter(mAdapter);
		    	MyOnItemClickListener itemClickListener = new MyOnItemClickListener();
		    	listView.setOnItemClickListener(itemClickListener);
			}
		}
        
		regStationTextView = (TextView)findViewById(R.id.regStation);
		regStationLayout = (RelativeLayout)findViewById(R.id.regStationLayout);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);

		// Any route whose sid disallows the bottom layout loses it here, and mShowBottomLayout
		// records that for later toggles.
		if (!AppHelper.isShowBottomLayout(mRoute.getSid())) {
			bottomLayout.setVisibility(View.GONE);
			mShowBottomLayout = false;
    	}
		
		// The comment, reminder and complaint actions only get click listeners when this check
		// passes. Otherwise their container is hidden and those clicks are never wired.
		if (!AppHelper.isReviewedRegisterLine2(mRoute.getSid())) {
			regStationLayout.setVisibility(View.GONE);
		} else {
	    	LinearLayout commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
			commentLayout.setOnClickListener(onclickListener);
			LinearLayout noticeLayout = (LinearLayout)findViewById(R.id.noticeLayout);
			noticeLayout.setOnClickListener(onclickListener);
			LinearLayout complaintLayout = (LinearLayout)findViewById(R.id.complaintLayout);
			complaintLayout.setOnClickListener(onclickListener);
			
			// regStation may be null here, so failures are reported instead of stopping the
			// screen.
			try {
				regStationTextView.setText("登记站点：" + regStation.getSta_name());
			} catch (Exception e) {
				LogUtil.logAndReport(BusLineInfoDetailsActivity.class.getName(), e);
			}
		}
		
		if (mRoute != null) {
			String sname = mRoute.getSname();
			String stype = mRoute.getStype();
			String sid = mRoute.getSid();

			titleText.setText(sname + " " + StringUtil.getStypeName(stype)); 
			TextView snameTextView = (TextView)findViewById(R.id.sname);
			snameTextView.setText(sname);
			
			TextView startTimeView = (TextView)findViewById(R.id.start_time);
			String startTimeStr = mRoute.getStart_times();
			startTimeView.setText(startTimeStr);  
			
			TextView weeksView = (TextView)findViewById(R.id.weeks);
			String weeksTime = mRoute.getWeeks();
			weeksTime = StringUtil.getWeeks(weeksTime);
			weeksView.setText(weeksTime);  
			
			TextView startNodeView = (TextView)findViewById(R.id.start_node);
			startNodeView.setText(mRoute.getStart_node()); 
			
			TextView endNodeView = (TextView)findViewById(R.id.end_node);
			endNodeView.setText(mRoute.getEnd_node()); 
			
			// mCurSID must be set before loading starts, because GPS replies are accepted only
			// when their tag equals it. An empty sid means no geometry load and no polling.
			if (sid != null && !sid.equals("")) {
				mCurSID = sid;
				getRouteNodesAndStakes(sid);
			}
		}
	}

    /**
     * Rebuilds the drawable when stopPlayingLoading has nulled it, so each loading phase starts a
     * fresh animation.
     */
    private void startPlayingLoading() {
    	if (mAnimatoinLoading == null) {
    		imageLoading.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_loading);
        	mAnimatoinLoading = (AnimationDrawable)imageLoading.getBackground();
    	}
    	mAnimatoinLoading.start();
	}
    
    /**
     * Nulling the reference makes the next startPlayingLoading fetch the background again.
     */
    private void stopPlayingLoading() {
    	if (mAnimatoinLoading != null) {
    		mAnimatoinLoading.stop();
    		mAnimatoinLoading = null;
    	}
	}
    
	/**
	 * Handles taps on the station list; reselecting the current station does nothing.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mCurSelStationIndex != position) {
				setCurSelChildView(view, position);
				// 重新计算显示状态
	            if (mLastBusGPS != null) {
	            	Map<String, Object> statusMap = null;
	            	try {
						statusMap = mBusStatusParser.parse(mCurSelStationIndex, mLastBusGPS, mLastBusOPDT, mLastBusSvrTimeStr);
					} catch (Exception e) {
						LogUtil.logAndReport(e);
					}
	            	updateBusStatusOnUI(statusMap);
	            }
			}
		}
	}
	
	/**
	 * Only indexes 1 through size-2 are touched, so the start and end station bubbles are never
	 * shown by zoom. The bus marker is raised again so the bubbles do not cover it.
	 */
	private void showAllStationNameMarker() {
        for (int i=1; i<mStaionMarkerList.size()-1; i++) {
        	Marker marker = mStaionMarkerList.get(i);
        	marker.setVisible(true);
        	marker.setToTop();
        }
        if (mCurBusMarker != null) {
            mCurBusMarker.setToTop();
        }
	}
	/**
	 * Uses the same range as showAllStationNameMarker; the start and end bubbles are only hidden
	 * by a marker tap.
	 */
	private void hideAllStationNameMarker() {
        for (int i=1; i<mStaionMarkerList.size()-1; i++) {
        	mStaionMarkerList.get(i).setVisible(false);
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Recenters at a fixed zoom of 12.6; a null map or point leaves the view unchanged.
	 */
	public void setCenterPoint(LatLng cenpt) {
        if (mBaiduMap != null && cenpt != null) {
        	float zoomLevel = 12.6f;
        	MapStatus mMapStatus = new MapStatus.Builder().zoom(zoomLevel ).target(cenpt).build();  // 设置中心点
        	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        	mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }
    
	public void zoomByPoints(LatLng l1, LatLng l2) {
	}
	

	/**
	 * handler and run are created once and reused, so onDestroy can cancel the one pending poll
	 * with removeCallbacks.
	 */
	private Handler handler;
    private Runnable run;
    /**
     * Gates rescheduling in getGPSData. onStop clears it and onStart sets it again; it is also
     * cleared when the server returns one of the codes listed in handleGPSData.
     */
    boolean bKeepUpdateGPS = true;
    
	/**
	 * Schedules one getGPSData call after the delay. Polling continues only because each reply
	 * schedules the next call.
	 */
	private void startUpdateGPSData(long delayMillis) {
    	if (handler == null) {
    		handler = new Handler();
    	}
    	if (run == null) {
    		run = new Runnable() {
			    public void run() {
			    	getGPSData();
			    }
			};
    	}
    	handler.postDelayed(run, delayMillis); // 执行操作
	}
	
	/**
	 * One-off fetch for the refresh button; it does not schedule further polls. It is skipped
	 * while a delayed hide from hideLoadingAfterMinSeconds is still pending.
	 */
	private synchronized void getGPSDataOnce() {
		if (!mIsLoadWaiting) {
			showLoading();
	    	// The reply goes through hideLoadingAfterMinSeconds, so the spinner stays up at least
	    	// 2000 ms even when the server answers sooner.
	    	IServer server = InterfaceFunc.getBusLocation(mCurSID, new IServer.OnServerCallback() {
	            public void onReturn(IServer server, JSONObject jsRespone) {
	            	hideLoadingAfterMinSeconds(server, jsRespone);
	            }
	        });
	    	// Tagging with the current sid lets handleGPSData drop replies that arrive after the
	    	// route changes or after onDestroy clears mCurSID.
	    	server.setTag(mCurSID);
		}
	}
	
	String mCurSID = "";
	
	/**
	 * Polling step: each reply hides the spinner, is handled, and schedules the next call 5000 ms
	 * later while bKeepUpdateGPS holds. At most one request is in flight at a time.
	 */
	private void getGPSData() {
    	IServer server = InterfaceFunc.getBusLocation(mCurSID,new IServer.OnServerCallback() {
            public void onReturn(IServer server, JSONObject jsRespone) {
            	hideLoading();
            	handleGPSData(server, jsRespone);
            	if (bKeepUpdateGPS) {
            		startUpdateGPSData(5000);
            	}
            }
        });
    	server.setTag(mCurSID);
	}

	/**
	 * Start time of the current loading phase, read by hideLoadingAfterMinSeconds.
	 */
	private Date mLoadingDate = null;
	private void showLoading() {
    	mLoadingDate = new Date();
    	startPlayingLoading();
    	rlLoading.setVisibility(View.VISIBLE);
        // Both status panels are hidden while loading; hideLoading brings back only the detail
        // panel.
        rlBusStatus.setVisibility(View.INVISIBLE);
		llBusDetailInfo.setVisibility(View.INVISIBLE);
	}
	
	private void hideLoading() {
    	stopPlayingLoading();
    	rlLoading.setVisibility(View.INVISIBLE);
		// The status panel is left hidden, and handleGPSData or showBusStatus decides what shows
		// next.
		llBusDetailInfo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * In milliseconds, since it is compared with getDateMinus, which returns a millisecond
	 * difference.
	 */
	private final int MIN_LOADING_SECONDS = 2000;
	private boolean mIsLoadWaiting = false;
	private IServer mServer = null;
	private JSONObject mJSONRespone = null;
	/**
	 * The reply is stored in fields so the delayed runnable handles it. Example: loading started
	 * at t and the reply came at t+600 ms, so elapsed is 600, the wait is 2000-600=1400 ms, and
	 * mIsLoadWaiting blocks new one-off fetches until it ends.
	 */
	private synchronized void hideLoadingAfterMinSeconds(IServer server, JSONObject jsRespone) {
		mServer = server;
		mJSONRespone = jsRespone;
    	long minusSeconds = getDateMinus(mLoadingDate, new Date());
    	if (minusSeconds >= MIN_LOADING_SECONDS) {
        	hideLoading();
        	handleGPSData(server, jsRespone);
        } else {
        	long delayMillis = MIN_LOADING_SECONDS - minusSeconds;
        	mIsLoadWaiting = true;
        	new Handler().postDelayed(new Runnable() {
	            public void run() {
	            	mIsLoadWaiting = false;
	            	hideLoading();
	            	handleGPSData(mServer, mJSONRespone);
	            }
	        }, delayMillis); // 执行操作
        }
	}
	/**
	 * Returns the millisecond difference, or 0 when either date is null or preDate is later. A
	 * missing start time therefore waits the full 2000 ms.
	 */
	private long getDateMinus(Date preDate, Date lastDate) {
		if (preDate == null || lastDate == null || preDate.after(lastDate)) {
			return 0;
		} else {
			long seconds = lastDate.getTime() - preDate.getTime();
			return seconds;
		}
	}
    /**
     * Applies one bus-location reply: success updates the status from the parsed fix; failure
     * shows a message chosen by network result, error code and geometry state. Every exception is
     * reported and swallowed.
     */
    private void handleGPSData(IServer server, JSONObject jsRespone) {
    	try {
	    	String tag = (String)server.getTag();
	    	// Drops replies whose tag is empty or differs from the current sid.
	    	if (tag == null || tag.equals("") || !tag.equals(mCurSID)) {
	    		return;
	    	}
    		if (server.getSucc()) {
	    		// The reply's D object must have lon, lat, opdt and server_time strings. A missing
	    		// key throws JSONException, which the outer catch reports.
	    		JSONObject object = jsRespone.getJSONObject("D");
	    		
	    		String lon0 = object.getString("lon");
	    		String lat0 = object.getString("lat");
	    		mLastBusOPDT = object.getString("opdt"); //车辆定位点的采集时间
	    		mLastBusSvrTimeStr=object.getString("server_time");//服务器时间
	    		
	    		// The coordinates stay in raw GPS form here; they are converted to map coordinates
	    		// only when a marker is drawn.
	    		double lon = Double.parseDouble(lon0);
	    		double lat = Double.parseDouble(lat0);
	    		LatLng llBus = new LatLng(lat, lon);
	                mLastBusGPS = llBus;
						
	                if (mLastBusGPS != null) {
						// 设置公车状态
						Map<String, Object> statusMap=null;
						try {
							// When parsing throws, statusMap stays null, so updateBusStatusOnUI
							// takes the default NONE branch with no position.
							statusMap= mBusStatusParser.parse(mCurSelStationIndex, mLastBusGPS, mLastBusOPDT, mLastBusSvrTimeStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						updateBusStatusOnUI(statusMap);
				}
				
				
	    	} else {
	    		// getLocalSucc separates a server error reply, whose message and code are used,
	    		// from a request that never got a reply, which shows a fixed network message.
	    		String message = server.getMessage();
	    		if (server.getLocalSucc()) {
	    			String code = server.getCode();
	    			if (message == null || message.equals("")) {
		    			message = "班车暂时无法定位";
	    			}	
	    			remainingTime.setText("");
	    			timeUnit.setText("");
	    			// These three codes stop polling until onStart turns it on again. For any
	    			// other code, a failed geometry load replaces the message with a fixed
	    			// pending-data text.
	    			if (code.equals("C00203") || code.equals("C00201") || code.equals("C00204")) {
	    				bKeepUpdateGPS = false;
					} else if (!mInitNodesAndStakesSucc) {
						message = "待补全线路信息";
					}
	    		} else {
	    			message = "手机网络不给力";
	    		}
	    		showBusStatus(message);
	    		
	    		// mLastCode is static, so the raw reply is logged only when the code changes, even
	    		// across separate instances of this screen.
	    		if (!mLastCode.equals(server.getCode())) {
	    			mLastCode = server.getCode();
	    			Log.v("GPS", jsRespone.toString());
	    		}
	    	}
    	} catch (Exception e) {
    		LogUtil.logAndReport(BusLineInfoDetailsActivity.class.getName(), e);
		}
    }
    
	static String mLastCode = "";
    private LatLng mLastBusGPS = null;
    private String mLastBusOPDT;
    private String mLastBusSvrTimeStr;
    /**
     * Reads the parser map's keys LatLng, DistText, TimeText, TimeUnitText and BusStatus. A null
     * map leaves every text empty, the position null and the status NONE. Any exception during the
     * update is printed and ignored.
     */
    private void updateBusStatusOnUI(Map<String, Object> statusMap) {
    	try {
    		LatLng llBusGPS = null;
	    	String distText = "";
			String timeText = "";
			String timeUnitText = "";
			BusStatus busStatus = BusStatus.NONE;
			if(statusMap!=null){
				 llBusGPS = (LatLng)statusMap.get("LatLng");
				 distText = (String)statusMap.get("DistText");
				 timeText = (String)statusMap.get("TimeText");
				 timeUnitText = (String)statusMap.get("TimeUnitText");
				 busStatus = (BusStatus)statusMap.get("BusStatus");
				 
			}
			// 更新公车位置
            if (mIsInitMapData) {
                if (llBusGPS == null) {
                	if (mCurBusMarker != null) {
                		mCurBusMarker.remove();
                	}
                	mCurBusMarker = null;
                } else { 
                    drawBusCurPositionOnMap(llBusGPS);
                }
            }
            
            // 更新公车状态显示
			if (busStatus == BusStatus.BUS_ARRIVING) {
                llBusDetailInfo.setVisibility(View.VISIBLE);
                rlBusStatus.setVisibility(View.INVISIBLE);
                timeUnitText = "";

                remainingTime.setTextColor(0xfff39700);
                busInfoTextView.setTextColor(0xfff39700);
			} else if (busStatus == BusStatus.BUS_ON_STATION) {	//	公车进站
                llBusDetailInfo.setVisibility(View.INVISIBLE);
                rlBusStatus.setVisibility(View.VISIBLE);
                textViewBusStatus.setTextColor(0xffe83828);
			} else if (busStatus == BusStatus.BUS_OVER_STATION) {
                llBusDetailInfo.setVisibility(View.INVISIBLE);
                rlBusStatus.setVisibility(View.VISIBLE);
                textViewBusStatus.setTextColor(0xff717171);
			} else if (busStatus == BusStatus.BUS_OVER_ROUTE) {
                llBusDetailInfo.setVisibility(View.INVISIBLE);
                rlBusStatus.setVisibility(View.VISIBLE);
                textViewBusStatus.setTextColor(0xfff39700);
			} else if (busStatus == BusStatus.GPS_ERROR) {
                llBusDetailInfo.setVisibility(View.INVISIBLE);
                rlBusStatus.setVisibility(View.VISIBLE);
                textViewBusStatus.setTextColor(0xff000000);
			} else {
		        llBusDetailInfo.setVisibility(View.VISIBLE);
                rlBusStatus.setVisibility(View.INVISIBLE);
                remainingTime.setTextColor(0xff000000);
                busInfoTextView.setTextColor(0xff000000);
			}
			// Both text views get the same distance text, since only one of the two panels is
			// visible at a time.
			textViewBusStatus.setText(distText);
			busInfoTextView.setText(distText);
			timeUnit.setText(timeUnitText);
			remainingTime.setText(timeText);
		
			// 更新车道的车辆图标位置
		    updateBusIcon(llBusGPS);
		    
			//公车行驶信息采集
			int is_server_data=1;
			// A record without a collection time from the server is flagged 0 as not server data;
			// otherwise the flag stays 1.
			if(TextUtils.isEmpty(mLastBusOPDT)){
				is_server_data=0;
			}
			String sid=mCurSID;
			 String lon=llBusGPS.longitude+"";
			 String lat=llBusGPS.latitude+"";
			 String opdt=mLastBusOPDT;
			 String rsid=getCurRsid();
			 String remaining_time=timeText;
			 String remaining_dist=distText;
			 // This path always sends remaining_stations as an empty string.
			 String remaining_stations="";
			 String user_time=AppHelper.getCurTime();
			 addGpsTimeRecord(sid,lon,lat,opdt,is_server_data,rsid,remaining_time,remaining_dist,remaining_stations,user_time);
    	} 
		catch(Exception e){
			e.printStackTrace();
		}
    	
    }
    /**
     * Returns the rsid of the selected station, or an empty string when the route or its station
     * list is missing or the index is past the end.
     */
    private String getCurRsid(){
    	String rsid = "";
    	if (mRoute != null) {
    		ArrayList<Station> stations = mRoute.getStations();
    		if (stations != null && stations.size() > mCurSelStationIndex) {
        		Station station = stations.get(mCurSelStationIndex);
        		rsid = station.getRsid();
        	}
    	}
    	return rsid;
    }
    
    /**
     * Re-parses the last stored fix against the selected station without a network call. The work
     * is posted to a Handler on the calling thread's looper, and nothing happens before the parser
     * exists.
     */
    public void refreshGPSData(){
    	new Handler().post(new Runnable() {  
            @Override  
            public void run() {  
            	 if (mBusStatusParser != null) {
    	            //GPS信息更新
    	    		Map<String, Object> statusMap=null;
    	    		try {
    					statusMap = mBusStatusParser.parse(mCurSelStationIndex, mLastBusGPS, mLastBusOPDT, mLastBusSvrTimeStr);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    	    		updateBusStatusOnUI(statusMap);
    	    	}
            }  
        }); 
    }
    /**
     * Wraps one status update as a JSON record and buffers it. Once the buffer reaches 50 entries
     * it is flushed, and postRouteTimeInfo empties it.
     */
    private void addGpsTimeRecord(String sid,String lon,String lat,String opdt,int is_server_data,String rsid,String remaining_time,String remaining_dist,String remaining_stations,String user_time){
    	  BusTimeRecordEntity busTimeRecordEntity=new BusTimeRecordEntity();
    	  busTimeRecordEntity.setSid(sid);
          busTimeRecordEntity.setLon(lon);
          busTimeRecordEntity.setLat(lat);
          busTimeRecordEntity.setOpdt(opdt);
          busTimeRecordEntity.setIs_server_data(is_server_data);
          busTimeRecordEntity.setRsid(rsid);
          busTimeRecordEntity.setRemaining_time(remaining_time);
          busTimeRecordEntity.setRemaining_dist(remaining_dist);
          busTimeRecordEntity.setRemaining_stations(remaining_stations);
          busTimeRecordEntity.setUser_time(user_time);
          
          String jsonBus=BusTimeRecordEntity.toJsonString(busTimeRecordEntity);
          addBusDetailRecord(jsonBus);
          if(mBusDetailRecordList.size()>=50){
        	  postRouteTimeInfo();
          }
    }
    
    /**
     * Synchronized on the activity, like postRouteTimeInfo, so appends and flushes do not
     * interleave.
     */
    synchronized void addBusDetailRecord(String json) {
    	mBusDetailRecordList.add(json);
    }
    
    /**
     * Places the list icon for the bus. Example: station stakes [0,10,20], bus at stake 14, so
     * last=1 and next=2; with 400 to the last station and 600 to the next, the total is 1000, half
     * is 500 and rate is 0.4. Rate at or below 0.5 puts the icon under station 1, and 400/500=0.8
     * picks slot 3.
     */
    private void updateBusIcon(LatLng llBusGPS) {
		int busStakeIndex = getToMinDistStakeIndexGPS(llBusGPS, 0);
    	int nBusNextStaIndex = getBusNextStationIndex(busStakeIndex);
    	int nBusLastStaIndex = getBusLastStationIndex(busStakeIndex);
		int nBusNextStaStakeIndex = mStationInStakesIndexList.get(nBusNextStaIndex);
		int nBusLastStaStakeIndex = mStationInStakesIndexList.get(nBusLastStaIndex);
		int toNextStaDist = (int)getTwoStakeDist(busStakeIndex, nBusNextStaStakeIndex);
		int toLastStaDist = (int)getTwoStakeDist(nBusLastStaStakeIndex, busStakeIndex);
		int nDistance = toLastStaDist + toNextStaDist;
		if (nDistance > 0) {
			int nHalfDistance = nDistance / 2;
			double rate = 0;
			// When either side is 0 the rate stays 0, so a bus exactly at a station stake always
			// goes in the first-half branch under the earlier station.
			if (toLastStaDist > 0 && toNextStaDist > 0) {
				rate = toLastStaDist/(double)nDistance;
			}
			int nBusIconStaIndex = nBusNextStaIndex;
			int nBusIconIndex;
			// Slots 2 and 3 under a station cover the first half of the leg after it; slots 0 and
			// 1 under the next station cover the second half before it.
			if (rate <= 0.5) {
				nBusIconStaIndex -= 1;
				if (toLastStaDist/(double)nHalfDistance <= 0.5) {
					nBusIconIndex = 2;
				} else {
					nBusIconIndex = 3;
				}
			} else {
				if ((toLastStaDist-nHalfDistance)/(double)nHalfDistance <= 0.5) {
					nBusIconIndex = 0;
				} else {
					nBusIconIndex = 1;
				}
			}
			refreshBusIcon(nBusIconStaIndex, nBusIconIndex);
		}
    }
    
    private int[] mIconList = new int[]{R.id.busImageView1, R.id.busImageView2, R.id.busImageView3, R.id.busImageView4};
    private ImageView mLastBusImageView;
    
    /**
     * Only currently laid-out children are checked, each by its tag read as a list position. When
     * the target station is off screen nothing changes and the previous icon stays visible.
     */
    private void refreshBusIcon(int nBusIconStaIndex, int nBusIconIndex) {
		for (int i=0; i<listView.getChildCount(); i++) {
			View itemView = listView.getChildAt(i);
			int position = (Integer)itemView.getTag();
			if (position != nBusIconStaIndex) continue;
			
			int nIconID = mIconList[nBusIconIndex];
			ImageView imageView = (ImageView)itemView.findViewById(nIconID);
			imageView.setVisibility(View.VISIBLE);
			// The previous icon is hidden only when a different icon is shown, so the same slot
			// shown twice stays visible.
			if (mLastBusImageView != null && mLastBusImageView != imageView) {
				mLastBusImageView.setVisibility(View.INVISIBLE);
			}
			mLastBusImageView = imageView;
			break;
		}
    }
    
    
    /**
     * Nearest stake by converted map coordinates, scanning from start_node_index. Ties keep the
     * earlier stake, and a start past the end returns -1.
     */
    private int getToMinDistStakeIndexBD(LatLng latlngBD, int start_node_index) {
    	int index = -1;
    	double dist = Double.MAX_VALUE;
    	for (int i=start_node_index; i<mStakeList.size(); i++) {
        	Stake stakeX = mStakeList.get(i);
        	LatLng latlngX = stakeX.getLatlngBD();
        	double distX = getTwoPointsDistance(latlngBD, latlngX);
        	if (distX < dist) {
        		index = i;
        		dist = distX;
        	}
        }
    	return index;
    }
    
    /**
     * Same scan using raw GPS stake coordinates, for positions that come straight from the bus
     * feed.
     */
    private int getToMinDistStakeIndexGPS(LatLng latlngGPS, int start_node_index) {
    	int index = -1;
    	double dist = Double.MAX_VALUE;
    	for (int i=start_node_index; i<mStakeList.size(); i++) {
        	Stake stakeX = mStakeList.get(i);
        	LatLng latlngX = stakeX.getLatlng();
        	double distX = getTwoPointsDistance(latlngGPS, latlngX);
        	if (distX < dist) {
        		index = i;
        		dist = distX;
        	}
        }
    	return index;
    }
    
    /**
     * Path length along the route: the sum of consecutive stake-to-stake distances from index1 to
     * index2, or 0 when index2 is not after index1. Each += truncates to int, so parts 12.7 and
     * 8.6 give 12 and then 20.
     */
    private int getTwoStakeDist(int stakeIndex1, int stakeIndex2) {
    	int dist = 0;
    	Stake stake1 = mStakeList.get(stakeIndex1);
    	LatLng lastLatLng = stake1.getLatlng();
    	for (int i=stakeIndex1+1; i<=stakeIndex2; i++) {
    		Stake stake = mStakeList.get(i);
    		LatLng latLng = stake.getLatlng();
			dist += getTwoPointsDistance(lastLatLng, latLng);
			lastLatLng = latLng;
		}
    	return dist;
    }
    
	/**
	 * Dispatches clicks by view id; most actions also log an analytics event.
	 */
	class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				MobclickAgent.onEvent(BusLineInfoDetailsActivity.this, "ClickBusLineGoback");
				onClickGoback();
				break;
			case R.id.shareView:
				doShare();
				MobclickAgent.onEvent(BusLineInfoDetailsActivity.this, "ClickBusLineShareView");
				break;
			case R.id.switch_map:
				MobclickAgent.onEvent(BusLineInfoDetailsActivity.this, "ClickBusLineSwitchMap");
				onClickSwitchMap();
				break;
			case R.id.refreshData:
				onClickRefreshData();
				break;
			case R.id.commentLayout:
				MobclickAgent.onEvent(BusLineInfoDetailsActivity.this, "ClickBusLineCommentLayout");
				onClickCommentLayout();
				break;
			case R.id.noticeLayout:
				MobclickAgent.onEvent(BusLineInfoDetailsActivity.this, "ClickBusLineNoticeLayout");
				// The reminder screen gets the route sid and the selected station's rsid as
				// extras.
				Intent intent = new Intent(BusLineInfoDetailsActivity.this, ReminderActivity.class);
				intent.putExtra("sid", mCurSID);
				intent.putExtra("rsid", getCurRsid());
		        startActivity(intent);
				break;
			case R.id.complaintLayout:
				MobclickAgent.onEvent(BusLineInfoDetailsActivity.this, "ClickBusLineComplaintLayout");
				Intent intent2 = new Intent(BusLineInfoDetailsActivity.this, CreateComplaintAndPraiseActivity.class);
		        startActivity(intent2);
				break;
			default:
				break;
			}
		}
		
	}
	
    /**
     * Default selection: the station nearest the registered station, or the device location when
     * there is none. If only the longitude parses, the latitude stays the device value. Any result
     * below 0 becomes 0.
     */
    private int initDefaultSelStationIndex() {
		double lat = BaseMainApp.getInstance().locationLatitude;
		double lon = BaseMainApp.getInstance().locationLontitude;
		if (regStation != null) {
			String lonStr = regStation.getLon();
			String latStr = regStation.getLat();
			try {
				lon = Double.parseDouble(lonStr);
				lat = Double.parseDouble(latStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LatLng latLng = new LatLng(lat, lon);
		int stationIndex = this.getToMinDistStationIndex(latLng);
		return stationIndex >= 0? stationIndex : 0;
	}
    
    /**
     * A zero latitude or longitude is treated as no location and selects station 0. Stations
     * without coordinates measure as Double.MAX_VALUE and never win; if none has coordinates the
     * result is -1.
     */
    private int getToMinDistStationIndex(LatLng latlng) {
    	if (latlng.latitude == 0 || latlng.longitude == 0) {
    		return 0;
    	}
    	int nIndex = -1;
    	double dist = Double.MAX_VALUE;
    	ArrayList<Station> stationList = mRoute.getStations();
    	for (int i=0; i<stationList.size(); i++) {
        	Station station = stationList.get(i);
        	LatLng latlngX = station.getLatlng();
        	double distX = getTwoPointsDistance(latlng, latlngX);
        	if (distX < dist) {
        		nIndex = i;
        		dist = distX;
        	}
        }
    	return nIndex;
    }

    /**
     * Highlights the selection only when the index is below the number of child views currently
     * created.
     */
    private void updateStationList(int curSelStationIndex) {
		if (curSelStationIndex < listView.getChildCount()) {
			View child = listView.getChildAt(curSelStationIndex);
			setCurSelChildView(child, curSelStationIndex);
		}
    }
    
    /**
     * Returns the first station from index 1 whose stake lies after the bus stake, or the last
     * station if none does. With stakes [0,10,20]: bus 5 gives 1, bus 10 or 14 gives 2, bus 25
     * gives 2.
     */
    private int getBusNextStationIndex(int busStakeIndex) {
    	int index = 1;
    	for (int i=1; i<mStationInStakesIndexList.size(); i++) {
    		index = i;
    		int stakeIndex = mStationInStakesIndexList.get(i);
    		if (stakeIndex > busStakeIndex) break;
    	}
    	return index;
    }
    
    /**
     * Returns the last station whose stake is at or before the bus stake, defaulting to 0. With
     * stakes [0,10,20]: bus 5 gives 0, bus 10 or 14 gives 1, bus 25 gives 2.
     */
    private int getBusLastStationIndex(int busStakeIndex) {
    	int index = 0;
    	for (int i=0; i<mStationInStakesIndexList.size(); i++) {
    		int stakeIndex = mStationInStakesIndexList.get(i);
    		if (stakeIndex > busStakeIndex) break;
    		index = i;
    	}
    	return index;
    }
    
    
	boolean mCenterBusOnce = true;
	/**
	 * Cleared when loading the geometry throws. handleGPSData then shows a pending-data message
	 * for most error codes.
	 */
	private boolean mInitNodesAndStakesSucc = true;
	/**
	 * Loads the route geometry. On success it builds the stake data and the parser, then starts
	 * polling immediately. The three target lists are cleared first so a repeated load does not
	 * append to old points.
	 */
	private void getRouteNodesAndStakes(String sid) {
		mRouteNodeList.clear();
		mStationNodeIndexList.clear();
		mStationStakes.clear();
		
		showLoading();
    	InterfaceFunc.getRouteNodesAndStakes(sid, false, new IServer.OnServerCallback() {
            public void onReturn(IServer server, JSONObject jsRespone) {
            	try {
            		// On a server or network failure only a message is shown. One code gets an
            		// orange colour, and no polling starts from this branch.
            		if(!server.getSucc()){
            			hideLoading();
						String message = server.getMessage();
						int color = 0xff000000;
						if (!server.getLocalSucc()) {
		        			message = "手机网络不给力";
		        		} else {
		        			String code = server.getCode();
		        			if (code != null && code.equals("C00205")) {
		        				color = 0xfff39700;
		        			}
		        		}
						showBusStatus(message, color);
					} else {
						JSONObject dataObject = jsRespone.getJSONObject("D");
		            	Gson gson = new Gson();
		            	// Gson maps the D object onto RouteNodesAndStakes through a TypeToken.
		            	Type type = new TypeToken<RouteNodesAndStakes>(){}.getType();
		            	RouteNodesAndStakes nodesAndStakes = gson.fromJson(dataObject.toString(), type);

    					initBusData(nodesAndStakes);
    					
    					// 初始化公车状态解析器
			    		ArrayList<Station> stationList = mRoute.getStations();
    					// The parser shares the station list and the just-replaced stake list. Its
    					// init needs the station-to-stake indices, so it must run after
    					// initBusData.
    					mBusStatusParser = new BusStatusParser(stationList, mStakeList);
    					boolean bInitOK = mBusStatusParser.init(mStationInStakesIndexList);
    					if (!bInitOK) {
    						throw new RuntimeException("init BusStatusParse failed!");
    					}

	    				startUpdateGPSData(0);
					}
				} catch (RuntimeException e) {
					mInitNodesAndStakesSucc = false;
					hideLoading();
					startUpdateGPSData(0);
					LogUtil.logAndReport(BusLineInfoDetailsActivity.class.getName(), e);
				} catch (Exception e) {
					mInitNodesAndStakesSucc = false;
					hideLoading();
					showBusStatus("班车数据更新中");
					LogUtil.logAndReport(BusLineInfoDetailsActivity.class.getName(), e);
		        }
            }
		});
	}
	
	private void showBusStatus(String hint) {
		showBusStatus(hint, 0xff000000);
	}
	/**
	 * Switches to the single-line status panel; the one-argument form uses black.
	 */
	private void showBusStatus(String hint, int color) {
		llBusDetailInfo.setVisibility(View.INVISIBLE);
        rlBusStatus.setVisibility(View.VISIBLE);
    	textViewBusStatus.setTextColor(color);
    	textViewBusStatus.setText(hint);
	}
	
	/**
	 * Builds the route geometry from the server data. Bad entries clear bInitOK but the work
	 * continues, so as much as possible is drawn; the exception is thrown only at the end.
	 */
	private void initBusData(RouteNodesAndStakes nodesAndStakes) throws Exception{
		boolean bInitOK = true;
		// Set first, so later status updates manage the bus marker even if this method throws.
		if (!mIsInitMapData) {
			mIsInitMapData = true;
		}
		// 位置点集合
		ArrayList<GpsLngLat> nodeList = nodesAndStakes.getNodes();
		if (nodeList == null || nodeList.size() == 0) {
			bInitOK = false;
		}
		if(nodesAndStakes.isOpenMapSwitcher()){
			switchMapImageView.setVisibility(View.VISIBLE);
		}
		// Highlights the default station now that the station list has laid out children.
		updateStationList(mCurSelStationIndex);
		for (int i=0; i<nodeList.size(); i++) {
			GpsLngLat lngLat = nodeList.get(i);
			String lon = lngLat.getLon();
			String lat = lngLat.getLat();
			try {
				double lonX = Double.parseDouble(lon);
				double latX = Double.parseDouble(lat);
				LatLng latLng = new LatLng(latX, lonX);
				mRouteNodeList.add(latLng);
			} catch (Exception e) {
				bInitOK = false;
			}
		}
		drawRoutePolyline(mRouteNodeList);
		
		// 桩点集合
		mStakeList = nodesAndStakes.getStakes();
		if (mStakeList == null || mStakeList.size() == 0) {
			bInitOK = false;
		}
		for (int i=0; i<mStakeList.size(); i++) {
			Stake stake = mStakeList.get(i);
			String lat = stake.getLat();
			String lon = stake.getLon();
			try {
				double latX = Double.parseDouble(lat);
				double lonX = Double.parseDouble(lon);
				LatLng latLng = new LatLng(latX, lonX);
				stake.setLatlng(latLng);
				
				// Each stake also gets a map-coordinate copy converted from GPS. Station
				// coordinates are compared with these copies.
				CoordinateConverter converter  = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(latLng);
				LatLng latLngBD = converter.convert();
				stake.setLatlngBD(latLngBD);
			} catch (Exception e) {
				bInitOK = false;
			}
		}

		// Station coordinates are used as map coordinates without conversion. Each search starts
		// one past the previous match, so no two stations share a stake: if A and B are both
		// nearest stake 3, A gets 3 and B gets the nearest from 4 on.
		ArrayList<Station> stationList = mRoute.getStations();
		int start_node_index = 0;
		for (int i=0; i<stationList.size(); i++) {
			Station station = stationList.get(i);
			String lat = station.getLat();
			String lon = station.getLon();
			try {
				double latX = Double.parseDouble(lat);
				double lonX = Double.parseDouble(lon);
				LatLng latlngBD = new LatLng(latX, lonX);
				station.setLatlng(latlngBD);

				// avoid same node index
				int index = getToMinDistStakeIndexBD(latlngBD, start_node_index);
				// A failed search returns -1 and that station is skipped, so the index list can be
				// shorter than the station list.
				if (index >= 0) {
					start_node_index = index+1;
					mStationInStakesIndexList.add(index);
				}
			} catch (Exception e) {
				bInitOK = false;
			}
		}
		// Stations are drawn before the incomplete-data exception, so the map still shows them.
		drawStations(stationList);
		if (!bInitOK) {
			throw new RuntimeException("nodeList or stakeList or stationList is error");
		}
	}
	
	/**
	 * Replays positions every 500 ms, either from JSON GPS records or from the stake list, through
	 * the same parse and UI path as live data. Replay stops at the end of the source or when
	 * polling is switched off.
	 */
	private void testUpdateGPSData(final int index, final JSONArray gpsArray) {
		if (index < 0) return;
		
		LatLng curBusGPS = mLastBusGPS;
    	String hintText;
    	LatLng busGPS;
    	String collect_time = "";
		if (TEST_BUS_MOVE_MODE_USE_GPS && gpsArray != null && gpsArray.length() != 0) {
			if (index >= gpsArray.length()) {
				return;
			}
			hintText = "[GPS] ";
			busGPS = getLatLngFromGPS(gpsArray, index);
			collect_time = getCollectTimeFromGPS(gpsArray, index);
			if (busGPS == null) return;
		} else {
			if (index >= mStakeList.size()) {
				return;
			}
    		hintText = "[桩点] ";
			Stake stake = mStakeList.get(index);
			busGPS = stake.getLatlng();
			
			// set debug variable
			curBusGPS = busGPS;
			mLastBusOPDT = DateUtil.getCurTimeSecond();
			mLastBusSvrTimeStr = DateUtil.getCurTimeSecond();
		}

		if (!mCurSID.equals("")) {
			// 新增延迟文字
			String forecastText = "";
			// check delay postion
			if (collect_time != null && !collect_time.equals("")) {
				Date collectDate = DateUtil.strToDate(collect_time);
				if (mTestLastServerTime == null) {
					curBusGPS = busGPS;
					mLastBusOPDT = collect_time;
					mLastBusSvrTimeStr = collect_time;
					mTestLastServerTime = collectDate;
				} else {
					long timestamp = mTestLastServerTime.getTime() + 5000;
					if (collectDate.getTime() > timestamp) {
						forecastText = " | 延迟";
						Date delayDate = new Date(timestamp);
						mLastBusSvrTimeStr = DateUtil.dateToStr(delayDate);
						mTestLastServerTime = delayDate;
					} else {
						curBusGPS = busGPS;
						mLastBusOPDT = collect_time;
						mLastBusSvrTimeStr = collect_time;
						mTestLastServerTime = collectDate;
					}
				}
			}
			
			hintText += "采:" + mLastBusOPDT + " | 服:" + mLastBusSvrTimeStr;
			hintText += forecastText;
			hintTextView.setText(hintText);
			
			// 设置公车状态
			Map<String, Object> statusMap = null;
			try {
				// The parser gets the new position, while the raw marker and mLastBusGPS get
				// curBusGPS, which keeps the old point during a simulated delay.
				statusMap = mBusStatusParser.parse(mCurSelStationIndex, busGPS, mLastBusOPDT, mLastBusSvrTimeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateBusStatusOnUI(statusMap);
			drawBusRealPositionOnMap(curBusGPS);
			
			mLastBusGPS = curBusGPS;
		
			if (bKeepUpdateGPS) {
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	// The same index is retried until the server time equals the collection
		            	// time, meaning the record was accepted.
		            	if (mLastBusSvrTimeStr.equals(mLastBusOPDT)) {
		            		testUpdateGPSData(index+1, gpsArray);
		            	} else {
		            		testUpdateGPSData(index, gpsArray);
		            	}
		            }
		        }, 500);
			}
		}
	}
	
	/**
	 * Simulated server clock for the replay; null until the first record with a collection time.
	 */
	private Date mTestLastServerTime = null;
	/**
	 * Returns an empty string when the record or its collect_time key is missing, which turns off
	 * the delay simulation for that step.
	 */
	private String getCollectTimeFromGPS(JSONArray gpsArray, int index) {
		String collect_time = "";
		try {
			collect_time = gpsArray.getJSONObject(index).getString("collect_time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return collect_time;
	}
	/**
	 * Returns null when the record or a coordinate key is missing; the caller stops the replay on
	 * null.
	 */
	private LatLng getLatLngFromGPS(JSONArray gpsArray, int index) {
		LatLng latLng = null;
		try {
			JSONObject jsonObject = gpsArray.getJSONObject(index);
			String longitude = jsonObject.getString("longitude");
			String latitude = jsonObject.getString("latitude");
			double lng = Double.parseDouble(longitude);
			double lat = Double.parseDouble(latitude);
			latLng = new LatLng(lat, lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return latLng;
	}
	
	/**
	 * mOptionList holds the station icon options handed to the overlay manager. mStaionMarkerList
	 * holds the name bubble markers, whose list index equals the station index.
	 */
	List<OverlayOptions> mOptionList = new ArrayList<OverlayOptions>();
	List<Marker> mStaionMarkerList = new ArrayList<Marker>();
	OverlayManager mOverlayManager = null;
	/**
	 * Adds two markers at each station point: an icon (start, end or intermediate) and a hidden
	 * name bubble. Both carry the station index in a Bundle, which the marker click listener
	 * reads.
	 */
	private void drawStationMaker(List<Station> stations) throws Exception{
    	mOptionList.clear();
	    for (int i=0; i<stations.size(); i++) {
	    	Station station = stations.get(i);
	    	LatLng llStation = new LatLng(Double.parseDouble(station.getLat()), Double.parseDouble(station.getLon()));
	    	
	    	String title = station.getSta_name();
	    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	int stationRes;
	    	if (i == 0) {
				stationRes = com.solrotra.busservice.R.drawable.bus_station_start;
			} else if (i == stations.size()-1) {
				stationRes = com.solrotra.busservice.R.drawable.bus_station_end;
			} else {
				stationRes = com.solrotra.busservice.R.drawable.bus_station_node;
			}
	    	
	    	ImageView imageView = new ImageView(inflater.getContext());
	    	imageView.setImageResource(stationRes);
	    	View view = imageView;
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("index", i);
	    	// 构建MarkerOption，用于在地图上添加Marker
	    	BitmapDescriptor bdStation = BitmapDescriptorFactory.fromView(view);
	    	OverlayOptions option = new MarkerOptions().position(llStation).icon(bdStation).extraInfo(bundle);
	    	mOptionList.add(option);
	    	
	    	View hintView = inflater.inflate(R.layout.bus_custom_route_info_map_bubble_view, null);
	    	TextView titleTV = (TextView)hintView.findViewById(R.id.title);
	    	titleTV.setText(title);
	    	BitmapDescriptor bdStationHint = BitmapDescriptorFactory.fromView(hintView);
	    	OverlayOptions optionHint = new MarkerOptions().position(llStation).icon(bdStationHint).extraInfo(bundle);
	    	
	        // 在地图上添加Marker，并隐藏
	        Marker markerHint = (Marker) mBaiduMap.addOverlay(optionHint);
	        markerHint.setVisible(false);
	        mStaionMarkerList.add(markerHint);
	    }

	    // The overlay manager draws the icons and supplies their extent for zoomToSpan. Its own
	    // marker callback consumes taps, while the map-level listener set in initView handles
	    // bubbles.
	    mOverlayManager = new OverlayManager(mBaiduMap) {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				return true;
			}
			
			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return mOptionList;
			}

			@Override
			public boolean onPolylineClick(Polyline arg0) {
				return false;
			}
		};
		mOverlayManager.addToMap();
		// Once the map finishes loading, the view is fitted to all station icons.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (mOverlayManager != null) {
                	mOverlayManager.zoomToSpan();
                }
            }
        });
	}
	
	/**
	 * Draws the node list as one polyline of width 9 in the route colour; an empty or null list
	 * draws nothing.
	 */
	private void drawRoutePolyline(List<LatLng> nodeList) {
		if (nodeList == null || nodeList.size() == 0) {
			return ;
		}
		 int color = UIUtil.getColorById(com.solrotra.busservice.R.color.syy_bus_line);
		 OverlayOptions oPolyline = new PolylineOptions().width(9).color(color).points(nodeList);
	     mBaiduMap.addOverlay(oPolyline);
	}
	
	/**
	 * Marks every node with a translucent blue dot and every stake with a red dot. The stakes use
	 * converted coordinates, so this needs initBusData to have run.
	 */
	private void drawNodesAndStakes(ArrayList<LatLng> nodeList, ArrayList<Stake> stakeList) {
		TextView nodeView = new TextView(mMapView.getContext());
		nodeView.setText(".");
		nodeView.setTextColor(0x650000ff);
    	BitmapDescriptor bdNode = BitmapDescriptorFactory.fromView(nodeView);
		for (int i=0; i<nodeList.size(); i++) {
			LatLng latLng = nodeList.get(i);
			LatLng markerLatLng = new LatLng(latLng.latitude,latLng.longitude);
			OverlayOptions optionHint = new MarkerOptions().position(markerLatLng).icon(bdNode);
			Marker marker = (Marker)mBaiduMap.addOverlay(optionHint);
		}

		TextView view = new TextView(mMapView.getContext());
		view.setText(".");
		view.setTextColor(0xffff0000);
    	BitmapDescriptor bdStation = BitmapDescriptorFactory.fromView(view);
    	for (int i=0; i<stakeList.size(); i++) {
    		Stake stake = stakeList.get(i);
    		LatLng latLng = stake.getLatlngBD();
    		LatLng markerLatLng = new LatLng(latLng.latitude,latLng.longitude);
			OverlayOptions optionHint = new MarkerOptions().position(markerLatLng).icon(bdStation);
			Marker marker = (Marker)mBaiduMap.addOverlay(optionHint);
		}
	}
	
    /**
     * Set by initBusData and never cleared. updateBusStatusOnUI checks it before touching the bus
     * marker.
     */
    private boolean mIsInitMapData = false;
	/**
	 * Converts the GPS position to map coordinates. The marker is created once and then moved, and
	 * it is kept above the station markers.
	 */
	private void drawBusCurPositionOnMap(LatLng llBusGPS) {
		final int bus_icon_res = com.solrotra.busservice.R.drawable.bus_cur_bus;
    	LatLng latLng = gpsToBDLatLng(llBusGPS);
    	if (mCurBusMarker == null) {
	    	// 构建MarkerOption，用于在地图上添加Marker
			ImageView imageView = new ImageView(mMapView.getContext());
			imageView.setBackgroundResource(bus_icon_res);
	    	BitmapDescriptor bdStation = BitmapDescriptorFactory.fromView(imageView);
			OverlayOptions option = new MarkerOptions().position(latLng).icon(bdStation);
		    mCurBusMarker = (Marker) mBaiduMap.addOverlay(option);
		    
        	MapStatus mMapStatus = new MapStatus.Builder().build();
        	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        	mBaiduMap.setMapStatus(mMapStatusUpdate);
    	}
    	mCurBusMarker.setPosition(latLng);
    	mCurBusMarker.setToTop();
		if (mCenterBusOnce) {
			mCenterBusOnce = false;
		}
	}
	/**
	 * Same pattern as drawBusCurPositionOnMap with a separate icon and marker for the raw
	 * position.
	 */
	private void drawBusRealPositionOnMap(LatLng llRealBus) {
		final int bus_icon_res = com.solrotra.busservice.R.drawable.bus_cur_point;
    	LatLng latLng = gpsToBDLatLng(llRealBus);
    	if (mRealBusMarker == null) {
	    	// 构建MarkerOption，用于在地图上添加Marker
			ImageView imageView = new ImageView(mMapView.getContext());
			imageView.setBackgroundResource(bus_icon_res);
	    	BitmapDescriptor bdStation = BitmapDescriptorFactory.fromView(imageView);
			OverlayOptions option = new MarkerOptions().position(latLng).icon(bdStation);
		    mRealBusMarker = (Marker) mBaiduMap.addOverlay(option);
		    
        	MapStatus mMapStatus = new MapStatus.Builder().build();
        	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        	mBaiduMap.setMapStatus(mMapStatusUpdate);
    	}
    	mRealBusMarker.setPosition(latLng);
    	mRealBusMarker.setToTop();
	}
	
	/**
	 * Converts a GPS LatLng with the map SDK's converter, working on a copy of the input point.
	 */
	private LatLng gpsToBDLatLng(LatLng llGPS) {
		LatLng latLng = new LatLng(llGPS.latitude ,llGPS.longitude);
    	CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(latLng);
		LatLng latLngBD = converter.convert();
		return latLngBD;
	}

	/**
	 * Reloads the geometry when nodes or stakes are empty; otherwise fetches the bus position
	 * once. Does nothing without a route id.
	 */
	private void onClickRefreshData() {
		if (mCurSID != null && !mCurSID.equals("")) {
			if (mRouteNodeList == null || mRouteNodeList.size() == 0) {
				getRouteNodesAndStakes(mCurSID);
			} else if (mStakeList == null || mStakeList.size() == 0) {
				getRouteNodesAndStakes(mCurSID);
			} else {
				getGPSDataOnce();
			}
		}
	}
	
	/**
	 * Without posting rights a dialog is shown. Otherwise the route id and name are passed through
	 * DataManager keys, not intent extras.
	 */
	private void onClickCommentLayout() {
		if (!AppHelper.isCanPostTalk()) {
			String message = "你没有权限发表说说，请联系管理员";
			AppHelper.showMessageDialog(this, "提示", message);
		} else {
			DataManager.self().setData(KeyConfig.PublicTalkSid, this.mRoute.getSid());
			DataManager.self().setData(KeyConfig.PublicTalkSname, this.mRoute.getSname());
			
			Intent intent = new Intent(this, CreateCommentActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Captures the share layout as a bitmap. In station mode it is scaled to 450x650 and uploaded
	 * at once. In map mode it first waits for an asynchronous map snapshot.
	 */
	private void doShare() {
		LoadingView.self().show(this, "截图中...");
		mShareBitmap = UIUtil.createViewBitmap(shareLayout);
		if (mIsStationsStatus) {
			mShareBitmap = ImageHelper.zoomBitmap(mShareBitmap, 450, 650);
			PostImgAsyncTask asyncTask = new PostImgAsyncTask();
			asyncTask.execute();
		} else {
			mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
				  public void onSnapshotReady(Bitmap snapshot) {
					  if (snapshot == null) {
						  UIUtil.showToastLong("分享失败，\t请您稍后再试");
						  LoadingView.self().dismiss();
					  } else {
						Bitmap bmp1 = mShareBitmap;
						Bitmap bmp2 = snapshot;
						Bitmap bmOverlay  = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
						Canvas canvas = new Canvas(bmOverlay);
						canvas.drawBitmap(bmp1, new Matrix(), null);
						// The snapshot is drawn at the bottom of the layout image. Example: a
						// layout 1200 high and a snapshot 800 high give y=400; a taller snapshot
						// starts at y=0.
						int y = bmp1.getHeight()-bmp2.getHeight();
						if (y < 0) {
							y = 0;
						}
						canvas.drawBitmap(bmp2, 0, y, null);
						mShareBitmap = bmOverlay;
					    mShareBitmap = ImageHelper.zoomBitmap(mShareBitmap, 450, 650);
						PostImgAsyncTask mAsyncTask = new PostImgAsyncTask();
						mAsyncTask.execute();
					  }
	          }});
		}
	}
	
	private Bitmap mShareBitmap;
	/**
	 * Writes the share bitmap to a fixed temp JPEG and uploads it with the session token. The
	 * listener's mResult and mURL are passed to onUploadImgReturn after the task finishes.
	 */
	private class PostImgAsyncTask extends AsyncTask<Void, Void, String> {
		private String response = "";
		private String mURL = "";
		private boolean mResult = false;
		
		@Override
		protected String doInBackground(Void... params) {
			String pathname = AppHelper.getAppTempDir() + "/ShareImage.jpg";
			File file = new File(pathname);
			// The same path is read again by doShareWithShareSDK, and deleteOnExit only removes
			// the file when the process exits.
			file.deleteOnExit();
			boolean bSave = FileUtil.writeBitmapToFile(mShareBitmap, pathname, FileUtil.FileFormat.JPEG);
			if (bSave && file.exists()) {
				Map<String, String> postParams = new HashMap<String, String>();
			    postParams.put("T", AppSettings.getToken());
			    Map<String, File> files = new HashMap<String, File>();
			    files.put("share_image", file);
			    int time_out_seconds = 15;
			    HttpHelper.upload(Config.UploadFile, files, postParams, time_out_seconds, new HttpHelper.FileUploadListener() {
					public void onProgress(long pro, double precent) {}
					public void onFinish(int code, String res, Map<String, List<String>> headers) {
						mResult = false;
						mURL = "";
						response = code+"";
						// Only an HTTP 200 body is parsed: S is the success flag and D.file_url is
						// the uploaded image address. Any other code leaves the result false.
						if (code == 200) {
							try {
								JSONObject object = new JSONObject(res);
								mResult = object.getBoolean("S");
								if (mResult) {
									JSONObject data = object.getJSONObject("D");
									mURL = data.getString("file_url");
								}
							} catch (Exception e) {
								LogUtil.logAndReport(MineFragment.class.getName(), e);
							}
						}
					}
				});
			}
			return response;
		}
		
		@Override
	    protected void onPostExecute(String response) {
			onUploadImgReturn(mResult, mURL);
	    }
	}
	
	/**
	 * On success the server is asked for a share link. On failure the loading view is dismissed
	 * and a toast is shown.
	 */
	private void onUploadImgReturn(boolean result, String img_url) {
		if (result) {
			String title = "我的班车";
			String text = "分享我在示例公司的班车历程 " + this.titleText.getText();
			postShare(title, text, img_url, mShareBitmap);
		} else {
			UIUtil.showToastLong("分享失败，请您稍后重试");
			LoadingView.self().dismiss();
			LogUtil.logAndReport("share failed");
		}
	}
	
	/**
	 * Exchanges the uploaded image URL for a share link. The loading view is dismissed on every
	 * path, including exceptions.
	 */
	private void postShare(String title, String text, String image_url, Bitmap bitmap) {
		InterfaceFunc.postShare(title, text, image_url, new IServer.OnServerCallback() {
            public void onReturn(IServer server, JSONObject jsRespone) {
            	try {
					if(!server.getSucc()){
						LoadingView.self().dismiss();
						UIUtil.showToastLong(server.getMessage());
					} else {
						String share_url = jsRespone.getJSONObject("D").getString("share_url");
						doShareWithShareSDK(share_url);
						LoadingView.self().dismiss();
					}
				} catch (Exception e) {
					LoadingView.self().dismiss();
					LogUtil.logAndReport(e);
		        }
            }
		});
	}

	/**
	 * Opens the share dialog with the link as title URL, content URL and site URL, and with the
	 * temp JPEG written by the upload task as the image.
	 */
	private void doShareWithShareSDK(String upLoadedImageUrl) {
		
		String title = "我的班车";
		String text = "分享我在示例公司的班车历程 " + this.titleText.getText();
		
		ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        // title标题
        oks.setTitle(title);
        // titleUrl跳转链接
        oks.setTitleUrl(upLoadedImageUrl);
        // text是分享文本
        oks.setText(text);
        // imagePath是图片的本地路径
        String pathname = AppHelper.getAppTempDir() + "/ShareImage.jpg";
        oks.setImagePath(pathname);
        // url分享链接
        oks.setUrl(upLoadedImageUrl);
        // site是分享此内容的网站名称
        oks.setSite(getString(com.solrotra.busservice.R.string.app_name));
        oks.setSiteUrl(upLoadedImageUrl);

        // 启动分享GUI
        oks.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * mCurSelStationIndex is updated first, then the new item is highlighted and the previously
	 * remembered views are reset. The new item's views are kept for the next reset.
	 */
	private void setCurSelChildView(View view, int position) {
		mCurSelStationIndex = position;
		TextView snameTextView = (TextView)view.findViewById(R.id.sname);
		TextView stationNumberTextView = (TextView)view.findViewById(R.id.stationNumberTextView);
		ImageView selStationImageView = (ImageView)view.findViewById(R.id.selStationImageView);
		View stationNode = view.findViewById(R.id.stationNode);
		
		int redAppColor = UIUtil.getColorById(com.solrotra.busservice.R.color.red_app);
		int normalColor = UIUtil.getColorById(com.solrotra.busservice.R.color.black);
		snameTextView.setTextColor(redAppColor);
		stationNumberTextView.setTextColor(redAppColor);
		selStationImageView.setVisibility(View.VISIBLE);
		stationNode.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_line_node_current);

		if (snameLastTextView != null) {
			snameLastTextView.setTextColor(normalColor);
		}
		if (stationLastNumberTextView != null) {
			stationLastNumberTextView.setTextColor(normalColor);
		}
		if (selStationLastImageView != null) {
			selStationLastImageView.setVisibility(View.INVISIBLE);
		}
		if (stationNodeLast != null) {
			int nodeDrawableID = com.solrotra.busservice.R.drawable.bus_circle_border_main_bold;
    		ArrayList<Station> stations = mRoute.getStations();
    		// The previous node view must carry an Integer tag; a missing tag would throw here.
    		int tag = (Integer)stationNodeLast.getTag();
			if (stations != null && tag+1 == stations.size()) {
			}
			stationNodeLast.setBackgroundResource(nodeDrawableID);
		}
		
		snameLastTextView = snameTextView;
		stationLastNumberTextView = stationNumberTextView;
		selStationLastImageView = selStationImageView;
		stationNodeLast = stationNode;
	}
	
	private void onClickGoback() {	
		finish();
	}
	
	/**
	 * Below the zoom threshold, tapping a marker with an index Bundle hides all bubbles and shows
	 * the tapped station's bubble unless it is the start or end. At or above the threshold nothing
	 * changes. Every tap is consumed.
	 */
	BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener(){
        @Override
        public boolean onMarkerClick(Marker marker) {
        	if (mBDMapCurZoomLevel < HintStationMinZoom) {
        		Bundle bundle = marker.getExtraInfo();
        		if (bundle != null) {
        			for (Marker stationMarker : mStaionMarkerList) {
        				stationMarker.setVisible(false);
        			}
        			int index = bundle.getInt("index");
        			if (index > 0 && index < mStaionMarkerList.size() - 1) {
        				Marker hintMarker = mStaionMarkerList.get(index);
        				hintMarker.setVisible(true);
        				hintMarker.setToTop();
        			}
        		}
    		}
            return true;
        }
    };
    
	/**
	 * Tapping empty map hides the intermediate bubbles; POI taps are not consumed.
	 */
	BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {  
        @Override  
        public void onMapClick(LatLng arg0) {
        	hideAllStationNameMarker();
        }
        @Override  
        public boolean onMapPoiClick(MapPoi arg0) {  
           return false;  
        }  
    };  
    /**
     * Last finished zoom level, starting at 12 so bubbles stay hidden until the user zooms in.
     */
    private float mBDMapCurZoomLevel = 12;
    BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeFinish(MapStatus lngLat) {
			float zoom = lngLat.zoom;
			mBDMapCurZoomLevel = zoom;
			if (zoom >= HintStationMinZoom) {
				showAllStationNameMarker();
			} else {
				hideAllStationNameMarker();
			}
		}
		@Override
		public void onMapStatusChange(MapStatus arg0) {}
		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {}
    };
	
	/**
	 * Restarts polling after a stop, but only when route geometry has already loaded. Otherwise
	 * the load path starts polling itself.
	 */
	public void onStart() {
		super.onStart();
        if (!TextUtils.isEmpty(mCurSID) && mRouteNodeList.size() != 0) {
			bKeepUpdateGPS = true;
			startUpdateGPSData(1000);
        }
    }

	public void onPause() {
		super.onPause();
		// Flushes buffered travel records whenever the screen leaves the foreground, so fewer than
		// 50 are not held back.
		postRouteTimeInfo();
	}
	
	/**
	 * Cancels the pending poll. Clearing mCurSID makes replies still in flight fail the tag check
	 * in handleGPSData.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null && run != null) {
			handler.removeCallbacks(run);
		}
		mCurSID = "";
	}
	
	/**
	 * Joins the buffered records into one JSON array text, for example entries {a} and {b} become
	 * "[{a},{b}]". The buffer is cleared right after sending, with no callback, so the send result
	 * does not matter.
	 */
	private synchronized void postRouteTimeInfo() {
		if (mBusDetailRecordList.size() != 0) {
			String jsonAll = "";
			for (int i=0; i<mBusDetailRecordList.size(); i++) {
				String json = mBusDetailRecordList.get(i);
				if (!TextUtils.isEmpty(jsonAll)) {
					jsonAll += ",";
				}
				jsonAll += json;
			}
			InterfaceFunc.postRouteTimeInfo("["+jsonAll+"]", null);
			mBusDetailRecordList.clear();
		}
	}
	
	/**
	 * Stops rescheduling: a poll already posted still runs once, but its reply does not post
	 * another.
	 */
	protected void onStop() {
		super.onStop();
		bKeepUpdateGPS = false;
	}
	
	/**
	 * Toggles between the station list and the map. The bottom layout is hidden in map mode and
	 * restored only when the route allows it.
	 */
	private void onClickSwitchMap() {
		if (mRoute == null) return;
		if (mIsStationsStatus) {
			mIsStationsStatus = false;
			stationsLayout.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			mIsStationsStatus = true;
			mapLayout.setVisibility(View.GONE);
			stationsLayout.setVisibility(View.VISIBLE);
			if (mShowBottomLayout) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Draws the station markers, then centers between the first and last station at the fixed
	 * zoom. The map-loaded callback may later refit the view to all stations.
	 */
	private void drawStations(List<Station> stationList) {
		if (stationList == null || stationList.size() <= 0) {
			return ;
		}
		try {
			drawStationMaker(stationList);
			Station station = stationList.get(0);
			double latStart = Double.parseDouble(station.getLat());
			double lngStart = Double.parseDouble(station.getLon());
			Station stationEnd = stationList.get(stationList.size()-1);
			double latEnd = Double.parseDouble(stationEnd.getLat());
			double lngEnd = Double.parseDouble(stationEnd.getLon());
			double lat = (latStart + latEnd) / 2;
			double lng = (lngStart + lngEnd) / 2;
			LatLng centerPoint = new LatLng(lat,lng);
	        setCenterPoint(centerPoint);
		} catch (Exception e) {
			LogUtil.logAndReport(BusLineInfoDetailsActivity.class.getName(), e);
		}
	}
	
    /**
     * Returns Double.MAX_VALUE when either point is null, so such points never win the
     * nearest-point searches.
     */
    private double getTwoPointsDistance(LatLng point1, LatLng point2) {
    	double dist = Double.MAX_VALUE;
    	if (point1 != null && point2 != null) {
    		dist = MathUtil.getTwoPointsDistance(point1.longitude, point1.latitude, point2.longitude, point2.latitude);
    	}
    	return dist;
	}
    
    
}
