/*
 * Static settings facade over SPUtil: each setting pairs a private key constant with a getter that
 * supplies a default and a setter that writes straight through. Groups cover first run and
 * version, tokens, bus and city location, login account data, notification toggles, launch times
 * and map options. Nothing is cached here, so every call reads or writes SPUtil and the getter's
 * default governs what a fresh install sees.
 */
package com.solrolor.eservice.common;

import com.solrotra.busservice.common.util.SPUtil;

public class AppSettingsFm {

    // ///////////////////////////////////////////First Run
    private static final String config_FIRST_RUN = "FIRST_RUN_UAPP";
    /**
     * The key strings are what gets stored; renaming one orphans saved values, and the getter then
     * returns its default.
     */
    private static final String config_LAST_VERSION = "LAST_VERSION_CODE_UAPP";
    private static final String config_VERSION_UPDATE_INFO = "VERSION_UPDATE_UAPP";
    private static final String config_HOME_ADV = "HOME_ADV_UAPP";
    private static final String config_HOME_ZONE = "HOME_ZONE_UAPP";
    /**
     * Token and access values are stored verbatim as strings, with no parsing or expiry checks
     * here.
     */
    private static final String config_TOKEN = "TOKEN_UAPP";
    private static final String config_ACCESS = "ACCESS_UAPP";
    private static final String config_FROZE_UAPP = "FROZE_UAPP";

    // ////////////////////////////////////////BUS
    private static final String config_BUS_isinit = "BUS_ISINIT_UAPP";
    /**
     * City id, name and coordinates are kept as four separate string keys, so they can drift apart
     * if only some are updated.
     */
    private static final String config_CURRENT_CITY_ID = "CURRENT_CITY_ID";
    private static final String config_CUR_CITY_NAME = "CUR_CITY_NAME";
    /**
     * Latitude and longitude are text; callers parse them, for example into BaseMainApp's double
     * fields.
     */
    private static final String config_CUR_CITY_LAT = "CUR_CITY_LAT";
    private static final String config_CUR_CITY_LON = "CUR_CITY_LON";

    // ////////////////////////////////////////USER
    private static final String config_LOGIN_STATUS = "LOGIN_STATUS";// boolean
    private static final String config_NEW_MEMBER_ID = "NEW_MEMBER_ID";// String
    private static final String config_MEMBER_ID = "MEMBER_ID";// String
    private static final String config_LOGIN_ACCOUNT = "LOGIN_ACCOUNT";// String
    /**
     * Both encoded values are written exactly as the caller passes them; this class does no
     * encoding.
     */
    private static final String config_ENCODE_USER_ID = "ENCODE_USER_ID";// String
    private static final String config_ENCODE_PASSWORD = "ENCODE_PASSWORD";// String

    // ////////////////////////////NotificationSetting
    private static final String config_VoiceOn = "VoiceOn";// boolean
    private static final String config_VibrateOn = "VibrateOn";// boolean
    private static final String config_LogOn = "LogOn";// boolean

    // ////////////////////////////AppLaunchTime
    private static final String config_AppLaunchTime = "AppLaunchTime";// String
    private static final String config_AppLaunchServerTime = "AppLaunchServerTime";// 当前服务器时间

    /**
     * Separate from config_FIRST_RUN; both default to true, and each is cleared only through its
     * own setter.
     */
    private static final String config_IsAppFirstLaunch = "IsAppFirstLaunch";

    /**
     * 地图功能列表图标展示哪个
     */
    private static final String mapLocation = "MapIntroLocation";

    /**
     * 定位按钮
     */
    private static final String isLocation = "IsLocation";

    /**
     * 提醒范围
     */
    private static final String ReminderDistances = "ReminderDistances";

    /**
     * 首页定位、登录定位 首页定位1、登录定位2
     */
    private static final String LoginLocation = "LoginLocation";

    /**
     * 判断通知数量的显示
     */
    private static final String ShotCutBadger = "ShotCutBadger";

    /**
     * Returns true on a fresh install, and keeps doing so until setNeedNavi(false) is called.
     */
    public static boolean getNeedNavi() {
        return SPUtil.getBoolean(config_FIRST_RUN, true);
    }

    public static void setNeedNavi(boolean needNavi) {
        SPUtil.setBoolean(config_FIRST_RUN, needNavi);
    }

    /**
     * Returns 0 when nothing is stored, which is below any positive version code.
     */
    public static int getLastVersion() {
        return SPUtil.getInt(config_LAST_VERSION, 0);
    }

    public static void setLastVersion(int versionCode) {
        SPUtil.setInt(config_LAST_VERSION, versionCode);
    }

