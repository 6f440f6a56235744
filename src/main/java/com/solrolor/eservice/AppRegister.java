/*
 * Each received broadcast calls WXAPIFactory.createWXAPI with the given context and a null second
 * argument; nothing else runs.
 */
package com.solrolor.eservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/*
 * 收到广播时创建微信API实例
 */
public class AppRegister extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		WXAPIFactory.createWXAPI(context, null);
		
	}
}
