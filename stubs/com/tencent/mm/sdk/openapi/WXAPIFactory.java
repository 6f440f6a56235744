// Stand-in for the WeChat SDK's API factory (com.tencent.mm.sdk.openapi.WXAPIFactory): billing stand-in; there is no
// WeChat app here, so a payment request is not taken (sendReq logs it
// under the tag WXAPI and answers false) and no payment is made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean sendReq(PayReq req) {
                // the request as WeChat would get it, in the log (tag WXAPI)
                Log.i("WXAPI", "sendReq appId=" + req.appId + " partnerId=" + req.partnerId + " prepayId=" + req.prepayId
                        + " package=" + req.packageValue + " extData=" + req.extData + ": no WeChat app, not taken");
                return false;
            }
        };
    }
}
