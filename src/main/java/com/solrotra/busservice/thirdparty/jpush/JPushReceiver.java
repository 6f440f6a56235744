/*
 * Acts on the two push-library actions it checks for and ignores every other action.
 */
package com.solrotra.busservice.thirdparty.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.controller.activity.common.BroadcastAction;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

/**
 * 接收JPush的广播：自定义消息交给PushMsgHandler；注册ID保存为设备号，并通知公交主界面上传
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The registration id goes to both DataManager and AppSettings; a null extra is stored as
        // it is.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String jpushId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            DataManager.self().setUmengDeviceToken(jpushId);
            AppSettings.setJPushDeviceId(jpushId);
            // 粘性广播：公交主界面稍后注册接收器时也能收到，再上传设备号
            context.sendStickyBroadcast(new Intent(BroadcastAction.ACTION_GET_JPUSH_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // A new PushMsgHandler is made for each message and gets the raw message text, which
            // is null if the extra is absent.
            new PushMsgHandler(context).handleMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        }
    }
}
