/*
 * Stores app-wide settings and user state as key-value pairs through SPUtil, with a static getter
 * and setter per key and a default returned when nothing has been saved. Nothing is cached here,
 * so each call goes to SPUtil and a value set in one place is read back by any later getter for
 * the same key.
 */
package com.solrotra.busservice.common;

import com.solrotra.busservice.common.util.SPUtil;

public class AppSettings {
    //token
    public static String getToken() {
        // Empty string when no token has been saved, so callers can test for emptiness to tell
        // whether one is present.
        return SPUtil.getString("TOKEN", "");
    }

    public static void setToken(final String token) {
        SPUtil.setString("TOKEN", token);
    }

    /**
     *  选择的城市标识ID and Name.
     */
    public static String getCurCityID() {
        // Each city getter has its own fixed default, and the id, name and coordinates are saved
        // under separate keys, so setting one does not change the others.
        return SPUtil.getString("CURRENT_CITY_ID", "city0001");
    }

    public static void setCurCityID(final String cur_city_id) {
        SPUtil.setString("CURRENT_CITY_ID", cur_city_id);
    }

    public static String getCurCityName() {
        return SPUtil.getString("CUR_CITY_NAME", "深圳");
    }

    public static void setCurCityName(final String cur_city_name) {
        SPUtil.setString("CUR_CITY_NAME", cur_city_name);
    }

    /**
     *  定位的城市的纬度，经度.
     */
    public static void setCurCityLat(final String lat) {
        SPUtil.setString("CUR_CITY_LAT", lat);
    }

    public static String getCurCityLat() {
        // Coordinates are kept as strings, so callers must parse them; the defaults are returned
        // until a location is saved.
        return SPUtil.getString("CUR_CITY_LAT", "22.543755");
    }

    public static void setCurCityLon(final String lon) {
        SPUtil.setString("CUR_CITY_LON", lon);
    }

    public static String getCurCityLon() {
        return SPUtil.getString("CUR_CITY_LON", "113.955528");
    }

    /**
     * 记住用户名、密码.
     */
    public static String getEncodeUserID() {
        // Stored as given under ENCODE_USER_ID; an empty string means nothing has been remembered.
        return SPUtil.getString("ENCODE_USER_ID", "");
    }

    public static void setEncodeUserID(final String encodeUserId) {
        SPUtil.setString("ENCODE_USER_ID", encodeUserId);
    }

    public static String getEncodePassword() {
        return SPUtil.getString("ENCODE_PASSWORD", "");
    }

    public static void setEncodePassword(final String encodePassword) {
        SPUtil.setString("ENCODE_PASSWORD", encodePassword);
    }

    /**
     * 声音开关设置.
     */
    public static boolean getVoiceOn() {
        // Defaults to true, as do the vibrate and log switches below, so all three start on until
        // the user turns them off.
        return SPUtil.getBoolean("VoiceOn", true);
    }

    public static void setVoiceOn(final boolean voiceOn) {
        SPUtil.setBoolean("VoiceOn", voiceOn);
    }

    /**
     * 震动开关设置.
     */
    public static boolean getVibrateOn() {
        return SPUtil.getBoolean("VibrateOn", true);
    }

    public static void setVibrateOn(final boolean vibrateOn) {
        SPUtil.setBoolean("VibrateOn", vibrateOn);
    }

    /**
     * 定位日志开关设置.
     */
    public static boolean getLogOn() {
        return SPUtil.getBoolean("LogOn", true);
    }

    public static void setLogOn(final boolean logOn) {
        SPUtil.setBoolean("LogOn", logOn);
    }

    /**
     * APP启动次数及获得APP进入前台服务器时间 AppLaunchTimes AppLaunchServerTime
     */
    public static String getAppLaunchTimes() {
        // Saved under the key AppLaunchTime; an empty string means nothing has been recorded yet.
        return SPUtil.getString("AppLaunchTime", "");
    }

    public static void setAppLaunchTimes(final String appLaunchTime) {
        SPUtil.setString("AppLaunchTime", appLaunchTime);
    }

