package com.solrolor.eservice.main.restaurant.common;

/**
 * 餐饮模块的全局变量
 */
public class Globalvariable {

	/** 提交了订单（支付界面返回后主界面切到订单页） */
	public static boolean isCommitOrder = false;

	/** 宴会餐可预订的截止天数（预订列表第一项的deadline） */
	public static String deadLine = "";

	/** 在地图选点界面选好了位置，以下为所选位置 */
	public static boolean isChooseLocation = false;
	public static String province = "";
	public static String city = "";
	public static String district = "";
	public static String address = "";
	public static double latitude;
	public static double longitude;
}
