/*
 * Hosts OrderFrag as the order list, passing an optional "from" extra to it as a fragment
 * argument. It also relays event-bus events of type 3, as a result string, to the
 * getWxAppPayResult JavaScript function in the fragment's WebView. orderFrag is public because the
 * event handler reaches through it to that WebView.
 */
package com.solrolor.eservice.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.eventbus.MyBusEvent;
import com.solrolor.eservice.main.frag.OrderFrag;

public class OrderListActivity extends BaseFragmentActivity {
	public OrderFrag orderFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(OrderListActivity.this);
		setContentView(R.layout.layout_shop_cart);
		initView();
	}

	/**
	 * 添加Fragment(订单列表)
	 */
	private void initView() {
		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		orderFrag = new OrderFrag();
		// Arguments are attached only when the extra is present, so OrderFrag gets none when it is
		// missing.
		String from = getIntent().getStringExtra("from");
		if (from!=null) {
			Bundle bundle = new Bundle();
			bundle.putString("from", from);
			orderFrag.setArguments(bundle);
		}
		// Places the fragment in the shop_cart_content container under the tag "order", replacing
		// anything already there.
		mTransaction.replace(R.id.shop_cart_content, orderFrag, "order");
		mTransaction.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onEventMainThread(MyBusEvent event) {
		// Code 0 maps to "success" and codes -1 and -2 to "fail". Any other code leaves null,
		// which string joining turns into the text 'null' in the script call.
		String resultTxt = null;
		switch (event.getCode()) {
        case 0:
        	resultTxt = "success";
			break;
        case -1:
        	resultTxt = "fail";
			break;
        case -2:
        	resultTxt = "fail";
			break;
		}
		
		// Each link of the chain is checked, so the call is skipped until the fragment's web child
		// and its WebView exist.
		if (event.getmType()==3&&orderFrag!=null&&orderFrag.brandFrag_web!=null&&orderFrag.brandFrag_web.wv!=null) {
			orderFrag.brandFrag_web.wv.loadUrl("javascript:getWxAppPayResult('"+resultTxt+"')");
		}
	}
}
