/*
 * Shows a restaurant's header (logo, name, star rating, description) and its set menus, and opens
 * the booking, takeout, comment and detail screens. The Shop comes from the "shop" extra or, if
 * that is absent, from queryCateringShops by "sid", using the first result. In both cases showShop
 * fills the views and then calls querySetMenus. Clicks are ignored until shop is set, because
 * every target screen reads fields from it. shopDetail turns the shop into the JSON string that
 * the detail and takeout screens receive.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.main.restaurant.common.ActionBarControl;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.main.restaurant.engine.GsonParser;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 餐饮门店主页：门店信息（点开门店介绍），以及包房预订、宴会餐预订、套餐、外卖点餐、门店评价的入口。
 * 由列表打开时带"shop"（Shop）；由广告打开时只带"sid"，先按sid查询门店。
 */
public class ShopMainActivity extends BaseActivity implements View.OnClickListener {

	private Shop shop;
	private ActionBarControl actionBarControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_main);
		actionBarControl = new ActionBarControl(this, (ViewGroup) findViewById(R.id.layout_actionbar));
		// The title stays empty until the shop is known.
		actionBarControl.setNoLocationNavigation("");
		findViewById(R.id.shop_main_room).setOnClickListener(this);
		findViewById(R.id.shop_main_banquet).setOnClickListener(this);
		findViewById(R.id.shop_main_takeout).setOnClickListener(this);
		findViewById(R.id.shop_main_comment).setOnClickListener(this);
		findViewById(R.id.shop_main_header).setOnClickListener(this);

		shop = (Shop) getIntent().getSerializableExtra("shop");
		if (shop != null) {
			showShop();
		} else {
			queryShop(getIntent().getStringExtra("sid"));
		}
	}

	private void queryShop(String sid) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("sid", sid);
			// pageIndex 0 with pageSize 1 asks for only the first match for this sid.
			object.put("pageIndex", 0);
			object.put("pageSize", 1);
			params.put("param", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, "catering/1234/catering/queryCateringShops", params, new AsyncCallBack(this) {
			@Override
			protected void resultCallBack(JSONObject result) {
				try {
					List<Shop> shops = GsonParser.parseList(result.getJSONObject("data").getString("data"),
							new TypeToken<List<Shop>>() {
							});
					// If nothing matches, shop stays null, the page keeps its empty layout and
					// every click is ignored.
					if (shops != null && shops.size() > 0) {
						shop = shops.get(0);
						showShop();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getLoadingMsg() {
				return getString(R.string.loading_tip);
			}
		});
	}

	private void showShop() {
		actionBarControl.setNoLocationNavigation(shop.getName());
		ImageView ivLogo = (ImageView) findViewById(R.id.shop_main_logo);
		BaseApplication.imageLoader.displayImage(shop.getLogoPath(), ivLogo, BaseApplication.options);
		((TextView) findViewById(R.id.shop_main_name)).setText(shop.getName());
		RatingBar rbStar = (RatingBar) findViewById(R.id.shop_main_star);
		try {
			// star is a string. Anything unparsable, including null, shows zero stars.
			rbStar.setRating(Float.parseFloat(shop.getStar()));
		} catch (Exception e) {
			rbStar.setRating(0);
		}
		((TextView) findViewById(R.id.shop_main_desc)).setText(StringUtils.isEmpty(shop.getSHOP_DESC()) ? "" : shop.getSHOP_DESC());
		// The banquet entry shows only when the shop flags it, and takeout only when HAS_TAKEOUT
		// is exactly "1".
		findViewById(R.id.shop_main_banquet).setVisibility(shop.isHasBanquet() ? View.VISIBLE : View.GONE);
		findViewById(R.id.shop_main_takeout).setVisibility(
				StringUtils.isEquals(shop.getHAS_TAKEOUT(), "1") ? View.VISIBLE : View.GONE);
		// Set menus need the shop's sid, so they are requested only after the shop is known.
		querySetMenus();
	}

	/**
	 * 门店的套餐：每个一行，点开套餐详情
	 */
	private void querySetMenus() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("sid", shop.getSid());
			params.put("param", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, "catering/1234/setMenu/getMenuList", params, new AsyncCallBack(this) {
			@Override
			protected void resultCallBack(JSONObject result) {
				LinearLayout setMenus = (LinearLayout) findViewById(R.id.shop_main_set_menus);
				// Rows are cleared first so a repeated call does not add duplicates.
				setMenus.removeAllViews();
				try {
					// Each entry needs gname, itemPrice and gid. A missing field stops the loop
					// there, and rows already added stay.
					JSONArray array = result.getJSONObject("data").getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject menu = array.getJSONObject(i);
						TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_shop_main_set_menu, setMenus, false);
						row.setText("套餐：" + menu.getString("gname") + "  ￥" + menu.getString("itemPrice"));
						// Copied into a final local so each row's listener opens its own set menu.
						final String gid = menu.getString("gid");
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ShopMainActivity.this, ComboMealDetailActivity.class);
								intent.putExtra("gid", gid);
								intent.putExtra("sid", shop.getSid());
								// The shop's sid is sent under both "sid" and "shopId".
								intent.putExtra("shopId", shop.getSid());
								startActivity(intent);
							}
						});
						setMenus.addView(row);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getLoadingMsg() {
				return getString(R.string.loading_tip);
			}
		});
	}

	/**
	 * 门店介绍（RestaurantDetailActivity、外卖的详情页读的"shopDetail"）
	 */
	private String shopDetail() {
		JSONObject object = new JSONObject();
		try {
			object.put("image", ObjectUtils.nullStrToEmpty(shop.getLogoPath()));
			object.put("name", ObjectUtils.nullStrToEmpty(shop.getName()));
			object.put("sid", ObjectUtils.nullStrToEmpty(shop.getSid()));
			// An empty or null star is sent as "0"; other fields pass through
			// ObjectUtils.nullStrToEmpty.
			object.put("star", StringUtils.isEmpty(shop.getStar()) ? "0" : shop.getStar());
			object.put("address", ObjectUtils.nullStrToEmpty(shop.getAddress()));
			object.put("tel", ObjectUtils.nullStrToEmpty(shop.getTel()));
			object.put("openTime", ObjectUtils.nullStrToEmpty(shop.getSTARTTIME()));
			object.put("closeTime", ObjectUtils.nullStrToEmpty(shop.getENDTIME()));
			object.put("shopDesc", ObjectUtils.nullStrToEmpty(shop.getSHOP_DESC()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public void onClick(View v) {
		// shop is null until the intent extra or the query supplies it.
		if (shop == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.shop_main_room:
			startReservation(1);
			break;
		case R.id.shop_main_banquet:
			startReservation(2);
			break;
		case R.id.shop_main_header:
			Intent detail = new Intent(this, RestaurantDetailActivity.class);
			detail.putExtra("shopDetail", shopDetail());
			startActivity(detail);
			break;
		case R.id.shop_main_takeout:
			Intent takeout = new Intent(this, ElemeOrderActivity.class);
			takeout.putExtra("shop", shop);
			takeout.putExtra("shopDetail", shopDetail());
			startActivity(takeout);
			break;
		case R.id.shop_main_comment:
			Intent comment = new Intent(this, GroupMealCommentActivity.class);
			comment.putExtra("type", "shop");
			// The comment screen gets the shop's eid as shopId, while set menus use sid.
			comment.putExtra("shopId", shop.getEid());
			startActivity(comment);
			break;
		default:
			break;
		}
	}

	/**
	 * type 1 包房，2 宴会餐
	 */
	private void startReservation(int type) {
		Intent intent = new Intent(this, DiningReservationActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("mid", shop.getMid());
		intent.putExtra("shopName", shop.getName());
		startActivity(intent);
	}
}
