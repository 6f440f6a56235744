/*
 * Hosts the app's main screen, where a bottom RadioGroup switches among four tab fragments that
 * are added on first use and then shown or hidden in one container. It starts periodic location
 * updates that store coordinates in BaseMainApp, and it routes notification Intents (extras
 * which_app and msg_data) to bus or order screens. On each resume it posts a version check and,
 * when logged in without cached user data, a member-info request; a version result can raise an
 * update dialog that installs a saved or freshly downloaded APK after checking its package name
 * and signatures. Payment events and activity results reach the web tab fragments as JavaScript
 * calls.
 */
package com.solrolor.eservice.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.bean.UserUapp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.InitBusInterface;
import com.solrolor.eservice.common.InitZteBusData;
import com.solrolor.eservice.common.eventbus.MyBusEvent;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.frag.BackHandledFragment;
import com.solrolor.eservice.main.frag.BackHandledInterface;
import com.solrolor.eservice.main.frag.HomeFrag;
import com.solrolor.eservice.main.frag.OrderFrag;
import com.solrolor.eservice.main.frag.ShopCartFrag_Web;
import com.solrolor.eservice.main.frag.UserFrag;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.OrderMealDetailActivity;
import com.solrolor.eservice.main.restaurant.OrderNoListDetailActivity;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.FileUtil;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.UappHelper;
import com.solrotra.busservice.base.ui.view.LoadingView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面 ：包含四个模块：首页，购物车，订单,用户中心
 *
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseFragmentActivity implements
        InitBusInterface, BackHandledInterface {
    private long exitTime = 0;
    private FragmentManager fragmentManager = null;
    /**
     * Each tab reference stays null until a tagged instance is recovered in initView or its tab is
     * first selected, when setFragByTag creates and stores it.
     */
    private HomeFrag homeFrag = null;
    public ShopCartFrag_Web shopCartFrag = null;
    public OrderFrag orderFrag = null;
    /**
     * The fragment now visible in the container; setFragByTag hides it before showing the next
     * one.
     */
    public Fragment cacheFrag = null;
    private UserFrag userFrag = null;
    /**
     * Every tab switch goes through this group's listener, so calling check on it is how code
     * elsewhere in this class changes tabs.
     */
    public RadioGroup mGroup;

    /**
     * The last update dialog built by showMyDialog, kept so that a visible one can be dismissed
     * before another is shown.
     */
    private AlertDialog dialog;

    /**
     * Message what 1 is sent only by the download thread when fetching, checking or installing the
     * APK throws, and it ends the process with exit status 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    System.exit(1);
                    break;
            }
        }
    };

    /**
     * Created and started in initLocation; stopped and set to null in onDestroy.
     */
    private LocationClient locationClient = null;
    /**
     * Copies the coordinates of each accepted fix into BaseMainApp.
     */
    private BDLocationListener locationListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BaseMainApp.getInstance().addActivity(this);
        JPushInterface.init(getApplicationContext());
        MobclickAgent.updateOnlineConfig(this);
        initView();
        initLocation();
        // The launching Intent is handled the same way as Intents delivered later to onNewIntent.
        processIntent(getIntent());
    }

    /**
     * 处理传过的Intent对象
     */
    private void processIntent(Intent intent) {
        String which_app = intent.getStringExtra("which_app");
        String msg_data = intent.getStringExtra("msg_data");
        // Only Intents carrying which_app count as notification launches; a normal launch has
        // neither extra and does nothing here.
        if (which_app != null) {
            processNotifyMsg(which_app, msg_data);
        }
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager may already hold tab fragments
        // under these tags; recovering them lets setFragByTag reuse them instead of adding
        // duplicates.
        homeFrag = (HomeFrag) fragmentManager.findFragmentByTag("HOME");
        shopCartFrag = (ShopCartFrag_Web) fragmentManager.findFragmentByTag("CART");
        orderFrag = (OrderFrag) fragmentManager.findFragmentByTag("ORDER");
        userFrag = (UserFrag) fragmentManager.findFragmentByTag("USER");
        // All recovered fragments are hidden first, so only the tab checked below becomes visible.
        FragmentTransaction restoreFt = fragmentManager.beginTransaction();
        for (Fragment f : new Fragment[]{homeFrag, shopCartFrag, orderFrag, userFrag}) {
            if (f != null) {
                restoreFt.hide(f);
            }
        }
        // Allowing state loss keeps the commit from throwing if the activity state has already
        // been saved.
        restoreFt.commitAllowingStateLoss();
        mGroup = (RadioGroup) findViewById(R.id.tab_group);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setTabSelected(checkedId);
            }
        });
        // Checking the home tab fires the listener, so this call is what shows or creates HomeFrag
        // at start.
        mGroup.check(R.id.tab_home);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returns to the home tab before a new notification Intent is handled; no check is made
        // when home is already selected.
        if (mGroup.getCheckedRadioButtonId() != R.id.tab_home) {
            mGroup.check(R.id.tab_home);
        }
        processIntent(intent);
    }

    /**
     * 跳转notifycation的通知消息
     *
     * @param which_app
     * @param msg_data
     */
    public void processNotifyMsg(String which_app, String msg_data) {
        // The bus module opens only when logged in and bus data is ready. Without login the login
        // screen opens; when logged in but bus data is not ready, a loading view is shown and
        // initBusLoginData is given this activity, which implements the onSuccess and onFail
        // callbacks below.
        if ("bus".equals(which_app)) {// 到公交页面
            if (AppSettingsFm.getLoginStatus()
                    && BaseMainApp.getInstance().isBusInit) {
                startActivity(new Intent(MainActivity.this,
                        com.solrotra.busservice.controller.activity.main.MainActivity.class));
            } else if (!AppSettingsFm.getLoginStatus()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            } else if (!BaseMainApp.getInstance().isBusInit) {// 公交未初始化
                LoadingView.self().show(MainActivity.this, "初始化数据中...");
                InitZteBusData.initBusLoginData(this);
            }
        } else if ("catering".equals(which_app)) {
            if (!AppSettingsFm.getLoginStatus()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            } else {
                try {
                    // msg_data must be a JSON object with string fields orderType and orderCode; a
                    // missing field or malformed text throws JSONException, which is caught and
                    // ignored, so nothing opens.
                    JSONObject jsonObject = new JSONObject(msg_data);
                    String orderType = jsonObject.getString("orderType");// "56:friendOrder//55:orderAt//20:mealOrder",
                    String orderCode = jsonObject.getString("orderCode");

                    // orderType 55 and 56 both open the order-list detail screen and differ only
                    // in the type extra, 20 opens the meal-order detail screen without a type, and
                    // any other value only shows a toast naming it.
                    if (StringUtils.isEquals("55", orderType)) {
                        Intent intent = new Intent(MainActivity.this,
                                OrderNoListDetailActivity.class);
                        intent.putExtra("is_notify", true);
                        intent.putExtra("order_code", orderCode);
                        intent.putExtra("type", "55");
                        startActivity(intent);
                    } else if (StringUtils.isEquals("56", orderType)) {
                        Intent intent = new Intent(MainActivity.this,
                                OrderNoListDetailActivity.class);
                        intent.putExtra("is_notify", true);
                        intent.putExtra("order_code", orderCode);
                        intent.putExtra("type", "56");
                        startActivity(intent);
                    } else if (StringUtils.isEquals("20", orderType)) {
                        Intent intent = new Intent(MainActivity.this,
                                OrderMealDetailActivity.class);
                        intent.putExtra("is_notify", true);
                        intent.putExtra("order_code", orderCode);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this,
                                "不确定的订单类型  orderType=" + orderType, Toast.LENGTH_LONG)
                                .show();
                    }

                } catch (JSONException e) {
                }

            }
        }
    }

    /**
     * 点击底部导航栏选择设置相应的Fragment
     *
     * @param arg1 , 选择标志值
     */
    private void setTabSelected(int arg1) {
        // Maps each tab button id to a position from 1 to 4 and the tag its fragment is stored
        // under; unknown ids are ignored.
        switch (arg1) {
            case R.id.tab_home:
                setFragByTag(1, homeFrag, "HOME");
                break;
            case R.id.tab_shop_cart:
                setFragByTag(2, shopCartFrag, "CART");
                break;
            case R.id.tab_order:
                setFragByTag(3, orderFrag, "ORDER");
                break;
            case R.id.tab_user:
                setFragByTag(4, userFrag, "USER");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Member info is requested only when logged in and no user object is cached yet, while the
        // version check (flag 2) is sent on every resume.
        if (AppSettingsFm.getLoginStatus()) {
            if (BaseMainApp.getInstance().userUapp == null) {
                // 已经登录但没有用户信息，所以从网络获取用户中心数据
                httpPost(1);
            }
        }
        httpPost(2);
        JPushInterface.onResume(this);
        // While this flag stays set, every resume switches to the order tab.
        if (Globalvariable.isCommitOrder) {
            // 当确认下单成功时，跳转到订单界面
            mGroup.check(R.id.tab_order);
        }
    }

    /**
     * 网络请求
     *
     * @param flag 1表示获取个人中心数据；2表示版本更新通知
     */
    private void httpPost(int flag) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String relativeUrl = "";
        try {
            // For flag 1 the body is {mid: current member id}; for flag 2 it is {versionsNum:
            // current version code, type: "0"}. The JSON object travels as the single form field
            // param.
            if (flag == 1) {
                relativeUrl = "member/1234/getMemberInfoCenter";
                object.put("mid", AppSettingsFm.getNewMId());// 当前用户id
            } else if (flag == 2) {
                // 版本更新
                relativeUrl = "common/1234/getVersionCenter";
                object.put("versionsNum", BasicTool.getVerCode(this));// 当前版本号
                object.put("type", "0");// 设备类型
            }
            params.put("param", object);
            // The callback keeps the flag, so its result handler knows which response shape to
            // parse.
            ConnectUtil.postRequest(this, relativeUrl, params,
                    new UserCenterTask(this, flag));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both requests. An invalid-token response clears the stored login info, and a success
     * response is parsed according to flag.
     */
    private class UserCenterTask extends AsyncCallBack {
        private int flag;

        public UserCenterTask(Context context, int flag) {
            super(context);
            this.flag = flag;
        }

        @Override
        protected void resultCallBackTokeninValid(JSONObject result) {
            UappHelper.clearLoginInfo();
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            try {
                // Both responses carry their payload under data. Flag 1 marks the app as logged in
                // and maps data.baseMemberInfo to UserUapp with Gson; flag 2 passes data to
                // verUpData.
                JSONObject object = result.getJSONObject("data");
                if (flag == 1) {
                    BaseMainApp.getInstance().isLogin = true;
                    BaseMainApp.getInstance().userUapp = new Gson().fromJson(
                            object.getJSONObject("baseMemberInfo").toString(),
                            UserUapp.class);
                } else if (flag == 2) {
                    verUpData(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getLoadingMsg() {
            return "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Set through setSelectedFragment. It gets first chance at each back press, and when the back
     * stack holds exactly one entry it is hidden or shown along with tab switches.
     */
    private BackHandledFragment mBackHandedFragment;

    /**
     * 设置当前点击哪个模块
     */
    public void setFragByTag(int tag, Fragment fragment, String fragtag) {
        // Each switch runs in one transaction: the previous tab is hidden, then the target
        // fragment is either added on its first visit or shown again.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (cacheFrag != null) {
            ft.hide(cacheFrag);
        }
        // With exactly one back-stack entry this fragment is hidden on every switch, and it is
        // shown again below only when the home tab (tag 1) is selected.
        if (mBackHandedFragment != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                ft.hide(mBackHandedFragment);
            }
        }

        // The tag picks the class to create, and the new instance is also stored in its field so
        // later switches show it instead of creating another. Every new fragment gets the argument
        // from=home.
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "home");
            if (tag == 1) {
                fragment = new HomeFrag();
                homeFrag = ((HomeFrag) fragment);
            } else if (tag == 2) {
                fragment = new ShopCartFrag_Web();
                shopCartFrag = ((ShopCartFrag_Web) fragment);
            } else if (tag == 3) {
                fragment = new OrderFrag();
                orderFrag = ((OrderFrag) fragment);
            } else if (tag == 4) {
                fragment = new UserFrag();
                userFrag = ((UserFrag) fragment);
            }
            fragment.setArguments(bundle);
            // Adding it under fragtag lets initView find it again with findFragmentByTag after the
            // activity is recreated.
            ft.add(R.id.home_frame_content, fragment, fragtag);
        } else {
            // An existing fragment is only shown, so its state and the arguments it got at
            // creation are kept.
            ft.show(fragment);
            if (tag == 1 && mBackHandedFragment != null) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    ft.show(mBackHandedFragment);
                }
            }
        }
        // Remembering the visible fragment lets the next switch hide it.
        cacheFrag = fragment;
        ft.commitAllowingStateLoss();
    }

    /**
     * 版本更新处理
     *
     * @param result
     * @throws JSONException
     */
    public void verUpData(JSONObject result) throws JSONException {
        // Only state 0 is handled, and among those only isUpdate "0" leads to a dialog; anything
        // else shows nothing. A missing field throws JSONException to the caller, where
        // resultCallBack prints it.
        int state = result.getInt("state"); // 0表示成功，其他表示失败
        if (state == 0) {
            JSONObject jsonObject = result.getJSONObject("result");
            String isUpdate = jsonObject.getString("isUpdate");// 0表示需要更新
            final String isForce = jsonObject.getString("isForce");
            // Before a new dialog is built, an earlier one that is still visible is dismissed so
            // the two do not stack; every branch then calls showMyDialog.
            if ("0".equals(isUpdate)) {
                final String url = jsonObject.getString("appUrl");
                String updateLog = jsonObject.getString("updateLog");
                // 从服务器获取的当前版本信息
                final String versionName = jsonObject.getString("versionName");
                // 需要更新时，弹出提示信息
                // 首先查安装目录/eservice里是否有所需APK，有则直接显示升级提示界面；没有则对该目录文件做内空清理，然后再下载APK
                if (dialog == null) {
                    showMyDialog(isForce, url, updateLog, versionName);
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                    showMyDialog(isForce, url, updateLog, versionName);
                } else {
                    showMyDialog(isForce, url, updateLog, versionName);
                }
            }
        }
    }

    /**
     * 显示版本更新对话框
     *
     * @param isForce     是否强制升级：0表示强制升级；其他表示不需要强制升级
     * @param url         安装包下载地址
     * @param versionName 格式化：版本号
     * @param updateLog
     */
    private void showMyDialog(String isForce, final String url, String updateLog, final String versionName) {
        // Because the dialog is not cancelable, back presses and outside touches do not close it,
        // so one of its buttons must be used.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("有新版本");
        builder.setMessage("版本号: " + versionName + "\n" + updateLog);
        builder.setCancelable(false);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The APK is expected at the external storage root plus /eservice/ plus the file
                // name taken from url. An existing file is installed only if isOwnPackageArchive
                // accepts it; otherwise the whole eservice directory is deleted recursively and a
                // fresh download starts.
                String path = Environment.getExternalStorageDirectory()
                        + "/eservice/" + FileUtil.getFileName(url);
                if (FileUtil.fileIsExists(path)
                        && isOwnPackageArchive(new File(path))) {
                    File file = new File(path);
                    installApk(file);
                } else {
                    String path1 = Environment.getExternalStorageDirectory()
                            + "/eservice/";
                    File file = new File(path1);
                    FileUtil.RecursionDeleteFile(file);
                    downLoadApk(url);
                }
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // 记录本次暂不升级的版本和时间
                String versionTipInfo = versionName + "-" + System.currentTimeMillis();
                AppSettingsFm.setVersionUpdateInfo(versionTipInfo);
            }
        };
        // isForce "0" offers only the upgrade button, so the dialog cannot be dismissed. Any other
        // value adds a later button, and the dialog appears only when
        // BasicTool.needUpateTip(versionName) is true; otherwise the method returns before
        // anything is created, leaving dialog unchanged.
        if (isForce.equals("0")) {
            builder.setNeutralButton("现在升级", listener);
        } else {
            builder.setNegativeButton("以后再说", cancelListener);
            builder.setNeutralButton("现在升级", listener);

            if (!BasicTool.needUpateTip(versionName)) {
                return;
            }
        }
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The registered fragment may consume the press. Otherwise, with an empty back stack, a
        // press on another tab returns to home and a press on home uses the default behaviour.
        // With one entry, that entry is popped and home is selected; with more, only the top entry
        // is popped.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (mGroup.getCheckedRadioButtonId() != R.id.tab_home) {
                    mGroup.check(R.id.tab_home);
                } else {
                    super.onBackPressed();
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                getSupportFragmentManager().popBackStack();
                if (mGroup.getCheckedRadioButtonId() != R.id.tab_home) {
                    mGroup.check(R.id.tab_home);
                }
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 下载安装包
     *
     * @param path 表示服务器上安卓安装包下载路径
     */
    protected void downLoadApk(final String path) {
        // Shows a non-cancelable horizontal progress dialog and downloads on a new thread, passing
        // that dialog to FileUtil.getFileFromServer together with the url.
        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = FileUtil.getFileFromServer(path, pd);
                    sleep(3000);
                    // A downloaded file whose package name or signatures differ from this app's is
                    // deleted and turned into an exception. It then takes the same path as a
                    // failed download: message 1 is sent to handler, which exits the process.
                    if (!isOwnPackageArchive(file)) {
                        file.delete();
                        throw new IllegalStateException("package archive mismatch");
                    }
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 判断安装包的包名和签名是否与当前应用一致
     */
    private boolean isOwnPackageArchive(File file) {
        // Returns true only when the archive's package name equals this app's and its signature
        // array equals the installed app's element by element, in order. An unparsable file,
        // missing signatures or a failed lookup of the installed package all give false.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装APK
     */
    protected void installApk(File file) {
        // Hands the file to the system installer through ACTION_VIEW with the APK MIME type, then
        // finishes this activity, so it is not left on the stack behind the installer.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    /**
     * 初始化公交数据成功
     */
    @Override
    public void onSuccess() {
        // Saves the bus-initialised flag in settings before opening the bus module.
        AppSettingsFm.setBusIsInit(true);
        startActivity(new Intent(MainActivity.this,
                com.solrotra.busservice.controller.activity.main.MainActivity.class));
    }

    /**
     * 初始化公交数据失败
     */
    @Override
    public void onFail() {
        T.showShort(this, this.getString(R.string.bus_data_init_fail));
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // Only the last fragment passed in is kept; onBackPressed and setFragByTag consult it.
        this.mBackHandedFragment = selectedFragment;
    }

    /*
     * 实时更新当前用户所在位置经纬度
     */
    private void initLocation() {
        // 声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        locationClient.registerLocationListener(locationListener);
        // High accuracy, bd09ll coordinates and a request every 5 * 1000 * 60 = 300000 ms (five
        // minutes), with GPS on and address, location description and nearby POI list requested.
        LocationClientOption option = new LocationClientOption();
        // 使用高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置返回定位结果是百度经纬度 默认是gcj02
        option.setCoorType("bd09ll");
        // 设置发起定位请求的时间间隔为5分钟
        option.setScanSpan(5 * 1000 * 60);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // 发起定位,位置发生变化时是否上传,默认false
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);// 是否需要位置描述，默认false
        option.setIsNeedLocationPoiList(true);// 是否需要Poi列表，默认false
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        // 开始定位
        locationClient.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped and released only if it was started; otherwise the reference is
        // left as is.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * token过期
     */
    @Override
    public void onTokenInvalid() {
        // Opens the login screen when the base class reports an expired token through this hook.
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
    }

    /**
     * 返回回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 targets the cart tab's web view and 2 the order tab's nested web view;
        // each is sent appForward(token, isFroze) as a javascript: URL. The matching fragment must
        // already exist, because its field is used without a null check.
        if ((requestCode == 1)) {
            String token = AppSettingsFm.getTokenUapp();
            boolean isFroze = BasicTool.isFroze("1");
            shopCartFrag.wv.loadUrl("javascript:appForward('" + token + "','"
                    + isFroze + "')");
        } else if (requestCode == 2) {
            String token = AppSettingsFm.getTokenUapp();
            boolean isFroze = BasicTool.isFroze("1");
            orderFrag.brandFrag_web.wv.loadUrl("javascript:appForward('"
                    + token + "','" + isFroze + "')");
        }

    }

    /**
     * 微信支付成功或失败回调
     */
    @Override
    public void onEventMainThread(MyBusEvent event) {
        super.onEventMainThread(event);
        String result ;
        // Code 0 sends "success" to the page, while -1 and -2 both send "fail". mType 1 goes to
        // the cart web view and 2 to the order tab's web view; other codes or types do nothing.
        switch (event.getCode()) {
            case 0: // 成功
                result = "success";
                if (event.getmType() == 1) {
                    shopCartFrag.wv.loadUrl("javascript:getWxAppPayResult('"
                            + result + "')");
                } else if (event.getmType() == 2) {
                    orderFrag.brandFrag_web.wv
                            .loadUrl("javascript:getWxAppPayResult('" + result
                                    + "')");
                }
                break;
            case -1: // 错误
                result = "fail";
                if (event.getmType() == 1) {
                    shopCartFrag.wv.loadUrl("javascript:getWxAppPayResult('"
                            + result + "')");
                } else if (event.getmType() == 2) {
                    orderFrag.brandFrag_web.wv
                            .loadUrl("javascript:getWxAppPayResult('" + result
                                    + "')");
                }
                break;
            case -2: // 用户取消
                result = "fail";
                if (event.getmType() == 1) {
                    shopCartFrag.wv.loadUrl("javascript:getWxAppPayResult('"
                            + result + "')");
                } else if (event.getmType() == 2) {
                    orderFrag.brandFrag_web.wv
                            .loadUrl("javascript:getWxAppPayResult('" + result
                                    + "')");
                }
                break;
        }
    }

    /**
     * 实现定位回调
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 获取定位类型、定位错误返回码
            int error = location.getLocType();
            // Only fixes with location type 61, 161 or 66 update the stored coordinates; any other
            // type leaves the previous values in place.
            if (error == 61 || error == 161 || error == 66) {
                location.getCity();
                BaseMainApp.getInstance().locationLatitude = location
                        .getLatitude();
                BaseMainApp.getInstance().locationLontitude = location
                        .getLongitude();
            }
        }
    }
}
