/*
 * Runs single sign-on login. Each entry point builds an encrypted token from a user id and either
 * a password or the stored crypto password, picks a login type, and calls login(). login() checks
 * hasMOAInstalled() and sends the request through SSOAppService, using the plain or the
 * global-array endpoint as the static GLOBALARRAY_LOGIN flag says. The asynchronous response
 * either goes to SSOAuthDeviceManager for device registration, whose callbacks are turned back
 * into the caller's SSOAuthLoginCallBack, or is saved and reported as success, which may return to
 * the calling app and then download EMM configuration. The static flags are shared by all
 * instances, so an entry point must set them before login() runs.
 */
package cn.com.talletia.android.securityauth.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.emm.config.EMMConfigManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthDeviceCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthLoginCallBack;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthTokenExpiringLoginCallBack;
import cn.com.talletia.android.securityauth.model.SSOAppToAppData;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.widget.dialog.DialogManager;
import cn.com.talletia.crypto.encdec.Encrypt;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uses context, appId, isShowDialogFlag, resourceUtil and helpers such as readAuthData,
 * saveSSOAuthResultData, hasMOAInstalled and getToken, none of which are declared in this class,
 * so they come through SSOAuthManager.
 */
public class SSOAuthLoginManager extends SSOAuthManager {
	private static final String TAG = SSOAuthLoginManager.class.getSimpleName();

	/**
	 * 是否是测试环境
	 */
	public static boolean IS_TEST_ENVIRONMENT = false;

	// 用户名 登录
	public static final String LOGIN_TYPE_USERNAME_PSW = "0";
	// 加密串方式登录，一般用于刷新token
	public static final String LOGIN_TYPE_CRYPTO_PASSWORD = "1";
	// 用于设备注册接口的返回码
	public static final String DEVICE_REG_RESULT_CODE = "2";

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Set once when the instance is built, so the default lastUpdateTime in the global access
	 * methods is the creation time of this object, not the time of the call.
	 */
	private Date currentTime = new Date();
	/**
	 * Set only by initSharedPreferences() or globalAccessLoginByUserAndPswAultipleOrgId;
	 * loginByCryptoPassword reads the stored org id through it.
	 */
	private SharedPreferencesUtil sharedUtil;
	/**
	 * Static, so one instance's choice of endpoint holds for every instance. The global access
	 * methods set it to true and the plain user/password methods set it to false;
	 * loginByCryptoPassword keeps whatever value was set last.
	 */
	public static boolean GLOBALARRAY_LOGIN = false;
	/**
	 * Starts true, so the first global access call in a process takes the refresh branch even when
	 * isFirstLogin is already "1"; that call then clears it.
	 */
	private static boolean IS_UPDATE_SP = true;
	private String accessCode;

	/**
	 * Gets every outcome of the login and of device registration;
	 * localTokenExpiringLoginByCryptoPassword can replace it.
	 */
	private SSOAuthLoginCallBack authLoginCallBack;
	private SSOAppToAppData appToAppData;
	private SSOAuthDeviceCallBack authDeviceCallBack;
	private SSOAuthDeviceManager authDeviceManager;

	// 刷新token成功后，用于登录回调的接口。
	private SSOAuthTokenExpiringLoginCallBack ssoTELCack;
	// 刷新 用于静态存储
	private static boolean APP_GET_TOKEN_EXPIRING_LOGIN = false;

	/**
	 * Sets up no login callback and no device manager.
	 */
	public SSOAuthLoginManager(Context context) {
		super(context);
	}

	public SSOAuthLoginManager(Context context, SSOAppToAppData appToAppData,
			String appId, SSOAuthLoginCallBack authLoginCallBack) {
		// Shows dialogs by default.
		this(context, appToAppData, appId, authLoginCallBack, true);
	}

	public SSOAuthLoginManager(Context context, SSOAppToAppData appToAppData,
			String appId, SSOAuthLoginCallBack authLoginCallBack,
			boolean isShowDialogFlag) {
		super(context, appId, isShowDialogFlag);
		this.appToAppData = appToAppData;
		this.authLoginCallBack = authLoginCallBack;
		// Called after authLoginCallBack is assigned, because the device callbacks built there
		// forward to it.
		initAuthDeviceManager(context, appId);
	}

