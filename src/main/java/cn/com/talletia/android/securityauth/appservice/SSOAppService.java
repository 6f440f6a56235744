/*
 * Builds and sends the app's single sign-on HTTP calls: login, the global-array login variant,
 * domain list, device registration and token check. Each method picks a server address, fills a
 * request object with caller data plus, for most calls, the app version and network state, and
 * hands it to HttpManager.post, so results arrive only through the handler passed in. The address
 * comes from SSOAuthConfig or from the domain and port saved under "currentDomainSPSI" in shared
 * preferences, chosen per method by static flags. The preference path always sends with the HTTPS
 * flag false.
 */
package cn.com.talletia.android.securityauth.appservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.NetworkUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.DomainHttpResponse;
import cn.com.talletia.android.securityauth.http.DomainRequestHttpRequest;
import cn.com.talletia.android.securityauth.http.GlobalArraySSOLoginHttpRequest;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpRequest;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpResponse;
import cn.com.talletia.android.securityauth.manager.SSOAuthLoginManager;

public class SSOAppService {

    private static final String TAG = SSOAppService.class.getSimpleName();

    private Context context;

    public SSOAppService(Context context) {
        super();
        this.context = context;
    }

    /**
     * Unlike globalArrayLogin, this takes the handler before multipleOrgId, and it always uses the
     * configured server without consulting shared preferences.
     */
    public void login(String eToken, String appId, String loginFlag, BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> responseHandler, String multipleOrgId) {

        // 获取认证服务器地址
        boolean serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
        // Both ip and port use the same isInnerNet result, so the address pair matches the network
        // the config reports.
        String authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
        String authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());

        SSOLoginHttpRequest objRequst = new SSOLoginHttpRequest(context,
                                                                serverHttpsFlag,
                                                                authServerIp,
                                                                authServerPort);
        objRequst.setEToken(eToken);
        objRequst.setAppId(appId);
        objRequst.setLF(loginFlag);
        objRequst.setMON(multipleOrgId);

        // getAppVersion catches its own errors, so a failed package lookup still sends the login,
        // just with an empty version.
        String strAppVer = getAppVersion();
        String strNet = NetworkUtil.getNetStateStr(context);

        objRequst.setAppVer(strAppVer);
        objRequst.setNet(strNet);

