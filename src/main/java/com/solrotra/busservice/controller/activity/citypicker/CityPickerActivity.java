/*
 * Shows a list of cities to pick from while the location client looks up the device's current
 * city. onCreate builds the views first and then starts location, so the listener can always reach
 * locationCity and mProgressBar. The list comes from the shared AppInitData when its status flag
 * is set; otherwise writeCities loads a fixed list of ten cities into both the adapter and that
 * shared object. When a location arrives, the located city name is shown and tapping it becomes
 * possible. Tapping it matches the name against the shared cities, saves the match to AppSettings
 * if it is a new city, broadcasts ACTION_CHANGE_CITY and closes the screen; list rows are handled
 * by CityPickerListener.
 */
package com.solrotra.busservice.controller.activity.citypicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.common.BroadcastAction;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.City;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityPickerActivity extends BaseActivity {

    private LocationClient locationClient = null;
    private ImageView goback;
    private TextView selectCity, locationCity;
    private ListView listView;
    private CityPickerAdapter mCityAdapter;
    private CityPickerListener mListener;
    private ProgressBar mProgressBar;

    /**
     * Set to true once the adapter has received the city list from AppInitData; initView reads it
     * to decide whether the fixed list from writeCities is needed.
     */
    private boolean mIsUpdateCityData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bus_activity_select_city);

        // initView must run before initLocation, because the location listener writes to
        // locationCity and mProgressBar, which are found here.
        initView();

        initLocation();
    }

    /**
     * Created when the field is initialised, before onCreate runs, so it is never null when
     * initLocation registers it.
     */
    private BDLocationListener locationListener = new MyLocationListener();

    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位
        option.setCoorType("bd09ll"); // 设置返回的位置坐标系类型
        // A 1000 ms interval asks for a fix every second, but MyLocationListener stops the client
        // after its first callback, so at most one result is handled.
        int span = 1000;
        option.setScanSpan(span); // 设置发起定位请求的间隔,若设置为0,则定位请求时只定位一次
        option.setIsNeedAddress(true);// 地址信息
        option.setOpenGps(true); // 是否打开gps进行定位
        option.setLocationNotify(true); // 设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true); // 设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true); // 设置是否需要POI列表
        option.setIgnoreKillProcess(false); // 设置在杀死你的应用程序后,还是停止定位服务
        option.SetIgnoreCacheException(false); // 设置开发者是否想要获取LocationClient在初始化时遇到的异常
        option.setEnableSimulateGps(false);// 设置禁止模拟定位
        // The options only take effect if they are set before start().
        locationClient.setLocOption(option);
        locationClient.start();
    }


    private void initView() {
        MyOnClickListener onclickListener = new MyOnClickListener();
        locationCity = (TextView) findViewById(R.id.locationCity);
        // Stays disabled until MyLocationListener receives a usable city name, so the tap handler
        // does not run on the placeholder text.
        locationCity.setEnabled(false);
        locationCity.setOnClickListener(onclickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        selectCity = (TextView) findViewById(R.id.selectCity);
        // Shows the saved current city; tapping it only closes the screen and changes nothing.
        selectCity.setText(AppSettings.getCurCityName());
        selectCity.setOnClickListener(onclickListener);

        goback = (ImageView) findViewById(R.id.goback);
        goback.setOnClickListener(onclickListener);

        mCityAdapter = new CityPickerAdapter(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mCityAdapter);
        mListener = new CityPickerListener(this);
        listView.setOnItemClickListener(mListener);

        AppInitData appInitData = DataManager.self().getAppInitData();
        ArrayList<City> cities = new ArrayList<>();
        // The server-provided list is used only when the init data's status flag is true;
        // otherwise the fixed list is used further down.
        if (appInitData.isObjectStatus()) {
            cities = appInitData.getCities();
            mCityAdapter.setCityData(cities);
            mIsUpdateCityData = true;
        }


        if (!mIsUpdateCityData) {
            writeCities();
        }
    }

    /**
     * Builds ten fixed cities with ids city0001 to city0010 and coordinates held as strings. The
     * list is given to the adapter and also stored in the shared AppInitData, so the location tap
     * handler can search the same entries.
     */
    private void writeCities() {

        ArrayList<City> cities = new ArrayList<>();

        City tmp = new City();
        tmp.setCid("city0001");
        tmp.setLat("22.543755");
        tmp.setLon("113.955528");
        tmp.setName("深圳");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0002");
        tmp.setLat("31.203689");
        tmp.setLon("121.593152");
        tmp.setName("上海");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0003");
        tmp.setLat("39.985538");
        tmp.setLon("116.3759");
        tmp.setName("北京");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0004");
        tmp.setLat("31.994791");
        tmp.setLon("118.782864");
        tmp.setName("南京");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0005");
        tmp.setLat("34.190496");
        tmp.setLon("108.890912");
        tmp.setName("西安");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0006");
        tmp.setLat("39.123401");
        tmp.setLon("117.224639");
        tmp.setName("天津");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0007");
        tmp.setLat("30.549361");
        tmp.setLon("104.074389");
        tmp.setName("成都");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0008");
        tmp.setLat("18.332597");
        tmp.setLon("109.16883");
        tmp.setName("三亚");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0009");
        tmp.setLat("29.625733");
        tmp.setLon("106.518645");
        tmp.setName("重庆");
        cities.add(tmp);

        tmp = new City();
        tmp.setCid("city0010");
        tmp.setLat("30.460768");
        tmp.setLon("114.40253");
        tmp.setName("武汉");
        cities.add(tmp);


        mCityAdapter.setCityData(cities);

        AppInitData appInitData = DataManager.self().getAppInitData();
        // This writes into the shared init data object, so later calls to getCities(), including
        // the one in MyOnClickListener, return this fixed list.
        appInitData.setCities(cities);

    }

    private void updateCityData() {
        InterfaceFunc.allCities(new IServer.OnServerCallback() {

            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (!server.getSucc()) {
                    updateCityData();
                    return;
                }

                mIsUpdateCityData = true;

                try {
                    JSONArray dataObject = jsRespone.getJSONArray("D");

                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<City>>() {
                    }.getType();
                    ArrayList<City> cities = gson.fromJson(dataObject.toString(), type);

                    mCityAdapter.setCityData(cities);

                } catch (Exception ex) {
                    LogUtil.logAndReport(CityPickerActivity.class.getName(), ex);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient is created in onCreate, so it is set by the time onDestroy runs; the
        // listener may already have stopped it.
        locationClient.stop();
    }

    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectCity:
                case R.id.goback:
                    finish();
                    break;
                case R.id.locationCity:
                    // An empty id means no match was found; it is tested after the loop to pick
                    // the default city.
                    String locationCidID = "";
                    String locationCidName = "";
                    String locationLat = "";
                    String locationLon = "";
                    // The text is the trimmed name set by MyLocationListener, because the view is
                    // only enabled after that name has been set.
                    String cityName = locationCity.getText().toString();

                    AppInitData appInitData = DataManager.self().getAppInitData();
                    List<City> cities = appInitData.getCities();
                    if (cities != null && cities.size() != 0) {
                        for (City city : cities) {
                            // Uses a substring test, and the first match in list order wins: a
                            // located name of "深圳" matches a stored entry whose name contains it.
                            // If no entry matches, the empty id triggers the default below.
                            if (city.getName().contains(cityName)) {
                                locationCidID = city.getCid();
                                locationCidName = city.getName();
                                locationLat = city.getLat();
                                locationLon = city.getLon();
                                break;
                            }
                        }
                    } else {
                        UIUtil.showToastShort("没有城市信息");
                    }

                    // 未匹配到定位城市时使用默认城市
                    if (locationCidID.equals("")) {
                        // The default is the same entry as city0001 in writeCities.
                        locationCidID = "city0001";
                        locationCidName = "深圳";
                        locationLat = "22.543755";
                        locationLon = "113.955528";
                    }
                    // Only a city that differs from the saved one is stored and broadcast;
                    // choosing the current city just closes the screen.
                    if (!locationCidID.equals(AppSettings.getCurCityID())) {
                        AppSettings.setCurCityID(locationCidID);
                        AppSettings.setCurCityName(locationCidName);
                        AppSettings.setCurCityLat(locationLat);
                        AppSettings.setCurCityLon(locationLon);

                        //选中了一个新城市
                        Intent intent = new Intent(BroadcastAction.ACTION_CHANGE_CITY);
                        // Unlike the list-row path in CityPickerListener, this broadcast carries
                        // the cid and name extras.
                        intent.putExtra("cid", locationCidID);
                        intent.putExtra("name", locationCidName);
                        sendBroadcast(intent);
                    }

                    finish();
                    break;
                default:

                    break;
            }
        }
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        }
    }

    /**
     * Receives the result of the location request started in initLocation and turns it into a
     * tappable city label.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //接收到定位结果时调用
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                String city = location.getCity();
                if (city == null) {
                    locationCity.setText("定位失败");
                    locationCity.setEnabled(false);
                } else {
                    // Removes the last character of the city name, so a three-character name
                    // becomes its first two characters. The shorter form is then matched with
                    // contains() against the stored names.
                    city = city.substring(0, city.length() - 1);
                    locationCity.setText(city);
                    locationCity.setEnabled(true);
                }

                mProgressBar.setVisibility(View.GONE);
            }
            // Runs for every callback, accepted or not, so only the first result is ever handled.
            locationClient.stop();
        }
    }
}
