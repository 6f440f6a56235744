/*
 * Shows one product's detail screen: an image carousel, name, short description, price, an HTML
 * description in a WebView and a quantity stepper, all filled from the product JSON and HTML given
 * to the three-argument constructor. The selection list and total arrive as the host activity's
 * intent extras "selectMap" and "totalPrice", and this product is matched by the intent's "sid".
 * Each minus or add tap builds an entry, merges it into selectMenu through addSelectMenuItem,
 * refreshes the cart badge, sets the activity result and recomputes the total. The cart button
 * opens a dialog over that list, and the reserve button checks count, list and login before
 * opening the order screen.
 */
package com.solrolor.eservice.main.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.ViewPageAdapter;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.ViewPageDataHandler;
import com.solrolor.eservice.common.listener.ViewPageDotsListener;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.ShowSelectAlertDialog;
import com.solrolor.eservice.main.restaurant.SingleOrderSubmitActivity;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.T;
import com.solrolor.eservice.utils.WebViewInitTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息详情 点击 下单 购物车 中间界面 的fragment
 */
public class MenuDetailFrag extends Fragment implements View.OnClickListener {
	private View view;
	private TextView tvMenuPrice;
	private TextView tvMenuNumber;
	/**
	 * Quantity of this product on this screen; starts at 0 and is seeded in initView from a
	 * selectMenu entry whose cid equals the intent's sid.
	 */
	private int number = 0;
	private TextView tvShopcartNumber;
	/**
	 * Decimal string taken from the intent, then recomputed by addSelectMenuItem from every
	 * entry's mallPrice times itemCount.
	 */
	private String totalPrice;
	/**
	 * Selected entries keyed by "cid"; addSelectMenuItem updates entries with a matching cid
	 * instead of adding a second one.
	 */
	private List<Map<String, Object>> selectMenu;
	private ShowSelectAlertDialog dialog;

	private List<View> imageViews = null;// 广告视图集合
	private ViewPager viewPager;
	private LinearLayout pointLinear;// 所有圆点
	private List<ImageView> dots = null;// 底部小圆点
	private ViewPageDotsListener pageDotsListener = null;// 页卡切换监听器
	private Context context;
	private JSONObject productData;
	private String detail;

	public MenuDetailFrag() {
		super();
	}

	/**
	 * Supplies the product JSON read by initView and onClick and the HTML read by initWebView; the
	 * no-argument constructor leaves both unset.
	 */
	public MenuDetailFrag(Context context, JSONObject productData, String detail) {
		super();
		this.context = context;
		this.productData = productData;
		this.detail = detail;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_menu_detail, container, false);

		initView();

