/*
 * Intent action strings used for broadcasts between activities, such as ACTION_CHANGE_CITY, which
 * the city picker sends after saving a new city. Most values are ACTION_HEAD followed by the
 * constant's own name. The Bus_Remind and Feedback_Reply actions use "ACTION_PUSH_" without "MSG_"
 * in their values, so senders and receivers should always refer to the constant rather than
 * rebuild the string.
 */
package com.solrotra.busservice.controller.activity.common;

/**
 * 广播 用于activity 间的通讯
 */
public class BroadcastAction {
    /**
     * Prefix shared by most actions, which keeps them apart from actions defined by other apps.
     */
    private static final String ACTION_HEAD = "android.busservice.solrotra.com.action.";

    /**
     * Has no ACTION_HEAD prefix, so its action string is just the bare name.
     */
    public static final String ACTION_REGIST_CALLBACK = "ACTION_REGIST_CALLBACK";
    public static final String ACTION_REGIST_STATION = ACTION_HEAD + "ACTION_REGIST_STATION";

    // 轉換城市
    public static final String ACTION_CHANGE_CITY = ACTION_HEAD + "ACTION_CHANGE_CITY";

    // 推送下来一条通知
    public static final String ACTION_PUSH_MSG_Upgrade = ACTION_HEAD + "ACTION_PUSH_MSG_Upgrade";
    public static final String ACTION_PUSH_MSG_Admin_Notice = ACTION_HEAD + "ACTION_PUSH_MSG_Admin_Notice";
    public static final String ACTION_CLEAR_ADMIN_NOTIFICATION = ACTION_HEAD + "ACTION_CLEAR_ADMIN_NOTIFICATION";

    // 推送下来一条Del_REGIST_MSG通知
    public static final String ACTION_PUSH_MSG_Del_REGIST_MSG = ACTION_HEAD + "ACTION_PUSH_MSG_Del_REGIST_MSG";

    // 推送下来一条UPDATE_REGIST_MSG通知
    public static final String ACTION_PUSH_MSG_UPDATE_REGIST_MSG = ACTION_HEAD + "ACTION_PUSH_MSG_UPDATE_REGIST_MSG";
    // 被禁言
    public static final String ACTION_FORBID_TALK = ACTION_HEAD + "ACTION_FORBID_TALK";

    // 推送下来一条Bus_Remind消息
    public static final String ACTION_PUSH_MSG_Bus_Remind = ACTION_HEAD + "ACTION_PUSH_Bus_Remind";

    // 推送下来一条Feedback_Reply消息
    public static final String ACTION_PUSH_MSG_Feedback_Reply = ACTION_HEAD + "ACTION_PUSH_Feedback_Reply";

    // 推送下来一条Talk_Reply消息
    public static final String ACTION_PUSH_MSG_Talk_Reply = ACTION_HEAD + "ACTION_PUSH_MSG_Talk_Reply";
    // 删除评论
    public static final String ACTION_PUSH_MSG_DELETE_TALK_COMMENT = ACTION_HEAD + "ACTION_PUSH_MSG_DELETE_TALK_COMMENT";
    // 删除自己发起的话题
    public static final String ACTION_PUSH_MSG_DELETE_MY_Talk = ACTION_HEAD + "ACTION_PUSH_MSG_DELETE_MY_Talk";

    // APP 出现了致命错误
    public static final String ACTION_APP_FATAL_ERROR = ACTION_HEAD + "ACTION_APP_FATAL_ERROR";

    public static final String ACTION_PUSH_MY_MSG = ACTION_HEAD + "ACTION_PUSH_MY_MSG";

    /**
     * 后台定位服务接收到位置
     */
    public static final String ACTION_BDM_RECEIVE_LOCATION = ACTION_HEAD + "ACTION_BDM_RECEIVE_LOCATION";
    /**
     * Like ACTION_REGIST_CALLBACK, this one is unprefixed; a receiver filtering on the prefixed
     * form would never match it.
     */
    public static final String ACTION_GET_APP_INIT_DATA_SUCCESS = "ACTION_GET_APP_INIT_DATA_SUCCESS";
    /**
     * The GO and OFF variants and the plain ACTION_ADD_NEW_REGISTER_RESULT are three separate
     * actions; a receiver must register each one it needs.
     */
    public static final String ACTION_ADD_NEW_REGISTER_RESULT_GO = ACTION_HEAD + "ACTION_ADD_NEW_REGISTER_RESULT_GO";
    public static final String ACTION_ADD_NEW_REGISTER_RESULT_OFF = ACTION_HEAD + "ACTION_ADD_NEW_REGISTER_RESULT_OFF";

    public static final String ACTION_ADD_NEW_REGISTER_RESULT = ACTION_HEAD + "ACTION_ADD_NEW_REGISTER_RESULT";

    public static final String ACTION_REFRESH_MY_TALK = ACTION_HEAD + "ACTION_REFRESH_MY_TALK";

    public static final String ACTION_REFRESH_TALK = ACTION_HEAD + "ACTION_REFRESH_TALK";

    public static final String ACTION_REFRESH_FEEDBACK = ACTION_HEAD + "ACTION_REFRESH_FEEDBACK";
    public static final String ACTION_REFRESH_MY_APPLY = ACTION_HEAD + "ACTION_REFRESH_MY_APPLY";

    public static final String ACTION_REGIST_REFRESH = ACTION_HEAD + "ACTION_REGIST_REFRESH";

    /**
     * These last two are also unprefixed, so their action strings equal the constant names.
     */
    public static final String ACTION_POST_FOOD_COMMENT_SUCCESS = "ACTION_POST_FOOD_COMMENT_SUCCESS";
    public static final String ACTION_GET_JPUSH_ID = "ACTION_GET_JPUSH_ID";

}
