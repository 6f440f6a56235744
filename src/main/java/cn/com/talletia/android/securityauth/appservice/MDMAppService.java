/*
 * Sends a device-status check for one device id to the MDM server as an asynchronous POST. The
 * server address comes from SSOAuthConfig when MDMAuthCheckManager.IS_CONFIGURATION_ENVIRONMENT is
 * set, and otherwise from the domain and port stored under "currentDomainSPSI" in shared
 * preferences. The result reaches the caller only through the supplied handler.
 */
package cn.com.talletia.android.securityauth.appservice;

import android.content.Context;

import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.MDMHttpRequest;
import cn.com.talletia.android.securityauth.http.MDMHttpResponse;
import cn.com.talletia.android.securityauth.manager.MDMAuthCheckManager;

public class MDMAppService {

    private static final String TAG = MDMAppService.class.getSimpleName();

    private Context context;

    public MDMAppService(Context context) {
        super();
        this.context = context;
    }

    public void checkDeviceStatusLogin(String deviceId, BaseAsyncHttpResponseHandler<MDMHttpResponse> mdmResponseHandler) {

        // Only the configuration branch changes this, so a server read from shared preferences is
        // always addressed with the flag false.
        boolean serverHttpsFlag = false;
        String authServerIp = null;
        String authServerPort = null;

        if (MDMAuthCheckManager.IS_CONFIGURATION_ENVIRONMENT) {
            serverHttpsFlag = SSOAuthConfig.getAuthServerHttpsFlag();
            // isInnerNet selects which configured address pair is used; ip and port are read with
            // the same flag so they stay matched.
            authServerIp = SSOAuthConfig.getAuthServerIPPort().getIp(SSOAuthConfig.isInnerNet());
            authServerPort = SSOAuthConfig.getAuthServerIPPort().getPort(SSOAuthConfig.isInnerNet());
        } else {
            // domain and port saved in shared preferences
            authServerIp = SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI",
                                                                                "currentDomainSI",
                                                                                "mdm.corp.example");
            // With nothing stored, the request goes to the fallback domain on port "80".
            authServerPort = SharedPreferencesUtil.getInstance(context).getString("currentDomainSPSI",
                                                                                  "currentDomainPort",
                                                                                  "80");
        }

        MDMHttpRequest objRequst = new MDMHttpRequest(context,
                                                      serverHttpsFlag,
                                                      authServerIp,
                                                      authServerPort);

        objRequst.setDId(deviceId);

        // Returns without waiting; success or failure is reported later through
        // mdmResponseHandler.
        HttpManager.post(context, objRequst, mdmResponseHandler);

    }

}
