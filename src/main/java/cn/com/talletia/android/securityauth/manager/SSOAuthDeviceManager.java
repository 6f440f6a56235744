package cn.com.talletia.android.securityauth.manager;

import android.content.Context;
import android.util.Log;

import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.http.SSODeviceHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthDeviceCallBack;

/**
 * 如果需要重新绑定设备请使用此类;<br>
 *
 */
public class SSOAuthDeviceManager  extends  SSOAuthManager {

    private static final String TAG = SSOAuthDeviceManager.class.getSimpleName();

    /**
     * Values passed as checkAddResult to the device service: "1" confirms rebinding, "0" does not.
     */
    public final static String ADD_DEVICE_FLAG_SURE = "1";
    public final static String ADD_DEVICE_FLAG_NOT_SURE = "0";
    private SSOAuthDeviceCallBack authDeviceCallBack;

    /**
     * 构造方法
     * @param context 上下文对象
     * @param appId 向SSO服务申请的应用ID
     * @param authCallBack 设备绑定的回调接口
     */
    public SSOAuthDeviceManager(Context context, String appId,SSOAuthDeviceCallBack authCallBack) {
       this(context, appId, authCallBack, true);
    }

    /**
     * 构造方法
     * @param context 上下文对象
     * @param appId 向SSO服务申请的应用ID
     * @param authCallBack 设备绑定的回调接口
     * @param isShowDialogFlag 是否显示进度框
     */
    public SSOAuthDeviceManager(Context context, String appId, SSOAuthDeviceCallBack authCallBack, boolean isShowDialogFlag) {
        super(context,appId,isShowDialogFlag);
        this.authDeviceCallBack = authCallBack;
    }

    /**
     * 联网绑定设备，并回调onDeviceRegSuccess或onDeviceRegFail方法
     * @param userID 用户账号
     * @param checkAddResult 重新绑定标志
     * @param loginHttpResponse 登陆结果返回值
     * @see SSOLoginHttpResponse
     * @see SSOAppService
     */
    public void authDevice(final String userID,String checkAddResult, final SSOLoginHttpResponse loginHttpResponse){
        SSOAppService ssoAppService = new SSOAppService(context);
        // The progress dialog follows the flag given at construction.
        BaseAsyncHttpResponseHandler<SSODeviceHttpResponse> deviceResponseHandler = new BaseAsyncHttpResponseHandler<SSODeviceHttpResponse>(isShowDialogFlag) {
            @Override
            public void onSuccessTrans(SSODeviceHttpResponse responseModelVO) {
                super.onSuccessTrans(responseModelVO);
                Log.i(TAG, "authDevice onDeviceRegSuccess..." );
                // The auth data is saved before success is reported, so a callback that reads the
                // auth file at once finds it. With a null response, success is still reported but
                // nothing is stored. The caller then has no saved token.
                if(responseModelVO != null){
                    saveSSOAuthResultData(userID, loginHttpResponse);
                }
                authDeviceCallBack.onDeviceRegSuccess(userID);
            }

            @Override
            public void onFailureTrans(SSODeviceHttpResponse responseModelVO) {
                super.onFailureTrans(responseModelVO);
                Log.w(TAG, "authDevice onFailureTrans..." );
                // With no server response there is no RC or RM, so generic code and message
                // strings from resources are used instead.
                if(null == responseModelVO){
                    Log.w(TAG ,"SSODeviceHttpResponse is null");
                    String strCode = resourceUtil.getResourceString("error_sso_common_code");
                    String strMsg = resourceUtil.getResourceString("error_sso_common_msg");
                    authDeviceCallBack.onDeviceRegFail(userID,strCode,strMsg,loginHttpResponse);
                }else{
                    // RC and RM from the server are passed through unchanged, together with the
                    // original login response.
                    authDeviceCallBack.onDeviceRegFail(userID,responseModelVO.getRC(),responseModelVO.getRM(),loginHttpResponse);
                }
            }

            @Override
            public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
                Log.w(TAG, "authLogin onHttpError..." );
                authDeviceCallBack.onHttpError(strCode,strMsg);
            }
        };

        // The token comes from the preceding login response, so loginHttpResponse must not be
        // null. It is also dereferenced again in the callbacks.
        ssoAppService.device(userID, appId, checkAddResult,loginHttpResponse.getToken(),deviceResponseHandler);
    }




}
