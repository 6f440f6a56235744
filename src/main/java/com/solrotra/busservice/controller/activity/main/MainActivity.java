/*
 * Runs the shuttle-bus main screen. Four fragments declared in the layout (bus, line, comment,
 * mine) are switched by hiding all of them and showing one, and the starting tab and an optional
 * sub-page come from the "static_page" intent extra. Fragments and helpers reach the running
 * instance through the static self() reference, for example to switch tabs or to refresh
 * registrations. A receiver registered in onCreate and unregistered in onDestroy sends push and
 * error actions to PushMsgHelper, to a registration refetch, to a device-token upload or to a
 * fatal-error dialog. It also handles InitBusInterface results and picks the current city from
 * location fixes.
 */
package com.solrotra.busservice.controller.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.InitBusInterface;
import com.solrolor.eservice.common.InitZteBusData;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.utils.UappHelper;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.EventManager;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.base.upgrade.UpgradeManager;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.AppTimerUtil;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.SplashActivity;
import com.solrotra.busservice.controller.fragment.FragmentIndicator;
import com.solrotra.busservice.controller.fragment.MineFragment;
import com.solrotra.busservice.controller.fragment.bus.BusFragment;
import com.solrotra.busservice.controller.fragment.bus.BusLineRegistedFragment;
import com.solrotra.busservice.controller.fragment.bus_line.LineFragment;
import com.solrotra.busservice.controller.fragment.comment.CommentFragment;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.City;
import com.solrotra.busservice.model.server_model.app_init_data.UpgradeInfo;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;
import com.solrotra.busservice.model.server_model.login.Route;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班车主界面
 * <p/>
 * 包含班车、线路、评论、我的四个模块。
 */
public class MainActivity extends BaseFragmentActivity implements InitBusInterface {

    /**
     * Set in onCreate and returned by self(), so it holds whichever instance ran onCreate most
     * recently.
     */
    private static MainActivity mMainActivity;
    /**
     * Tab order is 0 bus, 1 line, 2 comment, 3 mine. setFragmentIndicator fills the array, so
     * fragmentTransaction and registFragmentTransaction work only after initViews has run.
     */
    public static Fragment[] mFragments;
    private static final String DATA_MANAGER = "DATA_MANAGER";
    private FragmentIndicator mIndicator;
    /**
     * initData overwrites this with the raw extra, which is null when the intent carries no
     * "static_page".
     */
    public String static_page = "";
    /**
     * static_page split on commas. Element 0 picks the tab ("1" to "4" map to indices 0 to 3), and
     * element 1, if present, is passed to the bus or line fragment as its sub-page.
     */
    public String static_page_att[];
    private BusFragment mBusFragment;
    private LineFragment mLineFragment;
    private CommentFragment mCommentFragment;
    private MineFragment mMineFragment;
    PushMsgHelper mPushMsgHelper;
    /**
     * Read by index 0 and 1 in registFragmentTransaction, so it must hold at least two fragments
     * before that call.
     */
    public ArrayList<BusLineRegistedFragment> registFragments = new ArrayList<BusLineRegistedFragment>();
    EventManager mEventManager = new EventManager();

    /**
     * Created only by doLocation, which is why onDestroy checks it for null before stopping it.
     */
    private LocationClient locationClient = null;
    private BDLocationListener locationListener;
    /**
     * The 5-second timeout in doLocation stops the client only while this is false.
     */
    private boolean locationStatus = false;