	/**
	 * Adapts device-registration events into login callbacks, so callers only ever deal with
	 * SSOAuthLoginCallBack.
	 */
	private void initAuthDeviceManager(final Context context, final String appId) {
		authDeviceCallBack = new SSOAuthDeviceCallBack() {

			@Override
			public void onMOANotInstalled() {
				Log.w(TAG,
						"authDeviceCallBack onMOANotInstalled, call authLoginCallBack");
				authLoginCallBack.onMOANotInstalled();
			}

			@Override
			public void onHttpError(String strCode, String strMsg) {
				Log.w(TAG, "authDeviceCallBack onHttpError, call authLoginCallBack");
				// A null code or message is replaced by the common error resources, so onHttpError
				// never passes null on to the caller.
				strCode = strCode == null ? resourceUtil.getResourceString("error_sso_common_code") : strCode;
				strMsg = strMsg == null ? resourceUtil.getResourceString("error_sso_common_msg") : strMsg;
				authLoginCallBack.onHttpError(strCode, strMsg);
			}

			@Override
			public void onDeviceRegSuccess(String userId) {
				Log.i(TAG,
						"authDeviceCallBack onDeviceRegSuccess, call authLoginCallBack  onLoginSuccess");
				// A successful device registration counts as a finished login; the userId is not
				// passed on.
				authLoginCallBack.onLoginSuccess();
			}

			@Override
			public void onDeviceRegFail(final String userId,
					final String strCode, final String strMsg,
					final SSOLoginHttpResponse loginHttpResponse) {
				Log.w(TAG, "authDeviceCallBack onDeviceRegFail ...");
				// Only code "2" offers the choice of adding this device or unregistering another;
				// without an Activity context no dialog can be shown and the login fails instead.
				if (DEVICE_REG_RESULT_CODE.equals(strCode)) {
					String strMessage = resourceUtil
							.getResourceString("warn_sso_auth_hint_add_device_or_unreg_device");
					String strTitle = resourceUtil
							.getResourceString("common_dialog_title_info");
					String strBtnConfirm = resourceUtil
							.getResourceString("login_add_new_device_text");
					String strBtnCancel = resourceUtil
							.getResourceString("login_unreg_current_device_text");
					// The choice dialog needs an Activity; with any other Context the branch below
					// reports the failure.
					if (context instanceof Activity) {
						Activity act = (Activity) context;
						DialogManager.showConfirmCancelDialog(act, strTitle,
								null, strMessage, strBtnConfirm, strBtnCancel,
								3, 5, new DialogManager.CommonOnClickListener() {

									@Override
									protected void onConfirm(View view) {
										// Retries device authorization with flag "1"; the first
										// attempt after needReg uses "0".
										addRegNewDevice(userId, loginHttpResponse);
									}

									@Override
									protected void onCancel(View view) {
										// Opens the unregister page; openBrowser also finishes the
										// Activity.
										openBrowser(SSOAuthConfig
												.getDeviceUnregUrl());
									}
								});
					} else {
						Log.w(TAG,
								"authDeviceCallBack onDeviceRegFail, no Activity, call authLoginCallBack onLoginFail");
						authLoginCallBack.onLoginFail(strCode, strMsg);
					}
				} else {
					Log.w(TAG,
							"authDeviceCallBack onDeviceRegFail, call authLoginCallBack onLoginFail");
					authLoginCallBack.onLoginFail(strCode, strMsg);
				}

			}

		};

		authDeviceManager = new SSOAuthDeviceManager(context, appId,
				authDeviceCallBack, isShowDialogFlag);
	}

	public void setSSOAuthLoginTestEnvironment(boolean environmentFlag) {
		// Writes the static field through the instance, so the setting applies to every instance.
		this.IS_TEST_ENVIRONMENT = environmentFlag;
	}

