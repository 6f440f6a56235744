/*
 * 购物车列表：Shows the shopping cart stored in the local LitePal database, grouped into one entry per
 * shop. Each onResume calls initData, which reads all saved ShopCarProduct rows, switches between
 * the empty and non-empty layouts, groups products by shop id into ShopCar objects, sets their
 * starting flags and builds a new ShopCarAdapter. The adapter is given the select-all box, total,
 * submit view and both layouts so it can update them itself. The same fragment is hosted by
 * MainActivity and ShopCarActivity, and initView and onClick branch on the host class.
 */
package com.solrolor.eservice.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.ShopCarAdapter;
import com.solrolor.eservice.bean.ShopCar;
import com.solrolor.eservice.bean.ShopCarProduct;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.ShopCarActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 购物车列表
 */
public class ShopCartFrag extends Fragment implements View.OnClickListener {
	// 页面参数
	private View view;
	private Activity activity;
	private RelativeLayout emptyLayout;
	private LinearLayout unemptyLayout;
	private TextView tvGoAndLook;
	private ListView lvShopCar;
	private CheckBox cBoxSelectAll;
	private TextView tvTotalMoney;
	private TextView tvSubmit;
	/**
	 * Recreated on every resume from freshly built ShopCar groups rather than refreshed in place.
	 */
	private ShopCarAdapter adapter;
	// 数据参数
	private List<ShopCarProduct> shopCarProducts;
	private List<ShopCar> shopCars;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_shop_car, container, false);
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * 页面样式内容初始化
	 */
	private void initView() {
		ImageView imgBack = (ImageView) view.findViewById(R.id.title_left_back);
		TextView tvtitle = (TextView) view
				.findViewById(R.id.title_content_text);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
		unemptyLayout = (LinearLayout) view.findViewById(R.id.unempty_layout);
		tvGoAndLook = (TextView) view.findViewById(R.id.shopcart_to_activity);
		lvShopCar = (ListView) view.findViewById(R.id.lvShopCar);
		cBoxSelectAll = (CheckBox) view.findViewById(R.id.cBoxSelectAll);
		tvTotalMoney = (TextView) view.findViewById(R.id.tvTotalMoney);
		tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);

		// The back arrow is shown only when hosted by ShopCarActivity; inside MainActivity it
		// stays as the layout defines it.
		if (activity.getClass().equals(ShopCarActivity.class)) {
			imgBack.setVisibility(View.VISIBLE);
		}
		tvtitle.setText(R.string.shopcar_title);
		tvtitle.setVisibility(View.VISIBLE);
		tvSubmit.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		tvGoAndLook.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list in step with products added or removed from
		// other screens.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		shopCars = new ArrayList<ShopCar>();
		shopCarProducts = DataSupport.findAll(ShopCarProduct.class);
		// An empty or null query result shows the empty layout and skips building the adapter.
		if (null == shopCarProducts || shopCarProducts.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			unemptyLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			unemptyLayout.setVisibility(View.VISIBLE);
			HashSet<String> shopIdSet = new HashSet<String>();
			HashSet<String> shopNameSet = new HashSet<String>();
			for (ShopCarProduct product : shopCarProducts) {
				shopIdSet.add(product.getShopId());
				shopNameSet.add(product.getShopName());
			}
			// Each shop id gets one ShopCar holding every product with that id; for products
			// A(shop1), B(shop2), C(shop1) this gives shop1 with [A, C] and shop2 with [B].
			// HashSet iteration means shop order is not the order products were saved.
			for (String shopId : shopIdSet) {
				ShopCar shopCar = new ShopCar();
				shopCar.setShopId(shopId);
				List<ShopCarProduct> list = new ArrayList<ShopCarProduct>();
				for (ShopCarProduct product : shopCarProducts) {
					if (product.getShopId().equals(shopId)) {
						System.out.println(product.getShopName());
						// The shop name is overwritten by each matching product, so the group
						// takes the name of its last product.
						shopCar.setShopName(product.getShopName());
						list.add(product);
					} else {
						continue;
					}
				}
				shopCar.setProducts(list);
				shopCars.add(shopCar);
			}
			for (ShopCar shopCar : shopCars) {
				// Before the adapter sees them, each shop and product gets selection flag 1 and
				// each shop gets editing flag 2.
				shopCar.setIsSelected(1);
				shopCar.setIsEditing(2);
				List<ShopCarProduct> products = shopCar.getProducts();
				for (ShopCarProduct product : products) {
					product.setIsSelected(1);
				}
			}
			adapter = new ShopCarAdapter(activity, shopCars, cBoxSelectAll,
					tvTotalMoney, tvSubmit, emptyLayout, unemptyLayout);
			lvShopCar.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.shopcart_to_activity:
			// Inside MainActivity the home tab is checked directly; from any other host
			// MainActivity is started with flag 1 and FLAG_ACTIVITY_CLEAR_TOP, and the current
			// activity finishes.
			if (activity.getClass().equals(MainActivity.class)) {
				((MainActivity) activity).mGroup.check(R.id.tab_home); // 模拟点击主页
			} else {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				activity.finish();
			}
			break;

		case R.id.title_left_back:
			activity.finish();
			break;
		default:
			break;
		}
	}
}
