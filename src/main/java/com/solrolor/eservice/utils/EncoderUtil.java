package com.solrolor.eservice.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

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
			byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
