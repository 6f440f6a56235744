/*
 * Calls the bus-service encoder and turns any exception it throws into a logged stack trace and a
 * null result.
 */
package com.solrolor.eservice.utils;

/**
 * 加密工具
 */
public class EncoderUtil {

	private EncoderUtil() {
	}

	/**
	 * 用Base64编码的RSA公钥（X.509）加密，结果为Base64字符串；失败时返回null
	 */
	public static String RSAEncrypt(String data, String publicKeyBase64) {
		try {
			return com.solrotra.busservice.common.util.EncoderUtil.RSAEncrypt(data, publicKeyBase64);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
