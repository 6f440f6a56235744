package com.solrolor.eservice.main.restaurant.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.ElemeOrderSubmitActivity;
import com.solrolor.eservice.main.restaurant.ElemeShowSelectAlertDialog;
import com.solrolor.eservice.main.restaurant.MenuDetailActivity;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖点菜：左侧分类，右侧按分类分组的菜品（加减份数），底部购物车（总价、已选种数）和下单。
 * 已选的菜以 itemId、itemName、itemPrice、itemImage、itemCount 放入下单集合。
 */
public class FoodMenuOrderFrag extends Fragment implements View.OnClickListener {

	private static final String HEADER = "header";

	private View view;
	private String menuType;
	private Shop shop;

	private LinearLayout classLayout; // 左侧分类
	private ListView menuList; // 右侧菜品
	private TextView tvTotalPrice;
	private TextView tvSelectCount;
	private FrameLayout flCheck;

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // 分组标题行和菜品行
	private List<Integer> sectionPos = new ArrayList<Integer>();
	private List<Map<String, Object>> selectMenu = new ArrayList<Map<String, Object>>(); // 所选菜品,用于下单
	private String totalPrice = "0.00";
	private MenuAdapter adapter;

	public FoodMenuOrderFrag() {
	}

	public FoodMenuOrderFrag(String menuType, Shop shop) {
		this.menuType = menuType;
		this.shop = shop;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_roomorder_detail_menu, container, false);
		classLayout = (LinearLayout) view.findViewById(R.id.nume_layout);
		view.findViewById(R.id.item_text_content).setVisibility(View.GONE);
		tvTotalPrice = (TextView) view.findViewById(R.id.tv_dining_order_total);
		tvTotalPrice.setText("￥" + totalPrice);
		tvSelectCount = (TextView) view.findViewById(R.id.tv_room_order_menu_shopcart_number);
		menuList = (ListView) view.findViewById(R.id.listview_order_menu);
		flCheck = (FrameLayout) view.findViewById(R.id.rl_roomorder_detail_shopcart);
		flCheck.setOnClickListener(this);
		view.findViewById(R.id.tv_room_order_menu_reserve).setOnClickListener(this);
		adapter = new MenuAdapter(getActivity());
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> item = list.get(position);
				if (item.containsKey(HEADER)) {
					return;
				}
				// 菜品详情，返回时带回该菜的份数
				Intent intent = new Intent(getActivity(), MenuDetailActivity.class);
				intent.putExtra("sid", String.valueOf(item.get("itemId")));
				startActivityForResult(intent, 0);
			}
		});
		httpPost();
		return view;
	}

	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("mid", shop.getMid());
			object.put("menuType", menuType);
			params.put("param", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(getActivity(), "catering/1234/catering/BoxChooseMenu", params,
				new AsyncCallBack(getActivity()) {
					@Override
					protected void resultCallBack(JSONObject result) {
						try {
							initData(result.getJSONObject("data"));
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
	 * 菜单：oneLevel → twoLevel（分类）→ threeLevel（菜品）
	 */
	private void initData(JSONObject data) throws JSONException {
		list.clear();
		sectionPos.clear();
		classLayout.removeAllViews();
		JSONArray oneLevel = data.optJSONArray("oneLevel");
		if (oneLevel == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < oneLevel.length(); i++) {
			JSONArray twoLevel = oneLevel.getJSONObject(i).optJSONArray("twoLevel");
			if (twoLevel == null) {
				continue;
			}
			for (int k = 0; k < twoLevel.length(); k++) {
				JSONObject second = twoLevel.getJSONObject(k);
				final int position = list.size();
				sectionPos.add(position);
				Map<String, Object> header = new HashMap<String, Object>();
				header.put(HEADER, second.getString("name"));
				list.add(header);
				JSONArray threeLevel = second.optJSONArray("threeLevel");
				if (threeLevel != null) {
					for (int j = 0; j < threeLevel.length(); j++) {
						JSONObject dish = threeLevel.getJSONObject(j);
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("itemId", dish.getString("id"));
						item.put("itemName", dish.getString("name"));
						item.put("itemPrice", dish.getString("mallPrice"));
						item.put("itemImage", dish.optString("image"));
						item.put("itemCount", 0);
						list.add(item);
					}
				}
				View itemView = inflater.inflate(R.layout.item_text_list, classLayout, false);
				TextView tvItem = (TextView) itemView.findViewById(R.id.item_text_content);
				tvItem.setText(second.getString("name"));
				tvItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuList.setSelection(position);
					}
				});
				classLayout.addView(itemView);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 菜品详情返回（200）：该菜的份数
		if (resultCode == 200 && data != null) {
			String itemId = data.getStringExtra("sid");
			int count = data.getIntExtra("itemCount", 0);
			for (Map<String, Object> item : list) {
				if (!item.containsKey(HEADER) && String.valueOf(item.get("itemId")).equals(itemId)) {
					item.put("itemCount", count);
					addDishMenu(item);
				}
			}
			updateMenuListView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_roomorder_detail_shopcart:
			new ElemeShowSelectAlertDialog(this, getActivity(), flCheck, selectMenu, totalPrice).show();
			break;
		case R.id.tv_room_order_menu_reserve:
			if (selectMenu.size() == 0) {
				T.show(getActivity(), getString(R.string.restaurant_submit_tip), 2);
			} else if (Double.parseDouble(totalPrice) < Double.parseDouble(lowestPrice())) {
				T.show(getActivity(), "满" + lowestPrice() + "元起送", 2);
			} else if (!BaseMainApp.getInstance().isLogin) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				Intent intent = new Intent(getActivity(), ElemeOrderSubmitActivity.class);
				intent.putExtra("shop", shop);
				intent.putExtra("totalPrice", totalPrice);
				intent.putExtra("cookieList", BasicTool.listToJsonString(selectMenu));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private String lowestPrice() {
		String price = shop.getLOWESTPRICE();
		return (price == null || price.length() == 0) ? "0" : price;
	}

	/**
	 * 刷新菜品列表（份数在已选弹窗中改过后）
	 */
	public void updateMenuListView() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 改变一道菜的份数：同一菜品只保留一项，份数为0的移出；重算总价和已选种数
	 */
	public void addDishMenu(Map<String, Object> item) {
		boolean found = false;
		for (Map<String, Object> map : selectMenu) {
			if (String.valueOf(map.get("itemId")).equals(String.valueOf(item.get("itemId")))) {
				map.put("itemCount", item.get("itemCount"));
				found = true;
			}
		}
		if (!found) {
			selectMenu.add(item);
		}
		for (int i = selectMenu.size() - 1; i >= 0; i--) {
			if (String.valueOf(selectMenu.get(i).get("itemCount")).equals("0")) {
				selectMenu.remove(i);
			}
		}
		totalPrice = "0.00";
		for (Map<String, Object> map : selectMenu) {
			totalPrice = Arith.add(totalPrice,
					Arith.mul(String.valueOf(map.get("itemCount")), String.valueOf(map.get("itemPrice"))));
		}
		tvTotalPrice.setText("￥" + totalPrice);
		if (selectMenu.size() == 0) {
			tvSelectCount.setVisibility(View.GONE);
		} else {
			tvSelectCount.setVisibility(View.VISIBLE);
			tvSelectCount.setText(selectMenu.size() + "");
		}
	}

	private class MenuAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		MenuAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return list.get(position).containsKey(HEADER) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> item = list.get(position);
			if (item.containsKey(HEADER)) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_text_list, parent, false);
				}
				((TextView) convertView.findViewById(R.id.item_text_content)).setText(String.valueOf(item.get(HEADER)));
				return convertView;
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_dining_order_menu_list, parent, false);
			}
			ImageView ivIco = (ImageView) convertView.findViewById(R.id.item_dining_order_ico);
			TextView tvName = (TextView) convertView.findViewById(R.id.item_dining_order_name);
			TextView tvPrice = (TextView) convertView.findViewById(R.id.item_dining_order_price);
			final TextView tvNumber = (TextView) convertView.findViewById(R.id.item_dining_order_number);
			View minus = convertView.findViewById(R.id.item_dining_order_minus);
			View add = convertView.findViewById(R.id.item_dining_order_add);
			BaseApplication.imageLoader.displayImage(String.valueOf(item.get("itemImage")), ivIco, BaseApplication.options);
			tvName.setText(String.valueOf(item.get("itemName")));
			tvPrice.setText("￥" + Arith.get2Decimal(String.valueOf(item.get("itemPrice"))));
			tvNumber.setText(String.valueOf(item.get("itemCount")));
			minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(String.valueOf(item.get("itemCount")));
					if (num > 0) {
						item.put("itemCount", num - 1);
						tvNumber.setText(String.valueOf(num - 1));
						addDishMenu(item);
					}
				}
			});
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(String.valueOf(item.get("itemCount")));
					item.put("itemCount", num + 1);
					tvNumber.setText(String.valueOf(num + 1));
					addDishMenu(item);
				}
			});
			return convertView;
		}
	}
}
