/*
 * Process-wide singleton holding session state in public mutable fields (login and merchant flags,
 * user objects, cart counts, city and location, cached lists) that callers read and write
 * directly, plus a list of open activities. Screens register through addActivity, which first
 * drops entries already finishing or destroyed; exit finishes each activity still listed.
 * getMainHostUrl picks the base URL from the build channel once and caches it. exitApp clears user
 * and merchant fields, finishes the activities, then discards the instance so the next getInstance
 * starts from field defaults.
 */
package com.solrolor.eservice.base;

import android.app.Activity;
import android.content.Context;

import com.solrolor.eservice.R;
import com.solrolor.eservice.bean.MemberInfo;
import com.solrolor.eservice.bean.User;
import com.solrolor.eservice.bean.UserUapp;
import com.solrolor.eservice.utils.BasicTool;
import com.solrotra.busservice.common.Constant;
import com.solrotra.busservice.common.helper.AppHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @Description: MainApp
 */
public class BaseMainApp {
    /**
     * Stays null until the first addActivity call; exit checks for null and then does nothing.
     */
    private List<Activity> activityList;
    // 单例模式中获取唯一的BaseMainApp实例
    private static BaseMainApp instance;

    public boolean isLogin = false;//true login   false offline

    public boolean isBusInit = false;
    public boolean isBusAdmin = false;
    public boolean isOrderListRefresh = false;
    public boolean goHome = false;

    public boolean isMerLogin = false;
    public String mid = "";

    public String cid = "";// Current Community ID


    public String mer_account = "";// mer account

    public User user = null;
    public UserUapp userUapp = null;

    // 购物车中商品的数量
    public int shopCarNum = 0;

    // 评价中的图片数量
    public int imageNum = 0;

    public boolean paySucceed = false;
    public boolean wxPsaySucceed = false;

    //默认城市列表id
    public String cityId = "";
    public String city = "";
    public double locationLatitude = 0;
    public double locationLontitude = 0;

    public int diningCart = 0;
    public int travelCart = 0;
    public int supermarketCart = 0;

    public List<Map<String, Object>> brandData = null;
    public List<Map<String, Object>> cityChooseData = null;

    public String mCity = "";
    public MemberInfo memberInfo = null;

    public boolean isHome = true;



    /**
     * Clears only the cart count; isLogin, user and the other session fields keep their values.
     */
    public void resetUserInfo(){

        shopCarNum = 0;

    }

    /**
     * Clears merchant login, community id and account; mid is left as it is.
     */
    public void resetMerInfo()
    {
        this.isMerLogin = false;
        this.cid = "";
        this.mer_account = "";
    }

    // 单例模式中获取唯一的BaseMainApp实例
    public static synchronized BaseMainApp getInstance() {
        // The method is synchronized, so concurrent first calls still create one instance; after
        // resetInstance this builds a fresh one.
        if (null == instance) {
            instance = new BaseMainApp();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityList == null)
            activityList = new LinkedList<Activity>();
        // Removing through the iterator avoids a ConcurrentModificationException while stale
        // entries are pruned.
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
            Activity old = it.next();
            if (old.isFinishing() || old.isDestroyed())
                it.remove();
        }
        activityList.add(activity);
    }

    private String mainHostUrl;

    public String getMainHostUrl(Context mContext) {
        // Resolves only while BasicTool judges the cached URL empty; a null context skips
        // resolution, so the cached value, null before the first success, is returned.
        if (!BasicTool.isNotEmpty(mainHostUrl))
            initHostUrl(mContext);
        return mainHostUrl;
    }

    private void initHostUrl(Context mContext) {
        if (null != mContext)
            setMainHostUrl(mContext);
    }

    private void setMainHostUrl(Context mContext) {
        String app_Normal = Constant.APP_CHANNEL.Normal.toString();
        String app_test = Constant.APP_CHANNEL.APP_TEST.toString();
        String app_dev = Constant.APP_CHANNEL.APP_DEV.toString();
        String app_channel = AppHelper.getAppChannel();
        if (app_channel.equals(app_Normal)) {
            mainHostUrl = mContext.getString(R.string.main_url_normal);
        } else if (app_channel.equals(app_test)) {
            mainHostUrl = mContext.getString(R.string.main_url_test);
        } else if (app_channel.equals(app_dev)) {
            mainHostUrl = mContext.getString(R.string.main_url_dev);
        } else {
            mainHostUrl = mContext.getString(R.string.main_url_normal);
        }
        // Guarantees a trailing slash so relative paths can be appended; a resource ending in api
        // becomes api/, one ending in api/ is unchanged.
        if (!mainHostUrl.endsWith("/")) {
            mainHostUrl += "/";
        }
    }

    public void exit() {
        if (activityList != null) {
            for (Activity activity : activityList) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        resetUserInfo();
        resetMerInfo();
        exit();
        // Runs last so the resets above act on the old object; anyone still holding that object
        // keeps using it, detached from getInstance.
        resetInstance();
    }

    public void resetInstance() {
        if (null != instance) {
            instance = null;
        }
    }
}