	public void loginByUserAndPsw(String userID, String strPsw) {
        Log.i(TAG, "loginByUserAndPsw...");
		String eToken = Encrypt.EncryptEmployeeNoAndPasword(userID, strPsw);
		// Clearing this makes success go through onAuthLoginSucess, which means back-to-app
		// handling and the EMM download, and not the token-refresh path.
		APP_GET_TOKEN_EXPIRING_LOGIN = false;
		this.GLOBALARRAY_LOGIN = false;
		// GLOBALARRAY_LOGIN is false here, so login() uses authLogin, with an empty org id.
		login(userID, eToken, LOGIN_TYPE_USERNAME_PSW, "");
	}
	public void loginByUserAndPswAndMultleOrgId(Context mContext,String userID, String strPsw,String multipleOrgId) {
		
        Log.i(TAG, "loginByUserAndPsw...");
		// Replaces the inherited context; the SSOAppService and the shared preferences then use
		// the caller's context.
		context = mContext;
		APP_GET_TOKEN_EXPIRING_LOGIN = false;
		this.GLOBALARRAY_LOGIN = false;
		Log.i("MON", "The MOA storing in domainMonId is "+multipleOrgId);
		
		initSharedPreferences();
		// Stores the org id that loginByCryptoPassword reads back later, so refresh logins send
		// the same org id.
		sharedUtil.addOrModify("domainMonId", "MON", multipleOrgId);
		
		String eToken = Encrypt.EncryptEmployeeNoAndPasword(userID, strPsw);
		login(userID, eToken, LOGIN_TYPE_USERNAME_PSW, multipleOrgId);
	}

	
	/**
	 * Changes no flags; the caller must already have set GLOBALARRAY_LOGIN to true so that login()
	 * takes the global-array endpoint.
	 */
	private void globalArrayLoginByUserAndPsw(String userID, String strPsw, String multipleOrgId) {
		Log.i(TAG, "loginByUserAndPsw...");
		String eToken = Encrypt.EncryptEmployeeNoAndPasword(userID, strPsw);
		login(userID, eToken, LOGIN_TYPE_USERNAME_PSW, multipleOrgId);
	}
	
	public void globalAccessLoginByUserAndPsw(Context context, String userID, String strPsw, String accessCode){
		this.context = context;
		this.accessCode = accessCode;
		APP_GET_TOKEN_EXPIRING_LOGIN = false;
		this.GLOBALARRAY_LOGIN = true;
		String requestDomainUrl = null;
		String lastUpdateTime = formatter.format(currentTime);
		String isFirstLogin = "0";
		initSharedPreferences();
		Log.i(TAG, "accessCode = " + accessCode);
		
		try{
			// If the read throws, isFirstLogin stays "0", which forces the refresh branch below.
			isFirstLogin = sharedUtil.getString("domainAP", "isFirstLogin", "0");
		}
		catch (Exception e) {
			Log.i(TAG, "read domainAp Error,,");
			e.printStackTrace();
		}
		
		// Example: a first call in a new process takes this branch because IS_UPDATE_SP is true,
		// even with "1" stored. A second call finds "1" with the flag cleared and only matches the
		// URL from the local list.
		if (isFirstLogin.equals("0") || IS_UPDATE_SP) {
			IS_UPDATE_SP = false;
			sharedUtil.addOrModify("domainAP", "isFirstLogin", "1");
			initLocalRegionalList();

			requestDomainUrl = matchCurrentRegionalAccessURL(accessCode,
					lastUpdateTime);
		} else {
			requestDomainUrl = getLocalMatchCurrentRegionalAccessURL(accessCode);
		}
		
		try{
			// A stored lastUpdateTime, when present, replaces the default formatted from
			// currentTime before the domain list is requested.
			lastUpdateTime = sharedUtil.getString("domainAP", "lastUpdateTime", lastUpdateTime);
		}
		catch (Exception e) {
			Log.i(TAG, "read domainAp lastUpdateTime Error,,");
		}
		// The login request is issued before requestDomainList, with an empty org id.
		globalArrayLoginByUserAndPsw(userID, strPsw, "");
		requestDomainList(accessCode,requestDomainUrl, lastUpdateTime);
	}
	
	
	public void globalAccessLoginByUserAndPswAultipleOrgId(Context context, String userID, String strPsw, String accessCode, String multipleOrgId){
		this.context = context;
		this.accessCode = accessCode;
		APP_GET_TOKEN_EXPIRING_LOGIN = false;
		this.GLOBALARRAY_LOGIN = true;
		String requestDomainUrl = null;
		String lastUpdateTime = formatter.format(currentTime);
		String isFirstLogin = "0";
		Log.i(TAG, "accessCode = " + accessCode);
		Log.i("MON", "The MOA storing in domainMonId is "+multipleOrgId);
		
		// Same effect as initSharedPreferences(), and it must run before the preference calls
		// below.
		sharedUtil = SharedPreferencesUtil.getInstance(context);
		sharedUtil.addOrModify("domainMonId", "MON", multipleOrgId);
		try{
			isFirstLogin = sharedUtil.getString("domainAP", "isFirstLogin", "0");
		}
		catch (Exception e) {
			Log.i(TAG, "read domainAp Error,,");
			e.printStackTrace();
		}
		
		if (isFirstLogin.equals("0") || IS_UPDATE_SP) {
			IS_UPDATE_SP = false;
			sharedUtil.addOrModify("domainAP", "isFirstLogin", "1");
			initLocalRegionalList();

			requestDomainUrl = matchCurrentRegionalAccessURL(accessCode,
					lastUpdateTime);
		} else {
			requestDomainUrl = getLocalMatchCurrentRegionalAccessURL(accessCode);
		}
		
		// This read is not wrapped in the try/catch used by the single-org variant.
		lastUpdateTime = sharedUtil.getString("domainAP", "lastUpdateTime", lastUpdateTime);
		
		// Unlike the single-org variant, the caller's org id is sent with the login.
		globalArrayLoginByUserAndPsw(userID, strPsw, multipleOrgId);
		requestDomainList(accessCode,requestDomainUrl, lastUpdateTime);
	}
	

