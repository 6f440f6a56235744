/*
 * Static helpers for symmetric XOR masking, swapping a string's first and last characters, RSA
 * public-key encryption and AES-CBC decryption, with Base64 at the text side of both ciphers.
 */
package com.solrotra.busservice.common.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密：异或、RSA 公钥加密、AES 解密，以及存储用户名时的首尾字符对调
 */
public class EncoderUtil {

    /**
     * 按 key 的字节循环异或；再做一次即还原
     */
    public static byte[] XORencrypt(byte[] data, String key) {
        // Uses the platform default charset; the key must be non-empty whenever data is, because
        // the index wraps with i % keyBytes.length.
        byte[] keyBytes = key.getBytes();
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }

    /**
     * 对调首尾字符；再做一次即还原
     */
    public static String moveFirst2Last(String str) {
        if (str == null || str.length() < 2) {
            // null becomes "", and strings of length 0 or 1 come back unchanged.
            return str == null ? "" : str;
        }
        int last = str.length() - 1;
        // For "abcd", last is 3, giving 'd' + "bc" + 'a' = "dbca".
        return str.charAt(last) + str.substring(1, last) + str.charAt(0);
    }

    /**
     * 用 Base64 编码的 X.509 公钥做 RSA 加密，返回 Base64 密文
     */
    public static String RSAEncrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With PKCS#1 padding the UTF-8 bytes can be at most the key size in bytes minus 11, e.g.
        // 117 bytes for a 1024-bit key.
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * AES/CBC/PKCS5Padding 解密 Base64 密文
     */
    public static String AESDecrypt(String encrypted, String key, String iv) throws Exception {
        // AES needs the key's UTF-8 bytes to be 16, 24 or 32 long, and CBC needs a 16-byte IV.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
        byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        return new String(original, "UTF-8");
    }
}
