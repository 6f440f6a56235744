/*
 * Lets the user pay for the orders named in the intent extras through one of three channels. A
 * channel click posts the member id, the order ids and a server payType code to the pay endpoint.
 * A response whose data.state is "0" has its data.tn handed to the matching SDK: a WeChat PayReq,
 * an Alipay PayTask, or the UnionPay plugin. Alipay results come back through mHandler and
 * UnionPay results through onActivityResult. On success the code sets
 * Globalvariable.isCommitOrder, opens MainActivity and finishes. Leaving by back returns to
 * MainActivity only when isNeedJump was set.
 */
package com.solrolor.eservice.main;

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
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * WeChat API handle; gotoWechat re-registers it with the app id from each order response
	 * before sending.
	 */
	private final IWXAPI api = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Read from the "isNeedJump" extra, false when absent; decides whether leaving this screen
	 * also opens MainActivity.
	 */
	private boolean isNeedJump;
	private String orderIds;
	/**
	 * Message.what value that marks an Alipay result posted to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private String sumAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paying);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView leftBack = (ImageView) findViewById(R.id.title_left_back);
		TextView titleText = (TextView) findViewById(R.id.title_content_text);
		leftBack.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		leftBack.setOnClickListener(this);
		titleText.setText(R.string.paying_title);
	}

	private void initView() {
		// The extras are read once here, so the fields hold the values the activity was started
		// with.
		isNeedJump = getIntent().getBooleanExtra("isNeedJump", false);
		orderIds = getIntent().getStringExtra("orderIds");
		sumAmount = getIntent().getStringExtra("sumAmount");

		TextView wechat = (TextView) findViewById(R.id.paying_wechat);
		TextView alipay = (TextView) findViewById(R.id.paying_alipay);
		TextView cardPay = (TextView) findViewById(R.id.paying_one_card_solution);
		TextView balance = (TextView) findViewById(R.id.paying_balance);
		wechat.setOnClickListener(this);
		alipay.setOnClickListener(this);
		cardPay.setOnClickListener(this);
		balance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			// When set, Globalvariable.isCommitOrder is raised before MainActivity starts; in
			// every case this screen finishes.
			if (isNeedJump) {
				Intent intent = new Intent(PayingActivity.this,
						MainActivity.class);
				Globalvariable.isCommitOrder = true;
				startActivity(intent);
			}
			finish();
			break;
		case R.id.paying_wechat:// 微信
			httpPost(1, getString(R.string.submit_tip));
			break;
		case R.id.paying_alipay:// 支付宝
			httpPost(2, getString(R.string.submit_tip));
			break;
		case R.id.paying_one_card_solution:
			httpPost(3, getString(R.string.submit_tip));
			break;
		default:
			break;
		}
	}

	/**
	 * The UI channel code is not the server payType: 1 (WeChat) sends 2, 2 (Alipay) sends 1, 3
	 * (card) sends 5, and any other code leaves payType out. The untranslated type also travels to
	 * AsyncRequest as its tag, so the callback picks the SDK that matches the button pressed.
	 */
	private void httpPost(int type, String msg) {
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		try {
			obj.put("mid", AppSettingsFm.getMId());
			obj.put("oids", orderIds);
			if (type == 1) {
				obj.put("payType", 2);
			} else if (type == 2) {
				obj.put("payType", 1);
			} else if (type == 3) {
				obj.put("payType", 5);
			}
			params.put("param", obj);
			String relativeUrl = "payPlus/1234/pay";
			ConnectUtil
					.postRequest(PayingActivity.this, relativeUrl, params, new AsyncRequest(PayingActivity.this, type,
							msg));
		} catch (JSONException e) {
			// A failure while building the JSON means no request is sent.
			e.printStackTrace();
		}
	}

	/**
	 * Callback for the pay request; tag is the UI channel code from httpPost.
	 */
	private class AsyncRequest extends AsyncCallBack {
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
				JSONObject obj = result.getJSONObject("data");
				// Only state "0" starts an SDK; any other state does nothing here. A missing data
				// or state field throws and is caught below.
				if (obj.getString("state").equals("0")) {
					if (tag == 1) {// 微信
						gotoWechat(obj);
					} else if (tag == 2) {// 支付宝
						gotoAlipay(obj);
					} else if (tag == 3) {
						gotoUPPay(obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

	}

	public void gotoAlipay(JSONObject obj) throws JSONException {
		// For Alipay, tn is the order string passed straight to PayTask.pay.
		final String payInfo = obj.getString("tn"); // 订单信息
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayingActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				// The result string is posted to mHandler rather than handled here, so the toasts
				// and the activity start run on the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在后台线程中调用支付
		Thread payThread = new Thread(payRunnable);
		// Pay runs on its own thread; this method returns at once.
		payThread.start();
	}

	public void gotoUPPay(JSONObject obj) throws JSONException {
		String tn = obj.getString("tn");
		String mode = "00";
		// Launches the UnionPay plugin with the server's tn; its outcome comes back to
		// onActivityResult as the "pay_result" extra.
		UPPayAssistEx.startPayByJAR(this, PayingActivity.class, null, null, tn, mode);
	}

	public void gotoWechat(JSONObject obj) throws JSONException {
		// For WeChat, tn holds a JSON string of the signed order fields, parsed below; an empty tn
		// sends nothing.
		String url = obj.getString("tn");
		if (BasicTool.isNotEmpty(url)) {
			JSONObject orderInfoJson = new JSONObject(url);
			PayReq req = new PayReq();
			req.appId = orderInfoJson.getString("appid");
			req.partnerId = orderInfoJson.getString("partnerid");
			req.prepayId = orderInfoJson.getString("prepayid");
			req.nonceStr = orderInfoJson.getString("noncestr");
			req.timeStamp = orderInfoJson.getString("timestamp");
			req.packageValue = orderInfoJson.getString("package");
			req.sign = orderInfoJson.getString("sign");
			req.extData = "app data";
			// Unregister then register with the appid from this response, so the request goes out
			// under that app id.
			api.unregisterApp();
			api.registerApp(orderInfoJson.getString("appid"));
			api.sendReq(req);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw Alipay result string, and resultStatus alone drives the
				// branch below.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”表示支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayingActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(PayingActivity.this, MainActivity.class);
					Globalvariable.isCommitOrder = true;
					startActivity(intent);
					// Same exit as a successful UnionPay payment: flag set, MainActivity started,
					// this screen finished.
					PayingActivity.this.finish();
				} else {
					// “8000”表示支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayingActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值视为支付失败
						Toast.makeText(PayingActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null result intent means there is no pay_result to read, so nothing happens.
		if (data == null) {
			return;
		}

		String str = data.getExtras().getString("pay_result");
		// Only "success" leaves the screen; "fail" and "cancel" keep the user here to choose
		// again.
		if (str.equalsIgnoreCase("success")) {
			Toast.makeText(PayingActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(PayingActivity.this, MainActivity.class);
			Globalvariable.isCommitOrder = true;
			startActivity(intent);
			finish();
		} else if (str.equalsIgnoreCase("fail")) {

		} else if (str.equalsIgnoreCase("cancel")) {

		}
	}

	@Override
	public void onBackPressed() {
		// Same handling as the title bar's back button.
		if (isNeedJump) {
			Intent intent = new Intent(PayingActivity.this,
					MainActivity.class);
			Globalvariable.isCommitOrder = true;
			startActivity(intent);
		}
		finish();
	}
}
