/*
 * Holds one shared application id string constant.
 */
package com.solrolor.eservice.utils;

public class Constants {
	public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
}
