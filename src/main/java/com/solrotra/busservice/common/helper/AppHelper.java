/*
 * Static helpers for a bus-service Android app. Most of them regroup or query the registered
 * routes that DataManager.self() holds as a list of MainRoute groups. Each group carries an
 * approval code and a list of sub-routes. The rest cover version and manifest lookups, cache
 * sizing and deletion, image loading through Volley, foreground checks through ActivityManager,
 * time comparisons, launcher badge counts and dialing. Every method that uses getApp() needs
 * BaseApplication.app to be set, and the route queries only see what was last stored in
 * DataManager.
 */
package com.solrotra.busservice.common.helper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.com.talletia.android.securityauth.manager.SSOAuthManager;

import com.android.volley.toolbox.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrotra.busservice.base.ui.dialog.MessageDialog;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.util.AppTimerUtil;
import com.solrotra.busservice.common.util.EncoderUtil;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.Md5Util;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.City;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;
import com.solrotra.busservice.model.server_model.login.Route;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.model.server_model.station_query.Station;
import com.solrotra.busservice.model.server_model.user_center.RegisterRecord;
import com.solrotra.busservice.thirdparty.volley.ImageMgr;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Holds no state of its own. Each method reads shared state from DataManager, AppSettings or the
 * global Application on every call, so results follow whatever those currently hold.
 */
public class AppHelper {
    /// <summary>
    /// 获取审核中的注册记录
    /// </summary>
    public static ArrayList<RegisterRecord> getRegisterRecordsInChecking(ArrayList<RegisterRecord> mRegisterRecords) {
        // Copies, in input order, each record whose approved code is exactly "0". A null input
        // list gives an empty list, never null.
        ArrayList<RegisterRecord> registerRecords = new ArrayList<RegisterRecord>();
        if (mRegisterRecords != null) {
            for (RegisterRecord registerRecord : mRegisterRecords) {
                if (registerRecord.getApproved().equals("0")) {
                    registerRecords.add(registerRecord);
                }
            }
        }
        return registerRecords;
    }


    /// <summary>
    /// 获取已审核的注册记录
    /// </summary>
    public static ArrayList<RegisterRecord> getRegisterRecordsInChecked(ArrayList<RegisterRecord> mRegisterRecords) {
        ArrayList<RegisterRecord> registerRecords = new ArrayList<RegisterRecord>();
        if (mRegisterRecords != null) {
            for (RegisterRecord registerRecord : mRegisterRecords) {
                // This is the exact complement of getRegisterRecordsInChecking. Every record whose
                // code is not "0" lands here, so the two results together partition the input.
                if (!registerRecord.getApproved().equals("0")) {
                    registerRecords.add(registerRecord);
                }
            }
        }
        return registerRecords;
    }

    /// <summary>
    /// 获取主注册线路
    /// </summary>
    public static ArrayList<MainRoute> getMainRoutes(ArrayList<MyRegistStation> mMyRegistStations) {
        // Groups routes into MainRoute entries. A route joins a group only when four things match:
        // its rid, its sta_name, the stid of the group's first sub-route, and the owning station's
        // approved code. Otherwise it starts a new group, and groups keep the order in which they
        // first appear. For example, station A (approved "1") with routes (rid 10, X, stid 1) and
        // (rid 10, X, stid 2) yields two groups, because stid differs.
        ArrayList<MainRoute> mMainRoutes = new ArrayList<MainRoute>();
        for (MyRegistStation myRegistStation : mMyRegistStations) {
            for (Route route : myRegistStation.getRoutes()) {
                // The first route always opens a group. The else branch creates an identical group
                // when nothing matches, so both paths copy header fields from the route that
                // founded the group.
                if (mMainRoutes.size() == 0) {
                    MainRoute mainRoute = new MainRoute();
                    mainRoute.setApproved(myRegistStation.getApproved());
                    mainRoute.setApproved_name(myRegistStation.getApproved_name());
                    mainRoute.setRid(route.getRid());
                    mainRoute.setRname(route.getRname());
                    mainRoute.setSta_name(route.getSta_name());
                    mainRoute.setRsid(route.getRsid());
                    mainRoute.setSubRoutes(new ArrayList<Route>());
                    mainRoute.getSubRoutes().add(route);
                    mMainRoutes.add(mainRoute);
                } else {
                    boolean isNew = true;
                    for (MainRoute mainRoute : mMainRoutes) {
                        if (mainRoute.getRid().equals(route.getRid()) && mainRoute.getSta_name().equals(route.getSta_name())) {
                            // Only the first sub-route's stid is checked. Every member joined
                            // under this same test, so all members of a group share that stid.
                            if (mainRoute.getSubRoutes().get(0).getStid().equals(route.getStid())) {
                                // Approval comes from the station, not the route. The same rid,
                                // stop and stid registered under two stations with different codes
                                // therefore stay in separate groups.
                                if (mainRoute.getApproved().equals(myRegistStation.getApproved())) {
                                    mainRoute.getSubRoutes().add(route);
                                    isNew = false;
                                    break;
                                }
                            }
                        }
                    }

                    // isNew is still true only when no existing group passed all four tests, so
                    // the route becomes the founder of a new group.
                    if (isNew) {
                        MainRoute mainRouteA = new MainRoute();
                        mainRouteA.setApproved(myRegistStation.getApproved());
                        mainRouteA.setApproved_name(myRegistStation.getApproved_name());
                        mainRouteA.setRid(route.getRid());
                        mainRouteA.setRname(route.getRname());
                        mainRouteA.setRsid(route.getRsid());
                        mainRouteA.setSta_name(route.getSta_name());
                        mainRouteA.setSubRoutes(new ArrayList<Route>());
                        mainRouteA.getSubRoutes().add(route);
                        mMainRoutes.add(mainRouteA);
                    }
                }
            }
        }

        return mMainRoutes;
    }