	public void loginByCryptoPassword() {
		SSOAuthResultData objLocalData = readAuthData();
		String multipleOrgId = "";
		// With no stored auth data nothing is sent and the login fails with the common error.
		if (objLocalData == null) {
			Log.w(TAG, "local SSOAuthResultData is null");
			authLoginCallBack.onLoginFail(
					resourceUtil.getResourceString("error_sso_common_code"),
					resourceUtil.getResourceString("error_sso_common_msg"));
		} else {
			Log.i(TAG, "loginByCryptoPassword...");
			String strDesAccPsw = Encrypt.EncryptEmployeeNoAndPasword(
					objLocalData.getUserId(),
					objLocalData.getCryptoPassword());
			try{
				 // Reads the org id saved by an earlier login; it defaults to "" when nothing is
				 // stored, and an exception also leaves "".
				 multipleOrgId = sharedUtil.getString("domainMonId",
						"MON", "");
			}
			catch (Exception e) {
				Log.i(TAG, "loginByCryptoPwd error...");
			}
			
			// Sent as type "1" so the server treats the token as a crypto-password login.
			login(objLocalData.getUserId(), strDesAccPsw,
					LOGIN_TYPE_CRYPTO_PASSWORD, multipleOrgId);
		}
	}

	/**
	 * token刷新成功后的用于登录的接口，
	 * 这里用加密串进行登录获得的token会覆盖之前刷新后的token，
	 * @param ssoTELCack
	 */

	public void localTokenExpiringLoginByCryptoPassword(
			SSOAuthLoginCallBack ssoTELCack) {
		// Set before loginByCryptoPassword so the success handlers save the result and call this
		// callback directly, skipping backToApp and the EMM download. It stays true until a
		// user/password entry point resets it.
		APP_GET_TOKEN_EXPIRING_LOGIN = true;
		this.authLoginCallBack = ssoTELCack;
		loginByCryptoPassword();
		}

	/**
	 * Every entry point ends here; if hasMOAInstalled() is false, no request is sent and only
	 * onMOANotInstalled is reported.
	 */
	public void login(String userID, String eToken, String loginFlag,
			String multipleOrgId) {
		if (hasMOAInstalled()) {
			if (GLOBALARRAY_LOGIN) {
				globalArrayAuthLogin(userID, eToken, loginFlag, multipleOrgId);
			} else {
				authLogin(userID, eToken, loginFlag, multipleOrgId);
			}
		} else {
			Log.w(TAG, "login onMOANotInstalled...");
			authLoginCallBack.onMOANotInstalled();
		}
	}

