/*
 * Shared bus-event handling for the two base activities. Only the other-device login code is acted
 * on: it shows a non-cancelable alert whose OK button opens the login screen by class name.
 */
package com.solrolor.eservice.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrolor.eservice.R;
import com.solrolor.eservice.common.eventbus.MyBusEvent;
import com.solrolor.eservice.constant.Constants;

/**
 * BaseActivity与BaseFragmentActivity共用的事件处理：
 * 会员中心异地登录通知（登录信息已由PushMsgHandler清除）提示用户并可去重新登录
 */
class BaseEventHandler {

	/**
	 * Must match the login activity's fully qualified name. After a rename, startActivity throws
	 * ActivityNotFoundException.
	 */
	private static final String LOGIN_ACTIVITY = "com.solrolor.eservice.main.login.LoginActivity";

	static void handle(final Activity activity, MyBusEvent event) {
		// Any other code is ignored, and an activity that is finishing gets no dialog.
		if (event.getCode() != Constants.BusEnventCode.UCENTER_MESSAGE_OTHER_LOGIN || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_title_system_msg)
				.setMessage(R.string.es_other_login_msg)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 按类名打开登录页，基类不依赖登录页的编译
						activity.startActivity(new Intent().setClassName(activity, LOGIN_ACTIVITY));
					}
				})
				.show();
	}
}