    /// <summary>
    /// 通过执行注册的路线ID获取注册的站
    /// </summary>
    public static Station getRegistStationByRoute(String sid) {
        // Looks through the stored groups for the first sub-route with this sid whose group is
        // approved "1". It returns a new Station holding only that group's sta_name and rsid. A
        // null, empty or blank sid returns null at once.
        Station station = null;
        boolean blnRet = false;
        if (sid == null || sid.trim().equals("")) {
            return station;
        }

        ArrayList<MainRoute> mainRoutes = DataManager.self().getmMainRoutes();
        if (mainRoutes != null) {
            for (MainRoute mainRoute : mainRoutes) {
                ArrayList<Route> subRoutes = mainRoute.getSubRoutes();
                for (Route route : subRoutes) {
                    if (route.getSid().equals(sid)) {
                        // A match in a group with any other code is skipped, and the search goes
                        // on into later groups.
                        if (mainRoute.getApproved().equals("1")) {
                            //已注册
                            station = new Station();
                            station.setSta_name(mainRoute.getSta_name());
                            station.setRsid(mainRoute.getRsid());
                            blnRet = true;
                            break;
                        }
                    }
                }

                // The inner break leaves only the sub-route loop. This flag stops the outer loop
                // too, so the first approved match is kept.
                if (blnRet) {
                    break;
                }
            }
        }
        return station;
    }

    /// <summary>
    /// 通过执行注册的路线ID获取注册的站,不判断审核状态
    /// </summary>
    public static Station getRegistStationByRoute2(String sid) {
        // Same search as getRegistStationByRoute but with no approval test, so the first sub-route
        // with this sid wins, in stored group order.
        Station station = null;
        boolean blnRet = false;
        if (sid == null || sid.trim().equals("")) {
            return station;
        }

        ArrayList<MainRoute> mainRoutes = DataManager.self().getmMainRoutes();
        if (mainRoutes != null) {
            for (MainRoute mainRoute : mainRoutes) {
                ArrayList<Route> subRoutes = mainRoute.getSubRoutes();
                for (Route route : subRoutes) {
                    if (route.getSid().equals(sid)) {
                        station = new Station();
                        station.setSta_name(mainRoute.getSta_name());
                        station.setRsid(mainRoute.getRsid());
                        blnRet = true;
                        break;
                    }
                }
                if (blnRet) {
                    break;
                }
            }
        }
        return station;
    }

    /// <summary>
    /// 通过执行注册的路线ID，在给定线路的站点中查找注册的站
    /// </summary>
    public static Station getRegistStationByRoute3(QueryStationRoute queryStationRoute, String sid) {
        // Resolves the stop through getRegistStationByRoute2, then matches it by sta_name against
        // the given route's station list. It returns that list's own Station object, which carries
        // whatever fields the query result filled in. Null is returned when the route object is
        // null, when the sid is unregistered, or when no stop name matches.
        if (queryStationRoute == null) {
            return null;
        }

        Station station = getRegistStationByRoute2(sid);
        if (station != null) {
            String staName = station.getSta_name();
            ArrayList<Station> stations = queryStationRoute.getStations();
            for (Station station1 : stations) {
                if (staName.equals(station1.getSta_name())) {
                    return station1;
                }
            }
            return null;
        }
        return null;
    }