	private void authLogin(final String userID, String eToken,
			String loginFlag, String multipleOrgId) {
		SSOAppService ssoAppService = new SSOAppService(context);// 获取对外提供的服务
		BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> loginResponseHandler = new BaseAsyncHttpResponseHandler<SSOLoginHttpResponse>(
				isShowDialogFlag) {

			@Override
			public void onSuccessTrans(SSOLoginHttpResponse responseModelVO) {
				super.onSuccessTrans(responseModelVO);
				Log.i(TAG, "authLogin onSuccessTrans...");
				// When registration is needed, nothing is saved yet; the device manager's
				// callbacks decide what happens next, starting with flag "0".
				if (responseModelVO.needReg()) {
					Log.i(TAG, "authLogin onSuccessTrans,  needReg");
					authDeviceManager.authDevice(userID,
							"0",
							responseModelVO);
				} else {
					if (!APP_GET_TOKEN_EXPIRING_LOGIN) {
						onAuthLoginSucess(userID, responseModelVO);
					} else {
						saveSSOAuthResultData(userID, responseModelVO);
						authLoginCallBack.onLoginSuccess();
					}
				}
			}

			@Override
			public void onFailureTrans(SSOLoginHttpResponse responseModelVO) {
				super.onFailureTrans(responseModelVO);
				Log.w(TAG, "authLogin onFailureTrans...");
				// 增加空指针逻辑保护
				if (responseModelVO == null) {
					Log.w(TAG, "SSOLoginHttpResponse is null");
					String strCode = resourceUtil
							.getResourceString("error_sso_common_code");
					String strMsg = resourceUtil
							.getResourceString("error_sso_common_msg");
					authLoginCallBack.onLoginFail(strCode, strMsg);
				} else {
					authLoginCallBack.onLoginFail(responseModelVO.getRC(),
							responseModelVO.getRM());
				}
			}

			@Override
			public void onPopUpHttpErrorDialogPre(String strTitle,
					String strCode, String strMsg) {
				Log.w(TAG, "authLogin onHttpError...");
				authLoginCallBack.onHttpError(strCode, strMsg);
			}
		};
			ssoAppService.login(eToken, appId, loginFlag, loginResponseHandler,multipleOrgId);
	}

