/*
 * Shows an order's shop, item count, total and product rows from the JSON in the "data" extra, and
 * lets the user submit a refund request with a typed reason. setProductsInfo writes into the views
 * that initView finds, and it also stores the order id and order code that httpPost later sends.
 * Pressing save posts those values, with the member id and the reason, to the doRefund path.
 * ShopHomeTask then shows the server's message and closes the screen when the state is "0".
 */
package com.solrolor.eservice.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApplicationForDrawbackActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvShopName;
	private TextView tvTime;
	private LinearLayout linProducts;
	private TextView tvNum;
	private TextView tvProductPrice;
	private EditText etContent;
	private Button btnSave;
	
	private String oid;
	private String data;
	private String orderCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_orderapplicationfordrawback);
		initView();
		// Must follow initView, because setProductsInfo writes into the views initView looks up.
		getIntentData();
	}
	
	private void getIntentData(){
		try {
			Intent intent = getIntent();
			// Without this extra nothing is filled in and oid and orderCode stay null.
			// JSONObject.put with a null value leaves the key out, so a later save sends neither
			// of them.
			if (intent.hasExtra("data")) {
				data = intent.getStringExtra("data");
				
				JSONObject obj = new JSONObject(data);
				setProductsInfo(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置头部
	 */
	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvTitle.setText(R.string.application_monery);
	}
	
	private void initView(){
		initHeadView();
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvTime = (TextView) findViewById(R.id.tvTime);
		linProducts = (LinearLayout) findViewById(R.id.linProducts);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvProductPrice = (TextView) findViewById(R.id.tvProductPrice);
		etContent = (EditText) findViewById(R.id.etContent);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
	}
	
	private void setProductsInfo(JSONObject obj) throws JSONException{
		tvShopName.setText(obj.getString("shopName"));
		tvNum.setText("共"+obj.getString("productSum")+"件商品");
		tvProductPrice.setText("合计：￥"+obj.getString("productAmout"));
		oid = obj.getString("id");
		orderCode = obj.getString("orderCode");
		// Going through String.valueOf lets this parse the value whether it is a JSON array or a
		// string holding array text.
		JSONArray productArray = new JSONArray(String.valueOf(obj.get("orderProductList")));
		// Clears earlier rows so that a repeated call does not duplicate them.
		linProducts.removeAllViews();
		LayoutInflater inf = LayoutInflater.from(this);
		for (int i = 0; i < productArray.length(); i++) {
			JSONObject productObj = productArray.getJSONObject(i);
			View commonProduct = inf.inflate(R.layout.item_common_order, null);
			ImageView imgProduct = (ImageView)commonProduct.findViewById(R.id.imgProduct);
			TextView tvName = (TextView)commonProduct.findViewById(R.id.tvName);
			TextView tvPrice = (TextView)commonProduct.findViewById(R.id.tvPrice);
			TextView tvNum = (TextView)commonProduct.findViewById(R.id.tvNum);
			BaseApplication.imageLoader.displayImage(productObj.getString("mainImg"), imgProduct, BaseApplication.options);
			tvName.setText(productObj.getString("name"));
			tvPrice.setText("¥"+Arith.get2Decimal(productObj.getString("price")));
			tvNum.setText("×"+productObj.getString("qty"));
			
			View lineView = new View(this);
			lineView.setBackgroundColor(getResources().getColor(R.color.pure_white));
			// The separator is 5dp tall, converted to pixels for this screen, and stretches to
			// full width.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtils.dp2px(this, 5.0F));
			lineView.setLayoutParams(param);
			
			linProducts.addView(commonProduct);
			// A separator is added only between rows. For example, 3 products give rows 0, 1 and
			// 2, with separators after rows 0 and 1 only.
			if(productArray.length() - 1!= i){
				linProducts.addView(lineView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_back:
			finish();
			break;
		// Save sends the refund request with flag 1, the only flag httpPost fills in.
		case R.id.btnSave:
			httpPost(1, "");
			break;
		}
	}
	
	private void httpPost(int flag, String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		String relativeUrl = "";
		try {
			if (flag == 1) {
				object.put("id", oid);
				object.put("mid", AppSettingsFm.getMId());
				object.put("orderCode", orderCode);
				// The reason is read at click time and sent as typed, empty or not.
				object.put("rem", etContent.getText().toString());
				params.put("param", object);
				relativeUrl = "member/1234/doRefund";
			}
			ConnectUtil.postRequest(this, relativeUrl, params,
					new ShopHomeTask(this, flag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class ShopHomeTask extends AsyncCallBack {
		public ShopHomeTask(Context context, int flag) {
			super(context);
			this.flag = flag;
		}

		/**
		 * Chooses how the reply is handled, and only 1 is handled.
		 */
		private int flag;

		@Override
		public String getLoadingMsg() {
			return getString(R.string.upload_tip);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject object = result.getJSONObject("data");
				if (flag == 1) {
					// state is read with getString, so a numeric 0 from the server also matches
					// "0". finish() does not end this method, so the message toast still shows
					// after a successful submit.
					if(object.getString("state").equals("0")){
						finish();
					}
					Toast.makeText(OrderApplicationForDrawbackActivity.this, object.getString("msg"), 2000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
