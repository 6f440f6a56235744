/*
 * Plain holder for a member's id and login account, with no logic. Both fields are strings and
 * start as null.
 */
package com.solrolor.eservice.bean;

/**
 * 登录应答 data.memberInfo 中的会员信息
 */
public class MemberInfo {

	private String mid;// 会员id
	private String account;// 登录账号

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
