/*
 * After login, requests this app's EMM configuration from the authentication server and stores the
 * returned key-value map as encrypted JSON on external storage. downloadConfig fills the request
 * with the caller's token and this package name, then posts it through HttpManager without a
 * progress dialog. On a reply with a success RC, the handler passes the map to saveConfig. The
 * call is asynchronous, so the file appears only after the reply arrives, and nothing is written
 * when the request fails.
 */
package cn.com.talletia.android.emm.config;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.http.model.BaseHttpRequest;
import cn.com.talletia.android.http.model.BaseHttpResponse;
import cn.com.vallalin.securityauth.constants.SecurityauthConstants;

import java.util.Map;

/**
 * 登录后从认证服务器下载本用户的 EMM 配置，加密存于 外部存储/.cn.com.talletia.emm.config/<包名>_emm.config
 */
public class EMMConfigManager {

    private static final String TAG = EMMConfigManager.class.getSimpleName();

    private final Context context;

    public EMMConfigManager(Context context) {
        this.context = context;
    }

    public void downloadConfig(String token, boolean serverHttpsFlag, String serverIp, String serverPort) {
        EMMConfigHttpRequest request = new EMMConfigHttpRequest(serverHttpsFlag, serverIp, serverPort);
        request.Token = token;
        request.AppPkg = context.getPackageName();
        HttpManager.post(context, request, new BaseAsyncHttpResponseHandler<EMMConfigHttpResponse>(false) {
            @Override
            public void onSuccessTrans(EMMConfigHttpResponse responseModelVO) {
                super.onSuccessTrans(responseModelVO);
                // Reached only when RC is the success code; a missing D is serialised by Gson as
                // the text null and written anyway.
                saveConfig(responseModelVO.D);
            }
        });
    }

    private void saveConfig(Map<String, String> config) {
        // Any storage or encryption error is logged and swallowed, so it never reaches the HTTP
        // callback or the caller of downloadConfig.
        try {
            new FileStorageManager(context).encryptStringToFile(SecurityauthConstants.emmDir,
                    context.getPackageName() + "_emm.config", JsonUtil.toJson(config));
            Log.i(TAG, "EMM config saved");
        } catch (Exception e) {
            Log.w(TAG, "save EMM config error", e);
        }
    }

    /**
     * The non-transient fields Token, AppPkg and CommandName form the JSON body; the path set here
     * makes getUrl end in /emm/config/services.jssm.
     */
    static class EMMConfigHttpRequest extends BaseHttpRequest {
        private static final long serialVersionUID = 1L;
        String Token;
        String AppPkg;
        String CommandName = "GetEmmConfig";

        EMMConfigHttpRequest(boolean serverHttpsFlag, String serverIp, String serverPort) {
            super(serverHttpsFlag, serverIp, serverPort);
            this.webServicePath = "emm/config";
            this.webServiceMethod = "services.jssm";
        }
    }

    /**
     * Adds only D to the common RC and RM fields; Gson fills it from the reply's D object.
     */
    static class EMMConfigHttpResponse extends BaseHttpResponse {
        Map<String, String> D;
    }
}
