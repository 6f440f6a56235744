/*
 * Handles single sign-on state for an app. It reads, saves and deletes the stored auth result
 * through SSOAuthDataFileManager, keeps a per-appId gesture-lock flag in shared preferences, and
 * starts or stops a push service reached by an implicit action. It also chooses the access server.
 * Host, port and region are read from another package's preferences. A regional table of
 * "url,port,region,code" strings in the "domainAP" file is filled either from fixed entries or
 * from a domain-list reply, and the chosen entry is copied into the "currentDomainSPSI" and
 * "MOAAppCenterCurrentDomainSPSI" files. Network probing runs asynchronously and reports through
 * an SSOGetAccessCallBack, which must be set before the probe runs.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.CheckNetAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.http.DomainHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpRequest;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOGetAccessCallBack;
import cn.com.talletia.android.securityauth.model.GlobalConfigEntity;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.securityauth.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SSOAuthManager {

    private final static String TAG = SSOAuthManager.class.getSimpleName();


    /**
     * Action string used to build the implicit intent that startPushService and stopPushService
     * resolve. It is public and not final, so a caller can change it before those calls.
     */
    public static String PUSH_ACTION = "cn.com.talletia.emm.push.service.action.PUSH_SERVICE";

    protected SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Forms the suffix of the gesture-lock preference key and is passed to SSOAuthConfig.config.
     * It stays null when the one-argument constructor is used.
     */
    protected String appId;
    /**
     * Every constructor creates this, and all auth-data reads, saves and deletes in this class go
     * through it.
     */
    private SSOAuthDataFileManager authDataFileManager;

    protected Context context;

    /**
     * Leaves appId null and isShowDialogFlag at its default of true. A failure to get the
     * preferences helper is only logged, which leaves sharedUtil null for the regional-list
     * methods that use it.
     */
    public SSOAuthManager(Context mContext) {
        this.context = mContext;
        authDataFileManager = new SSOAuthDataFileManager(context);
        resourceUtil = new ResourceUtil(context);
        try {
            sharedUtil = SharedPreferencesUtil.getInstance(context);
        } catch(Exception e) {
            Log.i(TAG, "init sharedUtil Exception...");
        }
    }

    /**
     * Unlike the one-argument form, an exception from getting the preferences helper is not caught
     * here and reaches the caller.
     */
    public SSOAuthManager(Context context, String appId, boolean ifShowDialog) {
        this.context = context;
        this.appId = appId;
        authDataFileManager = new SSOAuthDataFileManager(context);
        sharedUtil = SharedPreferencesUtil.getInstance(context);
        resourceUtil = new ResourceUtil(context);
        this.isShowDialogFlag = ifShowDialog;
    }

    /**
     * Passes true, so dialogs are shown by default.
     */
    public SSOAuthManager(Context context, String appId) {
        this(context, appId, true);
    }

    /**
     * Delegates to SSOAuthCheckManager and maps an empty string to null, so callers need only a
     * null check to detect that there is no token.
     */
    public String getToken() {
        SSOAuthCheckManager ssoAuthCheckManager = new SSOAuthCheckManager(context);
        String token = ssoAuthCheckManager.getTokenObject(context);
        if (token == null || token.equals("")) {
            token = null;
        }
        return token;
    }


    /**
     * Reads the auth file again on each call instead of caching it. Returns null when the file
     * yields no data.
     */
    public UserInfo getUserInfo() {
        UserInfo info = null;
        if (authDataFileManager != null) {
            SSOAuthResultData objSSOAuthResultData = authDataFileManager.readAuthDataFromFile();
            if (objSSOAuthResultData != null) {
                info = objSSOAuthResultData.getUserInfo();
            }
        }
        return info;
    }

    /**
     * Stores the callback before starting the probe because the asynchronous handlers in
     * checkOuterInnerNet call it. The access parameters arrive later, not when this method
     * returns.
     */
    public void setAccessSSOGetAccessCallBack(SSOGetAccessCallBack callback) {
        this.ssoGetAccessCallBack = callback;
        checkOuterInnerNet(context);
    }

    private SSOGetAccessCallBack ssoGetAccessCallBack;

    /**
     * Stops the push service before deleting the auth file. The boolean returned reflects only the
     * deletion.
     */
    public boolean logout() {



        stopPushService();
        return authDataFileManager.deleteAuthDataFile();
    }


    public SSOAuthResultData readAuthData() {
        SSOAuthResultData result = authDataFileManager.readAuthDataFromFile();
        return result;
    }

    public boolean saveAuthData(SSOAuthResultData authResultData) {
        boolean result = authDataFileManager.saveAuthDataToFile(authResultData);
        return result;
    }

    /**
     * The key is "UseGestureLock_" plus appId in the SSO share file, so a null appId gives the key
     * "UseGestureLock_null". Any nonzero stored int counts as on, and a missing key reads as 0,
     * which is off.
     */
    public boolean ifUseGestureLock() {
        int iUseGestureLock =
                SharedPreferencesUtil.getInstance(context).getInt(SSOAuthConfig.getSsoShareFileName(),
                        "UseGestureLock_" + appId, 0);
        return iUseGestureLock == 0 ? false : true;
    }

    /**
     * Stores 1 or 0 under the same key that ifUseGestureLock reads, so both methods must build the
     * key in the same way.
     */
    public void setUseGestureLock(boolean ifUseGestureLock) {
        int i = ifUseGestureLock ? 1 : 0;
        SharedPreferencesUtil.getInstance(context).addOrModifyInt(SSOAuthConfig.getSsoShareFileName(),
                "UseGestureLock_" + appId, i);
    }


    /**
     * Returns true when getPackageInfo gives a non-null result for the configured package name and
     * false on NameNotFoundException. The initial true is overwritten on every path.
     */
    public boolean hasMOAInstalled() {
        PackageInfo pkInfo = null;
        boolean hasMOAInstalled = true;
        try {
            pkInfo = context.getPackageManager().getPackageInfo(SSOAuthConfig.getMoaPackageName(), 0);
            if (pkInfo != null) {
                hasMOAInstalled = true;
            } else {
                hasMOAInstalled = false;
            }
        } catch(PackageManager.NameNotFoundException e) {
            hasMOAInstalled = false;
        }
        return hasMOAInstalled;
    }

    /**
     * Turns a login reply into stored auth data. TS is treated as a count of seconds added to the
     * device clock. For example, TS "3600" becomes 3,600,000 ms added to now, giving an expiry one
     * hour ahead, formatted with the configured pattern. A non-numeric TS throws
     * NumberFormatException before anything is saved. That exception and any other are only
     * logged.
     */
    protected void saveSSOAuthResultData(String userID, SSOLoginHttpResponse responseModelVO) {
        try {
            SSOAuthResultData objSSOAuthResultData = new SSOAuthResultData();
            String serverTimeExp = responseModelVO.getTS();

            long serverTimeExpLongMillis = Long.valueOf(serverTimeExp) * 1000;
            long currentTime = System.currentTimeMillis();
            Date dateExp = new Date(currentTime + serverTimeExpLongMillis);
            SimpleDateFormat df1 = new SimpleDateFormat(SSOAuthConfig.getAuthDataDateFormart());
            String strDataExp = df1.format(dateExp);

            objSSOAuthResultData.setTimestamp(strDataExp);
            objSSOAuthResultData.setCryptoPassword(responseModelVO.getCryPass());
            objSSOAuthResultData.setToken(responseModelVO.getToken());
            objSSOAuthResultData.setUserId(userID);
            objSSOAuthResultData.setUserInfo(responseModelVO.getUIF());
            saveAuthData(objSSOAuthResultData);
            Log.i(TAG, "saveSSOAuthResultData sucess");
        } catch(NumberFormatException e) {
            Log.e(TAG, "saveSSOAuthResultData NumberFormatException", e);
        } catch(Exception e) {
            Log.e(TAG, "saveSSOAuthResultData Exception", e);
        }
    }

    /**
     * This method and the two below only make a static call on SSOAuthConfig and touch no field of
     * this instance.
     */
    public void configConnectionType(boolean isInnerNet) {
        SSOAuthConfig.setInnerNet(isInnerNet);
    }

    public void configToInnerNet() {
        SSOAuthConfig.setInnerNet(true);
    }

    public void configToOuterNet() {
        SSOAuthConfig.setInnerNet(false);
    }

    /**
     * Looks up XML map resources by name for the push and SSO configuration.
     */
    protected ResourceUtil resourceUtil;
    /**
     * Preferences helper for the domain tables. It is null if the one-argument constructor failed
     * to obtain it.
     */
    private SharedPreferencesUtil sharedUtil;

    /**
     * Loads SSO settings for this appId from the given XML resource. Any exception is logged as a
     * warning and not rethrown.
     */
    public void config(int configXmlResId) {
        try {
            SSOAuthConfig.config(context, appId, configXmlResId, resourceUtil);
        } catch(Exception e) {
            Log.w(TAG, "config error", e);
        }
    }

    /**
     * Stops and then starts the service, and each step resolves the intent again.
     */
    public void restartPushService() {
        Log.d(TAG, "restartPushService");
        stopPushService();
        startPushService();
    }

    /**
     * Builds the implicit intent from PUSH_ACTION, adds the push_env category when one is
     * configured, and then requires it to resolve to exactly one service. If zero or several
     * services match, nothing starts and a warning is logged.
     */
    public void startPushService() {

        Log.d(TAG, "startPushService");
        Intent pushServiceIntent = new Intent(PUSH_ACTION);

        String strEnv = getPushEnv();

        if (StringUtil.isNotEmpty(strEnv)) {
            pushServiceIntent.addCategory(strEnv);
        }



        // Android refuses startService with an implicit intent on newer versions, so the intent is
        // turned into an explicit one first.
        Intent explicitIntent = getExplicitIntent(context, pushServiceIntent);
        if (explicitIntent != null) {
            context.startService(explicitIntent);
        } else {
            Log.w(TAG, "startPushService push service not resolved");
        }

    }

    /**
     * Must build the same intent as startPushService, category included. Otherwise it could
     * resolve to a different service or to none.
     */
    public void stopPushService() {
        Log.d(TAG, "stopPushService");
        Intent pushServiceIntent = new Intent(PUSH_ACTION);
        String strEnv = getPushEnv();

        if (StringUtil.isNotEmpty(strEnv)) {
            pushServiceIntent.addCategory(strEnv);
        }


        Intent explicitIntent = getExplicitIntent(context, pushServiceIntent);
        if (explicitIntent != null) {
            context.stopService(explicitIntent);
        } else {
            Log.w(TAG, "stopPushService push service not resolved");
        }

    }

    /**
     * Reads "push_env" from the map_push_server_config XML resource. Returns null when the map is
     * empty, when the value is missing or empty, or when any exception occurs, so the callers then
     * add no category.
     */
    private String getPushEnv() {
        String pushEnv = null;
        try {
            Log.d(TAG, "getPushEnv start...");
            int pushServerConfXmlId = resourceUtil.getResourceIdResNameAndResType("map_push_server_config", "xml");
            Map<String, String> configMap = resourceUtil.getResourceHashMap(pushServerConfXmlId);
            Log.d(TAG, "getPushEnv configMap:" + JsonUtil.toJson(configMap));
            if (StringUtil.isEmptyObj(configMap)) {
                Log.w(TAG, "getPushEnv Map is  null");
            } else {
                pushEnv = configMap.get("push_env");
                if (StringUtil.isEmpty(pushEnv)) {
                    pushEnv = null;
                    Log.w(TAG, "getPushEnv push_env is  null , please config it");
                } else {
                    Log.d(TAG, "getPushEnv pushEnv:" + pushEnv);
                }
            }
        } catch(Exception e) {
            Log.w(TAG, "getPushEnv error", e);
        }

        return pushEnv;
    }



    /**
     * Static pass-through, so the package name used by hasMOAInstalled can be set without an
     * instance.
     */
    public static void setMoaPackageName(String moaPackageName) {
        SSOAuthConfig.setMoaPackageName(moaPackageName);
    }

    /**
     * Static so it can run without an instance. It reads "sso_moa_package_name" from
     * map_sso_config. It catches Throwable, so even errors during resource loading give null. An
     * empty stored value is returned as it is, not as null.
     */
    public static String getMoaPackageNameFromSSOConfigXml(Context ctx) {
        String strMoaPackageName = null;
        try {
            ResourceUtil objresourceUtil = new ResourceUtil(ctx);
            int ssoXmlId = objresourceUtil.getResourceIdResNameAndResType("map_sso_config", "xml");
            Map<String, String> configMap = objresourceUtil.getResourceHashMap(ssoXmlId);
            if (StringUtil.isNotEmptyObj(configMap)) {
                strMoaPackageName = configMap.get("sso_moa_package_name");
                if (StringUtil.isNotEmpty(strMoaPackageName)) {
                    Log.i(TAG, "getMoaPackageNamefrom map_sso_config.xml success");
                } else {
                    Log.i(TAG, "getMoaPackageNamefrom map_sso_config.xml error : strMoaPackageName is null");
                }
            } else {
                Log.i(TAG, "getMoaPackageNamefrom map_sso_config.xml error : configMap is null");
            }
        } catch(Throwable e) {
            Log.w(TAG, "getMoaPackageNameFromSSOConfigXml error", e);
        }
        return strMoaPackageName;
    }

    public boolean isShowDialogFlag() {
        return isShowDialogFlag;
    }

    public void setShowDialogFlag(boolean isShowDialogFlag) {
        this.isShowDialogFlag = isShowDialogFlag;
    }

    /**
     * Defaults to true. Only the three-argument constructor and setShowDialogFlag change it.
     */
    protected boolean isShowDialogFlag = true;


    /**
     * Reports the host, port and region currently read from the other package's preferences. This
     * needs ssoGetAccessCallBack to be set first, which setAccessSSOGetAccessCallBack does.
     */
    private void returnAccessParameters() {
        ssoGetAccessCallBack.getAccessParameters(getCurrentUrl(), getCurrentPort(), getCurrentRegion());
    }



    // Tries the outer network first, then the inner one, and falls back to the default access parameters.
    public void checkOuterInnerNet(final Context context) {
        // The handler for the first probe is built with true and reports the stored values on
        // success. On failure it builds a second handler with false and sends the request again.
        // The second probe starts only from the first one's failure callback, so at most two
        // requests run, one after the other. If both fail, the fixed default host, port "80" and
        // default region are reported instead of the stored values.
        CheckNetAsyncHttpResponseHandler outHandler = new CheckNetAsyncHttpResponseHandler<SSOTokenHttpResponse>(context,
                true) {
            @Override
            public void onNetEnable(Context objContext, boolean isCheckOuter) {
                Log.i(TAG, "check access url outnet isEnable = " + isCheckOuter);
                returnAccessParameters();
            }

            @Override
            public void onNetUnValible(Context objContext, boolean isCheckOuter) {
                Log.i(TAG, "checkNetOuter  fail , try to check innerNet");
                CheckNetAsyncHttpResponseHandler innerHandler = new CheckNetAsyncHttpResponseHandler<SSOTokenHttpResponse>(
                        context, false) {
                    @Override
                    public void onNetEnable(Context objContext, boolean isCheckOuter) {
                        Log.i(TAG, "check access url InNet isEnable = " + isCheckOuter);
                        returnAccessParameters();
                    }

                    @Override
                    public void onNetUnValible(Context objContext, boolean isCheckOuter) {
                        Log.i(TAG, "checkNetInner  fail");
                        Log.i(TAG, "check access url checkNetInner  fail");
                        ssoGetAccessCallBack.getAccessParameters("mdm.portal.example", "80", "深圳");
                    }
                };
                checkNetInner(context, innerHandler);
            }
        };

        checkNetOuter(context, outHandler);
    }

    /**
     * This method and checkNetInner both call checkNet unchanged and differ only in the handler
     * passed. Both probes therefore target the same stored host and port.
     */
    private void checkNetOuter(Context context, CheckNetAsyncHttpResponseHandler checkNetAsyncHttpResponseHandler) {
        checkNet(context, checkNetAsyncHttpResponseHandler);
    }

    private void checkNetInner(Context context, CheckNetAsyncHttpResponseHandler checkNetAsyncHttpResponseHandler) {
        checkNet(context, checkNetAsyncHttpResponseHandler);
    }

    /**
     * Posts an SSOTokenHttpRequest with the HTTPS flag false to the stored host and port, and the
     * handler's callbacks decide what happens next. If building or posting the request throws, the
     * error is only logged at debug level and the access callback may never be called.
     */
    private void checkNet(Context context, CheckNetAsyncHttpResponseHandler checkNetAsyncHttpResponseHandler) {

        String authServerIp = "";
        String authServerPort = "80";
        boolean serverHttpsFlag = false;

        try {
            authServerIp = getCurrentUrl();
            authServerPort = getCurrentPort();
            SSOTokenHttpRequest objRequst = new SSOTokenHttpRequest(serverHttpsFlag, authServerIp, authServerPort);
            Log.i(TAG, "check net is enable url = " + authServerIp);
            Log.i(TAG, "check net is enable ip = " + authServerPort);
            Log.i(TAG, "check net is enable serverHttpsFlag = " + serverHttpsFlag);
            HttpManager.post(context, objRequst, checkNetAsyncHttpResponseHandler);
        } catch(Exception e) {
            Log.d(TAG, "checkNet error", e);
        }
    }

    // Domain settings shared by the MOA app.
    private SharedPreferences getOtherSharePreferences() {
        // Opens the other package's context with CONTEXT_IGNORE_SECURITY to read its
        // "currentDomainSPSI" file. Returns null if that fails. The getCurrent* callers then get a
        // NullPointerException inside their try blocks and return their defaults.
        SharedPreferences currUrlSP = null;
        try {
            currUrlSP =
                    context.createPackageContext("com.zte.softda", context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(
                            "currentDomainSPSI", context.MODE_PRIVATE);
        } catch(Exception e) {
            Log.i(TAG, "get remot MOA sharePreferences error...");
            e.printStackTrace();
        }
        return currUrlSP;
    }

    /**
     * Reads from this app's own "MOAAppCenterCurrentDomainSPSI" file, not the other package's. The
     * default host is used both as the getString default and when an exception occurs.
     */
    public String getAppCenterCurrentDomainUrl() {
        String _tempCurrentDomainUrl = "mdm.portal.example";
        try {
            _tempCurrentDomainUrl =
                    SharedPreferencesUtil.getInstance(context).getString("MOAAppCenterCurrentDomainSPSI",
                            "appCenterDomainSI", "mdm.portal.example");
        } catch(Exception e) {
            Log.i(TAG, "moa get appcenter domaincurrent url error...");
            e.printStackTrace();
        }
        return _tempCurrentDomainUrl;
    }

    /**
     * Uses the same source and fallback rule as getAppCenterCurrentDomainUrl, with "80" as the
     * default port.
     */
    public String getAppCenterCurrentDomainPort() {
        String _tempCurrentDomainPort = "80";
        try {
            _tempCurrentDomainPort =
                    SharedPreferencesUtil.getInstance(context).getString("MOAAppCenterCurrentDomainSPSI",
                            "appCenterDomainPort", "80");
        } catch(Exception e) {
            Log.i(TAG, "moa get appcenter domaincurrent port error...");
            e.printStackTrace();
        }
        return _tempCurrentDomainPort;
    }

    /**
     * Host used by the access probes and the callback. Falls back to the default host when the
     * remote package, file or key is missing.
     */
    public String getCurrentUrl() {
        String _tempCurrentUrl = "mdm.portal.example";
        try {
            _tempCurrentUrl = getOtherSharePreferences().getString("currentDomainSI", "mdm.portal.example");
        } catch(Exception e) {
            Log.i(TAG, "getCurrentUrl error...");
            e.printStackTrace();
        }
        return _tempCurrentUrl;
    }

    /**
     * Port read from the same remote file as the host, with "80" when it is missing or unreadable.
     */
    public String getCurrentPort() {
        String _tempCurrentPort = "80";
        try {
            _tempCurrentPort = getOtherSharePreferences().getString("currentDomainPort", "80");
        } catch(Exception e) {
            Log.i(TAG, "getCurrentPort error...");
            e.printStackTrace();
        }
        return _tempCurrentPort;
    }

    /**
     * Region read from the "currentDomainRegin" key of the remote file, with the default region
     * when it is missing or unreadable.
     */
    public String getCurrentRegion() {
        String _tempCurrentRegion = "深圳";
        try {
            _tempCurrentRegion = getOtherSharePreferences().getString("currentDomainRegin", "深圳");
        } catch(Exception e) {
            Log.i(TAG, "getCurrentRegion error...");
            e.printStackTrace();
        }
        return _tempCurrentRegion;
    }


    /**
     * Returns a copy of the intent with its component set only when exactly one service matches.
     * With zero or several matches it returns null, so this method never chooses between competing
     * services.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        ResolveInfo serviceInfo;
        if (resolveInfo != null && resolveInfo.size() == 1) {
            serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        } else {
            return null;
        }
    }

    // Entries are stored as "url,port,region,code".
    public void initLocalRegionalList() {
        // Seeds three fixed regions keyed by access code. These are the same keys that
        // getLocalMatchCurrentRegionalAccessURL and saveDomainToLocal use in "domainAP".
        sharedUtil.addOrModify("domainAP", "moaportal.talletia.com.cn", "mdm.portal.example,80,深圳,sz");
        sharedUtil.addOrModify("domainAP", "hk.moaportal.talletia.com.cn", "hk.mdm.portal.example,80,香港,hk");
        sharedUtil.addOrModify("domainAP", "de.moaportal.talletia.com.cn", "de.mdm.portal.example,80,德国,uk");
    }


    /**
     * Maps one of three hard-coded access codes to a host, port and region. It writes them to the
     * current-domain file through the other-app-readable variant, to the app-center file, and
     * writes the given update time. An unknown code leaves all three values empty, and those empty
     * strings are still written and the empty host is returned.
     */
    public String matchCurrentRegionalAccessURL(String accessCode, String lastUpdateTime) {
        String tempUrl = "";
        String tempPort = "";
        String tempLocal = "";
        if (accessCode.equals("moaportal.talletia.com.cn")) {
            tempUrl = "mdm.portal.example";
            tempPort = "80";
            tempLocal = "深圳";
        } else if (accessCode.equals("hk.moaportal.talletia.com.cn")) {
            tempUrl = "hk.mdm.portal.example";
            tempPort = "80";
            tempLocal = "香港";
        } else if (accessCode.equals("de.moaportal.talletia.com.cn")) {
            tempUrl = "de.mdm.portal.example";
            tempPort = "80";
            tempLocal = "德国";
        }
        String _requestDomainUrl = tempUrl;
        sharedUtil.addOrModifyAllowOtherAppRead("currentDomainSPSI", "currentDomainSI", tempUrl);
        sharedUtil.addOrModifyAllowOtherAppRead("currentDomainSPSI", "currentDomainPort", tempPort);
        sharedUtil.addOrModifyAllowOtherAppRead("currentDomainSPSI", "currentDomainRegin", tempLocal);
        sharedUtil.addOrModify("domainAP", "lastUpdatTime", lastUpdateTime);
        sharedUtil.addOrModify("MOAAppCenterCurrentDomainSPSI", "appCenterDomainSI", tempUrl);
        sharedUtil.addOrModify("MOAAppCenterCurrentDomainSPSI", "appCenterDomainPort", tempPort);
        sharedUtil.addOrModify("MOAAppCenterCurrentDomainSPSI", "appCenterDomainRegin", tempLocal);
        return _requestDomainUrl;
    }

    /**
     * Looks up the access code in the local table and splits the entry on commas. An unknown code
     * uses the built-in default entry. Indexes 0 to 2 are read, so a stored value needs at least
     * three fields. For example, "host,80,region,sz" splits into four parts and the fourth is
     * ignored.
     */
    public String getLocalMatchCurrentRegionalAccessURL(String accessCode) {
        String[] currentDomainArr =
                sharedUtil.getString("domainAP", accessCode, "mdm.portal.example,80,深圳,sz").split(",");
        String _requestDomainUrl = currentDomainArr[0];
        sharedUtil.addOrModifyAllowOtherAppRead("currentDomainSPSI", "currentDomainSI", currentDomainArr[0]);
        sharedUtil.addOrModifyAllowOtherAppRead("currentDomainSPSI", "currentDomainPort", currentDomainArr[1]);
        sharedUtil.addOrModifyAllowOtherAppRead("currentDomainSPSI", "currentDomainRegin", currentDomainArr[2]);
        sharedUtil.addOrModify("MOAAppCenterCurrentDomainSPSI", "appCenterDomainSI", currentDomainArr[0]);
        sharedUtil.addOrModify("MOAAppCenterCurrentDomainSPSI", "appCenterDomainPort", currentDomainArr[1]);
        sharedUtil.addOrModify("MOAAppCenterCurrentDomainSPSI", "appCenterDomainRegin", currentDomainArr[2]);
        return _requestDomainUrl;
    }

    /**
     * Fetches the domain list asynchronously, so the caller gets nothing back and the results
     * arrive in the handler. Failures and HTTP errors are only logged, and the error-dialog hook
     * is overridden to log instead.
     */
    protected void requestDomainList(final String accessCode, String currentDomain, String lastRequestTime) {
        SSOAppService ssoAppService = new SSOAppService(context);
        BaseAsyncHttpResponseHandler<DomainHttpResponse> domainHttpResponse =
                new BaseAsyncHttpResponseHandler<DomainHttpResponse>(false) {

                    @Override
                    public void onSuccessTrans(DomainHttpResponse responseModelVO) {
                        super.onSuccessTrans(responseModelVO);
                        // An unsuccessful reply, or a successful one with an empty list, only
                        // stores the reply's LUT as the last update time. Any other reply saves
                        // the list and chooses the current domain from it.
                        if (!responseModelVO.getSuccessful() || responseModelVO.getD().getAUL().size() == 0 || StringUtil.isEmptyObj(responseModelVO.getD().getAUL())) {
                            sharedUtil.addOrModify("domainAP", "lastUpdatTime", responseModelVO.getD().getLUT());
                            Log.i(TAG, "request domainlist over no update,, ");
                        } else {

                            saveDomainToLocal(accessCode, responseModelVO);
                            Log.i(TAG, "save request domainList succ= ");
                        }
                    }

                    @Override
                    public void onFailureTrans(DomainHttpResponse responseModelVO) {
                        super.onFailureTrans(responseModelVO);
                        Log.i(TAG, "request domainlist failure,,,");
                    }

                    @Override
                    public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
                        Log.w(TAG, "request domain onHttpError...");
                        Log.i(TAG, "onHttpError,,," + strCode);
                    }
                };
        ssoAppService.getDomainList(currentDomain, lastRequestTime, domainHttpResponse);
    }

    /**
     * Writes each entry as "SI,port,An,Ac" under its MC key, then sets the current host from the
     * entry whose MC matches accessCode. Only the host is written to the current-domain and
     * app-center files, so their port and region keep the earlier values. The current-domain write
     * here uses plain addOrModify, unlike the match methods, which use the other-app-readable
     * variant.
     */
    protected void saveDomainToLocal(String accessCode, DomainHttpResponse responseModelVO) {
        List<GlobalConfigEntity> globalConfigEntitys = responseModelVO.getD().getAUL();
        int j = globalConfigEntitys.size();
        for (int i = 0; i < j; i++) {
            StringBuilder tempString = new StringBuilder();
            tempString.append(globalConfigEntitys.get(i).getSI()).append(",")
                    .append(globalConfigEntitys.get(i).getPort()).append(",")
                    .append(globalConfigEntitys.get(i).getAn()).append(",")
                    .append(globalConfigEntitys.get(i).getAc())
                    .toString();
            String domainUrlString = tempString.toString();
            sharedUtil.addOrModify("domainAP", globalConfigEntitys.get(i).getMC(), domainUrlString);
        }
        String currentAccessUrl = currentDomion(accessCode, globalConfigEntitys);
        sharedUtil.addOrModify("currentDomainSPSI", "currentDomainSI", currentAccessUrl);
        sharedUtil.addOrModify("domainAP", "lastUpdatTime", responseModelVO.getD().getLUT());
        sharedUtil.addOrModify("MOAAppCenterCurrentDomainSPSI", "appCenterDomainSI", currentAccessUrl);
    }

    /**
     * Scans every entry, so if several share the access code the last one wins. An empty SI maps
     * to the default host, and no match returns an empty string.
     */
    private String currentDomion(String accessCode, List<GlobalConfigEntity> globalConfigEntitys) {
        String _tempString = "";
        int j = globalConfigEntitys.size();
        for (int i = 0; i < j; i++) {
            if (accessCode.equals(globalConfigEntitys.get(i).getMC())) {
                String serverIP = globalConfigEntitys.get(i).getSI();
                if (!serverIP.equals("")) {
                    _tempString = serverIP;
                } else {
                    _tempString = "mdm.portal.example";
                }
            }
        }
        return _tempString;
    }

}
