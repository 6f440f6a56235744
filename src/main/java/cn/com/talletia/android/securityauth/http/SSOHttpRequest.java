/*
 * Holds the request fields shared by SSO calls. The language ID comes from LocaleUtil, and the
 * device model (stored in both DN and DM), type, brand and OS release are captured once at
 * construction. Token, AppId, Net, CommandName and MON stay null until their setters run. Unlike
 * the device-verification request, it sets no endpoint path or method, leaving those to
 * BaseHttpRequest or to subclasses. The getters and setters only read and write these fields.
 */
package cn.com.talletia.android.securityauth.http;

import android.os.Build;

import cn.com.talletia.android.common.util.LocaleUtil;
import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

/**
 * 
 * Description: SSO Login Http Requirement Base Model
 */
public class SSOHttpRequest extends BaseHttpRequest {
	/**
	 * serialVersionUID
	 */

	private static final long serialVersionUID = 6454847009196970566L;
	/**
	 * Token and AppId are private, so subclasses reach them only through the accessors, and both
	 * start as null.
	 */
	private String Token;
	private String AppId;

	/**
	 * 语言编号
	 */
	protected String LangId = LocaleUtil.getLocaleID();
	/**
	 * PHONE DN
	 */
	protected String DN = Build.MODEL;
	/**
	 * device type is mobile phone
	 */
	protected String DT = "2";
	/**
	 * the phone model
	 */
	protected String DM = Build.MODEL;
	/**
	 * the phone make
	 */
	protected String Br = android.os.Build.BRAND;
	/**
	 * the phone os version
	 */
	protected String OSVer = android.os.Build.VERSION.RELEASE;

	//网络类型
	protected String Net;
	
	/**
	 * the command name
	 */
	public String CommandName;


	/**
	 * MON has no initializer, so it is null until setMON is called.
	 */
	protected String MON;
	
	/**
	 * SSO 登录接口的公共请求对象
	 */
	public SSOHttpRequest() {
		// The HTTPS flag, IP and port are read from SSOAuthConfig once, while this constructor
		// runs. A request built earlier keeps the old server settings if the config later changes.
		super(SSOAuthConfig.getAuthServerHttpsFlag(), SSOAuthConfig.getIp(), SSOAuthConfig.getPort());
	}

	/**
	 * SSO 登录接口的公共请求对象
	 */
	public SSOHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
		// Uses the caller's server settings instead of SSOAuthConfig, for requests aimed at a
		// different server.
		super(serverHttpsFlag, serverIp, serverPort);
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	public String getLangId() {
		return LangId;
	}

	public void setLangId(String langId) {
		LangId = langId;
	}

	public String getDN() {
		return DN;
	}

	public void setDN(String dN) {
		DN = dN;
	}

	public String getDT() {
		return DT;
	}

	public void setDT(String dT) {
		DT = dT;
	}

	public String getDM() {
		return DM;
	}

	public void setDM(String dM) {
		DM = dM;
	}

	public String getOSVer() {
		return OSVer;
	}

	public void setOSVer(String oSVer) {
		OSVer = oSVer;
	}

	public String getBr() {
		return Br;
	}

	public void setBr(String br) {
		Br = br;
	}

	public String getNet() {
		return Net;
	}

	public void setNet(String net) {
		Net = net;
	}

	public String getCommandName() {
		return CommandName;
	}

	public void setCommandName(String commandName) {
		CommandName = commandName;
	}

	public String getMON() {
		return MON;
	}

	public void setMON(String mon) {
		MON = mon;
	}
}
