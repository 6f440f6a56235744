/*
 * Shows the shopping cart as a web page inside a ProgressWebView and connects that page to native
 * code. onCreateView finds the views, reads the stored token into url, and loads the page only
 * when a token exists and AppSettingsFm reports a login; otherwise the empty layout is shown.
 * onHiddenChanged repeats the back-button and load steps each time the fragment becomes visible
 * again. Page scripts reach the static HostJsScope methods through CustomChromeClient under the
 * name "HostApp". For payment, doWxAppPay calls MainActivity's shopCartFrag.doWxPay, which posts
 * the order id, and the reply's result fields are handed to the WeChat API by gotoWechat.
 */
package com.solrolor.eservice.main.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.cusview.ProgressWebView;
import com.solrolor.eservice.core.InjectedChromeClient;
import com.solrolor.eservice.core.JsCallback;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.ShopCarActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrolor.eservice.main.webmall.WebConstantValue;
import com.solrolor.eservice.main.webmall.WebMallAsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.TaskExecutor;
import com.solrolor.eservice.utils.WebViewInitTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShopCartFrag_Web extends Fragment implements View.OnClickListener {

    /**
     * Back arrow in the title bar; its visibility is copied to the back-word text so both show or
     * hide together.
     */
    private ImageView imgBack;

    /**
     * Shown in place of the page when there is no token or no login status.
     */
    private RelativeLayout empty_rel;

    /**
     * Hosts the cart page; created in initView and configured by initWebView before any load.
     */
    public ProgressWebView wv;
    private View view;
    private Activity activity;

    private TextView refresh_tv;
    private LinearLayout no_network_lay;
    /**
     * Starts empty so that a token check before initData runs gives "not logged in"; initData
     * overwrites it with the stored token.
     */
    private String token="";
    /**
     * Built by initData from the cart address plus a token query, and replaced by
     * shouldOverrideUrlLoading with each followed link; initData rebuilds it on every show.
     */
    private String url;

    /**
     * Created in initView; gotoWechat re-registers it with the app id from each payment response.
     */
    private IWXAPI api;

    /**
     * Set by doWxPay so httpPost can put it into the request.
     */
    private int orderId;
    /**
     * Cleared by onReceivedError and set again by initUrl and the refresh click; onPageFinished
     * reads it to decide whether the no-network layout stays visible.
     */
    private boolean isLoadSuccess = true;

    /**
     * Order matters: initView must find empty_rel and wv before initUrl uses them, and initData
     * must build url before initUrl loads it; initView also needs activity, which onAttach set
     * earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_shop_car_web, container, false);
        initView();
        initData();
        initUrl();
        return view;
    }

    /**
     * onAttach runs before onCreateView, so activity is set when initView and onHiddenChanged read
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Runs when a show or hide transaction toggles the fragment; on becoming visible it reapplies
     * the back-button rule and rereads the token and url, so a token saved while hidden is picked
     * up and the page reloads.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Inside ShopCarActivity the back arrow is always shown; in other hosts it shows only
            // while BaseMainApp's isHome flag is false.
            if(activity.getClass().equals(ShopCarActivity.class)){
                imgBack.setVisibility(View.VISIBLE);
            }else{
                if(!BaseMainApp.getInstance().isHome){
                    imgBack.setVisibility(View.VISIBLE);
                }else{
                    imgBack.setVisibility(View.GONE);
                }
            }
            imgBack.setOnClickListener(this);
            view.findViewById(R.id.title_left_back_word).setVisibility(imgBack.getVisibility());
            initData();
            initUrl();
        }
    }

    /**
     * Loads only when the token is non-empty and the login status is true; e.g. an empty token
     * shows empty_rel and skips loadUrl, so the web view keeps whatever it showed before.
     */
    private void initUrl() {
        if(!token.isEmpty()&&AppSettingsFm.getLoginStatus()){
            empty_rel.setVisibility(View.GONE);
            // Reset before loading so an earlier failure does not keep the no-network layout
            // visible after this load finishes.
            isLoadSuccess = true;
            wv.loadUrl(url);
        }else{
            empty_rel.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // Created with the host activity and no app id; the id is registered later in gotoWechat.
        api = WXAPIFactory.createWXAPI(activity,null);
        imgBack = (ImageView) view.findViewById(R.id.title_left_back);
        if(activity.getClass().equals(ShopCarActivity.class)){
            imgBack.setVisibility(View.VISIBLE);
        }else{
            if(!BaseMainApp.getInstance().isHome){
                imgBack.setVisibility(View.VISIBLE);
            }else{
                imgBack.setVisibility(View.GONE);
            }
        }
        imgBack.setOnClickListener(this);
        view.findViewById(R.id.title_left_back_word).setVisibility(imgBack.getVisibility());
        TextView tvtitle = (TextView) view.findViewById(R.id.title_content_text);
        tvtitle.setText(R.string.shopcar_title);
        tvtitle.setVisibility(View.VISIBLE);

        wv = (ProgressWebView) view.findViewById(R.id.webView);
        // A JSONException from setup is only printed, so the remaining views are still found.
        try {
            initWebView(wv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Found after initWebView; the client callbacks that read these run only after initUrl
        // loads a page, by which time they are set.
        no_network_lay = (LinearLayout) view.findViewById(R.id.no_network_lay);
        refresh_tv = (TextView) view.findViewById(R.id.refresh_tv);
        empty_rel = (RelativeLayout) view.findViewById(R.id.empty_rel);
    }
    /**
     * Applies the shared WebViewInitTool setup, then clears cache and history and sets a
     * single-column overview layout without zoom controls. The client is set on the wv field
     * rather than myWebView; initView passes wv, so both are the same view.
     */
    private void initWebView(final ProgressWebView myWebView) throws JSONException {
        WebViewInitTool.init(getActivity(),myWebView);
        WebSettings settings = myWebView.getSettings();
        myWebView.clearCache(true);
        myWebView.clearHistory();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);

        // 去掉滚动条
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setVerticalScrollbarOverlay(false);
        myWebView.setHorizontalScrollBarEnabled(false);
        myWebView.setHorizontalScrollbarOverlay(false);
        // Exposes HostJsScope to page scripts under the name "HostApp" through
        // InjectedChromeClient.
        myWebView.setWebChromeClient(new CustomChromeClient("HostApp", HostJsScope.class));

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebViewInitTool.openOtherHost(getActivity(), url, WebConstantValue.EHOME_GOCART)) {
                    return true;
                }
                ShopCartFrag_Web.this.url= url;
                view.loadUrl(url);// WebView载入URL
                return true;// 返回true，代表事件已处理,事件流到此终止
            }
            @Override// 加载错误时不显示错误信息
            public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
                view.loadDataWithBaseURL(failingUrl, "", "text/html", "utf-8", failingUrl);
                isLoadSuccess = false;
                no_network_lay.setVisibility(View.VISIBLE);
                refresh_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        isLoadSuccess = true;
                        no_network_lay.setVisibility(View.GONE);
                        view.loadUrl(failingUrl);
                    }
                });
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Because onReceivedError clears isLoadSuccess, a finish after a failed load keeps the
            // no-network layout shown; a good load hides it. Automatic image loading is switched
            // on here if it was off.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                if (isLoadSuccess) {
                    no_network_lay.setVisibility(View.GONE);
                } else {
                    no_network_lay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void onResume(){
        super.onResume();
    }

    /**
     * Example: token "abc" gives EHOME_GOCART + "?token=abc"; an empty token still yields an
     * address ending in "?token=", but initUrl will not load it.
     */
    private void initData(){
        token = AppSettingsFm.getTokenUapp();
        url = WebConstantValue.EHOME_GOCART+"?token="+token;
    }

    /**
     * Called from HostJsScope.doWxAppPay; saves the order id, then posts with tag 1 and the submit
     * tip as the loading text.
     */
    public void doWxPay(int orderId){
        this.orderId = orderId;
        httpPost(1, getString(R.string.submit_tip));
    }

    /**
     * The tag picks payType in the JSON object: 1 gives 2, 2 gives 1, 3 gives 5, and any other tag
     * leaves payType out. The post sends params, holding orderid, to EHOME_WX_PAYMENT, and
     * AsyncRequest handles the reply.
     */
    private void httpPost(int tag, String msg) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("orderid", orderId);
            if (tag == 1) {
                object.put("payType", 2);
            }else if(tag==2){
                object.put("payType", 1);
            }else if(tag==3){
                object.put("payType", 5);
            }
            params.put("orderid", orderId);
            String ralativeUrl = WebConstantValue.EHOME_WX_PAYMENT;
            ConnectUtil.postRequest_1(getActivity(), ralativeUrl,  params, new AsyncRequest(getActivity(),tag, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps the tag and the message for the payment post, supplies the message as the loading
     * text, and passes the response's "result" object to gotoWechat.
     */
    private class AsyncRequest extends WebMallAsyncCallBack {
        private int tag;
        private String msg;
        public AsyncRequest(Context context, int tag, String msg) {
            super(context);
            this.tag = tag;
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            // A missing "result", or any field missing in gotoWechat, throws JSONException; it is
            // printed and no pay request reaches the API.
            try {
                JSONObject data = result.getJSONObject("result");
                gotoWechat(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getLoadingMsg() {
            return msg;
        }
    }

    /**
     * Copies the seven signed fields from the server reply into a PayReq; each is required,
     * because getString throws on a missing key before sendReq runs. The API is unregistered and
     * then registered with the reply's appid, so the request is sent under that id. The fixed
     * extData marks the request with "pmall_cart".
     */
    public void gotoWechat(JSONObject object) throws JSONException {
        PayReq req = new PayReq();
        req.appId = object.getString("appid");
        req.partnerId = object.getString("partnerid");
        req.prepayId = object.getString("prepayid");
        req.nonceStr = object.getString("noncestr");
        req.timeStamp = object.getString("timestamp");
        req.packageValue = object.getString("package");
        req.sign = object.getString("sign");
        req.extData = "pmall_cart";
        api.unregisterApp();
        api.registerApp(object.getString("appid"));
        api.sendReq(req);
    }

    /**
     * Only the back arrow is handled, and it uses the host activity's normal back handling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back:// 返回
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 自定义ChromeClient
     */
    public class CustomChromeClient extends InjectedChromeClient {
        /**
         * Hands the script-facing name and the class whose methods are exposed to
         * InjectedChromeClient.
         */
        public CustomChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }

        /**
         * These overrides forward unchanged to InjectedChromeClient, so the base class behaviour
         * applies.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress){
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Methods reachable from page scripts as "HostApp"; each takes the calling WebView as its
     * first argument, and every one except resize is static.
     */
    public static class HostJsScope {

        @JavascriptInterface
        public static void toast(WebView webView, String message) {
            Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT)
                    .show();
        }

        /**
         * isShowLong goes straight to Toast as the duration, so 0 gives a short toast and 1 gives
         * a long one.
         */
        @JavascriptInterface
        public static void toast(WebView webView, String message,
                                 int isShowLong) {
            Toast.makeText(webView.getContext(), message, isShowLong).show();
        }

        /**
         * Shows the milliseconds between the page's timestamp and now; e.g. a timestamp taken 1500
         * ms earlier shows "1500".
         */
        @JavascriptInterface
        public static void testLossTime(WebView webView, long timeStamp) {
            alert(webView,
                    String.valueOf(System.currentTimeMillis() - timeStamp));
        }

        /**
         * The dialog cannot be cancelled by back or by touching outside; only OK dismisses it.
         */
        @JavascriptInterface
        public static void alert(WebView webView, String message) {

            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle(webView.getContext().getString(
                    R.string.dialog_title_system_msg));
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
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
         * The int and boolean overloads turn the value into text and reuse the String version.
         */
        @JavascriptInterface
        public static void alert(WebView webView, int msg) {
            alert(webView, String.valueOf(msg));
        }

        @JavascriptInterface
        public static void alert(WebView webView, boolean msg) {
            alert(webView, String.valueOf(msg));
        }

        /**
         * Reads the subscriber id through TelephonyManager; Android requires the phone-state
         * permission for this call.
         */
        @JavascriptInterface
        public static String getIMSI(WebView webView) {

            TelephonyManager telephonyManager = (TelephonyManager) webView
                    .getContext().getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getSubscriberId();
        }

        @JavascriptInterface
        public static int getOsSdk(WebView webView) {
            return Build.VERSION.SDK_INT;
        }

        /**
         * Width becomes the full screen width in pixels, and height is the given value times the
         * display density; e.g. 100 at density 2.0 gives 200 px. Casting the context to Activity
         * lets runOnUiThread apply the layout change on the UI thread.
         */
        @JavascriptInterface
        public void resize(final WebView webView, final float height) {
            ((Activity) webView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                            webView.getContext().getResources().getDisplayMetrics().widthPixels, (int) (height * webView
                            .getContext().getResources().getDisplayMetrics().density)));
                }
            });
        }

        /**
         * Finishes the host only when the view's context is an Activity; otherwise nothing
         * happens.
         */
        @JavascriptInterface
        public static void goBack(WebView view) {// 关闭中转页(webactivity)
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).finish();
            }
        }

        @JavascriptInterface
        public static void goToOtherHtml(WebView view, String url,String titleName) {
            Context context = view.getContext();
            if (!BasicTool.isNotEmpty(url)) {
                com.solrolor.eservice.utils.T.showShort(context, "活动路径为空");
            } else if(!url.startsWith("http://")){
                com.solrolor.eservice.utils.T.showShort(context, "活动路径非法");
            }else {
                Intent intent = new Intent(view.getContext(),
                        com.solrolor.eservice.main.webmall.WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", titleName);
                intent.putExtra("from", "h5");
                context.startActivity(intent);
            }
        }
        /**
         * The cast requires that the view belongs to a WebActivity.
         */
        @JavascriptInterface
        public static void showScratchView(WebView view,String prizeName,int score){
            WebActivity activity = (WebActivity)view.getContext();
            activity.showScratchView(prizeName, score);
        }

        /**
         * Joins each key and its string value as "key: value" with no separator between pairs;
         * e.g. {"a":1,"b":2} gives "a: 1b: 2", in the order keys() returns. A key whose value
         * cannot be read is skipped.
         */
        @JavascriptInterface
        public static String passJson2Java(WebView view, JSONObject jo) {
            Iterator iterator = jo.keys();
            String res = "";
            while (iterator.hasNext()) {
                try {
                    String keyW = iterator.next().toString();
                    res += keyW + ": " + jo.getString(keyW);
                } catch (JSONException e) {

                }
            }
            return res;
        }

        /**
         * Hands the JSONObject back to the script unchanged.
         */
        @JavascriptInterface
        public static JSONObject retBackPassJson(WebView view, JSONObject jo) {
            return jo;
        }

        /**
         * Both overloads return their argument unchanged.
         */
        @JavascriptInterface
        public static int overloadMethod(WebView view, int val) {
            return val;
        }

        @JavascriptInterface
        public static String overloadMethod(WebView view, String val) {
            return val;
        }

        /**
         * Returns a one-element list holding a RetJavaObj with fixed values.
         */
        @JavascriptInterface
        public static List<RetJavaObj> retJavaObject(WebView view) {
            RetJavaObj obj = new RetJavaObj();
            obj.intField = 1;
            obj.strField = "mine str";
            obj.boolField = true;
            List<RetJavaObj> rets = new ArrayList<RetJavaObj>();
            rets.add(obj);
            return rets;
        }

        /**
         * ms is multiplied by 1000 before scheduling, so a value of 2 waits 2000 ms; the callback
         * then receives backMsg, and a failure there is only printed.
         */
        @JavascriptInterface
        public static void delayJsCallBack(WebView view, int ms,
                                           final String backMsg, final JsCallback jsCallback) {
            TaskExecutor.scheduleTaskOnUiThread(ms * 1000, new Runnable() {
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
        public static long passLongType(WebView view, long i) {
            return i;
        }

        /**
         * Returns the token currently stored by AppSettingsFm.
         */
        @JavascriptInterface
        public static String getUappToken(WebView view){
            return AppSettingsFm.getTokenUapp();
        }

        /**
         * With no token and a MainActivity host, opens LoginActivity for result with request code
         * 1 and from set to "web"; other hosts get no response. With a token, it calls the page's
         * appForward with the token and the result of BasicTool.isFroze("1").
         */
        @JavascriptInterface
        public static void loginUapp(WebView view,String forward){
            String token = AppSettingsFm.getTokenUapp();
            boolean isLogin;
            if(token.isEmpty()){
                Activity activity=(Activity) view.getContext();
                if(activity instanceof MainActivity){
                    MainActivity mainActivity = (MainActivity)view.getContext();
                    mainActivity.startActivityForResult(new Intent(activity, LoginActivity.class).putExtra("from", "web"),1);
                }
            }else{
                isLogin=BasicTool.isFroze("1");
                // The boolean is joined into the script as text, so the page receives the string
                // "true" or "false".
                view.loadUrl("javascript:appForward('"+token+"','"+isLogin+"')");
            }
        }

        /**
         * Launches the same login as loginUapp's empty-token branch, whatever the stored token is.
         */
        @JavascriptInterface
        public static void tokenTimeOut(WebView view,String forward){
            Activity activity=(Activity) view.getContext();
            if(activity instanceof MainActivity){
                MainActivity mainActivity = (MainActivity)view.getContext();
                mainActivity.startActivityForResult(new Intent(activity, LoginActivity.class).putExtra("from", "web"),1);
            }
        }

        /**
         * Only a MainActivity host is handled; the payment runs through that activity's
         * shopCartFrag field, using that fragment's api and orderId.
         */
        @JavascriptInterface
        public static void doWxAppPay(WebView view,int orderId){
            Activity activity=(Activity) view.getContext();
            if(activity instanceof MainActivity){
                MainActivity mainActivity = (MainActivity)activity;
                mainActivity.shopCartFrag.doWxPay(orderId);
            }

        }

        /**
         * Plain value holder returned by retJavaObject.
         */
        public static class RetJavaObj {
            public int intField;
            public String strField;
            public boolean boolField;
        }

    }

}