    /// <summary>
    /// 根据routes生成mainRoute
    /// </summary>
    public static ArrayList<MainRoute> getMainRouteByRoutes(ArrayList<Route> mRoutes) {
        // Same grouping as getMainRoutes except there is no approval test, since plain routes
        // carry no station approval. Every group is stamped approved "0" with the in-review name
        // that the records helpers above also associate with "0".
        ArrayList<MainRoute> mMainRoutes = new ArrayList<MainRoute>();
        for (Route mRoute : mRoutes) {
            if (mMainRoutes.size() == 0) {
                MainRoute mainRoute = new MainRoute();
                mainRoute.setApproved("0");
                mainRoute.setApproved_name("审核中");
                mainRoute.setRid(mRoute.getRid());
                mainRoute.setRname(mRoute.getRname());
                mainRoute.setSta_name(mRoute.getSta_name());
                mainRoute.setRsid(mRoute.getRsid());
                mainRoute.setSubRoutes(new ArrayList<Route>());
                mainRoute.getSubRoutes().add(mRoute);
                mMainRoutes.add(mainRoute);
            } else {
                boolean isNew = true;
                for (MainRoute mainRoute : mMainRoutes) {
                    if (mainRoute.getRid().equals(mRoute.getRid()) && mainRoute.getSta_name().equals(mRoute.getSta_name())) {
                        if (mainRoute.getSubRoutes().get(0).getStid().equals(mRoute.getStid())) {
                            isNew = false;
                            mainRoute.getSubRoutes().add(mRoute);
                            break;
                        }
                    }
                }

                if (isNew) {
                    MainRoute mainRoute = new MainRoute();
                    mainRoute.setApproved("0");
                    mainRoute.setApproved_name("审核中");
                    mainRoute.setRid(mRoute.getRid());
                    mainRoute.setRname(mRoute.getRname());
                    mainRoute.setSta_name(mRoute.getSta_name());
                    mainRoute.setRsid(mRoute.getRsid());
                    mainRoute.setSubRoutes(new ArrayList<Route>());
                    mainRoute.getSubRoutes().add(mRoute);
                    mMainRoutes.add(mainRoute);
                }
            }
        }

        return mMainRoutes;
    }

    /**
     * <p>清除注册返回的线路数据</p>
     *
     * @param routes
     */
    public static ArrayList<Route> clearRegistReturnData(ArrayList<Route> routes) {
        // Removes from the passed list every route whose sid appears in any sub-route of the
        // stored groups, then returns that same list object. If no groups are stored, the list
        // comes back untouched.
        ArrayList<MainRoute> mainRoutes = DataManager.self().getmMainRoutes();
        ArrayList<Route> delRoutes = new ArrayList<Route>();
        if (mainRoutes == null || mainRoutes.size() == 0) {
            return routes;
        }

        // Matches are collected first and removed in one removeAll after the loop. Removing from
        // routes while the for-each walks it would throw ConcurrentModificationException.
        String sid;
        for (Route route : routes) {
            sid = route.getSid();
            boolean delFlag = false;
            for (int j = 0; j < mainRoutes.size(); j++) {
                MainRoute mainRoute = mainRoutes.get(j);
                ArrayList<Route> subRoutes = mainRoute.getSubRoutes();
                for (int i = 0; i < subRoutes.size(); i++) {
                    // sid comes from the incoming route. A route with a null sid makes this call
                    // fail, so callers are expected to pass routes with a sid.
                    if (sid.equals(subRoutes.get(i).getSid())) {
                        delRoutes.add(route);
                        delFlag = true;
                        break;
                    }
                }

                if (delFlag) {
                    break;
                }
            }
        }
        // 最后，统一删除所有过滤出的线路
        routes.removeAll(delRoutes);
        return routes;
    }

    /**
     * The global Application that the version, cache, badge and dial helpers below rely on.
     */
    private static Application getApp() {
        return BaseApplication.app;
    }

    /// <summary>
    /// 返回所有注册线路
    /// </summary>
    public static ArrayList<Route> getAllRegisterLines() {
        // Flattens the sub-routes of every group whose code is "1" or "6" into one list. It never
        // returns null: with no stored groups, or no qualifying group, the result is an empty
        // list.
        ArrayList<Route> retRoutes = new ArrayList<Route>();
        ArrayList<MainRoute> mainRoutes = DataManager.self().getmMainRoutes();
        if (mainRoutes == null || mainRoutes.size() == 0) {
            return retRoutes;
        }

        ArrayList<Route> allRoutes = new ArrayList<Route>();
        for (MainRoute mainRoute : mainRoutes) {
            if (mainRoute.getApproved().equals("1") || mainRoute.getApproved().equals("6")) {
                ArrayList<Route> routes = mainRoute.getSubRoutes();
                allRoutes.addAll(routes);
            }
        }

        if (allRoutes.size() > 0) {
            retRoutes = allRoutes;
        }
        return retRoutes;
    }

    /**
     * 判断给定的sid对应的线路是否为已注册成功线路,
     * 注：只要审核通过，即被视为已注册成功
     *
     * @param sid
     * @return
     */
    public static boolean isReviewedRegisterLine(String sid) {
        // True only when some sub-route has this sid and its group's code is "1". The sid must be
        // non-null, because sid.equals is called on it.
        boolean isReviewed = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isReviewed;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (sid.equals(route.getSid()) && mainRoute.getApproved().equals("1")) {
                    isReviewed = true;
                    break;
                }
            }

