/*
 * Holds constant strings for an app id, an AES key, an IV and a Base64-encoded RSA public key.
 */
package com.solrolor.eservice.base;

public class Config {
    public static final String APPID = "YOUR_APP_ID";
    public static final String AESkey = "YOUR_AES_KEY_16B";
    public static final String IvParameterSpec = "YOUR_IV_16_BYTES";
    public static final String RSAPublicKeyBase64Encode = "MEwwDQYJKoZIhvcNAQEBBQADOwAwOAIxALPLpB3RLwqTAzYjJSZVt6bGFqzKiqjt2UxCuzpO3/eYA86J3Soazz0vnUyIsxea0QIDAQAB";
}