    public static MainActivity self() {
        return mMainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initData and initViews so any code they reach through self() already
        // sees this instance.
        mMainActivity = this;

        // Android requires window features to be requested before content is set, so this call
        // must stay above setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.bus_activity_main);

        // initData must run first because initViews reads static_page_att to choose the default
        // tab.
        initData();
        initViews();

        // 注册广播，接收百度鉴权等；
        IntentFilter iFilter = new IntentFilter();
        // The first three actions are map SDK key-check results, which the receiver only logs.
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Admin_Notice");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Talk_Reply");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_Feedback_Reply");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_Bus_Remind");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Upgrade");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_DELETE_MY_Talk");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_APP_FATAL_ERROR");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_UPDATE_REGIST_MSG");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_FORBID_TALK");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Del_REGIST_MSG");
        iFilter.addAction("android.busservice.solrotra.com.action.ACTION_PUSH_MY_MSG");
        // Jpush获取ID广播;
        iFilter.addAction("ACTION_GET_JPUSH_ID");
        // Registered after initData so mPushMsgHelper already exists when the first push broadcast
        // arrives. onDestroy unregisters it.
        mReceiver = new MyReceiver();
        registerReceiver(mReceiver, iFilter);
    }

    /**
     * Login state is the objectStatus flag of the cached AppInitData.
     */
    private boolean isLogined() {
        AppInitData appInitData = DataManager.self().getAppInitData();
        return (appInitData.isObjectStatus());
    }

    private void goToSplashActivity() {
        //跳转到欢迎页
        Intent intent = new Intent(this, SplashActivity.class);
        // Calling finish() after starting the splash screen takes this activity off the back
        // stack.
        startActivity(intent);
        finish();
    }

    private void initViews() {
        //FragmentIndicator
        mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
        // Example: the extra "3,xyz" gives ["3","xyz"], so tab 2 (comment) is shown. An unknown
        // first element such as "9" falls back to tab 0.
        if (static_page_att != null) {
            if ("1".equals(static_page_att[0])) {
                setFragmentIndicator(0);
            } else if ("2".equals(static_page_att[0])) {
                setFragmentIndicator(1);
            } else if ("3".equals(static_page_att[0])) {
                setFragmentIndicator(2);
            } else if ("4".equals(static_page_att[0])) {
                setFragmentIndicator(3);
            } else {
                setFragmentIndicator(0);
            }
        } else {
            setFragmentIndicator(0);
        }
        // The upgrade check runs only after the tabs are set up, using the upgrade info from the
        // cached init data.
        UpgradeInfo upgradeInfo = DataManager.self().getAppInitData().getUpgrade_info();
        UpgradeManager.self().checkUpgrade(MainActivity.this, upgradeInfo);
    }

    private void initData() {
        static_page = this.getIntent().getStringExtra("static_page");
        // Only a value containing a comma is split. A lone "2" therefore leaves static_page_att
        // null and the default tab 0 is used.
        if (static_page != null && static_page.contains(",")) {
            static_page_att = static_page.split(",");
            if ("0".equals(static_page_att[0])) {
            }
        }
        // 启动应用计时器
        AppTimerUtil.self().start();
        // 初始化PushMsgHelper
        mPushMsgHelper = new PushMsgHelper(this);
        // 重置聊天刷新计数
        DataManager.self().setTalkTickCountStart(0);
    }

    public FragmentIndicator getFragmentIndicator() {
        return mIndicator;
    }

    /**
     * Uploads the stored device token. The callback ignores the response, so a failed upload is
     * silent.
     */
    public void postJpDeviceToken() {
        String jpushId = DataManager.self().getUmengDeviceToken();
        IServer.OnServerCallback onLoginCallback = new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
            }
        };
        InterfaceFunc.postJpDeviceToken(jpushId, onLoginCallback);
    }

    /**
     * Fetches the user's registrations, then updates DataManager, the comment fragment, broadcast
     * listeners and the AppInitData flags, in that order.
     */
    public void getRegisterRoutes() { // 获取我的注册信息
        IServer.OnServerCallback onGetRegisterCallback = new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                // On failure the server message is shown as a toast and the stored routes are left
                // unchanged.
                boolean succ = server.getSucc();
                if (!succ) {
                    UIUtil.showToastShort(server.getMessage());
                } else {
                    // 解析我的注册信息
                    try {
                        Gson gson = new Gson();
                        // Expects an object "D" that holds the array "my_registrations". A missing
                        // key throws JSONException, which is logged and reported, and every update
                        // below is skipped.
                        JSONObject JD = jsRespone.getJSONObject("D");
                        JSONArray myRegistArray = JD.getJSONArray("my_registrations");
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds MyRegistStation objects instead of maps.
                        Type type = new TypeToken<ArrayList<MyRegistStation>>() {
                        }.getType();
                        ArrayList<MyRegistStation> registStationList = gson.fromJson(myRegistArray.toString(), type);
                        // AppHelper groups the flat station list into MainRoute entries. This list
                        // replaces the DataManager copy before the comment fragment and the
                        // refresh broadcast read it.
                        ArrayList<MainRoute> mMainRoutes = AppHelper.getMainRoutes(registStationList);
                        DataManager.self().setmMainRoutes(mMainRoutes);
                        // Goes through the static mMainActivity, so it updates the comment
                        // fragment of the most recently created instance.
                        mMainActivity.getCommentFragment().updateRoutes();
                        Intent myRegistIntent = new Intent("android.busservice.solrotra.com.action.ACTION_REGIST_REFRESH");
                        sendBroadcast(myRegistIntent);
                        // Runs last so the flags reflect the routes that were just stored.
                        updateRegistMsgInAppInitData();
                    } catch (JSONException e) {
                        LogUtil.logAndReport("PushMsgHelper", e);
                    }

                }
            }
        };
        InterfaceFunc.getRegisterRoutes(onGetRegisterCallback);
    }

    /**
     * Derives the two registered flags in AppInitData from the stored main routes.
     */
    public void updateRegistMsgInAppInitData() { // 更新AppInitData里面的上下班注册字段
        ArrayList<MainRoute> mainRoutes = DataManager.self().getmMainRoutes();
        AppInitData appInitData = DataManager.self().getAppInitData();
        // The method only ever sets flags to "1". A flag that is already "1" is never cleared,
        // even when no approved route matches any more.
        boolean updateOnLine = false;
        boolean updateOffLine = false;
        for (MainRoute mainRoute : mainRoutes) {
            // Only approved main routes (approved "1") count, and getApproved() must be non-null
            // here because equals is called on it.
            if (mainRoute.getApproved().equals("1")) {
                ArrayList<Route> routes = mainRoute.getSubRoutes();
                for (Route route : routes) {
                    // A sub-route stid of "1" sets the online flag and "2" sets the offline flag.
                    // Example: an approved route with sub-routes "1" and "2" sets both flags.
                    // continue skips the second test once the first one has matched.
                    if (route.getStid().equals("1")) {
                        updateOnLine = true;
                        continue;
                    }
                    if (route.getStid().equals("2")) {
                        updateOffLine = true;
                    }
                }
            }
        }
        if (updateOnLine) {
            appInitData.setRegistered_online("1");
        }
        if (updateOffLine) {
            appInitData.setRegistered_offline("1");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The whole DataManager is serialised to JSON, written to the log and stored in the bundle
        // under DATA_MANAGER.
        String json = DataManager.toJsonString();
        LogUtil.logOnly(json);
        savedInstanceState.putString(DATA_MANAGER, json);
    }

    /**
     * Starts a single location request. The listener stops the client after the first callback
     * that gets past its early returns, and a main-thread timer stops it after 5 seconds if
     * locationStatus is still false.
     */
    private void doLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // The address must be requested because the listener reads getCity() from the fix.
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(false);//gps有效时不按1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(false);//不需要位置语义化结果
        option.setIsNeedLocationPoiList(false);//不需要POI结果
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//过滤gps仿真结果
        locationClient.setLocOption(option);
        locationClient.start();
        // Handler() binds to the calling thread's looper, so the timeout runs on the UI thread. It
        // stops the client even when the client has already stopped itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (locationStatus == false) {
                    locationClient.stop();
                }
            }
        }, 5000);
    }

    /**
     * Looks up the four fragments in the layout again on every call. The casts below assume the
     * layout ids hold a BusFragment and a LineFragment, and a sub-page is passed on only for tabs
     * 0 and 1.
     */
    private void setFragmentIndicator(int whichIsDefault) {
        mFragments = new Fragment[4];
        mFragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_bus);
        mFragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_line);
        mFragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        mFragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_mine);
        if (whichIsDefault == 0) {
            if (static_page_att != null && static_page_att.length >= 2) {
                ((BusFragment) mFragments[0]).setSkipPage(static_page_att[1]);
            }
        } else if (whichIsDefault == 1) {
            if (static_page_att != null && static_page_att.length >= 2) {
                ((LineFragment) mFragments[1]).setSkipPage(static_page_att[1]);
            }
        }

        // Hiding all four and showing one in a single transaction keeps exactly one tab visible.
        // Plain commit() is used because this runs from onCreate, before any state has been saved.
        getSupportFragmentManager().beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .show(mFragments[whichIsDefault])
                .commit();

        FragmentIndicator.setIndicator(whichIsDefault);
        // Tab taps switch fragments the same way. Unlike fragmentTransaction, this does not call
        // setIndicator and uses plain commit().
        mIndicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
            @Override
            public void onIndicate(View v, int which) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragments[0])
                        .hide(mFragments[1])
                        .hide(mFragments[2])
                        .hide(mFragments[3])
                        .show(mFragments[which])
                        .commit();
            }
        });
    }

    /**
     * Looks the fragment up lazily and caches it. These getters do not depend on mFragments, so
     * they work before setFragmentIndicator has run.
     */
    public BusFragment getBusFragment() {
        if (mBusFragment == null) {
            mBusFragment = (BusFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bus);
        }
        return mBusFragment;
    }

    public LineFragment getLineFragment() {
        if (mLineFragment == null) {
            mLineFragment = (LineFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_line);
        }
        return mLineFragment;
    }

    public CommentFragment getCommentFragment() {
        if (mCommentFragment == null) {
            mCommentFragment = (CommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
        }
        return mCommentFragment;
    }

    public MineFragment getMineFragment() {
        if (mMineFragment == null) {
            mMineFragment = (MineFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_mine);
        }
        return mMineFragment;
    }

    /**
     * which must be 0 to 3. commitAllowingStateLoss lets this run after onSaveInstanceState, for
     * example from onActivityResult, but the tab change may then be lost if the activity is
     * recreated.
     */
    public void fragmentTransaction(int which) {
        getSupportFragmentManager().beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .show(mFragments[which])
                .commitAllowingStateLoss();
        FragmentIndicator.setIndicator(which);
    }

    /**
     * which 0 shows registFragments[0] and the go-line register layout. Any other value shows
     * index 1 and the off-line register layout.
     */
    public void registFragmentTransaction(int which) {
        getSupportFragmentManager().beginTransaction()
                .hide(registFragments.get(0))
                .hide(registFragments.get(1))
                .show(registFragments.get(which))
                .commitAllowingStateLoss();
        if (which == 0) {
            ((BusFragment) mFragments[0]).switchRegisterFragment(R.id.goLineRegisterLayout);
        } else {
            ((BusFragment) mFragments[0]).switchRegisterFragment(R.id.offLineRegisterLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every tip badge each time the activity comes back to the foreground.
        mPushMsgHelper.updateAllTipMsg();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's setup: the timer started in initData is cancelled, the receiver is
        // unregistered, and the location client is stopped if doLocation created one.
        AppTimerUtil.self().calcel();
        this.unregisterReceiver(mReceiver);
        if (locationClient != null) locationClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK does anything, and it returns to the bus tab.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    fragmentTransaction(0);
                    break;
                default:
                    break;
            }
        }
    }

    private View guideSlideView;

    /**
     * The stored intro counter decides whether the guide is shown: it is shown while the counter
     * is at most 2, and steps 1 and 2 swap in their own image. Lower values keep the layout's
     * default image.
     */
    public void showMapGuide() {

        int mapLocation = AppSettings.getShowMapIntroLocation();
        if (mapLocation <= 2) {
            ViewStub mapGuide = (ViewStub) findViewById(R.id.map_guide);
            // A ViewStub can be inflated only once, so the inflated view is cached and reused on
            // later calls.
            if (guideSlideView == null) {
                //如果当前guide是空的，那么就需要拿inflate
                guideSlideView = mapGuide.inflate();
            }
            //展示地图引导层
            guideSlideView.setVisibility(View.VISIBLE);
            guideSlideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismissMapGuide();
                }
            });
            ImageView introImageView = (ImageView) guideSlideView.findViewById(R.id.introImage);
            if (mapLocation == 1) {
                introImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_second_step);
            } else if (mapLocation == 2) {
                introImageView.setImageResource(com.solrotra.busservice.R.drawable.bus_three_step);
            }
        }
    }


    /**
     * Each dismissal of an inflated guide moves the counter on by one. For example, 2 becomes 3
     * and the guide no longer appears.
     */
    public void dismissMapGuide() {
        if (guideSlideView != null) {
            guideSlideView.setVisibility(View.GONE);
            int location = AppSettings.getShowMapIntroLocation();
            AppSettings.setShowMapIntroLocation(location + 1);
        }
    }

    /***
     * 收集定位信息
     */
    class MyLocationListener implements BDLocationListener {

        /**
         * GPS, network and offline fixes go through city matching. Other fix types skip it but
         * still stop the client and dismiss the loading view.
         */
        @Override
        public void onReceiveLocation(final BDLocation location) {
            //Receive Location
            if (location.getLocType() == BDLocation.TypeGpsLocation || (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                AppInitData appInitData = DataManager.self().getAppInitData();
                // Returning here, or on a null city below, skips the stop at the end, so the
                // client keeps running until the doLocation timeout or the next callback.
                if (!appInitData.isObjectStatus()) {
                    return;
                }
                String cityName = location.getCity();
                if (cityName == null) return;
                List<City> cityList = appInitData.getCities();
                // Drops the last character of the city name before the substring match. An empty
                // name would make substring throw.
                cityName = cityName.substring(0, cityName.length() - 1);
                // The first configured city whose name contains the trimmed name wins. break
                // ensures only one city is stored and one broadcast sent, and no match leaves the
                // settings unchanged.
                for (City city : cityList) {
                    if (city.getName().contains(cityName)) {
                        AppSettings.setCurCityID(city.getCid());
                        AppSettings.setCurCityName(city.getName());
                        AppSettings.setCurCityLat(city.getLat());
                        AppSettings.setCurCityLon(city.getLon());
                        // 通知城市已切换
                        Intent changeCity = new Intent("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
                        sendBroadcast(changeCity);
                        break;
                    } else {
                        continue;
                    }
                }
            }
            // Stopping after a fix makes the request single-shot.
            locationClient.stop();
            LoadingView.self().dismiss();
        }

    }

    /**
     * 注册接收广播
     */
    private MyReceiver mReceiver;

    /**
     * Dispatches on the action string. Actions that match no branch are ignored.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Log.e(getClass().getName(), "Baidu map key验证码出错");
            } else if (s.equals("permission check ok")) {
                Log.v(getClass().getName(), "Baidu map key 验证成功! ");
            } else if (s.equals("network error")) {
                Log.v(getClass().getName(), "网络出错");
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Admin_Notice")) {
                mPushMsgHelper.updateAdminNoticeMsg();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Talk_Reply")) {
                mPushMsgHelper.updateTalkReplyMsg();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_Feedback_Reply")) {
                mPushMsgHelper.updateFeedbackReplyMsg();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_MY_MSG")) {
                mPushMsgHelper.updateMyMsg();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_Bus_Remind")) {
                mPushMsgHelper.updateBusRemindMsg();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Upgrade")) {
                mPushMsgHelper.updateUpgradeMsg();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_FORBID_TALK")) {
                mPushMsgHelper.updateForbidTalkMsg();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT")) {
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_APP_FATAL_ERROR")) {
                onAppFatalError(intent);
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Del_REGIST_MSG")) {
                // After a registration is deleted, the registrations are fetched again. An update
                // first refreshes the reply tip and then fetches again.
                getRegisterRoutes();
            } else if (s.equals("android.busservice.solrotra.com.action.ACTION_PUSH_MSG_UPDATE_REGIST_MSG")) {
                mPushMsgHelper.updateMyApplyReplyMsg();
                getRegisterRoutes();
            } else if (s.equals("ACTION_GET_JPUSH_ID")) {
                String newJPushId = AppSettingsFm.getNewMId();
                // The token is posted only when the stored new ID is non-empty.
                if (!"".equals(newJPushId)) {
                    postJpDeviceToken();
                }
            }
        }
    }

    /**
     * Brings this activity's class back to the top with FLAG_ACTIVITY_CLEAR_TOP, then shows a
     * modal dialog with the message from extra "M".
     */
    private void onAppFatalError(Intent intent) {
        // 首先回到主页
        Intent i = new Intent();
        i.setClass(MainActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        // 显示致命错误
        String message = intent.getStringExtra("M");

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 1 先清空登录信息
                AppHelper.clearAppStatus();
                UappHelper.clearLoginInfo();

                // 2 回到主activity
                Intent i = new Intent();
                i.setClass(MainActivity.this, com.solrolor.eservice.main.MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);

                // 3 跳到登陆界面
                Intent loginIntent = new Intent();
                loginIntent.setClass(MainActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        });

        CustomDialog dialog = builder.create();
        // Making the dialog non-cancelable forces the user through the confirm button and the
        // cleanup it runs.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Retry shows the loading view and restarts the bus data initialisation with this activity as
     * the callback. onSuccess dismisses the loading view and onFail reopens this dialog, so the
     * loop repeats until success, an invalid token or the back button.
     */
    private void onInitBusError() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("亲,您的手机网络不太顺畅喔!");
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadingView.self().show(MainActivity.this, "初始化数据中...");
                InitZteBusData.initBusLoginData(MainActivity.this);
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onSuccess() {
        LoadingView.self().dismiss();
    }

    @Override
    public void onTokenInvalid() {
        // An invalid token sends the user to login and closes this screen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onFail() {
        onInitBusError();
    }
}
