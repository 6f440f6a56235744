/*
 * Exposes methods to page JavaScript through @JavascriptInterface, each taking the calling WebView
 * first and using its context to reach the hosting Activity. Simple helpers show toasts and alert
 * dialogs, report device values, resize the view and echo values back, while navigation helpers
 * finish the host or open WebActivity or MainActivity. The login, token and payment methods pick a
 * target by the host's type and, inside MainActivity or OrderListActivity, by comparing the
 * WebView with the fragments' WebView fields, so the same page code reaches whichever screen owns
 * it.
 */
package com.solrolor.eservice.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.OrderListActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostJsScope {

    @JavascriptInterface
    public static void toast(WebView wv, String content, int time) {
        // time goes straight to Toast as its duration, so Toast.LENGTH_SHORT or Toast.LENGTH_LONG
        // are the expected values.
        Toast.makeText(wv.getContext(), content, time).show();
    }


    @JavascriptInterface
    public static void toast(WebView wv, String content) {
        toast(wv, content, Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public static void testLossTime(WebView wv, long time) {
        // Shows the milliseconds between a timestamp from the page and now; a time 1000 ms behind
        // the current clock displays "1000".
        alert(wv, String.valueOf(System.currentTimeMillis() - time));
    }

    @JavascriptInterface
    public static void alert(WebView wv, String msg) {
        // Builds a dialog titled from resources that only the OK button closes, because
        // setCancelable(false) blocks back presses and outside touches.
        AlertDialog.Builder builder = new AlertDialog.Builder(wv.getContext());
        builder.setTitle(wv.getContext().getString(R.string.dialog_title_system_msg));
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * The int and boolean overloads turn the value into text and reuse the string version.
     */
    @JavascriptInterface
    public static void alert(WebView wv, int tval) {
        alert(wv, String.valueOf(tval));
    }

    @JavascriptInterface
    public static void alert(WebView wv, boolean tval) {
        alert(wv, String.valueOf(tval));
    }


    @JavascriptInterface
    public static String getIMSI(WebView pv) {
        // Reads the subscriber ID from TelephonyManager; it may be null when the device or the
        // app's permissions don't make it available.
        TelephonyManager tm = (TelephonyManager) pv.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    @JavascriptInterface
    public static int getOsSdk(WebView pv)  {
        return Build.VERSION.SDK_INT ;
    }

    /**
     * View layout may only be changed on the UI thread, so the new size is applied in a Runnable
     * posted to the host Activity.
     */
    @JavascriptInterface
    public void resize(final WebView wv, final float height) {
        ((Activity)wv.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                // Width is the full screen width in pixels, and height scales the page's value by
                // display density: 200 at density 2.0 gives 400 px. The old layout params are
                // replaced with LinearLayout params.
                wv.setLayoutParams(new LinearLayout.LayoutParams(wv.getContext().getResources().getDisplayMetrics().widthPixels,
                        (int) (height * wv.getContext().getResources().getDisplayMetrics().density)));
            }
        });
    }

    /////////////////////// custom interface

    /***
     * WebView finish
     * @param wv
     */
    @JavascriptInterface
    public static void goBack(WebView wv) {
        // Finishes the host only when the context is an Activity; any other context makes this a
        // no-op.
        if (wv.getContext() instanceof Activity) {
            ((Activity) wv.getContext()).finish();
        }
    }
    @JavascriptInterface
    public static void goToOtherHtml(WebView wv, String url, String title) {
        Context mContext = wv.getContext();
        if (!BasicTool.isNotEmpty(url)) {
            T.showShort(mContext, "活动路径为空");
            return;
        }
        if (!url.startsWith("http://")) {
            T.showShort(mContext, "活动路径非法");
            return;
        }
        // WebActivity receives the url, the title and a "from" extra of "h5".
        Intent intent = new Intent(wv.getContext(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", "h5");
        mContext.startActivity(intent);
    }
    @JavascriptInterface
    public static void goBackMain(WebView wv) {
        // Starts MainActivity on top of the current screen without finishing it.
        Activity activity = (Activity) wv.getContext();
        Intent intent = new Intent(wv.getContext(), MainActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public static void showScratchView(WebView wv, String prizeName, int type) {
        // Only valid inside WebActivity; any other host makes this cast throw ClassCastException.
        WebActivity activity = (WebActivity) wv.getContext();
        activity.showScratchView(prizeName, type);
    }

    @JavascriptInterface
    public static String passJson2Java(WebView wv, JSONObject jo) {
        // Joins each key and value as "key: value" with no separator, in iterator order, so
        // {"a":"x","b":"y"} gives "a: xb: y". Keys whose getString throws are skipped, and an
        // empty object gives "".
        Iterator it = jo.keys();
        String res = "";
        while (it.hasNext()) {
            try {
                String keyW = it.next().toString();
                res += (keyW + ": "+jo.getString(keyW));
            } catch (JSONException ex) {

            }
        }
        return  res;
    }

    /**
     * retBackPassJson, overloadMethod and passLongType hand their argument back to the page
     * unchanged.
     */
    @JavascriptInterface
    public static JSONObject retBackPassJson(WebView wv, JSONObject jo) {
        return jo;
    }

    @JavascriptInterface
    public static int overloadMethod(WebView wv, int val) {

        return val;
    }

    @JavascriptInterface
    public static String overloadMethod(WebView wv, String val) {

        return val;
    }

    /**
     * Data holder with public fields, returned to the page by retJavaObject.
     */
    public static class RetJavaObj {
        public int intField;
        public String strField;
        public boolean boolField;
    }

    @JavascriptInterface
    public static List<RetJavaObj> retJavaObject(WebView wv) {
        // Returns a one-element list holding the fixed values 1, "mine str" and true.
        RetJavaObj retObj = new RetJavaObj();
        retObj.intField = 1;
        retObj.strField = "mine str";
        retObj.boolField = true;
        List<RetJavaObj> lista = new ArrayList<RetJavaObj>();
        lista.add(retObj);
        return lista;
    }

    @JavascriptInterface
    public static void delayJsCallBack(WebView wv, int seconds, final String backMsg, final JsCallback jsCallback) {
        // Converts seconds to milliseconds, so 3 gives 3000 ms; after the delay the callback runs
        // on the UI thread with backMsg, and a JsCallbackException is only printed.
        TaskExecutor.scheduleTaskOnUiThread(seconds * 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(backMsg);
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public static long passLongType(WebView wv, long val) {

        return val;
    }

    @JavascriptInterface
    public static String getUappToken(WebView wv) {
        return AppSettingsFm.getTokenUapp();
    }

    @JavascriptInterface
    public static void loginUapp(WebView wv, String fromBuf) {

        // With no stored token, LoginActivity is started for a result with "from" set to "web":
        // request code 3 from WebActivity, 1 for MainActivity's shop cart WebView, 2 for its order
        // fragment's brand WebView. A MainActivity WebView that matches neither field starts
        // nothing.
        String tokenU= AppSettingsFm.getTokenUapp();
        if (tokenU.isEmpty()) {
            Activity activity = (Activity) wv.getContext();
            if(activity instanceof  WebActivity) {
                WebActivity webActivity = (WebActivity)wv.getContext();
                webActivity.startActivityForResult(new Intent(activity,
                        LoginActivity.class).putExtra("from",
                        "web"), 3);
            } else if(activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity)wv.getContext();
                if(mainActivity.shopCartFrag != null && wv == mainActivity.shopCartFrag.wv) {
                    mainActivity.startActivityForResult(new Intent(activity,
                            LoginActivity.class).putExtra("from",
                            "web"), 1);
                } else if(mainActivity.orderFrag != null && mainActivity.orderFrag.brandFrag_web != null && wv == mainActivity.orderFrag.brandFrag_web.wv) {
                    mainActivity.startActivityForResult(new Intent(activity,
                            LoginActivity.class).putExtra("from",
                            "web"), 2);
                }
            }
        } else  {
            // With a token, calls the page's appForward function with the token and the
            // isFroze("1") result as quoted strings, e.g. appForward('abc','false').
            boolean isFroze = BasicTool.isFroze("1");
        wv.loadUrl("javascript:appForward('" + tokenU + "','"+ isFroze +"')");
        }
    }

    @JavascriptInterface
    public static void tokenTimeOut(WebView wv, String fromBuf) {
        // Follows the same host routing and request codes as loginUapp's login path, but skips the
        // token check.
        Activity activity = (Activity) wv.getContext();
        if(activity instanceof  WebActivity) {
            WebActivity webActivity = (WebActivity)wv.getContext();
            webActivity.startActivityForResult(new Intent(activity,
                    LoginActivity.class).putExtra("from",
                    "web"), 3);
        } else if(activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)wv.getContext();
            if(mainActivity.shopCartFrag != null && wv == mainActivity.shopCartFrag.wv) {
                mainActivity.startActivityForResult(new Intent(activity,
                        LoginActivity.class).putExtra("from",
                        "web"), 1);
            } else if(mainActivity.orderFrag != null && mainActivity.orderFrag.brandFrag_web != null && wv == mainActivity.orderFrag.brandFrag_web.wv) {
                mainActivity.startActivityForResult(new Intent(activity,
                        LoginActivity.class).putExtra("from",
                        "web"), 2);
            }
        }
    }

    @JavascriptInterface
    public static void doWxAppPay(WebView wv, int amount) {
        // Hands amount to the doWxPay of whatever owns this WebView: WebActivity directly, or the
        // matching fragment in MainActivity or OrderListActivity. Other hosts and unmatched
        // WebViews do nothing.
        Activity activity = (Activity) wv.getContext();
        if(activity instanceof  WebActivity) {
            WebActivity webActivity = (WebActivity)activity;
            webActivity.doWxPay(amount);
        } else if(activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity)activity;
            if(mainActivity.shopCartFrag != null && wv == mainActivity.shopCartFrag.wv) {
                mainActivity.shopCartFrag.doWxPay(amount);
            }else if(mainActivity.orderFrag != null && mainActivity.orderFrag.brandFrag_web != null && wv == mainActivity.orderFrag.brandFrag_web.wv) {
                mainActivity.orderFrag.brandFrag_web.doWxPay(amount);
            }

        } else if(activity instanceof OrderListActivity) {
            OrderListActivity orderListActivity = (OrderListActivity)activity;
            if(orderListActivity.orderFrag != null && orderListActivity.orderFrag.brandFrag_web != null && wv == orderListActivity.orderFrag.brandFrag_web.wv) {
                orderListActivity.orderFrag.brandFrag_web.doWxPay(amount);
            }
        }
    }

}