    /**
     * Returns "" when the key is absent; the same holds for every string getter without an
     * explicit default below.
     */
    public static String getHomeAdv() {
        return SPUtil.getString(config_HOME_ADV, "");
    }

    public static void SetHomeAdv(String home_adv) {
        SPUtil.setString(config_HOME_ADV, home_adv);
    }

    public static String getHomeZone() {
        return SPUtil.getString(config_HOME_ZONE, "");
    }

    public static void SetHomeZone(String home_zone) {
        SPUtil.setString(config_HOME_ZONE, home_zone);
    }

    public static String getVersionUpdateInfo() {
        return SPUtil.getString(config_VERSION_UPDATE_INFO, "");
    }

    public static void setVersionUpdateInfo(String versionInfo) {
        SPUtil.setString(config_VERSION_UPDATE_INFO, versionInfo);
    }

    public static String getTokenUapp() {
        return SPUtil.getString(config_TOKEN, "");
    }

    public static void setTokenUapp(String value) {
        SPUtil.setString(config_TOKEN, value);
    }

    public static void setAccessUapp(String value) {
        SPUtil.setString(config_ACCESS, value);
    }

    public static String getAccessUapp() {
        return SPUtil.getString(config_ACCESS, "");
    }

    public static void setFrozeUapp(String value) {
        SPUtil.setString(config_FROZE_UAPP, value);
    }

    public static String getFrozeUapp() {
        return SPUtil.getString(config_FROZE_UAPP, "");
    }

    /**
     * Defaults to false, so bus setup counts as not done until it is set.
     */
    public static boolean getBusIsInit() {
        return SPUtil.getBoolean(config_BUS_isinit, false);
    }

    public static void setBusIsInit(boolean isInit) {
        SPUtil.setBoolean(config_BUS_isinit, isInit);
    }

    /**
     * Without a stored value the defaults are city0001, 深圳 and the coordinates below, which
     * together describe one default city.
     */
    public static String getCurCityID() {
        return SPUtil.getString(config_CURRENT_CITY_ID, "city0001");
    }

    public static void setCurCityID(String value) {
        SPUtil.setString(config_CURRENT_CITY_ID, value);
    }

    public static String getCurCityName() {
        return SPUtil.getString(config_CUR_CITY_NAME, "深圳");
    }

    public static void setCurCityName(String value) {
        SPUtil.setString(config_CUR_CITY_NAME, value);
    }

    public static void setCurCityLat(String value) {
        SPUtil.setString(config_CUR_CITY_LAT, value);
    }

    /**
     * The default is a string too; parsing "22.543755" gives 22.543755.
     */
    public static String getCurCityLat() {
        return SPUtil.getString(config_CUR_CITY_LAT, "22.543755");
    }

    public static void setCurCityLon(String value) {
        SPUtil.setString(config_CUR_CITY_LON, value);
    }

    public static String getCurCityLon() {
        return SPUtil.getString(config_CUR_CITY_LON, "113.955528");
    }

    /**
     * Defaults to false, so a fresh install reads as logged out.
     */
    public static boolean getLoginStatus() {
        return SPUtil.getBoolean(config_LOGIN_STATUS, false);
    }

    public static void setLoginStatus(boolean value) {
        SPUtil.setBoolean(config_LOGIN_STATUS, value);
    }

    /**
     * Uses NEW_MEMBER_ID, a key distinct from MEMBER_ID read by getMId; setting one does not
     * change the other.
     */
    public static String getNewMId() {
        return SPUtil.getString(config_NEW_MEMBER_ID, "");
    }

    public static void setNewMId(String value) {
        SPUtil.setString(config_NEW_MEMBER_ID, value);
    }

    public static String getMId() {
        return SPUtil.getString(config_MEMBER_ID, "");
    }

    public static void setMId(String value) {
        SPUtil.setString(config_MEMBER_ID, value);
    }

    public static String getLoginAccount() {
        return SPUtil.getString(config_LOGIN_ACCOUNT, "");
    }

    public static void setLoginAccount(String value) {
        SPUtil.setString(config_LOGIN_ACCOUNT, value);
    }

    public static String getEncodeUserID() {
        return SPUtil.getString(config_ENCODE_USER_ID, "");
    }

    public static void setEncodeUserID(String value) {
        SPUtil.setString(config_ENCODE_USER_ID, value);
    }

    public static String getEncodePassword() {
        return SPUtil.getString(config_ENCODE_PASSWORD, "");
    }

    public static void setEncodePassword(String value) {
        SPUtil.setString(config_ENCODE_PASSWORD, value);
    }

