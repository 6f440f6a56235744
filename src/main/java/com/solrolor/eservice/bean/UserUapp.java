/*
 * Member profile bean with a getter and setter for each field. The field names use underscores so
 * they line up with JSON keys when Gson parses by field name. It has no logic beyond the
 * accessors.
 */
package com.solrolor.eservice.bean;

/**
 * 会员中心的会员资料（登录应答 ucentermes.result.member、会员信息 baseMemberInfo，由Gson按字段名解析）
 */
public class UserUapp {

	private String member_id;// 会员号
	private String user_name;// 姓名
	private String nickname;// 昵称
	private String phone;// 绑定手机
	private String email;// 邮箱
	/**
	 * An int, so a missing sex key leaves 0. The meaning of the values is not defined here.
	 */
	private int sex;// 性别
	/**
	 * Plain text, parsed with exactly the yyyy-MM-dd pattern.
	 */
	private String birthday;// 生日 yyyy-MM-dd
	private String user_image;// 头像地址

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}
}
