/*
 * Collects device and build details and produces request signatures; the signature is an uppercase
 * MD5 of the sorted parameters followed by the APPID key.
 */
package com.solrolor.eservice.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.Config;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 设备信息与请求签名
 */
public class DetectTool {

	private DetectTool() {
	}

	/**
	 * 请求时间戳（毫秒）
	 */
	public static String getTS() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 客户端类型
	 */
	public static String getType() {
		return "android";
	}

	public static String getVersionName() {
		Context context = BaseApplication.getContext();
		try {
			// The package is looked up through the application context rather than a caller's
			// context, and an unknown package gives "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission getDeviceId throws SecurityException, which is turned
			// into "", the same as a null id.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static int getResolutionX(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getResolutionY(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 签名：参数按名字升序拼成 name=value&amp;...，末尾加 &amp;key=Config.APPID，取MD5（大写十六进制）
	 */
	public static String getSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in case-sensitive String order, so uppercase keys come first. A null
		// value is still signed as an empty value: {b=2, a=null} gives "a=&b=2&key=" followed by
		// the APPID.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
		}
		sb.append("key=").append(Config.APPID);
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two uppercase hex digits, so the signature is always 32
				// characters long.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// MD5 and UTF-8 are required on every Java platform, so this only turns the checked
			// exceptions into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
