// Stand-in for ShareSDK's start-up (cn.sharesdk.framework.ShareSDK): no sharing platforms here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
