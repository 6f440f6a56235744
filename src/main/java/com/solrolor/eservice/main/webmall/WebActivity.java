/*
 * Hosts the web mall pages in a ProgressWebView and links them to native features. onCreate maps
 * the 'from' extra to a start URL, adding the 'token' extra for the user-centre pages. initView
 * then sets up the WebView with a chrome client carrying HostJsScope and loads that URL. Public
 * methods such as doWxPay and showScratchView start native actions, and the activity answers by
 * calling page functions. It calls eventUp after a scratch card is revealed, appForward after
 * request code 3 returns, and getWxAppPayResult after a WeChat pay event. currentUrl tracks in-app
 * navigation and decides whether Back leaves the activity or steps through web history.
 */
package com.solrolor.eservice.main.webmall;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.cusview.ProgressWebView;
import com.solrolor.eservice.common.cusview.ScratchTextView;
import com.solrolor.eservice.common.eventbus.MyBusEvent;
import com.solrolor.eservice.core.HostJsScope;
import com.solrolor.eservice.core.InjectedChromeClient;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.WebViewInitTool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WebActivity extends BaseActivity {
	
	public static boolean hasFoot = false;
	private String from = "";//跳转来源
	private String token = "";//登陆凭证
	private ProgressWebView wv;//显示网页的
	private String url = "";//当前加载页面
	private Intent intent;
	private LinearLayout no_network_lay;//无网络时显示内容
	private TextView refresh_tv;//重新加载布局
	// Set by doWxPay just before the request and read by httpPost, so the two run in that order.
	private int orderId;//支付时的订单id
	// Starts as the start URL and is updated on each link loaded in place; shouldFinishActivity
	// tests it.
	private String currentUrl = "";//当前页面的地址
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private final IWXAPI api = WXAPIFactory.createWXAPI(this, null);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		intent = getIntent();
		initHeadView();
		no_network_lay = (LinearLayout) findViewById(R.id.no_network_lay);
		refresh_tv = (TextView) findViewById(R.id.refresh_tv);
		from = intent.getStringExtra("from");
		token = intent.getStringExtra("token");
		// Each known 'from' value picks a page, and all but the mall index get '?token=' appended.
		// For 'h5' the caller supplies the full URL. An unknown or missing 'from' leaves url as
		// the empty string.
		if ("home_emall_tv".equals(from)) {
			url =WebConstantValue.EHOME_INDEX;
		} else if ("e_balance_ll".equals(from)) {
			url = WebConstantValue.EHOME_BALANCE+"?token="+token;
		} else if ("coupon_ll".equals(from)) {
			url = WebConstantValue.EHOME_COUPON+"?token="+token;
		} else if ("goods_collect_ll".equals(from)) {
			url = WebConstantValue.EHOME_FAVORITE+"?token="+token;
		} else if ("comment_ll".equals(from)) {
			url = WebConstantValue.EHOME_GOSHOWORDER+"?token="+token;
		} else if ("sale_center_ll".equals(from)) {
			url = WebConstantValue.EHOME_GOSELLER+"?token="+token;
		} else if ("returns_ll".equals(from)) {
			url = WebConstantValue.EHOME_GORETURNREPAIR+"?token="+token;
		} else if ("h5".equals(from)) {
			url = intent.getStringExtra("url");
		}
		currentUrl = url;
		initView();
	}

	private void initButton() {
	}
	/**
	 * 初始化标题栏
	 */
	private void initHeadView(){
		ImageView iv_back = (ImageView) findViewById(R.id.title_left_back);
		TextView tv_content = (TextView) findViewById(R.id.title_content_text);
		iv_back.setVisibility(View.VISIBLE);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText(intent.getStringExtra("title"));
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	// Holds the latest scratch-card dialog so its save listener can dismiss it; each
	// showScratchView call replaces it.
	private Dialog dialog;
	
	/** webview视图初始化 */
	private void initView() {
		wv = (ProgressWebView) findViewById(R.id.webView);
		try {
			initWebView(wv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		wv.loadUrl(url);
	}
	
	
//	WebViewClient主要帮助WebView处理各种通知、请求事件的
//	WebChromeClient主要辅助 WebView处理 Javascript的对话框、网站图标、网站标题等 
	private void initWebView(ProgressWebView myWebView) throws JSONException {
		WebViewInitTool.init(this, myWebView);
		final WebSettings settings = myWebView.getSettings();
		// Cache and history are cleared before the first load, so each opening fetches afresh and
		// starts with no back stack.
		myWebView.clearCache(true);
		myWebView.clearHistory();
		
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);

		//缩放
		settings.setBuiltInZoomControls(false);
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setVerticalScrollbarOverlay(false);
		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setHorizontalScrollbarOverlay(false);
		// The chrome client is given the name 'HostApp' and the HostJsScope class to inject into
		// pages.
		myWebView.setWebChromeClient(new CustomChromeClient("HostApp", HostJsScope.class));
		
		wv.setWebViewClient(new WebViewClient() { 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links that openOtherHost accepts are consumed without loading; it receives both the
			// clicked URL and the start URL. Every other link loads in this same WebView and is
			// recorded in currentUrl, so Back decisions follow in-app navigation.
			if (WebViewInitTool.openOtherHost(WebActivity.this, url, WebActivity.this.url)) {
				return true;
			}
			currentUrl = url;
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			// The failing page is replaced with empty content under its own URL, leaving the
			// no-network layout as the only visible error. The retry listener sets the flag back
			// to true first, so onPageFinished for the reload hides the layout if the load then
			// succeeds.
			view.loadDataWithBaseURL(failingUrl, "", "text/html", "utf-8", failingUrl);
			isLoadSuccess = false;
			no_network_lay.setVisibility(View.VISIBLE);
			refresh_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isLoadSuccess = true;
					no_network_lay.setVisibility(View.GONE);
					view.loadUrl(failingUrl);
				}
			});
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// If images are not loading automatically, they are switched on once the page has
			// finished, so images follow the text.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			// onPageFinished also fires for the empty error page, so isLoadSuccess, not the
			// callback itself, decides whether the no-network layout stays.
			if (isLoadSuccess) {
				no_network_lay.setVisibility(View.GONE);
			}else {
				no_network_lay.setVisibility(View.VISIBLE);
			}
		}
	});
	
	}
	
	private boolean isLoadSuccess = true;//goBack方法不能刷新页面，设置标志位刷新
	/** 
	 * 弹出刮刮卡
	 */
	@SuppressWarnings("unused")
	public void showScratchView(String prizeName, int score) {
		
		// Builds a fresh dialog on each call. prizeName goes to tvUserAll, and score becomes the
		// text hidden under the scratch layer. Once ScratchTextView reports the text revealed, the
		// page's eventUp() function is called; tvSave only closes the dialog.
		dialog = new Dialog(this, R.style.CustomDialog);
		final View dialogView =	LayoutInflater.from(this).inflate(R.layout.dialog_scratches_item, null);
		// A colour of 0 is fully transparent, so only the inflated layout is drawn and not a
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(dialogView);
		ScratchTextView scratchTextView = (ScratchTextView) dialogView.findViewById(R.id.scratch_view);
		TextView tvSave = (TextView) dialogView.findViewById(R.id.tvSave);
		TextView tvUserAll = (TextView) dialogView.findViewById(R.id.tvUserAll);

		ImageView guaGuaKaView = (ImageView) dialogView.findViewById(R.id.ivGuaGuaKa);
		tvUserAll.setText(prizeName);
		scratchTextView.setText(String.valueOf(score));
		scratchTextView.setRevealListener(new ScratchTextView.IRevealListener() {
			@Override
			public void onRevealed(ScratchTextView tv) {
				//android调用js
				wv.loadUrl("javascript:eventUp()");
			}
			@Override
			public void onScratch() {
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 返回键监听
	 */
	public void onBackPressed() {
		// The index, sort, cart and user-centre pages close the activity outright, ignoring web
		// history. On other pages Back steps through web history and leaves only when none is
		// left.
		if(shouldFinishActivity()){
			//直接结束界面
			finish();
		} else {
			if (wv.canGoBack()) {
				isLoadSuccess = true;
				wv.goBack();
	        } else {
	        	super.onBackPressed();
	        }
		}
	}

	/**
	 * 是否应该直接结束Activity
	 */
	private boolean shouldFinishActivity(){
		// Matches are by substring, so any URL containing one of these paths counts, whatever its
		// host or query string.
		return currentUrl.contains("/index.html") || currentUrl.contains("/sort.html")
				|| currentUrl.contains("/cart.html")||currentUrl.contains("/UserCenter.html") ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 passes the fresh token from AppSettingsFm and the isFroze result to the
		// page's appForward function. Both go as quoted strings, e.g. appForward('abc','false').
		if (requestCode == 3) {
			// 把新的登陆凭证传给网页
			token = AppSettingsFm.getTokenUapp();
			boolean isFroze = BasicTool.isFroze("1");
			wv.loadUrl("javascript:appForward('" + token + "','"+isFroze+"')");
		}
	}
	
	/**
	 * 调用微信的支付
	 */
	public void doWxPay(int orderId) {
		// Stores the order id for httpPost and starts a type 1 request with submit_tip as the
		// loading text. AsyncRequest then hands the reply to gotoWechat.
		this.orderId = orderId;
		httpPost(1, getString(R.string.submit_tip));
	}
	
	/**
	 * 网络请求
	 */
	private void httpPost(int type, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("orderid", orderId);
			// Types 1, 2 and 3 map to payType 2, 1 and 5; any other type leaves payType unset.
			if (type == 1) {
				object.put("payType", 2);
			} else if (type == 2) {
				object.put("payType", 1);
			} else if (type == 3) {
				object.put("payType", 5);
			} 
			// The order id is set as the form parameter 'orderid' on the request to the payment
			// address.
			params.put("orderid",orderId);
			String relativeUrl = WebConstantValue.EHOME_WX_PAYMENT;
			ConnectUtil.postRequest_1(this, relativeUrl, params, new AsyncRequest(this, type, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class AsyncRequest extends WebMallAsyncCallBack {
		private int tag;
		private String msg;
		public AsyncRequest(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// The server's 'result' object must carry the WeChat prepay fields. A missing one
				// throws JSONException inside gotoWechat, which is only logged, so WeChat is not
				// opened.
				JSONObject data = result.getJSONObject("result");
				gotoWechat(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public String getLoadingMsg() {
			return msg;
		}
	}
	
	public void gotoWechat(JSONObject object) throws JSONException {
		// Copies the seven fields from the server reply into a PayReq unchanged and tags it with
		// extData 'pmall_web'. Before sending, the API is unregistered and registered again with
		// the appid from that same reply.
		PayReq req = new PayReq();
   		req.appId = object.getString("appid");
   		req.partnerId = object.getString("partnerid");
   		req.prepayId = object.getString("prepayid");
   		req.nonceStr = object.getString("noncestr");
   		req.timeStamp = object.getString("timestamp");
   		req.packageValue = object.getString("package");
   		req.sign = object.getString("sign");
   		req.extData = "pmall_web";
		api.unregisterApp();
		api.registerApp(object.getString("appid"));
		api.sendReq(req);
	}
	
	
	public class CustomChromeClient extends InjectedChromeClient  {
		/**
		 * Each override passes straight to InjectedChromeClient, so alert, prompt and progress
		 * handling behave as in the base class.
		 */
		public CustomChromeClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
		}

		@Override
	    public boolean onJsAlert(WebView view, String url, String message,
	            JsResult result) {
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
	 * 微信支付结果回调
	 */
	public void onEventMainThread(MyBusEvent event) {
		super.onEventMainThread(event);
		String result = null;
		// Code 0 becomes 'success', and -1 and -2 both become 'fail'; the word is passed quoted to
		// the page's getWxAppPayResult function.
		switch (event.getCode()) {
		case 0:
			result = "success";
			break;
		case -1:
			result = "fail";
			break;
		case -2:
			result = "fail";
			break;
		}
		wv.loadUrl("javascript:getWxAppPayResult('" + result + "')");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