		return view;
	}

	private void initView() {
		ComParamsSet.setMenuDetaiImageHeight(getActivity(), (RelativeLayout) view.findViewById(R.id.frag_main_border));

		// 团餐广告
		viewPager = (ViewPager) view.findViewById(R.id.viewPagerGroupMeal);
		pointLinear = (LinearLayout) view.findViewById(R.id.frag_main_dot_border_group_meal);
		// A missing or malformed imageList only leaves the carousel empty; the text fields below
		// are still filled.
		try {
			initViewPager(productData.getJSONArray("imageList"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView tvMenuName = (TextView) view.findViewById(R.id.tv_menu_detail_name);
		TextView tvMenuIntroduce = (TextView) view.findViewById(R.id.tv_menu_detail_function);
		tvMenuPrice = (TextView) view.findViewById(R.id.menu_price);
		TextView tvMenuMinus = (TextView) view.findViewById(R.id.item_dining_order_minus);
		tvMenuNumber = (TextView) view.findViewById(R.id.item_dining_order_number);
		TextView tvMenuAdd = (TextView) view.findViewById(R.id.item_dining_order_add);
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview_menu_detail);
		rlShopcart = (FrameLayout) view.findViewById(R.id.rl_menu_detail_shopcart);
		TextView tvReserve = (TextView) view.findViewById(R.id.tv_menu_detail_dish_reserve);
		tvShopcartNumber = (TextView) view.findViewById(R.id.tv_shop_menu_detail_shopcart_number);

		try {
			tvMenuName.setText(productData.getString("name"));
			tvMenuIntroduce.setText(productData.getString("shortDesc"));
			tvMenuPrice.setText("￥" + Arith.get2Decimal(productData.getString("mallPrice")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Selection and total come from the caller as a JSON array string and a price string; an
		// absent or empty selectMap starts an empty list.
		String select = getActivity().getIntent().getStringExtra("selectMap");
		totalPrice = getActivity().getIntent().getStringExtra("totalPrice");

		if (select == null || select.equals("")) {
			selectMenu = new ArrayList<Map<String, Object>>();// 已选择的菜单
		} else {
			selectMenu = BasicTool.jsonArrToList(select);
		}

		tvMenuNumber.setText("" + number);

		// If an entry's cid equals this product's sid, its itemCount is shown, and it also becomes
		// number when it is all digits: "3" sets number to 3, while "2.5" is shown but number
		// stays 0.
		for (int i = 0; i < selectMenu.size(); i++) {
			String cid = String.valueOf(selectMenu.get(i).get("cid"));
			if (getActivity().getIntent().getStringExtra("sid").equals(cid)) {
				String itemCount = String.valueOf(selectMenu.get(i).get("itemCount"));
				if (itemCount.matches("[0-9]+")) {
					number = Integer.parseInt(itemCount);
				}
				tvMenuNumber.setText(itemCount);
			}
		}

		tvMenuMinus.setOnClickListener(this);
		tvMenuAdd.setOnClickListener(this);
		rlShopcart.setOnClickListener(this);
		tvReserve.setOnClickListener(this);

		initWebView();
	}

	// 团餐广告
	public void initViewPager(JSONArray advArray) {
		try {
			int len = advArray.length();
			if (len >= 1) {
				ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(getActivity(), pointLinear, 1);
				imageViews = getImgList(advArray, len);
				dots = vpDataHandler.getDots(len);
				viewPager.setAdapter(new ViewPageAdapter(imageViews));
				viewPager.setOnPageChangeListener(pageDotsListener = new ViewPageDotsListener(dots, viewPager, null, null));
				pageDotsListener.timeStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	public List<View> getImgList(JSONArray advArray, int len) {
		List<View> imageViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		imageViews.clear();

		for (int i = 0; i < len; i++) {
			try {
				View view = inflater.inflate(R.layout.item_viewpager_image, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
				String imageUrl = advArray.getJSONObject(i).getString("image");
				BaseApplication.imageLoader.displayImage(imageUrl, imageView, BaseApplication.advOptions);
				imageViews.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return imageViews;
	}

	private void initWebView() {
		WebView webView = (WebView) view.findViewById(R.id.webview_menu_detail);
		// Loads the HTML built from detail with a null base URL, so relative links in it have no
		// page to resolve against.
		webView.loadDataWithBaseURL(null, WebViewInitTool.getHtmlData(detail), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_dining_order_minus:
			// The count never goes below 0, and the entry is still sent at 0 so addSelectMenuItem
			// can remove it from the list.
			if (number > 0) {
				number--;
			}
			tvMenuNumber.setText("" + number);
			try {
				// The entry carries the intent's sid as cid and the new count as an Integer; it
				// replaces the count on any matching entry.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", productData.getString("image"));
				map.put("name", productData.getString("name"));
				map.put("cid", getActivity().getIntent().getStringExtra("sid"));
				map.put("mallPrice", productData.getString("mallPrice"));
				map.put("itemCount", number);
				this.addSelectMenuItem(map);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.item_dining_order_add:
			number++;
			tvMenuNumber.setText("" + number);
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("image", productData.getString("image"));
				map.put("name", productData.getString("name"));
				map.put("cid", getActivity().getIntent().getStringExtra("sid"));
				map.put("mallPrice", productData.getString("mallPrice"));
				map.put("itemCount", number);
				this.addSelectMenuItem(map);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.rl_menu_detail_shopcart:
			// The dialog receives the current list and total, both kept up to date by
			// addSelectMenuItem.
			dialog = new ShowSelectAlertDialog(getActivity(), rlShopcart, selectMenu, totalPrice, 0);
			dialog.show();
			break;
		case R.id.tv_menu_detail_dish_reserve:
			// Checks run in order: positive count, non-empty list, then login; a user who is not
			// logged in is sent to LoginActivity and the order screen is not opened.
			if (number <= 0) {
				T.show(getActivity(), getString(R.string.dining_menu_order_number), 2);
				return;
			}
			if (selectMenu.size() == 0) {
				T.show(getActivity(), getString(R.string.restaurant_submit_tip), 2);
				return;
			}
			if (!BaseMainApp.getInstance().isLogin) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			try {
				Intent intent = new Intent(getActivity(), SingleOrderSubmitActivity.class);
				// The whole selection, not only this product, is passed as JSON together with the
				// running total.
				intent.putExtra("data", BasicTool.listToJsonString(selectMenu));
				intent.putExtra("totalPrice", totalPrice);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Adds the item* keys the selection dialog reads, merges by cid, drops entries whose count is
	 * empty, "null" or "0", then refreshes badge, activity result and total.
	 */
	private void addSelectMenuItem(Map<String, Object> map) {
		// 已选弹窗读 itemImage、itemName、itemPrice
		map.put("itemImage", map.get("image"));
		map.put("itemName", map.get("name"));
		map.put("itemPrice", map.get("mallPrice"));
		if (selectMenu.size() == 0) {
			selectMenu.add(map);
		} else {
			int tag = 0;
			// A matching entry gets the count as a String; with no match the whole map is
			// appended. Example: cid A at "2", minus gives "1", minus again gives "0" and the
			// backward loop removes A.
			for (int i = 0; i < selectMenu.size(); i++) {
				String selectId = String.valueOf(selectMenu.get(i).get("cid"));
				String id = String.valueOf(map.get("cid"));
				if (id.equals(selectId)) {
					selectMenu.get(i).put("itemCount", String.valueOf(map.get("itemCount")));
					tag++;
				}
			}
			if (tag == 0) {
				selectMenu.add(map);
			}
			// Walks from the end so removing an index does not shift the next unchecked entry.
			for (int i = selectMenu.size() - 1; i >= 0; i--) {
				String itemCount = String.valueOf(selectMenu.get(i).get("itemCount"));
				if (itemCount == null || itemCount.equals("null") || itemCount.equals("") || itemCount.equals("0")) {
					selectMenu.remove(i);
				}
			}
		}

		if (selectMenu.size() == 0) {
			tvShopcartNumber.setVisibility(View.GONE);
		} else {
			tvShopcartNumber.setVisibility(View.VISIBLE);
		}
		// The badge counts distinct entries, not units: two of A and one of B show 2.
		tvShopcartNumber.setText(selectMenu.size() + "");

		setCountResult();
		// 计算总额
		totalPrice = "0.00";
		for (int i = 0; i < selectMenu.size(); i++) {
			Map<String, Object> selectMap = selectMenu.get(i);
			totalPrice = Arith.add(totalPrice,
					Arith.mul(String.valueOf(selectMap.get("mallPrice")), String.valueOf(selectMap.get("itemCount"))));
		}
	}

	/**
	 * Cart button; also handed to ShowSelectAlertDialog when it opens.
	 */
	private FrameLayout rlShopcart;

	/**
	 * Returns this product's count and "sid" to the host activity with result code 200; set each
	 * time the count changes, since the activity's result is taken when it finishes.
	 */
	private void setCountResult() {
		Intent intent = new Intent();
		intent.putExtra("itemCount", number);
		intent.putExtra("sid", getActivity().getIntent().getStringExtra("sid"));
		getActivity().setResult(200, intent);
	}
}
