/*
 * Shared constants: the page size for pull-up pagination, a 90-second message time in
 * milliseconds, and int codes and types for payment-result and member-center events.
 */
package com.solrolor.eservice.constant;

/**
 * @描述：一些常量的设置
 */
public class Constants {

    /**
     * 上拉分页请求的页面大小
     */
    public static final int PULL_UP_PAGE_SIZE = 6;
    
    /**
     * 消息返回的时间
     */
    public static final int MESSAGE_RECEIVED_TIME = 90 * 1000; 
    
    /**
     * webview调用支付返回的码值
     */
    public static class BusEnventCode{
    	/**
    	 * The codes are distinct, so a single int tells success (0), failure (-1), cancel (-2) and
    	 * the remote-login notice (1) apart.
    	 */
    	public static final int WX_PAY_RESULT_OK = 0;           // 支付结果：成功
        public static final int WX_PAY_RESULT_USER_CANCEL = -2; // 支付结果：取消支付		
    	public static final int WX_PAY_RESULT_COMM = -1;        // 支付结果：失败
    	public static final int UCENTER_MESSAGE_OTHER_LOGIN = 1; // 会员中心异地登录通知
    }
    
    /**
     * webview调用支付返回的类型
     */
    public static class BusEnventType{
    	/**
    	 * Types 0 to 2 tell which page (web, cart or order) a WeChat payment result belongs to.
    	 */
    	public static final int WX_PAY_RESULT_TYPE_WEB = 0;     // 微信支付回调类型：网页
    	public static final int WX_PAY_RESULT_TYPE_CART_WEB = 1; // 微信支付回调类型：购物车
    	public static final int WX_PAY_RESULT_TYPE_ORDER_WEB = 2; // 微信支付回调类型：订单
    }

}