    /**
     * APP启动次数及获得APP进入前台服务器时间 AppLaunchTimes AppLaunchServerTime
     */
    public static String getAppLaunchServerTime() {
        return SPUtil.getString("AppLaunchServerTime", "");
    }

    public static void setAppLaunchServerTime(final String appLaunchServerTime) {
        SPUtil.setString("AppLaunchServerTime", appLaunchServerTime);
    }

    /**
     * app是否为第一次启动
     */
    public static void setIsAppFirstLaunch(boolean isAppFirstLaunch) {
        SPUtil.setBoolean("IsAppFirstLaunch", isAppFirstLaunch);
    }

    public static boolean getIsAppFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setIsAppFirstLaunch(false) is called.
        return SPUtil.getBoolean("IsAppFirstLaunch", true);
    }

    /**
     * 地图界面引导
     */
    public static void setShowMapIntroLocation(int location){
        SPUtil.setInt("MapIntroLocation", location);
    }
    public static int getShowMapIntroLocation(){
        // Returns 0 when no intro location has been saved.
        return SPUtil.getInt("MapIntroLocation", 0);
    }

    /**
     * 是否允许定位
     */
    public static void setIsLocation(boolean isLocation){
        SPUtil.setBoolean("IsLocation", isLocation);
    }
    public static boolean getIsLocation(){
        // Location is allowed by default until set to false.
        return SPUtil.getBoolean("IsLocation", true);
    }

    /**
     * 查询站点进站提醒距离
     */
    public static void setReminderDistances(int distances){
        SPUtil.setInt("ReminderDistances", distances);
    }
    public static int getReminderDistances(){
        // Defaults to 2 when no distance was saved; the value is returned exactly as passed to
        // setReminderDistances.
        return SPUtil.getInt("ReminderDistances", 2);
    }

    /**
     * 提醒重复的星期（逗号分隔的 1~7，1 为周一）
     */
    public static void setReminderRepeat(String repeat){
        SPUtil.setString("ReminderRepeat", repeat);
    }
    public static String getReminderRepeat(){
        // The default "1,2,3,4,5" selects the first five days of the numbering described above.
        return SPUtil.getString("ReminderRepeat", "1,2,3,4,5");
    }

    /**
     * 提醒时段（"HH:mm"）
     */
    public static void setReminderPeriod(String start, String end){
        // Start and end are written as two separate keys, so they are read back with the two
        // getters below.
        SPUtil.setString("ReminderPeriodStart", start);
        SPUtil.setString("ReminderPeriodEnd", end);
    }
    public static String getReminderPeriodStart(){
        // With no saved period the window runs from 07:00 to 09:00.
        return SPUtil.getString("ReminderPeriodStart", "07:00");
    }
    public static String getReminderPeriodEnd(){
        return SPUtil.getString("ReminderPeriodEnd", "09:00");
    }

    /**
     * 从登录界面返回地图界面
     */
    public static void setLoginLocation(int isLoginLocation){
        SPUtil.setInt("LoginLocation", isLoginLocation);
    }
    public static int getLoginLocation(){
        // Returns 0 when nothing has been saved.
        return SPUtil.getInt("LoginLocation", 0);
    }

    /**
     * 桌面图标角标数
     */
    public static void setShotCutBadger(int badder){
        SPUtil.setInt("ShotCutBadger", badder);
    }
    public static int getShotCutBadger(){
        // Starts at 0 until a badge count is saved.
        return SPUtil.getInt("ShotCutBadger", 0);
    }

    /**
     * 极光推送设备ID
     */
    public static String getJPushDeviceId() {
        // Empty until a push device id has been saved.
        return SPUtil.getString("JPushDeviceID", "");
    }

    public static void setJPushDeviceId(final String jpushId) {
        SPUtil.setString("JPushDeviceID", jpushId);
    }

    public static void setUserName(String userName){
        // Plain user name under its own key, separate from the remembered encoded user id.
        SPUtil.setString("UserName", userName);
    }

    public static String getUserName(){
        return SPUtil.getString("UserName", "");
    }

}
