/*
 * Parses a JSON push payload and routes it by its which_app field. Bus messages are stored in
 * SQLite, shown as a notification when MainActivity is not in front, and rebroadcast as an Intent
 * whose action depends on msg_type; they may also set the launcher badge. Mall and catering
 * messages always get a notification, and ucenter messages can end the local login. getMsgType and
 * getOriginalMsgType convert between the numeric msg_type strings and MSG_TYPE, and sendBroadcast
 * and updateShotCutBadger both rely on getMsgType. Every exception, including one from a malformed
 * payload, is caught and reported rather than thrown.
 */
package com.solrotra.busservice.thirdparty.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.eventbus.MyBusEvent;
import com.solrolor.eservice.utils.UappHelper;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PushMsgHandler {
    /**
     * Used for system services, broadcasts and helper calls; the constructor's assert only fires
     * when assertions are enabled.
     */
    Context mContext;

    public PushMsgHandler(Context context) {
        assert context != null;
        mContext = context;

    }

    /**
     * Expects a JSON object string with non-null, non-empty msg_type and msg_data and a which_app
     * field; msg_title and msg_content are optional and default to empty. A null msg throws
     * NullPointerException at msg.toString(), which the catch block reports.
     */
    public void handleMessage(String msg)
    {
        try {

            Log.v(getClass().getName(), msg.toString());
            String custom_msg = msg;
            JSONObject object = new JSONObject(custom_msg);
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // rejects the message.
            if (object.isNull("msg_type") || object.isNull("msg_data")) {
                LogUtil.logAndReport("format of custom message is error!");
            } else {
                String msg_type = object.getString("msg_type");
                String msg_data = object.getString("msg_data");
                if (TextUtils.isEmpty(msg_type)) {
                    LogUtil.logAndReport("msg_type is empty!");
                    return;
                }
                if (TextUtils.isEmpty(msg_data)) {
                    LogUtil.logAndReport("msg_data is empty!");
                    return;
                }
                // System notices (type 0) stop here, before storage, notification, broadcast or
                // badge.
                if ("0".equals(msg_type)) { // 0 - 系统通知
                    LogUtil.logAndReport("msg_type is system msg");
                    return;
                }
                String msg_title = "";
                String msg_content = "";
                if (!object.isNull("msg_title")) {
                    msg_title = object.getString("msg_title");
                }
                if (!object.isNull("msg_content")) {
                    msg_content = object.getString("msg_content");
                }
                // mall-商城, catering-点餐, bus-巴士, ucenter-用户中心
                String which_app = object.getString("which_app");
                // 添加推送消息到数据库
                if ("bus".equals(which_app)) {
                    SQLiteAppHelper.insertPushMsg(msg_type, msg_data);
                }
                if ("bus".equals(which_app)) {
                    // Skips the system notification while MainActivity is in front, but the
                    // broadcast below still lets open screens refresh.
                    if (!AppHelper.isActivityForeground(mContext, MainActivity.class.getName())) {
                        new PushNotificationHandler(mContext).showNotification(msg_title, msg_content, msg_data, which_app);
                    }
                    sendBroadcast(msg_type, msg_data);
                    updateShotCutBadger(msg_type);
                } else if ("mall".equals(which_app)) {
                    new PushNotificationHandler(mContext).showNotification(msg_title, msg_content, msg_data, which_app);
                } else if ("catering".equals(which_app)) {
                    new PushNotificationHandler(mContext).showNotification(msg_title, msg_content, msg_data, which_app);
                } else if ("ucenter".equals(which_app)) {
                    // For ucenter, msg_data is itself a JSON object carrying jp_device_no, type
                    // and token; a msg_data that is not JSON throws and is reported.
                    JSONObject jsonObject = new JSONObject(msg_data);
                    String currentJpDeviceNO = JPushInterface.getRegistrationID(mContext);
                    String loginJpDeviceNO = jsonObject.getString("jp_device_no");
                    // A message carrying this device's own JPush registration id is ignored, so
                    // only another device's login gets past this point.
                    if (currentJpDeviceNO != null && currentJpDeviceNO.equals(loginJpDeviceNO)) {
                        return;
                    }
                    String type = jsonObject.getString("type");
                    String token = jsonObject.getString("token");

                    // Type 1 ends the session only if the user is logged in and the pushed token
                    // differs from the stored one; for example, pushing token A while A is stored
                    // leaves the login untouched.
                    if ("1".equals(type) && AppSettingsFm.getLoginStatus() && !token.equals(AppSettingsFm.getTokenUapp())) {
                        if (!AppHelper.isAppRunningForeground(mContext)) {
                            new PushNotificationHandler(mContext).showNotification(msg_title, msg_content, msg_data, which_app);
                        }
                        UappHelper.clearLoginInfo();
                        // Subscribers receive 1, the type as an int, and the raw msg_data; type is
                        // "1" here, so parseInt cannot fail.
                        EventBus.getDefault().post(new MyBusEvent(1, Integer.parseInt(type), msg_data));

                    }
                }
            }
        } catch (Exception e) {
            // Both calls report the same exception, the second tagged with this class's name.
            LogUtil.logAndReport(e);
            LogUtil.logAndReport(PushMsgHandler.class.getName(), e);
        }
    }

    /**
     * Sets the badge to 1 for Talk_Reply, Feedback_Reply, Bus_Remind, Upgrade, UpdateRegistMsg and
     * MyMsg; any other type, including Unknown, leaves the badge alone. The call always passes a
     * fixed 1, not a running count.
     */
    private void updateShotCutBadger(String msg_type) {
        boolean doUpdate = false;
        MSG_TYPE msgType = getMsgType(msg_type);
        if (msgType == MSG_TYPE.Admin_Notice) { // 管理员通知
            doUpdate = false;
        } else if (msgType == MSG_TYPE.Talk_Reply) { // 巴TALK回复
            doUpdate = true;
        } else if (msgType == MSG_TYPE.Feedback_Reply) { // 反馈回复
            doUpdate = true;
        } else if (msgType == MSG_TYPE.Bus_Remind) { // 巴士通知
            doUpdate = true;
        } else if (msgType == MSG_TYPE.Upgrade) { // 升级提示
            doUpdate = true;
        } else if (msgType == MSG_TYPE.ForbidTalk) { // 禁止发言
            doUpdate = false;
        } else if (msgType == MSG_TYPE.UpdateRegistMsg) { // 更新注册信息
            doUpdate = true;
        } else if (msgType == MSG_TYPE.DelRegistMsg) { // 删除订阅关系通知
            doUpdate = false;
        } else if(msgType == MSG_TYPE.MyMsg) {
            doUpdate = true;
        }
        if (doUpdate) {
            AppHelper.updateShotCutBadger(1);
        }
    }

    /*
     * 发送广播给所有注册了本广播的客户端，用需要于接收"推送信息"，刷新相关页面
     */
    private void sendBroadcast(String msg_type, String msg_data) {
        // Each known type gets its own action string, so receivers choose messages by registering
        // for a specific action; the Intent carries no extras, not even msg_data.
        MSG_TYPE msgType = getMsgType(msg_type);
        String action = "";
        if (msgType == MSG_TYPE.Admin_Notice) { // 管理员通知
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Admin_Notice";
        } else if (msgType == MSG_TYPE.Talk_Reply) { // 巴TALK回复
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Talk_Reply";
        } else if (msgType == MSG_TYPE.Feedback_Reply) { // 反馈回复
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_Feedback_Reply";
        } else if (msgType == MSG_TYPE.Bus_Remind) { // 巴士通知
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_Bus_Remind";
        } else if (msgType == MSG_TYPE.Upgrade) { // 升级提示
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Upgrade";
        } else if (msgType == MSG_TYPE.ForbidTalk) { // 禁止发言
            action = "android.busservice.solrotra.com.action.ACTION_FORBID_TALK";
        } else if (msgType == MSG_TYPE.UpdateRegistMsg) { // 更新注册信息
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_MSG_UPDATE_REGIST_MSG";
        } else if (msgType == MSG_TYPE.DelRegistMsg) { // 删除订阅关系通知
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_MSG_Del_REGIST_MSG";
        } else if (msgType == MSG_TYPE.MyMsg) {//新消息
            action = "android.busservice.solrotra.com.action.ACTION_PUSH_MY_MSG";
        }
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /*
     * 消息Code定义：
     * 0 - 系统通知
     * 1 - 管理员通知
     * 2 - 巴TALK回复
     * 3 - 意见反馈回复
     * 4 - 巴士通知
     * 6 - 升级提示
     */
    public static MSG_TYPE getMsgType(String msg_type) {
        // Besides the codes listed above, this also maps 7, 8, 11, 12, 14 and 15. Null or empty
        // input gives Unknown silently; any other code, such as 5, 9, 10, 13 or text, gives
        // Unknown and a log line. For example, "12" gives ForbidTalk.
        MSG_TYPE msgType = MSG_TYPE.Unknown;
        if (!TextUtils.isEmpty(msg_type)) {
            if (msg_type.equals("0")) {
                msgType = MSG_TYPE.Notification;
            } else if (msg_type.equals("1")) {
                msgType = MSG_TYPE.Admin_Notice;
            } else if (msg_type.equals("2")) {
                msgType = MSG_TYPE.Talk_Reply;
            } else if (msg_type.equals("3")) {
                msgType = MSG_TYPE.Feedback_Reply;
            } else if (msg_type.equals("4")) {
                msgType = MSG_TYPE.Bus_Remind;
            } else if (msg_type.equals("6")) {
                msgType = MSG_TYPE.Upgrade;
            } else if (msg_type.equals("7")) {
                msgType = MSG_TYPE.DeleteMyTalk;
            } else if (msg_type.equals("8")) {
                msgType = MSG_TYPE.DeleteTalkComment;
            } else if (msg_type.equals("11")) {
                msgType = MSG_TYPE.DelRegistMsg;
            }  else if (msg_type.equals("12")) {
                msgType = MSG_TYPE.ForbidTalk;
            }  else if (msg_type.equals("14")) {
                msgType = MSG_TYPE.UpdateRegistMsg; // 注册消息更新
            } else if (msg_type.equals("15")) {
                msgType = MSG_TYPE.MyMsg;//新消息
            } else {
                LogUtil.logOnly("Unknown message type");
            }
        }
        return msgType;
    }

    /**
     * The inverse of getMsgType: getOriginalMsgType(getMsgType("14")) is "14". Unknown or null
     * yields an empty string and a log line.
     */
    public static String getOriginalMsgType(MSG_TYPE msg_type) {
        String originalMsgType = "";
        if (msg_type == MSG_TYPE.Notification) { // 系统通知
            originalMsgType = "0";
        } else if (msg_type == MSG_TYPE.Admin_Notice) { // 管理员通知
            originalMsgType = "1";
        } else if (msg_type == MSG_TYPE.Talk_Reply) { // 巴TALK回复
            originalMsgType = "2";
        } else if (msg_type == MSG_TYPE.Feedback_Reply) { // 反馈回复
            originalMsgType = "3";
        } else if (msg_type == MSG_TYPE.Bus_Remind) { // 巴士通知
            originalMsgType = "4";
        } else if (msg_type == MSG_TYPE.Upgrade) { // 升级提示
            originalMsgType = "6";
        } else if (msg_type == MSG_TYPE.DeleteMyTalk) { // 删除自己的TALK提示
            originalMsgType = "7";
        } else if (msg_type == MSG_TYPE.DeleteTalkComment) { // 删除TALK回复
            originalMsgType = "8";
        } else if (msg_type == MSG_TYPE.DelRegistMsg) { // 删除订阅关系通知
            originalMsgType = "11";
        } else if (msg_type == MSG_TYPE.ForbidTalk) { // 禁止发言
            originalMsgType = "12";
        } else if (msg_type == MSG_TYPE.UpdateRegistMsg) { // 更新注册信息
            originalMsgType = "14";
        } else if(msg_type == MSG_TYPE.MyMsg) {
            originalMsgType = "15";
        }
        else {
            LogUtil.logOnly("Unknown message type");
        }
        return originalMsgType;
    }



    /**
     * Unknown is the fallback for unparsed codes; each other constant matches exactly one msg_type
     * code in the two converters.
     */
    public static enum MSG_TYPE {
        Unknown, Notification, Admin_Notice, Talk_Reply, Feedback_Reply, Bus_Remind, Upgrade
        , DeleteMyTalk, DeleteTalkComment, ForbidTalk, UpdateRegistMsg, DelRegistMsg, MyMsg;
    }
}
