/*
 * Runs the MDM device check and reports its outcome to an MDMAuthCheckCallBack. checkDeviceStatus
 * first asks SSOAuthManager whether the MOA is installed and only then starts the check.
 * globalAccessCheckDeviceStatus skips that test: it first resolves a regional access list from the
 * "domainAP" preferences, then starts the check and requests the domain list. The check builds an
 * MDMAppService call whose handler maps success, failure and HTTP errors to the matching callback
 * methods. Only the three- and four-argument constructors set the callback, SSOAuthManager,
 * ResourceUtil and preferences. The Context-only constructor leaves them null, so the check
 * methods and config need the longer constructors.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;
import android.util.Log;

import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.appservice.MDMAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.MDMHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.MDMAuthCheckCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Description: MDMLoginManager
 */
public class MDMAuthCheckManager
{
    private static final String TAG = MDMAuthCheckManager.class.getSimpleName();
    
    /**
     * The default of true holds only for the Context-only constructor, because the three-argument
     * constructor passes false.
     */
    protected boolean isShowDialogFlag = true;// 是否弹出dialog
    
    protected Context context;
    
    private MDMAuthCheckCallBack mdmAuthCheckCallBack;
    
    private SSOAuthManager ssoAuthManager;
    
    private ResourceUtil resourceUtil;

    private SharedPreferencesUtil sharedUtil;
    
    private String appId;

    private String accessCode;
    
    /**
     * Static, so a value written through any instance is seen by every instance.
     */
    public static boolean IS_CONFIGURATION_ENVIRONMENT = false;// 是否是外配模式
    
    public MDMAuthCheckManager(Context context)
    {
        this.context = context;
    }
    
    /**
     * @param context
     * @param appId
     * @param mdmAuthCheckCallBack
     * @param isShowDialogFlag
     */
    public MDMAuthCheckManager(Context context, String appId, MDMAuthCheckCallBack mdmAuthCheckCallBack,
            boolean isShowDialogFlag)
    {
        this.context = context;
        this.mdmAuthCheckCallBack = mdmAuthCheckCallBack;
        this.isShowDialogFlag = isShowDialogFlag;
        // A new SSOAuthManager and ResourceUtil are created per manager, while the preferences
        // helper comes from a shared getInstance.
        ssoAuthManager = new SSOAuthManager(context);
        resourceUtil = new ResourceUtil(context);
        sharedUtil = SharedPreferencesUtil.getInstance(context);
        this.appId = appId;
    }
    
    /**
     * @param context
     * @param appId
     * @param mdmAuthCheckCallBack
     */
    public MDMAuthCheckManager(Context context, String appId, MDMAuthCheckCallBack mdmAuthCheckCallBack)
    {
        this(context, appId, mdmAuthCheckCallBack, false);
    }
    
    /**
     * @param environmentFlag
     *            the isConfigurationEnvironment to set
     */
    public void setMdmAuthIsConfigurationEnvironment(boolean environmentFlag)
    {
        // Writes the static flag, so it changes the mode for all instances, not only this one.
        IS_CONFIGURATION_ENVIRONMENT = environmentFlag;
    }
    
    /**
     * 机构用户 检查设备登录
     * 
     * @param deviceId
     */
    public void checkDeviceStatus(String deviceId)
    {
        if (ssoAuthManager.hasMOAInstalled())
        {
            checkDeviceStatusFromEmm(deviceId);
        }
        else
        {
            // onMOANotInstalled is inherited from SSOAuthCallBack, and no device check is sent in
            // this case.
            mdmAuthCheckCallBack.onMOANotInstalled();
        }
    }
    
