/*
 * Lets the user request a withdrawal from their balance. The balance arrives as the 'totalCapital'
 * intent extra and is shown on screen. The user types a bank name, card number, holder name and
 * amount, and the save button checks those inputs in order. Only when every check passes does
 * httpPost send them as one JSON 'param' to the server. AsyncRequest then shows the server's
 * message and closes the screen when the returned state is 0. The click handler copies the inputs
 * into fields, and httpPost reads those copies, so it must run after that copy.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 * 
 * @ClassName: WithdrawDepositActivity
 */
public class WithdrawDepositActivity extends BaseActivity implements View.OnClickListener {

	private TextView contentTV; // 内容标题
	private ImageView backBtn; // 返回按钮

	private TextView tvCurrentCapital; // 目前的资金
	private EditText etMonery; // 输入资金
	/**
	 * Trimmed copies of the inputs, refreshed on each save click; httpPost sends these copies, not
	 * the live EditText contents.
	 */
	private String inputMoneryET; // 输入的资金
	private String inputOpenBlank; // 输入的银行
	private EditText openBlankET;
	private String inputBlankNummber; // 输入的银行卡号
	private EditText blankNummberET;
	private String inputUserName; // 输入的用户姓名
	private EditText userNameET;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_withdraw_deposit);
		initView();
	}

	private void initView() {

		contentTV = (TextView) findViewById(R.id.title_content_text);
		backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setText(getString(R.string.withdraw_deposit));
		backBtn.setOnClickListener(this);
		tvCurrentCapital = (TextView) findViewById(R.id.tvCurrentCapital);

		// The balance is shown as passed in; the same extra is parsed again as a number when the
		// amount is checked.
		tvCurrentCapital.setText(getIntent().getStringExtra("totalCapital"));

		etMonery = (EditText) findViewById(R.id.et_find_input_monery);

		openBlankET = (EditText) findViewById(R.id.openBlankET);
		blankNummberET = (EditText) findViewById(R.id.blankNummberET);
		userNameET = (EditText) findViewById(R.id.userNameET);

		// Keeps at most two digits after the first decimal point. For '12.345', index is 2 and
		// 2+3=5 < 6, so the text is cut to '12.34'. Calling setText fires this watcher again, but
		// the shortened text no longer passes the length test, so it stops after one pass.
		etMonery.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String text = s.toString();
				if (text.contains(".")) {
					int index = text.indexOf(".");
					if (index + 3 < text.length()) {
						// 如果.后面有3位以上字符串

						text = text.substring(0, index + 3);
						etMonery.setText(text);
						// Places the cursor after the last kept character, so typing continues at
						// the end of the trimmed text.
						etMonery.setSelection(text.length());
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				inputOpenBlank = openBlankET.getText().toString().trim();
				inputBlankNummber = blankNummberET.getText().toString().trim();
				inputUserName = userNameET.getText().toString().trim();
				inputMoneryET = etMonery.getText().toString().trim();
				// Checks run in a fixed order and stop at the first failure, so only one toast
				// shows per click. The order is: bank name, card number present, card number by
				// isCadeNo, card number by checkBankCard, holder name, then amount.
				if (!BasicTool.isNotEmpty(inputOpenBlank)) {
					Toast.makeText(WithdrawDepositActivity.this, getString(R.string.no_blank), 2000)
							.show();
				} else if (!BasicTool.isNotEmpty(inputBlankNummber)) {
					Toast.makeText(WithdrawDepositActivity.this, getString(R.string.blank_nummber_text),
							2000).show();

				} else if (!BasicTool.isCadeNo(inputBlankNummber)) {
					// Both card-number checks, isCadeNo and checkBankCard, show this same message.
					Toast.makeText(WithdrawDepositActivity.this, getString(R.string.setting_invoice_ok),
							2000).show();
				} else if (!BasicTool.checkBankCard(inputBlankNummber)) {
					Toast.makeText(WithdrawDepositActivity.this, getString(R.string.setting_invoice_ok),
							2000).show();
				} else if (!BasicTool.isNotEmpty(inputUserName)) {
					Toast.makeText(WithdrawDepositActivity.this, getString(R.string.blank_user_name), 2000)
							.show();
				} else if (!BasicTool.isNotEmpty(inputMoneryET)) {
					Toast.makeText(WithdrawDepositActivity.this, getString(R.string.toast_out_monery), 2000)
							.show();
				} else {
					double inputMonery;
					// Parsing is guarded, so a non-numeric amount such as '.' shows the amount
					// prompt instead of throwing out of the click handler.
					try {
						inputMonery = Double.parseDouble(inputMoneryET);
					} catch (NumberFormatException e) {
						Toast.makeText(WithdrawDepositActivity.this, getString(R.string.toast_out_monery), 2000)
								.show();
						return;
					}
					double monery = Double.parseDouble(getIntent().getStringExtra("totalCapital"));
					// An amount equal to the balance is allowed; only a larger one is refused.
					// With a balance of 100, an amount of 100.00 passes and 100.01 does not.
					if (inputMonery > monery) {
						Toast.makeText(WithdrawDepositActivity.this, getString(R.string.no_monery), 2000)
								.show();
					} else {
						httpPost();
					}
				}
			}
		});

	}

	/**
	 * Wraps the member id from AppSettingsFm and the four copied inputs in one JSON object, sent
	 * under the single form key 'param'. The amount goes as the trimmed text rather than the
	 * parsed double, so '12.50' is sent as '12.50'.
	 */
	private void httpPost() {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();

		try {
			object.put("mid", AppSettingsFm.getMId());
			object.put("bankName", inputOpenBlank);
			object.put("bankAccount", inputBlankNummber);
			object.put("accountName", inputUserName);
			object.put("capitals", inputMoneryET);
			params.put("param", object);
			relativeUrl = "member/1234/getMemberCapitalApply";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequest(this));

	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener; it closes the screen without
		// sending anything.
		switch (v.getId()) {
		case R.id.title_left_back:
			finish(); // 返回按钮
			break;
		default:
			break;
		}

	}

	/**
	 * 网络请求
	 * 
	 * @ClassName: AsyncRequest
	 */
	private class AsyncRequest extends AsyncCallBack {

		public AsyncRequest(Context context) {
			super(context);
		}

		/**
		 * The reply must hold a 'data' object with an integer 'state' and a 'msg'. State 0 shows
		 * the message and finishes the activity. Any other state shows it and leaves the form
		 * filled for another try. A missing key raises JSONException, which is only logged, so no
		 * toast appears.
		 */
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {

				JSONObject data = result.getJSONObject("data");
				int state = data.getInt("state");
				if (state == 0) {
					Toast.makeText(WithdrawDepositActivity.this, data.getString("msg"), 2000).show();
					WithdrawDepositActivity.this.finish();
				} else {
					Toast.makeText(WithdrawDepositActivity.this, data.getString("msg"), 2000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getLoadingMsg() {

			// Returns the loading_tip string as the loading message for this request.
			return WithdrawDepositActivity.this.getString(R.string.loading_tip);
		}
	}
}
