/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as lowercase hex.
 */
package com.solrotra.busservice.common.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class Md5Util {

    /**
     * 返回 32 位小写十六进制的 MD5 值，出错时返回 ""
     */
    public static String MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so each byte prints as exactly two
                // digits, e.g. -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, including from a null s, is logged and yields "".
            LogUtil.logAndReport("Md5Util", e);
            return "";
        }
    }
}