	/**
	 * Same response handling as authLogin; only the service call differs.
	 */
	private void globalArrayAuthLogin(final String userID, String eToken, String loginFlag, String multipleOrgId){
		SSOAppService ssoAppService = new SSOAppService(context);
		BaseAsyncHttpResponseHandler<SSOLoginHttpResponse> loginResponseHandler
						= new BaseAsyncHttpResponseHandler<SSOLoginHttpResponse>(isShowDialogFlag){
			@Override
			public void onSuccessTrans(SSOLoginHttpResponse responseModelVO) {
				super.onSuccessTrans(responseModelVO);
				Log.i(TAG, "authLogin onSuccessTrans...");
				if(responseModelVO.needReg()){
					Log.i(TAG, "authLogin onSuccessTrans,  needReg");
					authDeviceManager.authDevice(userID,
							"0", responseModelVO);
				}
				else{
					if (!APP_GET_TOKEN_EXPIRING_LOGIN) {
						onAuthLoginSucess(userID, responseModelVO);
					} else {
						saveSSOAuthResultData(userID, responseModelVO);
						authLoginCallBack.onLoginSuccess();
					}
				}
			}
			
			@Override
			public void onFailureTrans(SSOLoginHttpResponse responseModelVO) {
				super.onFailureTrans(responseModelVO);
				Log.w(TAG, "authLogin onFailureTrans...");
				// 增加空指针逻辑保护
				if (responseModelVO == null) {
					Log.w(TAG, "SSOLoginHttpResponse is null");
					String strCode = resourceUtil
							.getResourceString("error_sso_common_code");
					String strMsg = resourceUtil
							.getResourceString("error_sso_common_msg");
					authLoginCallBack.onLoginFail(strCode, strMsg);
				} else {
					authLoginCallBack.onLoginFail(responseModelVO.getRC(),
							responseModelVO.getRM());
				}
			}

			@Override
			public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
				Log.w(TAG, "authLogin onHttpError...");
				authLoginCallBack.onHttpError(strCode, strMsg);
			}
		};
		// Note the argument order: here the org id comes before the handler.
		ssoAppService.globalArrayLogin(eToken, appId, loginFlag, multipleOrgId, loginResponseHandler);
	}
	
	

	/**
	 * Saves the result first, so the token is stored before any callback or app switch.
	 */
	protected void onAuthLoginSucess(String userID,
			SSOLoginHttpResponse responseModelVO) {
		saveSSOAuthResultData(userID, responseModelVO);
		if (appToAppData != null) {
			Log.i(TAG, "authLogin onSuccessTrans,  backToApp");

			// MOA 自身且来源与目标包名相同时直接回调，不跳回其他应用
			if(context.getPackageName().equals(SSOAuthConfig.getMoaPackageName())
					&& appToAppData.getSrcPackageName().equals(appToAppData.getTargetPackageName())){
				authLoginCallBack.onLoginSuccess();
			}else{
				// Happens when this app and the request's source are not the same package pair.
				backToApp();
			}
		} else {
			Log.i(TAG,
					"authLogin onSuccessTrans,  call authLoginCallBack onLoginSuccess");
			authLoginCallBack.onLoginSuccess();
		}

		// Runs after the callback or app switch, even when backToApp has already finished the
		// Activity.
		downloadEMMConfig();
	}

	protected void downloadEMMConfig() {
		// Any failure is logged and swallowed, so the login already reported as successful is not
		// affected.
		try {
			boolean serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
			// isInnerNet() chooses between the inner and outer IP and port of the auth server.
			String authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(
					SSOAuthConfig.isInnerNet());
			String authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(
					SSOAuthConfig.isInnerNet());
			EMMConfigManager emmConfigManager = new EMMConfigManager(context);
			emmConfigManager.downloadConfig(getToken(), serverHttpsFlag,
					authServerIp, authServerPort);
		} catch (Exception e) {
			Log.w(TAG, "downloadEMMConfig error", e);
		}

	}

	private void addRegNewDevice(String strAcc,
			SSOLoginHttpResponse loginHttpResponse) {
		authDeviceManager.authDevice(strAcc,
				"1", loginHttpResponse);
	}

	private void backToApp() {
		if (appToAppData != null) {
			// Builds a reply with source and target swapped: this app becomes the source and the
			// requesting app becomes the target, with action "checkVersion".
			SSOAppToAppData objSSOAppToAppData = new SSOAppToAppData();
			objSSOAppToAppData.setAction("checkVersion");
			objSSOAppToAppData.setSrcPackageName(context.getPackageName());
			objSSOAppToAppData.setTargetPackageName(appToAppData
					.getSrcPackageName());
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(
							objSSOAppToAppData.getTargetPackageName());
			// getLaunchIntentForPackage returns null for a package with no launcher entry; then
			// the login callback is called instead of launching the source app.
			if (launchIntent == null) {
				Log.w(TAG, "launchIntent is null, call authLoginCallBack onLoginSuccess");
				authLoginCallBack.onLoginSuccess();
				return;
			}
			// Uses the same extra key the requester reads to get the reply data.
			launchIntent.putExtra("appToAppData",
					objSSOAppToAppData);
			context.startActivity(launchIntent);
			// Finishes only when the context is an Activity, so the caller's app takes the
			// foreground.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}

	/**
	 * 初始化getSharedPreferences对象
	 */
	public void initSharedPreferences(){
		// Uses the current context, so call it after any method that replaces context.
		sharedUtil = SharedPreferencesUtil.getInstance(context);
	}

	private void openBrowser(String url) {
		// A null URL is only logged; the dialog has already closed and no callback is made.
		if (url == null) {
			Log.w(TAG, "url is null !");
			return;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
		// Finishes the Activity as backToApp does, once the browser is launched.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
