/*
 * String keys for configuration values. Each value equals its constant name, except CUR_CITY_ID,
 * whose value is CURRENT_CITY_ID. The group below the separator uses camel-case names, while the
 * group above uses upper-case ones.
 */
package com.solrolor.eservice.common;

public class SPConfigFm {
    /** 保存公交是否是首次启动的配置项的Key */
    public static final String FIRST_RUN_UAPP = "FIRST_RUN_UAPP";
    /** uapp上一次启动版本 */
    public static final String LAST_VERSION_CODE_UAPP = "LAST_VERSION_CODE_UAPP";
    /** 保存app  生成的token的key */
    public static final String TOKEN_UAPP = "TOKEN_UAPP";
    /**
     * The constants only name the entries and hold no encoded data themselves.
     */
    public static final String ENCODE_USER_ID = "ENCODE_USER_ID";
    public static final String ENCODE_PASSWORD = "ENCODE_PASSWORD";
    /** 存储上一次是否访问uapp */
    public static final String ACCESS_UAPP = "ACCESS_UAPP";
    /** 停运状态 */
    public static final String FROZE_UAPP = "FROZE_UAPP";
    /** 登录状态 */
    public static final String LOGIN_STATUS = "LOGIN_STATUS";
    /** 登录账号 */
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    /** 当前城市 */
    public static final String CUR_CITY_NAME = "CUR_CITY_NAME";
    /** 当前城市纬度 */
    public static final String CUR_CITY_LAT = "CUR_CITY_LAT";
    /** 当前城市经度 */
    public static final String CUR_CITY_LON = "CUR_CITY_LON";
    /** 是否是第一次登陆 */
    public static final String BUS_ISINIT_UAPP = "BUS_ISINIT_UAPP";
    /** 首页分区 */
    public static final String HOME_ZONE_UAPP = "HOME_ZONE_UAPP";
    /** 广告公告 */
    public static final String HOME_ADV_UAPP = "HOME_ADV_UAPP";
    /**
     * The key for the version update entry.
     */
    public static final String VERSION_UPDATE_UAPP = "VERSION_UPDATE_UAPP";
    /** 当前城市id */
    public static final String CUR_CITY_ID = "CURRENT_CITY_ID";

    /**
     * TOKEN and TOKEN_UAPP are different strings, as are MEMBER_ID and NEW_MEMBER_ID, so a value
     * saved under one key cannot be read through the other.
     */
    public static final String NEW_MEMBER_ID = "NEW_MEMBER_ID";
    public static final String TOKEN = "TOKEN";
    public static final String MEMBER_ID="MEMBER_ID";

    /***************************************************************************************************/
    /** 是否第一次启动 */
    public static final String IsAppFirstLaunch = "IsAppFirstLaunch";
    /** APP启动时间 */
    public static final String AppLaunchTime = "AppLaunchTime";
    /** APP启动时的服务器时间 */
    public static final String AppLaunchServerTime = "AppLaunchServerTime";
    /** 是否显示桌面图标数字（0为开启，1为关闭） */
    public static final String ShotCutBadger = "ShotCutBadger";
    /** 是否开启声音 */
    public static final String VoiceOn = "VoiceOn";
    /** 是否震动 */
    public static final String VibrateOn = "VibrateOn";
    /** 是否登陆成功 */
    public static final String LogOn = "LogOn";
    /** 距离提醒 */
    public static final String ReminderDistances = "ReminderDistances";
    /** 今日目的地 */
    public static final String LoginLocation = "LoginLocation";
    /** 是否自动定位 */
    public static final String IsLocation = "IsLocation";
    /** 主页地图Json */
    public static final String MapIntroLocation = "MapIntroLocation";
}
