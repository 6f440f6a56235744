/*
 * Holds process-wide SSO settings in static fields. config() fills them from an XML resource,
 * setInnerNet chooses which address pair getIp and getPort return, and the auth-file getters
 * derive the shared file location from the current moaPackageName. Before config() runs, the
 * values are the built-in defaults: plain HTTP, outer network, and null addresses and unregister
 * URL. Because every field is static, each later config() or setter call changes what all callers
 * see.
 */
package cn.com.talletia.android.securityauth.config;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.vallalin.securityauth.constants.SecurityauthConstants;

import java.util.Map;

/**
 * SSO 认证配置：认证服务器地址（内网/外网）、MOA 包名、认证数据文件位置。
 * config() 从 map_sso_config 一类的 xml 资源读取，键为：
 * sso_moa_package_name, sso_auth_server_https, sso_auth_server_inner_ip, sso_auth_server_inner_port,
 * sso_auth_server_outer_ip, sso_auth_server_outer_port, sso_device_unreg_url
 */
public final class SSOAuthConfig {

    private static final String TAG = SSOAuthConfig.class.getSimpleName();

    /**
     * Used until config() finds a non-blank sso_moa_package_name or setMoaPackageName is called.
     */
    private static String moaPackageName = "com.zte.softda";
    private static boolean authServerHttpsFlag = false;
    private static boolean innerNet = false;
    private static String deviceUnregUrl;
    /**
     * One shared instance whose fields config() overwrites in place, so references obtained
     * earlier see the new addresses.
     */
    private static final AuthServerIPPort AUTH_SERVER_IP_PORT = new AuthServerIPPort();

    private SSOAuthConfig() {
    }

    /**
     * 认证服务器的内网、外网地址
     */
    public static class AuthServerIPPort {
        private String innerIp;
        private String innerPort;
        private String outerIp;
        private String outerPort;

        public String getIp(boolean isInnerNet) {
            return isInnerNet ? innerIp : outerIp;
        }

        public String getPort(boolean isInnerNet) {
            return isInnerNet ? innerPort : outerPort;
        }
    }

    public static void config(Context context, String appId, int configXmlResId, ResourceUtil resourceUtil)
            throws Exception {
        // A null resourceUtil means reading through a new ResourceUtil built on the given context.
        if (resourceUtil == null) {
            resourceUtil = new ResourceUtil(context);
        }
        Map<String, String> map = resourceUtil.getResourceHashMap(configXmlResId);
        // A blank entry keeps the current package name; the other keys are overwritten even when
        // absent and then become null.
        if (StringUtil.isNotEmpty(map.get("sso_moa_package_name"))) {
            moaPackageName = map.get("sso_moa_package_name");
        }
        // Only the text true, in any letter case, enables HTTPS; a missing or different value
        // selects HTTP.
        authServerHttpsFlag = "true".equalsIgnoreCase(map.get("sso_auth_server_https"));
        AUTH_SERVER_IP_PORT.innerIp = map.get("sso_auth_server_inner_ip");
        AUTH_SERVER_IP_PORT.innerPort = map.get("sso_auth_server_inner_port");
        AUTH_SERVER_IP_PORT.outerIp = map.get("sso_auth_server_outer_ip");
        AUTH_SERVER_IP_PORT.outerPort = map.get("sso_auth_server_outer_port");
        deviceUnregUrl = map.get("sso_device_unreg_url");
        Log.i(TAG, "config appId=" + appId + " moa=" + moaPackageName
                + " inner=" + AUTH_SERVER_IP_PORT.innerIp + ":" + AUTH_SERVER_IP_PORT.innerPort
                + " outer=" + AUTH_SERVER_IP_PORT.outerIp + ":" + AUTH_SERVER_IP_PORT.outerPort);
    }

    public static AuthServerIPPort getAuthServerIPPort() {
        return AUTH_SERVER_IP_PORT;
    }

    public static boolean getAuthServerHttpsFlag() {
        return authServerHttpsFlag;
    }

    /** 当前网络（内网/外网）下的认证服务器地址 */
    public static String getIp() {
        // Returns the inner address when setInnerNet(true) was the last call, otherwise the outer
        // one.
        return AUTH_SERVER_IP_PORT.getIp(innerNet);
    }

    public static String getPort() {
        return AUTH_SERVER_IP_PORT.getPort(innerNet);
    }

    public static boolean isInnerNet() {
        return innerNet;
    }

    public static void setInnerNet(boolean isInnerNet) {
        innerNet = isInnerNet;
    }

    public static String getMoaPackageName() {
        return moaPackageName;
    }

    /**
     * Also changes getAuthDataFileName, because that name is derived on each call.
     */
    public static void setMoaPackageName(String packageName) {
        moaPackageName = packageName;
    }

    public static String getDeviceUnregUrl() {
        return deviceUnregUrl;
    }

    public static String getSsoShareFileName() {
        return "sso_auth_shared";
    }

    /** 认证数据中有效期时间戳的格式 */
    public static String getAuthDataDateFormart() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /** 认证数据文件目录（外部存储下），MOA 与各应用共用 */
    public static String getAuthDataFileDir() {
        return SecurityauthConstants.ssoTokenDir;
    }

    /** 认证数据文件名：<MOA包名>_sso.auth */
    public static String getAuthDataFileName() {
        // For example, a package name of pkg gives pkg_sso.auth.
        return moaPackageName + "_sso.auth";
    }
}
