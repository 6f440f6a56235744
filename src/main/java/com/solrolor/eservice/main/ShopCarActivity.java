/*
 * Hosts the shopping cart screen. It registers itself with the app-wide activity list and inflates
 * the cart layout. It then puts a ShopCartFrag, given the argument from="ShopCart", into the
 * shop_cart_content container.
 */
package com.solrolor.eservice.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.main.frag.ShopCartFrag;

public class ShopCarActivity extends BaseFragmentActivity {

	@SuppressWarnings("unused")
	private static final String TAG = ShopCarActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		BaseMainApp.getInstance().addActivity(this);// 将此Activity添加到管理队列中
		setContentView(R.layout.layout_shop_cart);
		initView();
	}

	private void initView() {
		FragmentManager fgManager = getSupportFragmentManager();
		FragmentTransaction transition = fgManager.beginTransaction();

		ShopCartFrag shopCartFrag = new ShopCartFrag();
		Bundle fragBundle = new Bundle();
		fragBundle.putString("from", "ShopCart");
		shopCartFrag.setArguments(fragBundle);

		// replace swaps out any fragment already in the container, and the "ShopCart" tag lets the
		// fragment be found later by name.
		transition.replace(R.id.shop_cart_content, shopCartFrag, "ShopCart");
		transition.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
