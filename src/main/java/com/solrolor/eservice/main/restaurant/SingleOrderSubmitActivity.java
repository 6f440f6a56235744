/*
 * Confirms a single diner's order before submitting it. onCreate parses the "data" extra into
 * dishes and lists each dish with name, count and price. It shows the "totalPrice" extra as both
 * the total and the amount to pay. Two radio buttons are kept mutually exclusive by their
 * listeners, with online payment on by default. submit checks the name and phone, turns dishes
 * into id/number pairs and posts to saveOrder4Takeout. On success it opens PayingActivity for
 * online payment, then closes.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.main.PayingActivity;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单人点餐下单：确认所点的菜（"data"：image、name、cid、mallPrice、itemCount）和总价，
 * 填写联系人、电话、备注，选择在线支付或到店支付后提交。
 */
public class SingleOrderSubmitActivity extends BaseActivity implements View.OnClickListener {

	private JSONArray dishes;
	private String totalPrice;
	private EditText edtName, edtPhone, edtRemark;
	private RadioButton rbPayOnline, rbPayShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_order_submit);
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("提交订单");

		totalPrice = getIntent().getStringExtra("totalPrice");
		try {
			dishes = new JSONArray(getIntent().getStringExtra("data"));
		} catch (Exception e) {
			dishes = new JSONArray();
		}
		LinearLayout linDishList = (LinearLayout) findViewById(R.id.lin_check_order_dish_list);
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < dishes.length(); i++) {
			JSONObject dish = dishes.optJSONObject(i);
			View row = inflater.inflate(R.layout.item_check_order_dish_list, linDishList, false);
			((TextView) row.findViewById(R.id.item_check_order_dish_name)).setText(dish.optString("name"));
			((TextView) row.findViewById(R.id.item_check_order_dish_number)).setText("x" + dish.optString("itemCount"));
			((TextView) row.findViewById(R.id.item_check_order_dish_price)).setText("￥" + dish.optString("mallPrice"));
			linDishList.addView(row);
		}
		((TextView) findViewById(R.id.tv_check_order_total_price)).setText("合计：￥" + totalPrice);
		((TextView) findViewById(R.id.tv_single_order_real_to_pay)).setText("￥" + totalPrice);

		edtName = (EditText) findViewById(R.id.edt_check_order_name);
		edtPhone = (EditText) findViewById(R.id.edt_check_order_phone);
		edtRemark = (EditText) findViewById(R.id.edt_check_order_remark);
		rbPayOnline = (RadioButton) findViewById(R.id.rb_single_order_pay_online);
		rbPayShop = (RadioButton) findViewById(R.id.rb_single_order_pay_shop);
		// Without a RadioGroup, each listener unchecks the other button. setChecked fires only
		// when the state changes, so the pair settles after one round.
		rbPayOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rbPayShop.setChecked(!isChecked);
			}
		});
		rbPayShop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rbPayOnline.setChecked(!isChecked);
			}
		});
		// This fires the listener, which unchecks rbPayShop, so online payment starts selected.
		rbPayOnline.setChecked(true);
		findViewById(R.id.tv_check_order_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tv_check_order_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String name = edtName.getText().toString().trim();
		String phone = edtPhone.getText().toString().trim();
		// The name is trimmed, so whitespace alone is rejected before any request.
		if (name.length() == 0) {
			Toast.makeText(this, "请填写联系人", Toast.LENGTH_LONG).show();
			return;
		}
		// The phone rule lives in BasicTool.isCellphone; when it fails, nothing is sent.
		if (!BasicTool.isCellphone(phone)) {
			Toast.makeText(this, "手机号码格式不对", Toast.LENGTH_LONG).show();
			return;
		}
		// Captured as final so the response callback can tell which path to take.
		final boolean payOnline = rbPayOnline.isChecked();
		JSONArray menus = new JSONArray();
		try {
			for (int i = 0; i < dishes.length(); i++) {
				JSONObject dish = dishes.getJSONObject(i);
				JSONObject menu = new JSONObject();
				// Each dish is sent as its cid and itemCount. A dish missing either stops the
				// loop, and the order is still posted with the entries built so far.
				menu.put("id", dish.getString("cid"));
				menu.put("number", dish.getString("itemCount"));
				menus.put(menu);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, "orderPlus/1234/saveOrder4Takeout",
				RequestParamUtils.postTakeOutOrder(name, phone, "", "", edtRemark.getText().toString(),
						payOnline ? "1" : "0", menus, "", ""),
				new BaseAsnycResponse(this, "提交中", 0) {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject resultObject = new JSONObject(result);
							Toast.makeText(SingleOrderSubmitActivity.this, "订单提交成功", Toast.LENGTH_LONG).show();
							// Only online payment opens the pay screen, passing orderIds,
							// orderCodes and total from the response.
							if (payOnline) {
								Intent intent = new Intent(SingleOrderSubmitActivity.this, PayingActivity.class);
								intent.putExtra("orderIds", resultObject.getString("orderIds"));
								intent.putExtra("orderCodes", resultObject.getString("orderCodes"));
								intent.putExtra("isNeedJump", true);
								intent.putExtra("sumCount", resultObject.getString("total"));
								startActivity(intent);
							}
							// The screen closes in both payment cases. A missing response key
							// throws before this line, leaving the screen open after the success
							// toast.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(SingleOrderSubmitActivity.this, message, Toast.LENGTH_LONG).show();
					}
				});
	}
}