    /**
     * 全球接入 机构用户 检查设备登录并请求接入列表
     * 
     * @param deviceId
     * @param accessCode
     */
    public void globalAccessCheckDeviceStatus(String deviceId,String accessCode){
        this.accessCode=accessCode;
        String lastUpdateTimeString = "";
        String localLastUpdateTime = "";
        // The current time, formatted as "yyyy-MM-dd HH:mm:ss", serves both as the timestamp for
        // the first-run lookup and as the fallback last-update time.
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        lastUpdateTimeString = myFmt.format(date);
        Log.i(TAG, "accessCode = "+accessCode);
        // Defaults to "0" so that a failed preference read is treated as a first login.
        String isFirstLogin="0";
        try {
            isFirstLogin = sharedUtil.getString("domainAP",
                    "isFirstLogin", "0");//查本地表看是否是首次登录SDK
        }catch (Exception e){
            Log.i(TAG, "read domainAp Error,,");
            e.printStackTrace();
        }
        String localRegionalList="";
        // On the first call the value "0" is read, "1" is written, the local template is
        // initialized and the list is matched online. A second call reads "1" and matches from the
        // local template instead.
        if(isFirstLogin.equals("0")){
            sharedUtil.addOrModify("domainAP","isFirstLogin","1");
            ssoAuthManager.initLocalRegionalList();//初始化本地模版
            //首次登录，按接入码匹配当前地域的接入域名地址
            localRegionalList=ssoAuthManager.matchCurrentRegionalAccessURL(accessCode,lastUpdateTimeString);
        }else{
            //非首次登录，从本地区域模版表中匹配对应地域的接入域名地址
            localRegionalList = ssoAuthManager.getLocalMatchCurrentRegionalAccessURL(accessCode);
        }
        try {
            // If no last-update time is stored, or the read throws, the current timestamp is used
            // instead.
            localLastUpdateTime = sharedUtil.getString("domainAP",
                    "lastUpdateTime", lastUpdateTimeString);
        }catch (Exception e){
            localLastUpdateTime = lastUpdateTimeString;
            Log.i(TAG, "read domainAp lastUpdateTime Error,,");
        }
        // The check starts before the domain-list request, and requestDomainList is called
        // regardless of what the check later reports.
        checkDeviceStatusFromEmm(deviceId);
        ssoAuthManager.requestDomainList(accessCode,localRegionalList,localLastUpdateTime);
    }
    
    private void checkDeviceStatusFromEmm(String deviceId)
    {
        // A new service and handler are built on every check, and each handler captures this
        // manager's callback.
        MDMAppService mdmAppService = new MDMAppService(context);
        
        BaseAsyncHttpResponseHandler<MDMHttpResponse> mdmResponseHandler = new BaseAsyncHttpResponseHandler<MDMHttpResponse>()
        {
            @Override
            public void onSuccessTrans(MDMHttpResponse responseModelVO)
            {   //CallBack RETURN onMDMCheckSuccess
                // The base handler runs first, then the callback receives the RMC value from the
                // response.
                super.onSuccessTrans(responseModelVO);
                Log.i(TAG, "mdm check device onSuccessTrans...");
                mdmAuthCheckCallBack.onMDMCheckSuccess(responseModelVO.getRMC());
            }
            
            @Override
            public void onFailureTrans(MDMHttpResponse responseModelVO)
            {
                super.onFailureTrans(responseModelVO);
                Log.w(TAG, "authLogin onFailureTrans...");
                // A null response gets a generic code and message from the string resources, so
                // the callback never receives null fields from a missing response.
                if (responseModelVO == null)
                {
                    Log.w(TAG, "SSOLoginHttpResponse is null");
                    
                    String strCode = resourceUtil.getResourceString("error_sso_common_code");
                    String strMsg = resourceUtil.getResourceString("error_sso_common_msg");
                    mdmAuthCheckCallBack.onMdmCheckFail(strCode, strMsg);
                    
                }
                else
                {
                    // Otherwise the server's RC and RM are passed on unchanged.
                    mdmAuthCheckCallBack.onMdmCheckFail(responseModelVO.getRC(), responseModelVO.getRM());
                }
            }
            
            @Override
            public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg)
            {
                Log.w(TAG, "authLogin onHttpError...");
                mdmAuthCheckCallBack.onHttpError(strCode, strMsg);
            }
            
        };
        
        mdmAppService.checkDeviceStatusLogin(deviceId, mdmResponseHandler);
        
    }

    /**
     * 配置SDK参数及使用模块
     * 
     * @param configXmlResId
     */
    public void config(int configXmlResId)
    {
        try
        {
            // Uses the appId and ResourceUtil set by the longer constructors, which are null if
            // the Context-only constructor was used.
            SSOAuthConfig.config(context, appId, configXmlResId, resourceUtil);
        }
        catch (Exception e)
        {
            // The exception is only logged, so the caller gets no sign that configuration failed.
            Log.w(TAG, "config error", e);
        }
    }
}