        HttpManager.post(context, objRequst, responseHandler);
    }

    public void globalArrayLogin(String eToken, String appId, String loginFlag, String multipleOrgId, BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> responseHandler) {

        // 根据测试类型获取URL
        boolean serverHttpsFlag = false;
        String authServerIp = null;
        String authServerPort = null;

        // Only in the test environment is the configured server used; otherwise the stored domain
        // and port are read, falling back to the default domain and port "80" when nothing is
        // stored.
        if (SSOAuthLoginManager.IS_TEST_ENVIRONMENT) {
            serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
            authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
            authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());
        } else {
            // domain and port saved in shared preferences
            authServerIp = SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI",
                                                                                "currentDomainSI",
                                                                                "mdm.corp.example");
            authServerPort = SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI",
                                                                                  "currentDomainPort",
                                                                                  "80");
        }
        // Fills the same fields as login; only the request class and the way the server is chosen
        // differ.
        GlobalArraySSOLoginHttpRequest objRequst = new GlobalArraySSOLoginHttpRequest(context,
                                                                                      serverHttpsFlag,
                                                                                      authServerIp,
                                                                                      authServerPort);
        objRequst.setEToken(eToken);
        objRequst.setAppId(appId);
        objRequst.setLF(loginFlag);
        objRequst.setMON(multipleOrgId);

        String strAppVer = getAppVersion();
        String strNet = NetworkUtil.getNetStateStr(context);

        objRequst.setAppVer(strAppVer);
        objRequst.setNet(strNet);

        HttpManager.post(context, objRequst, responseHandler);

    }

    /**
     * The host is the caller's currentDomain rather than the stored one; only the port is taken
     * from preferences, and no HTTPS flag is passed.
     */
    public void getDomainList(String currentDomain, String lastRequestTime, BaseAsyncHttpResponseHandler<DomainHttpResponse> responseHandler) {
        String authServerPort = SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI",
                                                                                     "currentDomainPort",
                                                                                     "80");
        DomainRequestHttpRequest objRequest = new DomainRequestHttpRequest(currentDomain, lastRequestTime, authServerPort);
        HttpManager.post(context, objRequest, responseHandler);
    }

    /**
     * Returns the installed package's versionName, or an empty string when it is empty or the
     * lookup fails; failures are logged at warning level and not rethrown.
     */
    public String getAppVersion() {

        // 初始化返回值
        String appVersionName = "";

        try {
            // 获取包管理器
            PackageManager pm = context.getPackageManager();
            // 获取包信息
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            if (StringUtil.isNotEmpty(pi.versionName)) {
                appVersionName = pi.versionName;
            } else {
                appVersionName = "";
            }
        } catch (Throwable e) {
            Log.w(TAG, "getAppVersion error", e);
        }

        return appVersionName;
    }

    /**
     * Registers the device against the configured server only, without the app version and network
     * fields that the other calls send.
     */
    public void device(String userId, String appId, String checkAdd, String token, BaseAsyncHttpResponseHandler<SSODeviceHttpResponse> responseHandler) {

        try {

            // get auth server domain
            boolean serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
            String authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
            String authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());

            // create request data
            SSODeviceHttpRequest objRequst = new SSODeviceHttpRequest(serverHttpsFlag,
                                                                      authServerIp,
                                                                      authServerPort);

            // get device current version
            PackageManager pm = context.getPackageManager();
            // The version name is read directly here, not through getAppVersion, so no
            // empty-string substitution happens.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String strAppCurrentVersion = pi.versionName;

            // add device request data to HttpRequest
            objRequst.setUId(userId);
            objRequst.setCurVer(strAppCurrentVersion);
            objRequst.setAppId(appId);
            // The tel field is always sent as null from this method.
            objRequst.setTel(null);
            objRequst.setChAdd(checkAdd);
            objRequst.setToken(token);

            // http post
            HttpManager.post(context, objRequst, responseHandler);

        } catch (PackageManager.NameNotFoundException e) {
            // Reached before HttpManager.post runs, so the request is not sent and responseHandler
            // receives no callback; the error is only logged.
            Log.e(TAG,
                  "device http error",
                  e);
        }
    }

    /**
     * Server choice differs from globalArrayLogin: stored preferences are used only when
     * GLOBALARRAY_LOGIN is set and IS_TEST_ENVIRONMENT is not, and every other combination uses
     * SSOAuthConfig.
     */
    public void token(String userId, String token, String appId, BaseAsyncHttpResponseHandler<SSOTokenHttpResponse> responseHandler) {

        // get auth server domain
        boolean serverHttpsFlag = false;
        String authServerIp = null;
        String authServerPort = null;

        // Example: with GLOBALARRAY_LOGIN false and IS_TEST_ENVIRONMENT false this takes the else
        // branch, while globalArrayLogin under the same flags reads preferences.
        if (SSOAuthLoginManager.GLOBALARRAY_LOGIN && !SSOAuthLoginManager.IS_TEST_ENVIRONMENT) {
            // domain and port saved in shared preferences
            authServerIp = SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI",
                                                                                "currentDomainSI",
                                                                                "mdm.corp.example");
            authServerPort = SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI",
                                                                                  "currentDomainPort",
                                                                                  "80");
        } else {
            serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
            authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
            authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());
        }

        // create request data
        SSOTokenHttpRequest objRequst = new SSOTokenHttpRequest(serverHttpsFlag,
                                                                authServerIp,
                                                                authServerPort);

        // add token request data to HttpRequest
        objRequst.setUId(userId);
        objRequst.setToken(token);
        objRequst.setAppId(appId);

        // Version and network state are attached as in login, so the server receives the same
        // client details with the token check.
        String strAppVer = getAppVersion();
        String strNet = NetworkUtil.getNetStateStr(context);

        objRequst.setAppVer(strAppVer);
        objRequst.setNet(strNet);

        // http post
        HttpManager.post(context, objRequst, responseHandler);
    }

}
