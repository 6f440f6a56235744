/*
 * Activity base that subscribes itself to the default EventBus from onCreate to onDestroy and
 * tracks whether it is in the foreground. Bus events delivered on the main thread reach
 * BaseEventHandler only while the activity is resumed, so only the visible screen shows a prompt.
 */
package com.solrolor.eservice.base;

import android.app.Activity;
import android.os.Bundle;

import com.solrolor.eservice.common.eventbus.MyBusEvent;

import de.greenrobot.event.EventBus;

/**
 * 普通界面的基类：注册事件总线，处理会员中心的异地登录通知
 */
public class BaseActivity extends Activity {

	// 在前台的界面才弹出提示
	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard avoids the exception EventBus throws when the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so no event is handled once pausing begins.
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 事件总线回调（微信支付结果、异地登录通知）
	 */
	public void onEventMainThread(MyBusEvent event) {
		// Events that arrive while paused are dropped, not queued.
		if (resumed) {
			BaseEventHandler.handle(this, event);
		}
	}
}