            if (isReviewed) {
                break;
            }
        }

        return isReviewed;
    }

    /**
     * 不判断状态
     *
     * @param sid
     * @return
     */
    public static boolean isReviewedRegisterLine2(String sid) {
        // Ignores the approval code, so this returns the same answer as isRegisterLine for any
        // sid.
        boolean isReviewed = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isReviewed;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (sid.equals(route.getSid())) {
                    isReviewed = true;
                    break;
                }
            }

            if (isReviewed) {
                break;
            }
        }

        return isReviewed;
    }

    /**
     * 是否显示底部常用线路布局
     *
     * @param sid
     * @return
     */
    public static boolean isShowBottomLayout(String sid) {
        // Because && binds tighter than ||, the "6" test does not depend on sid. Any group with
        // code "6" that has at least one sub-route makes this true for any sid. A sid match only
        // counts in groups coded "1".
        boolean isReviewed = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isReviewed;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if ((sid.equals(route.getSid()) && mainRoute.getApproved().equals("1")) || mainRoute.getApproved().equals("6")) {
                    isReviewed = true;
                    break;
                }
            }

            if (isReviewed) {
                break;
            }
        }

        return isReviewed;
    }
    /// <summary>
    /// 判断给定的sid对应的线路是否在审核中
    /// </summary>
    public static boolean isReviewingRegisterLine(String sid) {
        // Same scan as isReviewedRegisterLine but requires code "0", which getMainRouteByRoutes
        // also assigns to the groups it builds.
        boolean isReviewed = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isReviewed;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (sid.equals(route.getSid()) && mainRoute.getApproved().equals("0")) {
                    isReviewed = true;
                    break;
                }
            }

            if (isReviewed) {
                break;
            }
        }

        return isReviewed;
    }

    /**
     * 判断给定的sid对应的线路是否在排队中
     */
    public static boolean isQueueingRegisterLine(String sid) {
        // Same scan, matching code "7", which this method's description calls queueing.
        boolean isReviewed = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isReviewed;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (sid.equals(route.getSid()) && mainRoute.getApproved().equals("7")) {
                    isReviewed = true;
                    break;
                }
            }

            if (isReviewed) {
                break;
            }
        }

        return isReviewed;
    }

    /// <summary>
    /// 判断给定的sid对应的线路是否有注册记录（不判断状态）
    /// </summary>
    public static boolean isRegisterLine(String sid) {
        // True when any stored sub-route has this sid, whatever its group's approval code.
        boolean isReviewed = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isReviewed;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (sid.equals(route.getSid())) {
                    isReviewed = true;
                    break;
                }
            }

            if (isReviewed) {
                break;
            }
        }

        return isReviewed;
    }

    /// <summary>
    /// 判断给定的类型（上下行）是否有注册信息
    /// </summary>
    public static boolean isHavingRegistedLine(String stype) {
        // Compares the given type against each sub-route's stid rather than its sid. It answers
        // whether any registration exists in that direction, regardless of approval.
        boolean isHaving = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0)
            return isHaving;

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (stype.equals(route.getStid())) {
                    isHaving = true;
                    break;
                }
            }

            if (isHaving)
                break;
        }

        return isHaving;
    }


    /// 是否有注册上车线路
    public static boolean isRegisterGoLine() {
        // Returns true as soon as any sub-route has stid "1", whatever its group's approval code.
        boolean isRegisger = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isRegisger;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (route.getStid().equals("1")) {
                    return true;
                }
            }
        }
        return isRegisger;
    }

    /// 是否有注册下车线路
    public static boolean isRegisterOffLine() {
        // Mirror of isRegisterGoLine for stid "2".
        boolean isRegisger = false;
        ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes();
        if (mMainRoutes == null || mMainRoutes.size() == 0) {
            return isRegisger;
        }

        for (MainRoute mainRoute : mMainRoutes) {
            ArrayList<Route> mRoutes = mainRoute.getSubRoutes();
            for (Route route : mRoutes) {
                if (route.getStid().equals("2")) {
                    return true;
                }
            }
        }
        return isRegisger;
    }

    /**
     * 获取图片根目录地址
     */
    public static String getImageRootUrl() {
        // Reads the image root from the stored login data, so login data must be in DataManager
        // before this is called.
        Login mLogin = DataManager.self().getLoginData();
        mLogin.getImage_root_url();
        return mLogin.getImage_root_url();
    }

    /**
     * Reads versionName of the running package. If the package cannot be found, it logs and
     * reports the error and returns an empty string.
     */
    public static String getVersionName() {
        String versionName;
        try {
            PackageManager mPackageManager = getApp().getPackageManager();
            PackageInfo info = mPackageManager.getPackageInfo(
                    getApp().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            LogUtil.logAndReport("AppHelper", e);
        }
        return versionName;
    }

    /**
     * Same lookup as getVersionName but for versionCode, falling back to 1 on failure.
     */
    public static int getVersionCode() {
        int versionCode;
        try {
            PackageManager mPackageManager = getApp().getPackageManager();
            PackageInfo info = mPackageManager.getPackageInfo(
                    getApp().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 1;
            LogUtil.logAndReport("AppHelper", e);
        }
        return versionCode;
    }

    /**
     * 计算缓存大小
     *
     * @return String 缓存大小
     * @throws Exception
     */
    public static String getTotalCacheSize() throws Exception {
        // 获取到缓存的目录
        long cacheSize = getFolderSize(getApp().getCacheDir());
        // The external cache is counted only while external storage is mounted. The app folder
        // under external storage is added when it exists, and getFormatSize turns the byte total
        // into text.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(getApp().getExternalCacheDir());
        }

        File sdCacheFile = new File(getAppSDCardDir());
        if (sdCacheFile.exists()) {
            cacheSize += getFolderSize(sdCacheFile);
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除app缓存
     *
     * @param context
     */
    public static void clearAllCache(Context context) {
        // 保存当前定位地图提示 状态，不清除
        int mapIntroLocation = AppSettings.getShowMapIntroLocation();
        // The map-intro setting is read before anything is deleted and written back after, so it
        // survives the wipe. deleteDir stops inside a directory at the first child it fails to
        // delete.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
        deleteDir(new File(getAppSDCardDir()));

        //手动清除缓存后，把首次进入app标记设为否
        AppSettings.setIsAppFirstLaunch(false);
        // 恢复当前定位地图提示 状态
        AppSettings.setShowMapIntroLocation(mapIntroLocation);
    }

    /**
     * 清除app缓存（uapp使用）
     *
     * @param context
     */
    public static void clearAllCacheUapp(Context context) {
        // 保存当前定位地图提示 状态，不清除
        int mapIntroLocation = AppSettings.getShowMapIntroLocation();
        // Unlike clearAllCache, this uses RecursionDeleteFile, which keeps going past failed
        // deletions and accepts null. It also leaves the first-launch flag alone.
        RecursionDeleteFile(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            RecursionDeleteFile(context.getExternalCacheDir());
        }
        RecursionDeleteFile(new File(getAppSDCardDir()));
        // 恢复当前定位地图提示 状态
        AppSettings.setShowMapIntroLocation(mapIntroLocation);
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long 单位为字节
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        // Sums file lengths recursively, descending into subdirectories. Any exception, for
        // example when listFiles returns null for a path that is missing or unreadable, is logged
        // and reported, and the total gathered so far is returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            LogUtil.logAndReport("AppHelper", e);
        }
        return size;
    }

    // 删除文件夹中所有文件
    private static boolean deleteDir(File dir) {
        // Deletes depth first. A child that fails makes the method return false at once, leaving
        // later siblings and this directory in place. A plain file skips the loop and is deleted
        // directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    // 递归删除文件夹中的所有文件和文件夹
    public static void RecursionDeleteFile(File file) {
        // Files are deleted at once. A directory is emptied child by child and then removed, and
        // the return values of delete are ignored, so one failure does not stop the rest.
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * 格式化单位
     *
     * @param size
     * @return
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 at each step and stops at the first unit where the value reaches 1,
        // rounding half-up to two places. For example, 1536 bytes gives 1.5 KB and prints
        // "1.50KB", and 5368709120 bytes gives "5.00GB". Anything under 1024 bytes returns the
        // fixed none-text below.
        double kiloByte = size / 1024;
        String s = "无";
        if (kiloByte < 1) {
            return s;
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString is passed in rather than the double itself, so the BigDecimal starts
            // from the short decimal text before rounding.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            s = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            return s;
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            s = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            return s;
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            s = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
            return s;
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        s = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
        return s;
    }

    /**
     * 获取用户头像url
     *
     * @return
     */
    public static String getUserFaceFullURL() {
        // Reads the user image address from the user object on the BaseMainApp singleton, which
        // must already be populated.
        return BaseMainApp.getInstance().userUapp.getUser_image();
    }

    /**
     * 获取一个图片URL转成的本地缓存文件路径
     *
     * @param image_url
     * @return
     */
    public static String getURLImageLocalFullPath(String image_url) {
        // The file name is the MD5 of the URL plus ".jpg", so the same URL always maps to the same
        // path. getImageCacheDir creates the folder as a side effect.
        String root = AppHelper.getImageCacheDir();
        String filePath = "";
        String md5Encode = Md5Util.MD5(image_url);
        filePath = root + "/" + md5Encode + ".jpg";
        return filePath;
    }

    /**
     * A null ImageView makes this do nothing. A null or empty URL sets the default image straight
     * away. Otherwise Volley shows the default image both while loading and on error.
     */
    public static void setNetworkImage(final String url, ImageView imageView, int def_img_id) {
        if (imageView == null)
            return;
        //url为空时设置默认图片
        if (url != null && !url.equals("")) {
            ImageLoader loader = ImageMgr.getImageLoader();
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                    imageView, def_img_id, def_img_id);
            try {
                loader.get(url, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageResource(def_img_id);
        }
    }

    /**
     * An empty URL shows the error image here rather than the default. width and height are passed
     * to Volley as the maximum decode size, and this variant does not catch exceptions from get.
     */
    public static void setNetworkImage(final String url, ImageView imageView, int def_img_id, int error_img_id, int width, int height) {
        if (imageView == null)
            return;

        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(error_img_id);
        } else {
            ImageLoader loader = ImageMgr.getImageLoader();
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                    imageView, def_img_id, error_img_id);
            loader.get(url, listener, width, height);
        }
    }

    /**
     * 获取存储卡的根目录的路径
     */
    public static String getAppSDCardDir() {
        // Appends a fixed app folder name to the external storage root. If that root is null or
        // missing, the prefix stays empty and the result begins with "/".
        String directoryPath = "";
        File file = Environment.getExternalStorageDirectory();
        //如果外部储存可用
        if (file != null && file.exists()) {
            directoryPath = file.getPath();
        }
        return directoryPath + "/ZTEBus";
    }

    /**
     * 获取app在sdcard中的升级下载目录,不存在则创建
     *
     * @return 更新程序下载的目录
     */
    public static String getUpgradeDir() {
        // mkdirs runs on every call and does nothing when the folder already exists. Its result is
        // ignored, so the returned path may not exist if creation failed.
        String downloadDirectoryPath = getAppSDCardDir() + "/Upgrade";
        File file = new File(downloadDirectoryPath);
        //创建目录
        file.mkdirs();
        return downloadDirectoryPath;
    }

    /**
     * 获取app在sdcard中的图片缓存目录,不存在则创建
     */
    public static String getImageCacheDir() {
        // Same pattern as getUpgradeDir, creating the folder only when it is missing.
        String imageCacheDirPath = getAppSDCardDir() + "/ImageCache";
        File file = new File(imageCacheDirPath);
        //如果目录不存在
        if (!file.exists()) {
            //创建目录
            file.mkdirs();
        }
        return imageCacheDirPath;
    }

    /**
     * 获取app在sdcard中的临时文件目录,不存在则创建
     */
    public static String getAppTempDir() {
        // Same pattern for the temporary-files folder.
        String appTempDir = getAppSDCardDir() + "/Temp";
        File file = new File(appTempDir);
        //如果目录不存在
        if (!file.exists()) {
            //创建目录
            file.mkdirs();
        }
        return appTempDir;
    }

    public static String getAppDownloadURL() {
        return "http://www.download.example/xdownload/bus/download/index.html";
    }


    /**
     * aes解码
     *
     * @param encrypted
     * @return
     */
    public static String aesDecode(String encrypted) {
        // Null or empty input returns an empty string. Otherwise the text is decrypted with the
        // fixed key and IV below, and any decryption failure is logged and reported while the
        // empty string is returned.
        String s = "";
        if (encrypted == null || encrypted.equals("")) {
            return s;
        }

        String AESkey = "<AES_KEY_16BYTE>";
        String IvParameterSpec = "<AES_IV_16BYTES>";
        try {
            s = EncoderUtil.AESDecrypt(encrypted, AESkey, IvParameterSpec);
        } catch (Exception e) {
            LogUtil.logAndReport("AppHelper", e);
        }
        return s;
    }

    /**
     * 获取友盟设备标识
     *
     * @return
     */
    public static String getUmengDeviceToken() {
        // Tries the stored Umeng token first, then the JPush device id kept in AppSettings. If
        // both are empty, it logs, sends an analytics event and returns an empty string.
        String device_token = DataManager.self().getUmengDeviceToken();
        if (TextUtils.isEmpty(device_token)) {
            //尝试取 jpush 的设备id
            device_token = AppSettings.getJPushDeviceId();
            if (TextUtils.isEmpty(device_token)) {
                device_token = "";
                Log.v("AppHelper", "device_token is empty!");
                MobclickAgent.onEvent(getApp(), "device_token is empty!");
            }
        }
        return device_token;
    }

    public static boolean isAppRunningForeground(Context context) {
        // Takes the most recent task from getRunningTasks(1) and compares its top activity's
        // package with this app's package.
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        return !TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(packageName);
    }

    /**
     * <p>判断本app进程是否在前台</p>
     *
     * @param context
     * @return
     */
    public static boolean isAppForeground(Context context) {
        // Scans running processes for one named exactly like the package with
        // IMPORTANCE_FOREGROUND. Secondary processes named "package:suffix" never match, and a
        // null or empty process list gives false.
        boolean isAppForeground = false;
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null || list.size() == 0) {
            return isAppForeground;
        }

        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return isAppForeground;
    }

    /**
     * Same scan as the one-argument version, but for any package name the caller supplies.
     */
    public static boolean isAppForeground(Context context, String packageName) {
        boolean isAppForeground = false;
        ActivityManager am = (ActivityManager) context
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null || list.size() == 0) {
            return isAppForeground;
        }

        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return isAppForeground;
    }

    /**
     * <p>可用于判断任务栈中某activity是否在栈顶位置</p>
     *
     * @param context
     * @param className 某activity的类名
     * @return
     */
    public static boolean isActivityForeground(Context context, String className) {
        // Compares the full class name of the most recent task's top activity. A null context or
        // an empty class name returns false without querying.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>获取当前显示的activity名</p>
     *
     * @param context
     * @return
     */
    public static String getForegroundActivity(Context context) {
        // Returns the fully qualified class name of the top activity in the most recent task.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);
        ComponentName component = cinfo.topActivity;
        String name = component.getClassName();
        return name;
    }

    /**
     * 是否可以发表心得评论
     *
     * @return
     */
    public static boolean isCanPostTalk() {
        //默认可以发表评论
        boolean isCanPostTalk = true;
        // Posting is allowed when init data is missing or the forbid-hours value is null, empty or
        // "0". Otherwise the value is parsed as whole hours.
        AppInitData appInitData = DataManager.self().getAppInitData();
        if (appInitData == null
                || appInitData.getForbid_talk_hours() == null
                || appInitData.getForbid_talk_hours().equals("")
                || appInitData.getForbid_talk_hours().equals("0")) {
            return isCanPostTalk;
        }
        int hour = Integer.parseInt(appInitData.getForbid_talk_hours());
        // Elapsed ticks since the stored talk start are compared with hours times 3600, so ticks
        // are treated as seconds. With 2 hours the limit is 7200: 5000 ticks still blocks, 7200
        // blocks because of >=, and 7201 allows.
        int tickCount = AppTimerUtil.self().getTickCount() - DataManager.self().getTalkTickCountStart();
        if (hour * 60 * 60 >= tickCount) {
            isCanPostTalk = false;
        }
        return isCanPostTalk;
    }

    /**
     * 判断距离上次登录是否已经超过7天
     *
     * @param loginTime
     */
    public static boolean isNeedLoginAgain(String loginTime) throws Exception {
        // With no stored previous launch time, the answer is false. Both strings must match
        // "yyyy-MM-dd HH:mm:ss", and parse errors propagate to the caller.
        boolean isNeedLoginAgain = false;
        //获取上次登录的时间
        String preLoginTime = AppSettings.getAppLaunchServerTime();
        if (!preLoginTime.equals("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date preLoginDate = simpleDateFormat.parse(preLoginTime);
            Date loginDate = simpleDateFormat.parse(loginTime);

            long distance = loginDate.getTime() - preLoginDate.getTime();
            long hoursInMilli = 1000 * 60 * 60;
            // Integer division truncates to whole hours. A gap of 168.5 hours becomes 168, which
            // is not more than 24 * 7, so the result is false. 169 hours gives true.
            long time = distance / hoursInMilli;
            if (time > 24 * 7) {
                isNeedLoginAgain = true;
            }
        }
        return isNeedLoginAgain;
    }

    /**
     * 显示简单的dialog提示
     *
     * @param context
     * @param title
     * @param content
     */
    public static void showMessageDialog(Context context, String title, String content) {
        // Builds the app's MessageDialog with a title and content. The negative button only
        // dismisses it.
        MessageDialog.Builder builder = new MessageDialog.Builder(context);
        builder.setTitle(title).setContent(content);
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 根据城市ID获取城市名称,cid来自线路返回信息
     *
     * @param id
     * @return
     */
    public static String getCityNameById(String id) {
        // 默认为空字符串
        String cityName = "";
        // Init data must be present, since isObjectStatus is called on it directly. A false status
        // returns an empty name, and the first city whose cid equals id gives the name.
        AppInitData appInitData = DataManager.self().getAppInitData();
        if (!appInitData.isObjectStatus()) {
            return cityName;
        }

        ArrayList<City> cities = appInitData.getCities();
        for (City city : cities) {
            if (city.getCid().equals(id)) {
                cityName = city.getName();
                return cityName;
            }
        }
        return cityName;
    }

    /**
     * 自动重启app
     */
    public static void killAppAndRestart() {
        // Kills this package's background processes and then launches its main entry intent
        // through the Application context. Nothing happens when BaseApplication.app is null.
        Application app = BaseApplication.app;
        if (app != null) {
            // 重启app
            PackageManager packageManager = app.getPackageManager();
            final Intent intent = packageManager
                    .getLaunchIntentForPackage(app.getPackageName());
            ActivityManager am = (ActivityManager) app
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(app.getPackageName());
            app.startActivity(intent);
        }
    }

    /**
     * 清除app状态，这样，再次进入时将是登录界面
     */
    public static void clearAppStatus() {
        // Clears DataManager and blanks the stored encoded password, so the next start cannot log
        // in automatically with saved credentials.
        DataManager.clear();
        //让密码加密为空，保证重新登录时候不可登录
        AppSettings.setEncodePassword("");
    }

    /**
     * MOA退出登录清除文件数据
     *
     * @param context
     */
    public static void moaLogOut(Context context) {
        // Tries SSOAuthManager.logout first. Only when that throws is the auth file deleted by
        // hand, at the same external-storage path that checkMOAAuthFile tests.
        try {
            SSOAuthManager ssoManager = new SSOAuthManager(context, "MOA_APP_ID_PLACEHOLDER");
            ssoManager.logout();
        } catch (Exception e) {
            //说明无法调用moa接口，需要手动进行清除文件夹数据
            String fileHolderName = ".cn.com.talletia.emm.sso.data";
            String fileName = "com.zte.softda_sso.auth";
            String url = Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/"
                    + fileHolderName + "/" + fileName;
            File file = new File(url);

            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static boolean compareDate(String timeA, String timeB) {
        // Returns true when timeB is empty, or when timeA is at or after timeB. For example,
        // "2020-01-02 00:00:00" against "2020-01-01 23:59:59" gives true. A parse failure is
        // logged and reported and gives false.
        boolean returnVal = false;
        if (timeB.equals("")) {
            returnVal = true;
            return returnVal;
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateA = df.parse(timeA);
            Date dateB = df.parse(timeB);

            if (dateA.getTime() >= dateB.getTime()) {
                returnVal = true;
            }
        } catch (ParseException e) {
            LogUtil.logAndReport("AppHelper", e);
        }
        return returnVal;
    }

    /**
     * True when the auth file exists at the fixed external-storage path that moaLogOut deletes in
     * its fallback.
     */
    public static boolean checkMOAAuthFile() {
        //目录名
        String fileHolderName = ".cn.com.talletia.emm.sso.data";
        //文件名
        String fileName = "com.zte.softda_sso.auth";
        String url = Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/" + fileHolderName
                + "/" + fileName;
        File file = new File(url);
        return file.exists();
    }

    /**
     * Package name of the global Application, used by getMetaData and isThisAppApk.
     */
    public static String getPackageName() {
        String pakageName = getApp().getPackageName();
        return pakageName;
    }

    /**
     * 获取mainfest meta-data的内容
     *
     * @param meta_name
     * @return
     */
    public static String getMetaData(String meta_name) {
        // Reads a string from the manifest's application meta-data. A missing key gives an empty
        // string, and so does any exception, including an absent meta-data bundle, after it is
        // logged.
        String meta_data = "";
        try {
            ApplicationInfo appInfo = getApp().getPackageManager()
                    .getApplicationInfo(AppHelper.getPackageName(), PackageManager.GET_META_DATA);
            String value = appInfo.metaData.getString(meta_name);
            if (value != null)
                meta_data = value;
        } catch (Exception e) {
            LogUtil.logOnly(e);
        }
        return meta_data;
    }

    /**
     * The channel is whatever the manifest declares under APP_CHANNEL, or an empty string.
     */
    public static String getAppChannel() {
        return AppHelper.getMetaData("APP_CHANNEL");
    }

    /**
     * app下载的apk是否为本app的apk
     *
     * @param apk_path
     * @return
     */
    public static boolean isThisAppApk(String apk_path) {
        // Parses the archive and compares its package name with the running app's. A missing file,
        // an unparseable archive, an empty name or any exception gives false.
        boolean result = false;
        try {
            File file = new File(apk_path);
            if (file.exists()) {
                String pakageName = getPackageName();
                //获取packagemanager的实例
                PackageManager pm = getApp().getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(apk_path,
                        PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    String apkPackkageName = appInfo.packageName;

                    if (!TextUtils.isEmpty(pakageName) &&
                            !TextUtils.isEmpty(apkPackkageName)) {
                        result = pakageName.equals(apkPackkageName);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logOnly(e);
        }
        return result;
    }

    /**
     * The stored count is adjusted by num and floored at 0, then saved without an upper cap. Only
     * the badge display is capped at 99. For example, stored 98 plus 5 saves 103 and shows 99,
     * while stored 3 minus 10 saves and shows 0.
     */
    public static void updateShotCutBadger(int num) {
        int badgers = AppSettings.getShotCutBadger();
        badgers += num;
        if (badgers < 0)
            badgers = 0;
        AppSettings.setShotCutBadger(badgers);
        if (badgers > 99) {
            badgers = 99;
        }
        ShortcutBadger.applyCount(getApp().getApplicationContext(), badgers);
    }

    /**
     * Same clamping as updateShotCutBadger, but it sets the count outright instead of adding to
     * it.
     */
    public static void setShotCutBadger(int count) {
        if (count < 0)
            count = 0;
        AppSettings.setShotCutBadger(count);
        int displayCount = count > 99 ? 99 : count;
        ShortcutBadger.applyCount(getApp().getApplicationContext(), displayCount);
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phone_num 电话号码
     */
    public static void dialPhone(String phone_num) {
        // Opens the dialer with the number filled in. FLAG_ACTIVITY_NEW_TASK is required because
        // the activity is started from the Application context rather than from an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone_num);
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApp().startActivity(intent);
    }

    /**
     * 调起系统发起拨号
     *
     * @param phone_num 电话号码
     */
    public static void callPhone(String phone_num) {
        // ACTION_CALL starts the call without user confirmation, so Android requires the
        // CALL_PHONE permission for it.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone_num);
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApp().startActivity(intent);
    }

    public static String getCurTime() {
        // The pattern has two spaces between the date and the time, so this output does not have
        // the single-space layout that compareDate and isNeedLoginAgain parse.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = formatter.format(curDate);
        return time;

    }
}