    /**
     * Voice, vibrate and log toggles all default to on until set to false.
     */
    public static boolean getVoiceOn() {
        return SPUtil.getBoolean(config_VoiceOn, true);
    }

    public static void setVoiceOn(boolean value) {
        SPUtil.setBoolean(config_VoiceOn, value);
    }

    public static boolean getVibrateOn() {
        return SPUtil.getBoolean(config_VibrateOn, true);
    }

    public static void setVibrateOn(boolean value) {
        SPUtil.setBoolean(config_VibrateOn, value);
    }

    public static boolean getLogOn() {
        return SPUtil.getBoolean(config_LogOn, true);
    }

    public static void setLogOn(boolean value) {
        SPUtil.setBoolean(config_LogOn, value);
    }

    /**
     * 获取设置的AppLaunchTime时间
     *
     * @return
     */
    public static String getAppLaunchTimes() {
        // Stored as free text; no time format is parsed or checked.
        return SPUtil.getString(config_AppLaunchTime, "");
    }

    /**
     * 设置AppLaunchTime时间
     *
     * @param appLaunchTime
     */
    public static void setAppLaunchTimes(String appLaunchTime) {
        SPUtil.setString(config_AppLaunchTime, appLaunchTime);
    }

    /**
     * 获取服务器时间
     *
     * @return
     */
    public static String getAppLaunchServerTime() {
        // Keeps the server's time separately from the local launch time, with no relation enforced
        // between the two.
        return SPUtil.getString(config_AppLaunchServerTime, "");
    }

    /**
     * 设置服务器时间
     *
     * @param appLaunchServerTime
     */
    public static void setAppLaunchServerTime(String appLaunchServerTime) {
        SPUtil.setString(config_AppLaunchServerTime, appLaunchServerTime);
    }

    /**
     * 设置当前APP是否是第一次启动
     *
     * @param isAppFirstLaunch
     */
    public static void setIsAppFirstLaunch(boolean isAppFirstLaunch) {
        SPUtil.setBoolean(config_IsAppFirstLaunch, isAppFirstLaunch);
    }

    /**
     * 判断当前APP 是否是第一次启动 从sp中获取默认为true
     *
     * @return
     */
    public static boolean getIsAppFirstLaunch() {
        // Defaults to true, so the first launch is detected until setIsAppFirstLaunch(false) is
        // called.
        return SPUtil.getBoolean(config_IsAppFirstLaunch, true);
    }

    /**
     * 主要判断地图功能列表展示哪个图标
     *
     * @param location
     */
    public static void setShowMapIntroLocation(int location) {

        SPUtil.setInt(mapLocation, location);
    }

    /**
     * 获取地图上展示哪个图标，默认为0
     */
    public static int getShowMapIntroLocation() {

        // Defaults to 0 when no icon choice has been stored.
        return SPUtil.getInt(mapLocation, 0);
    }

    /**
     * 地图列表上定位
     *
     * @param isLocation
     */
    public static void setIsLocation(boolean isLocation) {
        // The parameter shadows the key field, so the qualified AppSettingsFm.isLocation is needed
        // to reach the key string.
        SPUtil.setBoolean(AppSettingsFm.isLocation, isLocation);
    }

    public static boolean getIsLocation() {
        // Defaults to true, so location starts enabled.
        return SPUtil.getBoolean(AppSettingsFm.isLocation, true);
    }

    /**
     * 设置范围
     *
     * @param value
     */
    public static void setReminderDistances(int value) {
        SPUtil.setInt(ReminderDistances, value);
    }

    /**
     * 获取范围
     *
     * @return
     */
    public static int getReminderDistances() {
        // Defaults to 2; the unit is not fixed here.
        return SPUtil.getInt(ReminderDistances, 2);
    }

    /**
     * 设置是否定位login为2，定位为1
     *
     * @param value
     */
    public static void setLoginLocation(int value) {
        // Per the field doc 1 means home and 2 means login; getLoginLocation returns 0 while
        // neither has been stored.
        SPUtil.setInt(LoginLocation, value);
    }

    /**
     * 判断当前定位状态
     *
     * @return
     */
    public static int getLoginLocation() {
        return SPUtil.getInt(LoginLocation, 0);
    }

    /**
     * 设置应用角标
     *
     * @param value
     */
    public static void setShotCutBadger(int value) {
        SPUtil.setInt(ShotCutBadger, value);
    }

    /**
     * 获取应用角标
     *
     * @return
     */
    public static int getShotCutBadger() {
        // Defaults to 0, meaning no badge count has been stored yet.
        return SPUtil.getInt(ShotCutBadger, 0);
    }
}
