/*
 * Clears a member-center login by resetting the shared login data and the bus initialisation
 * flags.
 */
package com.solrolor.eservice.utils;

import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;

/**
 * 会员中心（uapp）登录状态
 */
public class UappHelper {

	private UappHelper() {
	}

	/**
	 * 清除本地登录信息（token失效、异地登录、账号出错时），公交数据也需重新初始化
	 */
	public static void clearLoginInfo() {
		BasicTool.initLoginData();
		// The bus flags are cleared both on the app instance and in AppSettingsFm, alongside the
		// login reset.
		BaseMainApp.getInstance().isBusInit = false;
		BaseMainApp.getInstance().isBusAdmin = false;
		AppSettingsFm.setBusIsInit(false);
	}
}
