/*
 * Starts payment for one order: the order id comes from the launching intent, a payment request
 * goes to the mall server, and the reply hands a server-issued payload to the WeChat, Alipay or
 * UnionPay SDK. The integer tag chosen on click travels through httpPost into AsyncRequest and
 * picks the SDK once the reply arrives. Alipay runs on a worker thread and reports back through
 * mHandler on the main thread, while UnionPay reports through onActivityResult. A reported success
 * in either path opens MainActivity with CLEAR_TOP and closes this screen.
 */
package com.solrolor.eservice.main.webmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.PayResult;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebWXPayingActivity extends BaseActivity implements
		View.OnClickListener {

	private String orderId;

	private String orderIds;

	private String sumAmount;

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created during field initialization with a null app id; gotoWechat registers the
	 * server-supplied app id on it before each request.
	 */
	private final IWXAPI api = WXAPIFactory.createWXAPI(this, null);

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult is built from the raw string that PayTask.pay returned, and it yields
				// the status code compared below.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WebWXPayingActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// 支付成功后，跳转到主页面
					Intent intent = new Intent(WebWXPayingActivity.this,
							MainActivity.class);
					intent.putExtra("flag", 1);
					// CLEAR_TOP closes any activities stacked above an existing MainActivity, so
					// back navigation does not return into the payment flow.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				// 判断resultStatus 为 “8000”则代表支付结果待确认
				else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(WebWXPayingActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					// 其他值视为支付失败
					Toast.makeText(WebWXPayingActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();

				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web_paying);
		// Only the order id is read here, and it is the one value httpPost sends.
		orderId = getIntent().getStringExtra("order_id");
		// Requests WeChat payment (tag 1) as soon as the screen opens, before any click.
		httpPost(1, getString(R.string.submit_tip));
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.paying_title);
	}

	private void initView() {
		orderIds = getIntent().getStringExtra("orderIds");
		sumAmount = getIntent().getStringExtra("sumAmount");

		TextView tvWechat = (TextView) findViewById(R.id.paying_wechat);
		TextView tvAlipay = (TextView) findViewById(R.id.paying_alipay);
		TextView tvOneCard = (TextView) findViewById(R.id.paying_one_card_solution);
		TextView tvBalance = (TextView) findViewById(R.id.paying_balance);

		tvWechat.setOnClickListener(this);
		tvAlipay.setOnClickListener(this);
		tvOneCard.setOnClickListener(this);
		tvBalance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button passes its own tag; tags 1, 2 and 3 are later matched to WeChat, Alipay and
		// UnionPay in AsyncRequest.
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.paying_wechat:
			httpPost(1, getString(R.string.submit_tip));
			break;
		case R.id.paying_alipay:

			httpPost(2, getString(R.string.submit_tip));
			break;
		case R.id.paying_one_card_solution:
			httpPost(3, getString(R.string.submit_tip));
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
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
			params.put("param", object);
			String relativeUrl = "http://wx.mall.example/api/shop/payment.do";
			ConnectUtil.postRequest_1(WebWXPayingActivity.this, relativeUrl,
					params, new AsyncRequest(this, tag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用支付宝
	 * 
	 * @param data
	 * @throws JSONException
	 */
	public void gotoAlipay(JSONObject data) throws JSONException {
		// The server's tn string is passed unchanged to PayTask.pay as the order info.
		final String payInfo = data.getString("tn");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WebWXPayingActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// PayTask.pay blocks until the user finishes, so the result goes to mHandler
				// instead of touching the UI from this thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);

			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 调用银联
	 * 
	 * @param data
	 * @throws JSONException
	 */
	public void gotoUPPay(JSONObject data) throws JSONException {
		// This activity class is handed to startPayByJAR; the outcome is read in onActivityResult
		// from its pay_result extra.
		final Class<WebWXPayingActivity> activityClass = WebWXPayingActivity.class;
		String tn = data.getString("tn");
		String mode = "00";
		UPPayAssistEx.startPayByJAR(WebWXPayingActivity.this, activityClass,
				null, null, tn, mode);
	}

	/**
	 * 调用微信支付
	 * 
	 * @param data
	 * @throws JSONException
	 */
	public void gotoWechat(JSONObject data) throws JSONException {
		final String payInfo = data.getString("tn");
		// An empty tn ends the call with nothing shown.
		if (BasicTool.isNotEmpty(payInfo)) {
			// For WeChat, tn is itself a JSON string holding every PayReq field; a missing key
			// throws JSONException up to AsyncRequest, which prints it.
			JSONObject object = new JSONObject(payInfo);
			PayReq req = new PayReq();
			req.appId = object.getString("appid");
			req.partnerId = object.getString("partnerid");
			req.prepayId = object.getString("prepayid");
			req.nonceStr = object.getString("noncestr");
			req.timeStamp = object.getString("timestamp");
			req.packageValue = object.getString("package");
			req.sign = object.getString("sign");
			req.extData = "app data";
			// Registering again with the app id from the reply makes sendReq use that id, not any
			// earlier registration.
			api.unregisterApp();
			api.registerApp(object.getString("appid"));

			api.sendReq(req);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {

			String payResult = data.getExtras().getString("pay_result");
			// Only "success" acts; "fail" and "cancel" leave the screen open with no message.
			if (payResult.equalsIgnoreCase("success")) {
				Toast.makeText(WebWXPayingActivity.this, "支付成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(WebWXPayingActivity.this,
						MainActivity.class);
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (payResult.equalsIgnoreCase("fail")) {
				// 失败
			} else if (payResult.equalsIgnoreCase("cancel")) {
				// 取消
			}
		}
	}

	/**
	 * 网络回调
	 */
	private class AsyncRequest extends AsyncCallBack {
		private int tag;
		private String msg;

		/**
		 * Captures the payment tag and loading text so the reply can be routed to the matching
		 * SDK.
		 */
		public AsyncRequest(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			// Base handling runs first, then the payload is dispatched.
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");

				// The reply must carry a data object whose state is "0" for any SDK to start; any
				// other state does nothing here.
				if (data.getString("state").equals("0")) {

					if (tag == 1) {
						gotoWechat(data);
					} else if (tag == 2) {
						gotoAlipay(data);
					} else if (tag == 3) {
						gotoUPPay(data);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			// Returns the text given to httpPost, which is the submit tip string in every call
			// here.
			return msg;
		}

	}
}
