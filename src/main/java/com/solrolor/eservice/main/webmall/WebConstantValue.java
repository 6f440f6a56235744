/*
 * Builds the web mall addresses used by WebActivity. Each page constant joins the root chosen by
 * getWebRootUrl with a fixed path. All of them are computed once, when the class is first loaded.
 * So the app channel must be readable by then, and a later channel change is not seen.
 */
package com.solrolor.eservice.main.webmall;

import com.solrotra.busservice.common.Constant;
import com.solrotra.busservice.common.helper.AppHelper;

public class WebConstantValue {
	public static final String WX_WEB_URL_DOMAIN_TEST = "http://shop-test.example";//测试环境
	public static final String WX_WEB_URL_DOMAIN_NORMAL = "http://shop.example";		
	
	//预览商城
	public static final String EHOME_INDEX = getWebRootUrl() +"/wxapp/index.html";
	//我的e币
	public static final String EHOME_BALANCE = getWebRootUrl() +"/wxapp/ucenlogin!goSum.do";
	//优惠券
	public static final String EHOME_COUPON = getWebRootUrl() +"/wxapp/ucenlogin!goCoupon.do";
	//商品收藏
	public static final String EHOME_FAVORITE = getWebRootUrl() +"/wxapp/ucenlogin!goFavorite.do";
	//评论
	public static final String EHOME_SHOWORDER = getWebRootUrl() +"/wxapp/ucenlogin!goShowOrder.do";
	//销售中心
	public static final String EHOME_GOSELLER = getWebRootUrl() +"/wxapp/ucenlogin!goSeller.do";
	//退货/维修
	public static final String EHOME_GORETURNREPAIR = getWebRootUrl() +"/wxapp/ucenlogin!goReturnRepair.do";
	
	
	public static final String EHOME_GOORDER = getWebRootUrl() +"/wxapp/ucenlogin!goOrder.do";
	//待付款
	public static final String EHOME_GOORDERWAITPAY = getWebRootUrl() +"/wxapp/ucenlogin!goOrderWaitPay.do";
	//待发货
	public static final String EHOME_GOWAITSEND = getWebRootUrl() +"/wxapp/ucenlogin!goWaitSend.do";
	//待收货
	public static final String EHOME_GOORDERWAITGET = getWebRootUrl() +"/wxapp/ucenlogin!goOrderWaitGet.do";
	//待评论
	public static final String EHOME_GOSHOWORDER = getWebRootUrl() +"/wxapp/ucenlogin!goShowOrder.do";
	//进入购物车
	public static final String EHOME_GOCART = getWebRootUrl() +"/wxapp/ucenlogin!goCart.do";
	//微信支付的地址
	public static final String EHOME_WX_PAYMENT = getWebRootUrl() +"/api/shop/payment.do";
	
	/**
	 * 获取商城的根地址
	 */
	public static String getWebRootUrl(){
		String WEB_URL_DOMAIN;
		String Normal = Constant.APP_CHANNEL.Normal.toString();
		String APP_TEST = Constant.APP_CHANNEL.APP_TEST.toString();
		String appChannel = AppHelper.getAppChannel();
		// Only the APP_TEST channel selects the test domain; Normal and any other channel use the
		// normal domain. The two domain fields are compile-time constants, so they already hold
		// their values while the static page URLs above are being initialized.
		if(appChannel.equals(Normal)) {
			WEB_URL_DOMAIN = WX_WEB_URL_DOMAIN_NORMAL;
		}else if(appChannel.equals(APP_TEST)) {
			WEB_URL_DOMAIN = WX_WEB_URL_DOMAIN_TEST;
		} else {
			WEB_URL_DOMAIN = WX_WEB_URL_DOMAIN_NORMAL;
		}
		return WEB_URL_DOMAIN;
	}
}
