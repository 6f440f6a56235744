/*
 * Shows an order list as a web page inside a ProgressWebView, and lets that page call native code,
 * including starting a WeChat payment. onCreateView runs initView, which builds the payment API
 * and configures the web view, then initData, which picks the page URL, then initUrl, which loads
 * it; initUrl depends on initData having set the url field first. A CustomChromeClient is built
 * with the name "HostApp" and the HostJsScope class, whose methods take the WebView as their first
 * argument. A payment started from the page reaches doWxPay through the hosting activity, posts
 * the order id, and passes the returned parameters to gotoWechat.
 */
package com.solrolor.eservice.main.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrolor.eservice.R;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.cusview.ProgressWebView;
import com.solrolor.eservice.core.InjectedChromeClient;
import com.solrolor.eservice.core.JsCallback;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.OrderListActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrolor.eservice.main.webmall.WebConstantValue;
import com.solrolor.eservice.main.webmall.WebMallAsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.TaskExecutor;
import com.solrolor.eservice.utils.WebViewInitTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBrandFrag_Web extends Fragment implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Set in onAttach, which runs before onCreateView, so initView can already pass it to
	 * createWXAPI.
	 */
	private Activity activity;
	private View view;
	private LinearLayout no_network_lay;
	private TextView refresh_tv;
	/**
	 * Starts true. onReceivedError clears it and the refresh click sets it again; onPageFinished
	 * reads it to decide whether the no-network layout stays visible.
	 */
	private boolean isLoadSuccess = true;
	/**
	 * initData sets the first value, and shouldOverrideUrlLoading replaces it with each link that
	 * is loaded in this view.
	 */
	private String url;

	private IWXAPI api;
	/**
	 * Stored by doWxPay and read by httpPost, so it must be set before httpPost runs.
	 */
	private int orderId;

    public ProgressWebView wv;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_brand_order_web, container,
				false);
		initView();
		initData();
		initUrl();
		return view;
	}

	private void initView() {
        api = WXAPIFactory.createWXAPI(activity, null);

        // Must be assigned before initWebView, because initWebView sets the WebViewClient on this
        // field rather than on its parameter.
        wv = (ProgressWebView) view.findViewById(R.id.webView);

        // A JSONException here is only printed, and the no-network views below are still looked
        // up.
        try {
            initWebView(wv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		no_network_lay = (LinearLayout) view.findViewById(R.id.no_network_lay);
		refresh_tv = (TextView) view.findViewById(R.id.refresh_tv);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private void initData() {
		String token = AppSettingsFm.getTokenUapp();
		// The fragment needs an arguments Bundle, because getArguments() is dereferenced directly.
		// For example "unpay" gives EHOME_GOORDERWAITPAY + "?token=" + token, while a null or
		// unknown value falls back to EHOME_GOORDER.
		String from = getArguments().getString("from");
		if (from != null) {
			if ("all".equals(from)) {
				url = WebConstantValue.EHOME_GOORDER + "?token=" + token;
			} else if ("unpay".equals(from)) {
				url = WebConstantValue.EHOME_GOORDERWAITPAY + "?token=" + token;
			} else if ("undeliv".equals(from)) {
				url = WebConstantValue.EHOME_GOWAITSEND + "?token=" + token;
			} else if ("unarriv".equals(from)) {
				url = WebConstantValue.EHOME_GOORDERWAITGET + "?token=" + token;
			} else if ("unrated".equals(from)) {
				url = WebConstantValue.EHOME_GOSHOWORDER + "?token=" + token;
			} else if ("returns".equals(from)) {
				url = WebConstantValue.EHOME_GORETURNREPAIR + "?token=" + token;
			} else {
				url = WebConstantValue.EHOME_GOORDER + "?token=" + token;
			}
		} else {
			url = WebConstantValue.EHOME_GOORDER + "?token=" + token;
		}

	}

	/**
	 * 初始化webview
	 *
	 * @throws JSONException
	 */
	private void initWebView(final ProgressWebView myWebView) throws JSONException {

        // The shared setup runs first, so the settings below are applied on top of it.
        WebViewInitTool.init(getActivity(), myWebView);

		WebSettings settings = myWebView.getSettings();
		// The cache and back history are wiped each time the view is set up.
		myWebView.clearCache(true);
		myWebView.clearHistory();
		// 设置自适应屏幕，两者合用
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(false);// 设置有没有控制的工具
		// 隐藏垂直滚动条
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setVerticalScrollbarOverlay(false);
		// 水平滚动条
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setHorizontalScrollbarOverlay(false);
		myWebView.setWebChromeClient(new CustomChromeClient("HostApp", HostJsScope.class));
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When openOtherHost returns false, the link loads here and becomes the current
				// url. Returning true in every case means the WebView never navigates on its own.
				if (!WebViewInitTool.openOtherHost(getActivity(), url, WebConstantValue.EHOME_GOORDER)) {
					OrderBrandFrag_Web.this.url = url;
					myWebView.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, final String failingUrl) {
				// Replaces the failed page with empty content at the same URL, so only
				// no_network_lay is shown to the user.
				view.loadDataWithBaseURL(failingUrl, "", "text/html", "utf-8", failingUrl);
				isLoadSuccess = false;
				no_network_lay.setVisibility(View.VISIBLE);
				// The listener is replaced on each error so it captures the latest failingUrl. The
				// click resets the flag before reloading, so onPageFinished hides the layout if
				// the reload succeeds.
				refresh_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						isLoadSuccess = true;
						no_network_lay.setVisibility(View.GONE);
						myWebView.loadUrl(failingUrl);
					}
				});
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Avoid webpage can not display images
				if (!view.getSettings().getLoadsImagesAutomatically()) {
					view.getSettings().setLoadsImagesAutomatically(true);
				}

				// onPageFinished also fires for the empty error document, and the flag keeps the
				// layout visible in that case.
				if (isLoadSuccess) {
					no_network_lay.setVisibility(View.GONE);
				} else {
					no_network_lay.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void initUrl() {
		String token = AppSettingsFm.getTokenUapp();
		// 用户登录后才可以访问特定网页
		if (!token.isEmpty() && AppSettingsFm.getLoginStatus()) {
            wv.loadUrl(url);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each override only delegates to InjectedChromeClient.
	 */
	public class CustomChromeClient extends InjectedChromeClient {

		public CustomChromeClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
		}

		@Override
		public boolean onJsAlert(WebView webView, String url, String message,
				JsResult result) {
			return super.onJsAlert(webView, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);
		}

		@Override
		public boolean onJsPrompt(WebView webView, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(webView, url, message, defaultValue, result);
		}
	}

	/**
	 * All methods except resize are static, and each one receives the calling WebView as its first
	 * argument.
	 */
	public static class HostJsScope {

		@JavascriptInterface
		public static void toast(WebView webView, String msg) {
			Toast.makeText(webView.getContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}

		@JavascriptInterface
		public static void toast(WebView webView, String msg, int isShowLong) {
			// isShowLong is passed straight through as the Toast duration (Toast.LENGTH_SHORT is
			// 0, LENGTH_LONG is 1).
			Toast.makeText(webView.getContext(), msg, isShowLong).show();
		}

		@JavascriptInterface
		public static void testLossTime(WebView webView, long pointTime) {
			// The elapsed milliseconds are shown in a dialog; a pointTime 1500 ms before now shows
			// "1500".
			long current = System.currentTimeMillis();
			alert(webView, String.valueOf(current - pointTime));
		}

		@JavascriptInterface
		public static void alert(WebView webView, String msg) {
			// The int and boolean overloads convert their value to a string and end up here. The
			// dialog cannot be cancelled, so only OK dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					webView.getContext());
			builder.setTitle(webView.getContext().getString(
					R.string.dialog_title_system_msg));
			builder.setMessage(msg);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}

		@JavascriptInterface
		public static void alert(WebView webView, int msg) {
			alert(webView, String.valueOf(msg));
		}

		@JavascriptInterface
		public static void alert(WebView webView, boolean msg) {
			alert(webView, String.valueOf(msg));
		}

		@JavascriptInterface
		public static String getIMSI(WebView webView) {
			TelephonyManager tm = (TelephonyManager) webView.getContext()
					.getSystemService(Activity.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi;
		}

		@JavascriptInterface
		public static int getOsSdk(WebView webView) {
			return Build.VERSION.SDK_INT;
		}

		@JavascriptInterface
		public void resize(final WebView webView, final float height) {
			((Activity) webView.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					webView.setLayoutParams(new LinearLayout.LayoutParams(
							webView.getContext().getResources()
									.getDisplayMetrics().widthPixels,
							(int) (height * webView.getContext().getResources()
									.getDisplayMetrics().density)));
				}
			});
		}

		@JavascriptInterface
		public static void goBack(WebView wv) {
			// Finishes the hosting activity only when the context is an Activity; otherwise the
			// call does nothing.
			if (wv.getContext() instanceof  Activity)
			 ((Activity) wv.getContext()).finish();
		}

		@JavascriptInterface
		public static void goToOtherHtml(WebView wv, String url, String title) {
			Context context = wv.getContext();
			Intent intent;
			if (BasicTool.isNotEmpty(url)) {
				if (url.startsWith("http://")) {
					intent = new Intent(wv.getContext(), WebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					intent.putExtra("from", "h5");
					context.startActivity(intent);
				} else {
					T.showShort(context, "活动路径非法");
				}
			} else {
				T.showShort(context, "活动路径为空");
			}
		}

		// 显示刮刮劵
		@JavascriptInterface
		public static void showScratchView(WebView wv, String msg, int score) {
			// The cast requires the WebView to be hosted in a WebActivity, otherwise it throws
			// ClassCastException.
			WebActivity activity = (WebActivity) wv.getContext();
			activity.showScratchView(msg, score);
		}

		// 传递json对象到native
		@JavascriptInterface
		public static String passJson2Java(WebView wv, JSONObject jo) {
			// Pairs are joined with no separator in the order keys() yields them, so
			// {"a":1,"b":"x"} gives "a: 1b: x". A pair whose lookup throws is skipped.
			Iterator<String> iterator = jo.keys();
			String res = "";
			while (iterator.hasNext()) {
				try {
					String keyW = iterator.next().toString();
					res += (keyW + ": " + jo.getString(keyW));
				} catch (JSONException e) {
				}
			}
			return res;
		}

		@JavascriptInterface
		public static JSONObject retBackPassJson(WebView wv, JSONObject jo) {
			// This method and both overloadMethod variants return their argument unchanged.
			return jo;
		}

		@JavascriptInterface
		public static int overloadMethod(WebView wv, int num) {
			return num;
		}

		@JavascriptInterface
		public static String overloadMethod(WebView wv, String name) {
			return name;
		}

		/**
		 * A plain holder with public fields and a no-argument constructor, filled by
		 * retJavaObject.
		 */
		public static class RetJavaObj {
			public int intField;
			public String strField;
			public boolean boolField;

			public RetJavaObj() {
				super();
			}
		}

		@JavascriptInterface
		public static List<RetJavaObj> retJavaObject(WebView wv) {
			// Always returns a one-element list holding these fixed values.
			RetJavaObj obj = new RetJavaObj();
			obj.intField = 1;
			obj.strField = "mine str";
			obj.boolField = true;

			List<RetJavaObj> rets = new ArrayList<RetJavaObj>();
			rets.add(obj);
			return rets;
		}

		@JavascriptInterface
		public static void delayJsCallBack(WebView wv, int delayTimes,
				final String backMsg, final JsCallback jsCallback) {
			// 延时 delayTimes 秒
			TaskExecutor.scheduleTaskOnUiThread(delayTimes * 1000,
					new Runnable() {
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
		public static long passLongType(WebView wv, long time) {
			return time;
		}

		// 获取uapp token
		@JavascriptInterface
		public static String getUappToken(WebView wv) {
			return AppSettingsFm.getTokenUapp();
		}

		@JavascriptInterface
		public static void loginUapp(WebView wv, String appForward) {
            String token = AppSettingsFm.getTokenUapp();
            // With an empty token, login opens only when the host is MainActivity, using request
            // code 2 and "from"="web"; in any other host nothing happens.
            if (token.isEmpty()) {// 去登录
                Activity activity = (Activity) wv.getContext();
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) wv.getContext();
                    mainActivity.startActivityForResult(new Intent(activity, LoginActivity.class).putExtra("from", "web"), 2);
                }
            } else {
                boolean isFroze = BasicTool.isFroze("1");
                // Calls the page's appForward with the token and the frozen flag as quoted
                // strings, for example appForward('abc','false').
                wv.loadUrl("javascript:appForward('"+token+"','"+isFroze+"')");
            }
		}

		@JavascriptInterface
		public static void tokenTimeOut(WebView wv, String appForward) {
			// Starts the same login flow as loginUapp, but whether or not a token is stored.
			Activity activity = (Activity) wv.getContext();
			if (activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) wv.getContext();
				mainActivity.startActivityForResult(new Intent(activity,LoginActivity.class).putExtra("from","web"), 2);
			}
		}

		@JavascriptInterface
		public static void doWxAppPay(WebView wv, int orderId) {
			// Routes the call through the host activity's orderFrag.brandFrag_web, so payment runs
			// on the fragment instance that owns api. Any other host type ignores the call.
			Activity activity = (Activity) wv.getContext();
			if (activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) activity;
                mainActivity.orderFrag.brandFrag_web.doWxPay(orderId);
			} else if (activity instanceof OrderListActivity) {
				((OrderListActivity) activity).orderFrag.brandFrag_web.doWxPay(orderId);
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

    public void doWxPay(int orderId) {
        this.orderId = orderId;
        // Passes tag 1 and the submit_tip text, which AsyncRequest shows as its loading message.
        httpPost(1, getString(R.string.submit_tip));
    }

    /**
     * 请求微信支付参数
     */
    private void httpPost(int tag, String msg) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("orderid", orderId);

            if (tag == 1) {
                object.put("payType", 2);
            } else if (tag == 2) {
                object.put("payType", 1);
            } else if (tag == 3) {
                object.put("payType", 5);
            }

            // Only params, holding orderid, is passed to postRequest_1 together with the callback.
            params.put("orderid", orderId);
            String relativeUrl = WebConstantValue.EHOME_WX_PAYMENT;
            ConnectUtil.postRequest_1(getActivity(), relativeUrl, params,
                    new AsyncRequest(getActivity(), tag, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付 回调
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
     * 微信支付。
     *
     * @param object
     * @throws JSONException
     */
    public void gotoWechat(JSONObject object) throws JSONException {
        // Each field is read with getString, so a missing key throws before sendReq and no request
        // goes out.
        PayReq req = new PayReq();
        req.appId = object.getString("appid");// 应用APPID
        req.partnerId = object.getString("partnerid");// 商户号
        req.prepayId = object.getString("prepayid");// 预支付订单号
        req.nonceStr = object.getString("noncestr");// 随机字符串
        req.timeStamp = object.getString("timestamp");// 时间戳
        req.packageValue = object.getString("package");
        req.sign = object.getString("sign");// 签名
        Activity activity = getActivity();
        // extData records whether payment started from OrderListActivity or from any other host.
        if (activity instanceof OrderListActivity) {
            req.extData = "pmall_order_userCenter";
        } else {
            req.extData = "pmall_order";
        }

        // The API is re-registered with the appid from the response, so it is bound to that id
        // before sendReq.
        api.unregisterApp();
        api.registerApp(object.getString("appid"));
        api.sendReq(req);
    }
}
