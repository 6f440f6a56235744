/*
 * Decides whether the SSO token saved on the device can still be used and, if it cannot, sends the
 * user to the MOA app to log in. check() reads the saved auth data on a background task and then
 * takes one of three paths: it verifies the token with the server, falls back to an automatic
 * relogin through SSOAuthLoginManager, or opens MOA login by activity intent and broadcast.
 * Results go out through SSOAuthCheckCallBack. A successful check marks the app as having run and
 * caches its version in shared preferences, and compareAppVersion can later compare against that
 * cached version. getTokenObject separately returns the stored token and logs in again first when
 * that token is expiring.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.SSOTokenHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthTokenExpiringLoginCallBack;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.widget.dialog.DialogManager;

/**
 *检查授权数据有效性;
 */
public class SSOAuthCheckManager  extends  SSOAuthManager{

    private static final String TAG = SSOAuthCheckManager.class.getSimpleName();
    /**
     * Action of the broadcast that startActByBroadcast sends to reach the MOA login receiver.
     */
    private static final String APP_TO_MOA_BROADCAST_ACTION = "cn.com.talletia.emm.sso.receivers.applogin";
    /**
     * Appended to the MOA package name to form the action of the activity intent in
     * startActByIntent.
     */
    private static final String APP_TO_MOA_INTENT_ACTION_SUFFIX = ".sso";
    /**
     * Shared-preferences key holding 0 until a run completes and 1 after setAppHasRun.
     */
    private static final String IS_APP_FIRST_RUN_KEY = "sso_app_first_run_flag";
    private SSOAuthCheckCallBack authCheckCallBack;
    private SSOAuthLoginCallBack authAutoLoginCallBack;
    private SSOAuthLoginManager authAutoLoginManager;
	/**
	 * Holds the callback most recently passed to getTokenFromDisk.
	 */
	private SSOAuthTokenExpiringLoginCallBack ssoATELC;
	private String localToken = null;

    /**
     * Leaves authCheckCallBack and authAutoLoginManager null, so only methods that touch neither,
     * such as startMOALoginActivity, work on an instance built this way.
     */
    public SSOAuthCheckManager(Context context) {
        super(context);
    }

    /**
     * 构造方法
     * @param context 上下文对象
     * @param appId 向SSO服务申请的应用ID
     * @param authCheckCallBack token验证的回调接口
     * @param isShowDialogFlag 是否显示进度框isShowDialogFlag
     */
    public SSOAuthCheckManager(Context context, String appId, SSOAuthCheckCallBack authCheckCallBack, boolean isShowDialogFlag) {
        super(context, appId, isShowDialogFlag);
        this.authCheckCallBack = authCheckCallBack;
        this.context = context;
        // Reads the inherited isShowDialogFlag, so it runs after the super call.
        initAuthAutoLoginManager(context, appId);
    }

    /**
     * 构造方法，默认显示进度框
     * @param context 上下文对象
     * @param appId 向SSO服务申请的应用ID
     * @param authCheckCallBack token验证的回调接口
     */
    public SSOAuthCheckManager(Context context, String appId, SSOAuthCheckCallBack authCheckCallBack) {
       this(context, appId, authCheckCallBack, true);
       this.context = context;
    }

    /**
     * 初始化AuthAutoLoginManager
     * @param context 上下文对象
     * @param appId 向SSO服务申请的应用ID
     */
    private void initAuthAutoLoginManager(Context context, String appId){
        // Routes the automatic relogin's outcomes into this manager: success becomes a normal auth
        // success, a login failure sends the user to MOA login, and MOA-missing and HTTP errors
        // are passed straight to authCheckCallBack.
        authAutoLoginCallBack = new SSOAuthLoginCallBack() {
            @Override
            public void onMOANotInstalled() {
                Log.w(TAG, "authAutoLoginCallBack onMOANotInstalled to call authCheckCallBack" );
                authCheckCallBack.onMOANotInstalled();
            }

            @Override
            public void onHttpError(String strCode, String strMsg) {
                Log.w(TAG, "authAutoLoginCallBack onHttpError to call authCheckCallBack" );
                authCheckCallBack.onHttpError(strCode,strMsg);
            }

            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "authAutoLoginCallBack onLoginSuccess to call authCheckCallBack onAuthSuccess" );
                onAuthSuccess();
            }

