/*
 * Symmetric encryption for SSO strings. encrypt prepends a fresh random IV to the AES output and
 * Base64-encodes the whole; decrypt splits that layout back apart; key() derives the key from a
 * fixed string on every call. EncryptEmployeeNoAndPasword joins the account and password with a
 * newline and wraps checked failures in an unchecked exception.
 */
package cn.com.talletia.crypto.encdec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SSO 加解密：AES/CBC/PKCS5Padding，密钥为共享口令的 SHA-256 前 16 字节，
 * 密文为 Base64(随机 IV + 密文)。认证服务端用同样的算法解开 EToken。
 */
public final class Encrypt {

    /**
     * The only input to key(). Any change gives a different key, and text encrypted before the
     * change no longer decrypts.
     */
    private static final String SHARED_SECRET = "cn.com.talletia.crypto.encdec.sso";
    /** EToken 中账号与密码之间的分隔符 */
    public static final String ETOKEN_SEPARATOR = "\n";

    private Encrypt() {
    }

    /**
     * 把账号和密码（或登录后下发的加密串）加密成登录请求的 EToken
     */
    public static String EncryptEmployeeNoAndPasword(String employeeNo, String password) {
        try {
            // A null password becomes empty, so ("u1", null) encrypts "u1\n". A null employeeNo
            // becomes the text "null" through string concatenation.
            return encrypt(employeeNo + ETOKEN_SEPARATOR + (password == null ? "" : password));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt EToken error", e);
        }
    }

    public static String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A new IV on each call makes two encryptions of the same text differ. decrypt reads the
        // IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The output is the IV followed by the ciphertext. A 20-byte plaintext pads to 32 bytes,
        // giving 48 bytes in total and 64 Base64 characters.
        byte[] out = new byte[iv.length + enc.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(enc, 0, out, iv.length, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws GeneralSecurityException {
        byte[] all;
        // Base64 errors surface as IllegalArgumentException and are rethrown as
        // GeneralSecurityException, so callers handle a single checked type.
        try {
            all = Base64.decode(cipherText.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not base64", e);
        }
        // Valid input needs 16 bytes of IV plus at least one 16-byte block, because PKCS5 output
        // is never empty.
        if (all.length < 32) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOf(all, 16)));
        // Decrypts from offset 16 to the end. A wrong key or damaged data usually fails the
        // padding check and throws BadPaddingException, which is a GeneralSecurityException.
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(SHARED_SECRET.getBytes(StandardCharsets.UTF_8));
        // Keeping 16 of the 32 hash bytes selects AES-128.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
