package com.solrolor.eservice.bean;

/**
 * 商户登录用户（BaseMainApp.user，与会员中心的UserUapp分开）
 */
public class User {
}
