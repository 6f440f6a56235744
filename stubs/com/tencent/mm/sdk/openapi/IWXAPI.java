// Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    /** Hands the request to the WeChat app; false when it was not taken. */
    boolean sendReq(PayReq req);
}
