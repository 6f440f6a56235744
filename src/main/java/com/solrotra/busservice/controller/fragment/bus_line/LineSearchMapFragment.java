/*
 * Lets the user pick a spot on a map, either by long-pressing or by choosing a place suggestion
 * typed into the search box. It marks the spot with a pin and a range square, then asks the server
 * for nearby stations and draws a node marker and a name bubble for each one. All name bubbles
 * show only at zoom 16 or more; below that, tapping a node shows just its own bubble. Tapping a
 * bubble queries the lines through that station, stores them in the data manager and opens a
 * result popup. A broadcast receiver moves the map to the new city's center when the city changes.
 */
package com.solrotra.busservice.controller.fragment.bus_line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.adapter.PopupWindowMapSuggestionAdapter;
import com.solrotra.busservice.controller.popup.MapResultPopupWindow;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.thirdparty.baidumap.OverlayManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineSearchMapFragment extends Fragment {
    private SuggestionSearch mSuggestionSearch = null;

    private View mMainView;
    MapView mMapView;
    BaiduMap mBaiduMap;
    /**
     * Zoom threshold for name bubbles: at or above it onMapStatusChangeFinish shows every bubble;
     * below it they are hidden and a node tap shows only its own bubble.
     */
    private static final float HintStationMinZoom = 16;//站名单独显示的最小地图显示级别.
    /**
     * Fallback center, used by initView when the stored city latitude or longitude can't be parsed
     * as a double.
     */
    private static final LatLng GEO_SHENGZHENG_ZTE = new LatLng(22.543755,113.955528);//默认中心点坐标

    /**
     * Only the presence of these keys in a marker's extras matters; onMarkerClick tests them with
     * containsKey to tell a name bubble from a station node.
     */
    static final String STATION_TYPE_NAME = "STATION_TYPE_NAME";//用于在额外信息（Extra Info) 中标识是 站名图标
    static final String STATION_TYPE_NODE = "STATION_TYPE_NODE";//用于在额外信息（Extra Info) 中标识是 站点类型图标
    /**
     * One node option per station, in the server's order; position i matches mStationNameOOList
     * and mStaionNameList because one loop fills all three, though getOverlayOptions may insert
     * the corner markers at the front.
     */
    List<OverlayOptions> mStationNodeOOList = new ArrayList<OverlayOptions>();

    /**
     * Bubble options are kept, not just added, so bubbles can be re-added after
     * hideAllStationNameMarkers removes them from the map.
     */
    List<OverlayOptions> mStationNameOOList = new ArrayList<OverlayOptions>();
    /**
     * Only the bubble markers currently on the map; hideAllStationNameMarkers removes each one and
     * empties the list.
     */
    List<Marker> mStaionNameMarkerList = new ArrayList<Marker>();
    /**
     * Titles at the same index as mStationNameOOList, used to re-title re-added bubbles, since
     * onClickStationMarker reads the marker title to build its query.
     */
    List<String> mStaionNameList = new ArrayList<String>();

    private MapResultPopupWindow mMapResultPopupWindow;

    /**
     * Rebuilt by every addStationMarker call; the map-loaded callback reads the latest instance.
     */
    OverlayManager mOverlayManager = null;

    BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean result = false;
            Bundle bundle = marker.getExtraInfo();
            // Markers added with no extras, such as the two corner points, return false so the
            // click is not consumed here.
            if (bundle == null){
                result = false;
            }else {
                if (bundle.containsKey(STATION_TYPE_NAME)){
                    // The guide step from AppSettings is compared with 0, 1 and 2 in this class;
                    // at step 2 a bubble tap dismisses the guide before the line query starts.
                    if (AppSettings.getShowMapIntroLocation() == 2){
                        ((MainActivity)getActivity()).dismissMapGuide();
                    }

                    onClickStationMarker(marker);
                }else if (bundle.containsKey(STATION_TYPE_NODE)){//点击的是站点图标

                    // Below the threshold the bubbles are hidden, so the tapped node's stored
                    // index picks its bubble option; at or above it all bubbles already show and
                    // the tap only consumes the click.
                    if (mBDMapCurZoomLevel < HintStationMinZoom && bundle.containsKey("index")){
                        hideAllStationNameMarkers();//隐藏所有的站名
                        int index = bundle.getInt("index");
                        String title = bundle.getString("title");
                        // The index is valid only while mStationNameOOList still holds the station
                        // set that built this node, which clearStationLists resets together with
                        // the nodes.
                        OverlayOptions o = mStationNameOOList.get(index);

                        Marker marker2 = (Marker)mBaiduMap.addOverlay(o);
                        marker2.setTitle(title);
                        mStaionNameMarkerList.add(marker2);

                        // Both step checks read the setting again: at step 1 the guide is
                        // dismissed, at step 2 it is shown.
                        if (AppSettings.getShowMapIntroLocation() == 1){
                            ((MainActivity)getActivity()).dismissMapGuide();
                        }

                        if (AppSettings.getShowMapIntroLocation() == 2){
                            ((MainActivity)getActivity()).showMapGuide();
                        }
                    }
                }
                // Any marker that has extras, whether bubble, node or the current-point pin,
                // consumes the click.
                result = true;
            }
            return result;
        }
    };

    BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {//点击在地图上

            hideAllStationNameMarkers();//隐藏所有的站名

        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {//统一处理为和 点击在地图上的反应是相同的
            // A POI tap acts like a plain map tap, and returning false leaves the event
            // unconsumed.
            hideAllStationNameMarkers();
            return false;
        }
    };

    /**
     * Zoom level from the last finished status change; it stays 12 until the first change
     * finishes, and addStationMarker and onMarkerClick use it to decide bubble visibility.
     */
    private float mBDMapCurZoomLevel = 12;//从默认Zoom级别开始
    //地图范围变化后的反应
    BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChange(MapStatus status) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus status) {//监听转变开始

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {//监听转变结束
            // Example: a finished zoom of 16.0 shows all bubbles, while 15.9 hides them, including
            // after a drag.
            float zoomLevel = status.zoom;
            mBDMapCurZoomLevel = zoomLevel;
            if (zoomLevel >= HintStationMinZoom){
                // showAllStationNameMarkers hides first, so repeated finishes at high zoom never
                // stack duplicate bubbles.
                showAllStationNameMarkers();
            }else
            {
                hideAllStationNameMarkers();//拖动也隐藏 站名称
            }
        }
    };

    /**
     * Kept so it can be raised above the station markers that are added after it.
     */
    private Marker mCurPointMarker = null;//表示当前点的Marker
    private SupportMapFragment mapFragment;
    /**
     * Corner markers of the range square, set by addCurPointOnMap and put into the node overlay so
     * zoomToSpan takes in the whole square.
     */
    OverlayOptions mOOSouthwest = null;
    OverlayOptions mOONortheast = null;

    private String mLastStationName = "";//最后点击的站名

    /**
     * Last text sent to suggestion search; onTextChanged requests only when the text differs, and
     * a chosen suggestion sets it first so the echoed setText makes no new request.
     */
    private String mSearchText = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_fragment_line_search_map, container,false); // 利用布局文件构造view
        mMainView = view;
        initView(view);
        return view;
    }

    private void initView(View view) {
        MyOnclickListener onClickListener = new MyOnclickListener();

        searchLayout = (RelativeLayout) view.findViewById(R.id.searchLayout);
        mSearchMapET = (EditText) view.findViewById(R.id.searchMap);

        addTextListener();

        // A null, empty or non-numeric coordinate throws inside the try and leaves ll at the
        // default center.
        LatLng ll = GEO_SHENGZHENG_ZTE;
        String cityLat = AppSettings.getCurCityLat();
        String cityLon= AppSettings.getCurCityLon();
        try {
            double curLat = Double.parseDouble(cityLat);
            double curLon = Double.parseDouble(cityLon);
            ll = new LatLng(curLat,curLon);
        }catch(Exception e)
        {
            //坐标无效时使用默认坐标
        }
        MapStatusUpdate update=MapStatusUpdateFactory.newLatLng(ll);

        // The map fragment sits inside this fragment's layout, so it is found through the child
        // fragment manager.
        mapFragment =(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragmentSearch);
        // The center is moved here, then setCenterPoint below sets both the center and the zoom of
        // 15.15.
        mapFragment.getBaiduMap().setMapStatus(update);

        mMapView = mapFragment.getMapView();
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
        mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
        mBaiduMap.setOnMapClickListener(mOnMapClickListener);
        LineSearchMapFragment.MyOnMapLongClickListener listener = new LineSearchMapFragment.MyOnMapLongClickListener();
        mBaiduMap.setOnMapLongClickListener(listener);

        setCenterPoint(ll);//智能设定 地图映射缩放坐标
        // 初始化搜索模块，注册搜索事件监听

        mSuggestionSearch = SuggestionSearch.newInstance();
        LineSearchMapFragment.MyOnGetSuggestionResultListener msrListener = new LineSearchMapFragment.MyOnGetSuggestionResultListener();
        mSuggestionSearch.setOnGetSuggestionResultListener(msrListener);
        // Registered on the host activity and unregistered in onDestroy.
        registerBroadCastReceiver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closing the keyboard and suggestion popup on hide keeps them from floating over
        // whichever fragment is shown instead.
        if (hidden){
            hideSoftInput();
            hideSuggestionWindows();//隐藏提示窗口
        }
    }

    /**
     * Public hook for a sibling line fragment; unlike onHiddenChanged, it closes only the popup
     * and leaves the keyboard.
     */
    public void onLineFragmentHiddenChanged( boolean hidden) {
        if (hidden){
            hideSuggestionWindows();//隐藏提示窗口
        }
    }

    private void hideSuggestionWindows() {
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    private void doShowProgressBar() {
        LoadingView.self().show(getActivity(),"查询中...");
    }

    private void doDismissProgressBar(){
        LoadingView.self().dismiss();
    }

    /**
     * Sends the current city id with longitude before latitude, both turned into strings by
     * concatenation; a null point sends nothing.
     */
    private void queryStationsByMap(LatLng ll) {//查询线路站点
        if (ll != null){
            String szCID = AppSettings.getCurCityID();
            String lon = "" + ll.longitude;
            String lat = "" + ll.latitude ;
            InterfaceFunc.queryStationsByMap(szCID, lon, lat, new IServer.OnServerCallback() {
                @Override
                public void onReturn(IServer server, JSONObject jsRespone) {
                    // The loading view is dismissed on every reply before parsing, and
                    // handleMapReturn dismisses it again at its end.
                    doDismissProgressBar();
                    handleMapReturn(server,jsRespone);
                }
            });
        }
    }

    private void handleMapReturn(IServer server, JSONObject jsRespone) {
        try{
            // On a failed reply nothing is drawn; a missing "D" array or a bad coordinate throws
            // and is logged and reported.
            if (server.getSucc()){
                JSONArray jsData = jsRespone.getJSONArray("D");
                addStationMarker(jsData);
                // Station markers are added after the pin, so the pin is raised again to stay
                // visible above them.
                setCurPointToTop();
                if (AppSettings.getShowMapIntroLocation() == 1){
                    ((MainActivity)getActivity()).showMapGuide();
                }
            }
        }catch(Exception e)
        {
            LogUtil.logAndReport(LineSearchMapFragment.class.getName(),e);
        }
        doDismissProgressBar();
    }

    /**
     * Each entry needs string fields lat, lon and sta_name; the first missing field or unparsable
     * number throws and ends the loop.
     */
    private void addStationMarker(JSONArray jsData) throws JSONException {
        // Emptying the lists restarts indices at 0, so the index stored in each node bundle
        // matches its place in the bubble list.
        clearStationLists();
        for (int i = 0; i < jsData.length(); ++i)
        {
            JSONObject jsLine = jsData.getJSONObject(i);
            String sLat = jsLine.getString("lat");
            String sLon = jsLine.getString("lon");
            String sTitle = jsLine.getString("sta_name");
            mStaionNameList.add(sTitle);

            double dLat = Double.parseDouble(sLat);
            double dLon = Double.parseDouble(sLon);
            LatLng llStation = new LatLng(dLat, dLon);
            LayoutInflater mInflater = ( LayoutInflater )getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int iRes = com.solrotra.busservice.R.drawable.bus_station_node2;
            ImageView markerView = new ImageView(mInflater.getContext());
            markerView.setImageResource(iRes);

            // Node extras hold the index and title that onMarkerClick uses to pick and title the
            // matching bubble.
            Bundle bundle = new Bundle();
            bundle.putInt("index",i);
            bundle.putString("title",sTitle);
            bundle.putString(STATION_TYPE_NODE,STATION_TYPE_NODE);
            BitmapDescriptor bdStation = BitmapDescriptorFactory.fromView(markerView);
            OverlayOptions oo = new MarkerOptions().position(llStation).icon(bdStation).extraInfo(bundle);
            mStationNodeOOList.add(oo);

            // The bubble layout is inflated with the station name and rendered to a bitmap icon.
            View hintMarkerView = mInflater.inflate(R.layout.bus_custom_map_bubble_view,null);
            final TextView tvTitle = (TextView) hintMarkerView.findViewById(R.id.title);
            tvTitle.setText(sTitle);
            BitmapDescriptor bdStationHint = BitmapDescriptorFactory.fromView(hintMarkerView);
            Bundle bundle2 = new Bundle();
            bundle2.putString(STATION_TYPE_NAME,STATION_TYPE_NAME);
            bundle2.putString("title",sTitle);
            OverlayOptions oo2 = new MarkerOptions().position(llStation).icon(bdStationHint).extraInfo(bundle2);
            mStationNameOOList.add(oo2);


            // Each bubble goes on the map at once and is hidden below the threshold, so the marker
            // list has one entry per station either way.
            Marker marker2 = (Marker)mBaiduMap.addOverlay(oo2);
            marker2.setTitle(sTitle);
            mStaionNameMarkerList.add(marker2);
            if (mBDMapCurZoomLevel < HintStationMinZoom){
                marker2.setVisible(false);
            }

        }

        // Overlay manager for the station nodes only; its marker handler returns true.
        mOverlayManager = new OverlayManager(mBaiduMap) {
            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                // Corners go in at the front so zoomToSpan fits the stations and the range square;
                // with three stations the list reads NE, SW, s0, s1, s2.
                if (mOOSouthwest != null){
                    mStationNodeOOList.add(0,mOOSouthwest);
                }
                if (mOONortheast != null){
                    mStationNodeOOList.add(0,mOONortheast);
                }
                return mStationNodeOOList;
            }
        };

        // Adds the node markers, then fits the view to their bounds.
        mOverlayManager.addToMap();
        mOverlayManager.zoomToSpan();

        // If the map has not finished loading when zoomToSpan first runs, the fit is repeated once
        // loading completes.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (mOverlayManager != null)//地图加载完成后再次缩放到站点范围
                {
                    mOverlayManager.zoomToSpan();
                }
            }
        });

    }

    /**
     * Rebuilds every bubble from its stored option and re-titles it from the name at the same
     * index.
     */
    private void showAllStationNameMarkers() {
        hideAllStationNameMarkers();
        for (int i = 0; i < mStationNameOOList.size(); i++){
            OverlayOptions o = mStationNameOOList.get(i);
            com.baidu.mapapi.map.Marker marker2 = (com.baidu.mapapi.map.Marker)mBaiduMap.addOverlay(o);
            marker2.setTitle(mStaionNameList.get(i));
            mStaionNameMarkerList.add(marker2);
        }
    }

    /**
     * Removes the markers from the map and clears the list so it only tracks bubbles that are
     * shown.
     */
    private void hideAllStationNameMarkers() {
        for (com.baidu.mapapi.map.Marker m : mStaionNameMarkerList){
            m.remove();
        }
        mStaionNameMarkerList.clear();
    }

    /**
     * Resets the four lists only; map overlays are removed by callers through mBaiduMap.clear().
     */
    private void clearStationLists() {
        mStationNodeOOList.clear();
        mStationNameOOList.clear();
        mStaionNameMarkerList.clear();
        mStaionNameList.clear();
    }

    /**
     * Both bitmaps are created on first use and reused for later points.
     */
    BitmapDescriptor bdPin;
    BitmapDescriptor bdRoundRange;
    private void addCurPointOnMap(LatLng point) {
        if (point != null){
            if (bdPin == null){
                bdPin = BitmapDescriptorFactory.fromResource(com.solrotra.busservice.R.drawable.bus_cur_point);
            }

            if (bdRoundRange == null){
                bdRoundRange = BitmapDescriptorFactory.fromResource(com.solrotra.busservice.R.drawable.bus_map_round_range);
            }

            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bdPin);

            mCurPointMarker = (Marker)mBaiduMap.addOverlay(option);
            mCurPointMarker.setTitle("");
            // Giving the pin extras makes onMarkerClick consume its taps, while its key matches
            // neither the bubble nor the node type.
            Bundle bundle = new Bundle();
            //将一个Bundle保存在当前的Marker上
            bundle.putSerializable("key","value");
            mCurPointMarker.setExtraInfo(bundle);

            setCurPointToTop();//将此点的标记显示在最上方

            // Half-size of the range square in degrees: a point at (22.54, 113.95) gives southwest
            // (22.521, 113.929) and northeast (22.559, 113.971).
            double dLon = 0.021;
            double dLat = 0.019;

            LatLng southwest = new LatLng(point.latitude -dLat, point.longitude - dLon);
            LatLng northeast = new LatLng(point.latitude + dLat, point.longitude + dLon);
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(northeast)
                    .include(southwest)
                    .build();

            // The range image is stretched over the square between the two corners.
            OverlayOptions ooGround = new GroundOverlayOptions()
                    .positionFromBounds(bounds)
                    .image(bdRoundRange);
            mBaiduMap.addOverlay(ooGround);

            int iRes = com.solrotra.busservice.R.drawable.bus_point;
            ImageView markerView = new ImageView(mMainView.getContext());
            markerView.setImageResource(iRes);
            BitmapDescriptor bdPoint = BitmapDescriptorFactory.fromView(markerView);
            // The corners are only stored here; they reach the map through getOverlayOptions when
            // the station reply is drawn.
            mOOSouthwest = new MarkerOptions().position(southwest).icon(bdPoint);
            mOONortheast = new MarkerOptions().position(northeast).icon(bdPoint);
        }
    }

    private void setCurPointToTop() {//将此点的标记显示在最上方
        if (mCurPointMarker != null){
            mCurPointMarker.setToTop();
        }
    }

    private void onClickStationMarker(Marker marker) {
        if (marker != null){
            String sta_name = marker.getTitle();
            // Bubble titles come from sta_name, so a blank title sends no query.
            if (!TextUtils.isEmpty(sta_name)){
                LoadingView.self().show(getActivity(),"正在查询线路...");
                mLastStationName = sta_name;
                LatLng latlng = marker.getPosition();

                String lat = "" + latlng.latitude;
                String lon = "" + latlng.longitude;
                String szCID = AppSettings.getCurCityID();
                // Sends city id, longitude, latitude and station name; the reply dismisses the
                // loading view before it is parsed.
                InterfaceFunc.querySubLinesByMap(szCID, lon, lat,sta_name,new IServer.OnServerCallback() {
                    @Override
                    public void onReturn(IServer server, JSONObject jsRespone) {
                        LoadingView.self().dismiss();
                        handleMapSublineReturn(server,jsRespone);
                    }
                });
            }
        }
    }

    private void handleMapSublineReturn(IServer server, JSONObject jsRespone) {
        // The reply's success flag is not checked; a missing "D" array throws and is logged, and
        // no popup opens.
        try{
            Gson gson = new Gson();
            JSONArray  data = jsRespone.getJSONArray("D");
            Type listType = new TypeToken<ArrayList<QueryStationRoute>>(){}.getType();
            List<QueryStationRoute> queryStationRoutes = gson.fromJson(data.toString(), listType);
            // Gson fills the ArrayList type from the TypeToken, which lets the cast succeed; the
            // data is stored before the popup is created.
            DataManager.self().setQueryMapStationData((ArrayList<QueryStationRoute>) queryStationRoutes);
            showSubline();
        }catch(Exception e)
        {
            LogUtil.logAndReport(LineSearchMapFragment.class.getName(),e);
        }

    }

    private void showSubline() {
        // A new popup is made per reply and shown centered over the map fragment, 100 pixels down.
        mMapResultPopupWindow = new MapResultPopupWindow(getActivity());
        mMapResultPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.mapFragmentSearch), Gravity.CENTER, 0, 100);
    }

    /**
     * Skipped until the map is set or when the point is null; zoom 15.15 is below the 16
     * threshold, so bubbles stay hidden after centering.
     */
    public void setCenterPoint(LatLng cenpt)// 地图映射中心点
    {
        if (mBaiduMap != null && cenpt != null){
            float zoomX = 15.15f;
            MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                    .zoom(zoomX)// 设置地图显示的中心点
                    .build();// 定义地图状态
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    private void onClickSearch() {
        String keyword = mSearchMapET.getText().toString();
        // An empty keyword shows a toast instead of searching.
        if (keyword.equals("")){
            UIUtil.showToastShort("请您输入地址");
        }else
        {
            requestSuggestion(keyword);
        }
    }

    /**
     * Suggestions are limited to the current city name; results come back through
     * MyOnGetSuggestionResultListener.
     */
    private void requestSuggestion(String keyword) {//请求地名
        String city = AppSettings.getCurCityName();
        SuggestionSearchOption o = new SuggestionSearchOption();
        o.keyword(keyword).city(city);
        mSuggestionSearch.requestSuggestion(o);
    }

    //////////////////////搜索图标及事件处理////////////////////////////////
    private RelativeLayout searchLayout;//搜索框的父布局
    EditText mSearchMapET;//搜索框
    class MyOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Only the search icon's id is handled; other ids do nothing.
            switch (v.getId()){
                case R.id.searchMapImageView://点击搜索
                    onClickSearch();
                    break;
            }
        }
    }

    private void addTextListener()// 建立EditText 的监听
    {
        mSearchMapET
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Every edit clears all overlays and station lists, so the old results
                        // vanish while typing, but suggestions are requested only when the text
                        // differs from mSearchText.
                        String curSearchText = mSearchMapET.getText().toString();
                        // Emptied text closes the popup; the empty keyword is still requested, and
                        // showMapSuggestionPopupWnd hides any result because mSearchText is then
                        // empty.
                        if (curSearchText.equals("")){

                            if (popupWindow != null && popupWindow.isShowing()){
                                popupWindow.dismiss();//消失窗口.
                            }
                        }
                        mBaiduMap.clear();
                        clearStationLists();
                        if (!curSearchText.equals(mSearchText)){
                            mSearchText = curSearchText;
                            getSearchSuggestions(curSearchText);
                        }
                    }
                });
    }

    private void getSearchSuggestions(String keyword) {//获得地名提示
        // A null keyword is ignored.
        if (keyword != null){
            requestSuggestion(keyword);
        }
    }

