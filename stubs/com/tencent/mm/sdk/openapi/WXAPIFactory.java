// Stand-in for the WeChat SDK's API factory (com.tencent.mm.sdk.openapi.WXAPIFactory): billing stand-in; there is no
// WeChat app here, so a payment request is not taken (sendReq answers false) and no payment is made; the last request
// is kept for a test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile PayReq lastRequest;

    /** The last payment request handed to sendReq; null before any. */
    public static PayReq lastRequest() {
        return lastRequest;
    }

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
                lastRequest = req;
                return false;
            }
        };
    }
}