            @Override
            public void onLoginFail(String strCode, String strMsg) {
                Log.w(TAG, "authAutoLoginCallBack onLoginFail to call needLoginByMOA" );
                needLoginByMOA();
            }
        };
        this.authAutoLoginManager = new SSOAuthLoginManager(context,null,appId,authAutoLoginCallBack,isShowDialogFlag);
    }

    /**
     * token验证方法，由业务应用程序手动调用此方法
     */
    public void check(){
        // A missing MOA app ends the check at once and also reports onAppClosePre; otherwise the
        // saved data is read and verified asynchronously.
        if(hasMOAInstalled()){
            checkAuthData();
        }else{
            onMOANotInstalled();
        }
    }
    
    /**
     * 获取token对象,
     * @param mContext 上下文对象
     * @return token字符串，没有token时为"null"
     * @see String
     */
	public String getTokenObject(final Context mContext) {
		// A one-element array lets the anonymous callback store a value the enclosing method can
		// read, since captured locals must be effectively final.
		final Object[] objs=new Object[1];
		getTokenFromDisk(mContext, new SSOAuthTokenExpiringLoginCallBack() {
			
			@Override
			public void loginByCryptoPasswordSuccess(String loginSuccessToken) {
				objs[0]=loginSuccessToken;
			}
		});
		// The array is read as soon as getTokenFromDisk returns. A null entry, whether from a
		// missing file or from an expiring token whose relogin has not yet called back, becomes
		// the string "null".
		return String.valueOf(objs[0]);
	}

    /**
     * 实现token过期，用户名和密码重登陆功能
     * @param mContext 上下文对象
     * @param ssoATELC 回调接口
     * @see SSOAuthTokenExpiringLoginCallBack
     */
	private void getTokenFromDisk(final Context mContext,
			SSOAuthTokenExpiringLoginCallBack ssoATELC) {
		// A missing or unreadable file yields null here, and readAuthDataFromFile has already
		// started MOA login in that case.
		this.ssoATELC = ssoATELC;
		SSOAuthDataFileManager ssoAuthDataFileManager = new SSOAuthDataFileManager(
				mContext);
		SSOAuthResultData ssoAuthResultData = ssoAuthDataFileManager
				.readAuthDataFromFile();
		if (ssoAuthResultData != null) {
			if (!ssoAuthResultData.isExpiring()) {
				Log.i(TAG, "token is not Expiring");
				ssoATELC.loginByCryptoPasswordSuccess(ssoAuthResultData
						.getToken());
			} else {
				Log.i(TAG, "token expiring...relogin...start");
				// On HTTP error, missing MOA or login failure the user only sees a toast, and
				// ssoATELC is not called in those cases.
				SSOAuthLoginManager reloginManager = new SSOAuthLoginManager(
						mContext);
				final ResourceUtil resourceUtil = new ResourceUtil(
						mContext);
				reloginManager
						.localTokenExpiringLoginByCryptoPassword(new SSOAuthLoginCallBack() {
							public void onHttpError(String strCode, String strMsg) {
								DialogManager.showToast(
										mContext,
										resourceUtil
												.getResourceString("common_communication_fail"));
							}

							public void onMOANotInstalled() {
								DialogManager.showToast(
										mContext,
										resourceUtil
												.getResourceString("common_install_moa_text"));
							}

							public void onLoginSuccess() {
								Log.i(TAG, "token expiring relogin succ...");
								// Reads the file again after the relogin succeeds and passes its
								// token on, rather than the expiring one read earlier.
								SSOAuthDataFileManager dataFileManager = new SSOAuthDataFileManager(
										mContext);
								SSOAuthResultData ssoARdData = dataFileManager
										.readAuthDataFromFile();
								ssoATELC.loginByCryptoPasswordSuccess(ssoARdData
										.getToken());
							}

							public void onLoginFail(String strCode, String strMsg) {
								DialogManager.showToast(
										mContext,
										resourceUtil.getResourceString("common_login_moa_text"));
							}
						});
			}
		} else {
			// No saved data is reported as a successful lookup with a null token.
			ssoATELC.loginByCryptoPasswordSuccess(null);
		}
	}

    /**
     * 当MOA没安装时调用onMOANotInstalled()回调接口
     */
    protected void onMOANotInstalled() {
        authCheckCallBack.onMOANotInstalled();
        // The app is told it will close right after learning MOA is missing.
        finishApp();
    }

    /**
     * 验证token
     */
    protected void checkAuthData() {
        AuthDataCheckTask asynTask = new AuthDataCheckTask();
        // The parameter is ignored by doInBackground; the task only needs some argument to start.
        asynTask.execute("");
    }

    /**
     * 联网验证token
     * @param result 本地读取的验证数据
     */
    private void authToken(SSOAuthResultData result) {
        SSOAppService ssoAppService = new SSOAppService(context);
        // Success reports auth success. A failure response with a body tries the automatic
        // relogin. A failure with no body is only logged. A transport failure shows a toast, and a
        // server error popup is forwarded to authCheckCallBack.
        BaseAsyncHttpResponseHandler<SSOTokenHttpResponse> responseHandler = new BaseAsyncHttpResponseHandler<SSOTokenHttpResponse>(isShowDialogFlag) {
            @Override
            public void onSuccessTrans(SSOTokenHttpResponse responseModelVO) {
                super.onSuccessTrans(responseModelVO);
                Log.i(TAG, "authToken onAuthSuccess..." );
                onAuthSuccess();
            }

            @Override
            public void onFailureTrans(SSOTokenHttpResponse responseModelVO) {
                super.onFailureTrans(responseModelVO);
                if(null == responseModelVO){
                    Log.w(TAG ,"SSOTokenHttpResponse is null");
                }else {
                    Log.i(TAG, "authToken error, auto login By CryptoPassword ..." );
                    authAutoLoginManager.loginByCryptoPassword();
                }
            }

            @Override
            public void onFailure(Throwable th, String content) {
                super.onFailure(th, content);
                Log.d(TAG, "authToken has http error...");
                DialogManager.showToast(context, resourceUtil.getResourceString("common_communication_fail"));
            }

            @Override
            public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
                Log.d(TAG, "authToken onHttpError ..." );
                authCheckCallBack.onHttpError(strCode, strMsg);
            }
        };
        // Sends the saved user ID and token together with this app's ID for server-side
        // verification.
        ssoAppService.token(result.getUserId(),result.getToken(),appId,responseHandler);
    }

   

    /**
     *验证成功时，调用onAuthSuccess()回调接口
     */
    protected void onAuthSuccess() {
        // Records the first-run flag and app version before the callback runs, so the callback
        // already sees them.
        setAppHasRun();
        if(ifUseGestureLock()) {
            authCheckCallBack.onAuthSuccess();
        }else{
            authCheckCallBack.onAuthSuccess();
        }
    }

    /**
     * onLoginFail回调接口需要MOA自动登录时使用;
     * onMOANotInstalled回调接口不能用此方法进行自动登录;
     */
    public void needLoginByMOA(){
        appToMOALogin();
    }

    /**
     * 通知回调接口应用程序即将关闭
     */
    private void finishApp() {
        authCheckCallBack.onAppClosePre();
    }

    /**
     * 判断是否是程序的第一次运行
     * @return true：是
     */
    private boolean isAppFirstRun(){
        // Reads from the SSO shared-preferences file; a key that was never written defaults to 0
        // and counts as a first run.
        int iAppFirstRun = SharedPreferencesUtil.getInstance(context).getInt(SSOAuthConfig.getSsoShareFileName(), IS_APP_FIRST_RUN_KEY, 0);
        return (iAppFirstRun == 0 ? true: false);
    }

    /**
     * 标记程序已运行，并缓存当前APP程序版本
     */
    private void setAppHasRun(){
        SharedPreferencesUtil.getInstance(context).addOrModifyInt(SSOAuthConfig.getSsoShareFileName(), IS_APP_FIRST_RUN_KEY, 1);
        saveAppVersionToCache();
    }

    /**
     * 缓存当前APP程序版本号
     */
    public void saveAppVersionToCache(){
        SSOAppService ssoAppService = new SSOAppService(context);
        String currentAppVersion = ssoAppService.getAppVersion();
        // Uses the two-argument addOrModify, not the SSO file name that the first-run flag is
        // stored under; getAppVersionFromCache reads back through the matching getString call.
        SharedPreferencesUtil.getInstance(context).addOrModify("oldAppVersion" , currentAppVersion);
    }

    /**
     * 获取缓存当前APP程序版本号,
     * 注意: 如果调用了saveAppVersionToCache方法,此方法才有效
     * @return APP程序版本号,当返回的版本号为""时,此时判断本地缓存版本号时无效的
     */
    public String getAppVersionFromCache(){
        String _tempCacheVer = "" ;
        try {
            // A missing key gives "", and any exception while reading also leaves the result as
            // "".
            String cacheVersion = SharedPreferencesUtil.getInstance(context).getString("oldAppVersion" , "");
            if(!cacheVersion.equals("")){
                _tempCacheVer = cacheVersion;
            }
        } catch (Exception e) {
            Log.i(TAG , "getVersionFromCache error...");
        }
        return _tempCacheVer;
    }

    /**
     * 比较两个版本号的大小
     * @param cacheVer 当前缓存的版本号,可以通过 getAppVersionFromCache() 方法来获取
     * @param currentVer 当前获取的到的版本号
     * @return true表示currentVer版本 比cacheVer 版本要大  , 否则为false
     */
    public boolean compareAppVersion(String cacheVer , String currentVer){
        // Returns true only when currentVer is strictly higher; equal versions, unparsable
        // segments and an empty string all return false. For example, cacheVer "" splits to one
        // empty segment, Integer.valueOf("") throws NumberFormatException, and the method returns
        // false.
        Log.d(TAG , "cacheVer: "+cacheVer+ ", currentVer: "+currentVer);
        boolean _tempCurrentVerIsLargeCacheVer = false;
        try {
            String[]  arrayLocalVer = cacheVer.split("\\.");
            String[]  arrayCurrVer = currentVer.split("\\.");
            int iCacheVerNum = 0;
            iCacheVerNum = computeVersionNum(arrayLocalVer);
            int iCurrentVerNum = 0;
            iCurrentVerNum = computeVersionNum(arrayCurrVer);
            Log.d(TAG , "iLocalVerNum: "+iCacheVerNum+", iCurrentVerNum: "+iCurrentVerNum);
            if(iCurrentVerNum > iCacheVerNum){
                _tempCurrentVerIsLargeCacheVer = true;
            }else{
                _tempCurrentVerIsLargeCacheVer = false;
            }
        } catch (NumberFormatException e) {
            Log.w(TAG , "check new version NumberFormatException" , e);
            e.printStackTrace();
        }
        catch(Exception e){
            Log.w(TAG,"check new version error" , e);
            e.printStackTrace();
        }
        return _tempCurrentVerIsLargeCacheVer;
    }

    /**
     * 计算版本号
     * @param strVersionArray : 如  "0.0.0",传 ["0" , "0" , "0"]
     * @return 由前三段版本号计算出的数值
     */
    protected int computeVersionNum(String[] strVersionArray){
        Integer computeNumber = 0;
        int iTemp = 0 ;
        // Each of the first three segments is weighted by 100 to the power (3 - index), and any
        // further segments are ignored. For example, "1.2.3" gives 1×1,000,000 + 2×10,000 + 3×100
        // = 1,020,300.
        for(int i = 0 ; i< strVersionArray.length ; i++){
            if(i < 3){
                String strTemp = strVersionArray[i];
                // Throws NumberFormatException for a non-numeric segment, which compareAppVersion
                // catches.
                iTemp = Integer.valueOf(strTemp);
                double dTemp = iTemp * (Math.pow(100 , 3-i));
                int iPowTemp = (int) dTemp;
                computeNumber = computeNumber+iPowTemp;
            }
        }
        return computeNumber;
    }

    /**
     * MOA自动登录
     */
    public void appToMOALogin() {
        AppToMOALoginTask asynTask = new AppToMOALoginTask();
        // Runs startMOALoginActivity off the main thread; after that the app is marked as run and
        // told it will close.
        asynTask.execute("");
    }

    /**
     * 启动MOA登录界面
     */
    public SSOAppToAppData startMOALoginActivity() {
        Intent intent = new Intent();
        // The request names MOA as the target, this package as the source, the "login" action and
        // this app's ID, and travels on the intent under "appToAppData".
        SSOAppToAppData  appData = new SSOAppToAppData();
        appData.setTargetPackageName(SSOAuthConfig.getMoaPackageName());
        appData.setSrcPackageName(context.getPackageName());
        appData.setAction("login");
        appData.setAppId(appId);
        intent.putExtra("appToAppData",appData);
        try {
			startActByIntent(intent, appData);
			Log.i(TAG, "AppToMOALoginTask startActByIntent success");
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "AppToMOALoginTask startActByIntent error", e);
			Log.w(TAG, "AppToMOALoginTask try to startActByBroadcast");
			startActByBroadcast(intent, appData);
		}
        // startMOALoginActivity and startActByIntent reuse the same Intent object for every send,
        // so each send starts from the action and flags the previous step left set.
        startActByBroadcast(intent, appData);
        return appData;
    }

	protected void startActByIntent(Intent intent, SSOAppToAppData appData) {
		try {
			String strAction = SSOAuthConfig.getMoaPackageName() + APP_TO_MOA_INTENT_ACTION_SUFFIX;
			intent.setAction(strAction);
			// Needed because context may not be an Activity, so the started activity needs its own
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "AppToMOALoginTask startActByIntent error", e);
			Log.w(TAG, "AppToMOALoginTask try to startActByBroadcast");
			startActByBroadcast(intent, appData);
		}
	}

    protected void startActByBroadcast(Intent intent, SSOAppToAppData appData) {
        intent.setAction(APP_TO_MOA_BROADCAST_ACTION);
        if(Build.VERSION.SDK_INT>=12){
            // setFlags replaces all flags, so the FLAG_ACTIVITY_NEW_TASK added in startActByIntent
            // is cleared before the broadcast.
            intent.setFlags(32);
        }else{
            intent.setFlags(32);
        }
        Log.i(TAG, "send SSO Broadcast:" + JsonUtil.toJson(appData));
        context.sendBroadcast(intent);
    }

    private class AuthDataCheckTask extends AsyncTask<String, Integer, SSOAuthResultData> {

        public AuthDataCheckTask() {

        }

        @Override
        protected SSOAuthResultData doInBackground(String... params) {
            // readAuthData is called on the background thread; onPostExecute then continues on the
            // main thread.
            return readAuthData();
        }

        @Override
        protected void onPostExecute(SSOAuthResultData result) {
            // Saved data goes to server verification; no data goes straight to MOA login.
            if(result != null){
                authToken(result);
            }else{
                Log.d(TAG, "needLoginByMOA..." );
                needLoginByMOA();
            }
        }
    }

    private class AppToMOALoginTask extends AsyncTask<String, Integer, SSOAppToAppData> {

        public AppToMOALoginTask() {

        }

        @Override
        protected SSOAppToAppData doInBackground(String... params) {
            SSOAppToAppData appData = startMOALoginActivity();
            return appData;
        }

        @Override
        protected void onPostExecute(SSOAppToAppData result) {
            // Runs after the MOA login request has been sent, marking the first run done and
            // reporting onAppClosePre.
            setAppHasRun();
            finishApp();
        }
    }

}