//////////////////////搜索对应的多条提示 用PopupWindow表示//////////////////////////

    private PopupWindow popupWindow;
    private PopupWindowMapSuggestionAdapter popupAdapter;
    ListView popupWindowListView;
    private void showMapSuggestionPopupWnd(List<SuggestionResult.SuggestionInfo> mDesc) {
        Context context = mMainView.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        View contentView = mInflater.inflate(R.layout.bus_listview_search_popupwindow, null);
        // A null list or empty search text closes the popup instead of showing it.
        if (mDesc == null || mSearchText.equals("")){
            hideSuggestionWindows();//隐藏地名搜索窗口.

        }else {//有内容时

            if (popupWindow == null){
                popupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the list is showing.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);//设置输入法的模式。


            List<SuggestionResult.SuggestionInfo> sdl = new ArrayList<>();

            // Only entries with both a key and a point are kept; for example five suggestions with
            // two missing points give three rows.
            for (int i = 0 ; i < mDesc.size(); i++){
                SuggestionResult.SuggestionInfo info = mDesc.get(i);
                if (info.key != null){
                    if (info.pt != null)//只录入完整信息
                    {
                        sdl.add(info);
                    }
                }
            }

            // The list view is looked up once in the first content view and reused, matching the
            // reused popup window.
            if (popupWindowListView == null){
                popupWindowListView = (ListView) contentView.findViewById(R.id.listView);
            }
            popupAdapter = new PopupWindowMapSuggestionAdapter(getActivity());
            popupWindowListView.setAdapter(popupAdapter);
            popupAdapter.setData(sdl);
            popupAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBaiduMap.clear();
                    hideSuggestionWindows();
                    hideSoftInput();
                    doShowProgressBar();

                    TextView textView1 = (TextView) v.findViewById(R.id.textView1);
                    // The clicked row's textView1 tag is expected to hold its SuggestionInfo.
                    SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) textView1.getTag();
                    String key = "";
                    if (info.key != null){
                        key = info.key;
                    }
                    // mSearchText is set before setText, so the echoed onTextChanged makes no new
                    // request; that echo still clears the map, so the pin is added only afterward.
                    mSearchText = key;
                    mSearchMapET.setText(key);
                    LatLng ptCenter = info.pt;
                    if (ptCenter != null){
                        // Pin and range first, then center, then query; the query reply dismisses
                        // the progress view shown above.
                        addCurPointOnMap(ptCenter);
                        setCenterPoint(ptCenter);
                        queryStationsByMap(ptCenter);
                    }
                }
            });

            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch that reaches the content view itself closes the popup and is
                    // consumed.
                    popupWindow.setFocusable(false);
                    hideSuggestionWindows();
                    return true;
                }
            });

            // Drops below the search bar's parent layout, 20 pixels down.
            popupWindow.showAsDropDown(searchLayout, 0, 20);
        }
    }

    private void hideSoftInput() {
        UIUtil.hideSoftInput(mSearchMapET);
    }

    class MyOnGetSuggestionResultListener implements OnGetSuggestionResultListener {// 建立异步地名搜索的反馈
        @Override
        public void onGetSuggestionResult(SuggestionResult suggs) {
            List<SuggestionResult.SuggestionInfo> desc = suggs.getAllSuggestions();
            // A null result becomes an empty list, so with non-empty search text the popup still
            // shows, with no rows.
            if (desc == null){
                desc = new ArrayList<SuggestionResult.SuggestionInfo>();
            }
            showMapSuggestionPopupWnd(desc);
        }
    }

    class MyOnMapLongClickListener implements BaiduMap.OnMapLongClickListener {
        @Override
        public void onMapLongClick(LatLng latLng) {
            // At guide step 0 a long press dismisses the guide.
            if (AppSettings.getShowMapIntroLocation() == 0){
                ((MainActivity)getActivity()).dismissMapGuide();
            }
            LoadingView.self().show(getActivity(),"正在获取附近站点...");

            // The map and lists are cleared before the pin is added, so only the new point and its
            // stations remain.
            mBaiduMap.clear();
            clearStationLists();
            addCurPointOnMap(latLng);
            queryStationsByMap(latLng);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before the activity reference is lost, pairing with the registration in
        // initView.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mBroadcastReceiver;
    private void registerBroadCastReceiver()
    {
        // If initView runs again, the old receiver is removed first so only one stays registered.
        if (mBroadcastReceiver != null)
            getActivity().unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY")){
                    LatLng ll = GEO_SHENGZHENG_ZTE;
                    String cityLat = AppSettings.getCurCityLat();
                    String cityLon= AppSettings.getCurCityLon();
                    // Unlike initView, a parse failure here leaves the map where it is, since the
                    // move happens only inside the try; the failure is logged and reported.
                    try {
                        double curLat = Double.parseDouble(cityLat);
                        double curLon = Double.parseDouble(cityLon);
                        ll = new LatLng(curLat,curLon);
                        MapStatusUpdate update=MapStatusUpdateFactory.newLatLng(ll);
                        mBaiduMap.setMapStatus(update);
                        setCenterPoint(ll);//智能设定 地图映射缩放坐标
                    }catch(Exception e)
                    {
                        LogUtil.logAndReport("LineSearchMapFragment",e);
                    }


                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens only for the city-change action, which is checked again in
        // onReceive.
        intentFilter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }
}
