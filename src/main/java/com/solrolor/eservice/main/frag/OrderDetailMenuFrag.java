/*
 * Shows a room's menu for ordering and collects the chosen dishes. After the view is inflated, a
 * POST with the menu ID loads a three-level menu. Its "data" object builds two things: a
 * collapsible category panel, where first levels open to their second levels, and a sectioned dish
 * list, where each second level is a header row followed by its third-level dishes. The lists
 * classify, mListSectionPos and classTextViews share one index per second level, which lets a
 * category tap jump to its section. The list adapter receives this fragment, and addDishMenu keeps
 * selectMenu and both totals current; submitting needs a non-empty selection and a logged-in user.
 */
package com.solrolor.eservice.main.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.MenuOrderListAdapter;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.RoomOrderSubmitActivity;
import com.solrolor.eservice.main.restaurant.ShowSelectAlertDialog;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailMenuFrag extends Fragment implements View.OnClickListener {

	private View view;
	private JSONObject roomDetail; // 房间详情
	private String dateTime; // 预约时间
	private String time; // 预约时间

	private LinearLayout classLayout; // 中部分类下的布局
	private TextView headerTextView; // 右侧顶部消息

	private TextView tvTotalPrice; // 菜单总价 (包括桌数)
	private TextView tvSelectCount; // 已选的菜单种类数或数量

	private ListView menuList; // 右侧菜单列表数据
	private MenuOrderListAdapter menuAdapter; // 菜单适配器
	private ArrayList<Integer> mListSectionPos; // 各分组标题在列表中的位置
	private CommAdapter<String> adapter; // 分组适配器

	private ShowSelectAlertDialog dialog; // 显示已选菜单布局
	private FrameLayout flCheck; // 已选布局按钮
	private TextView tvSubmit; // 提交订单

	/**
	 * Both totals are kept as decimal strings and computed with Arith; totalPrice is the per-table
	 * sum and roomTotalPrice is that sum times tables.
	 */
	private String totalPrice = "0.00"; // 菜单总价
	private String roomTotalPrice = "0.00"; // 菜单总价(包括桌数)

	private boolean isListening = true; // 监听列表
	/**
	 * Defaults to 1 when roomDetail is null or has no readable "tables" value.
	 */
	private int tables = 1; // 桌数
	private String mid; // 菜单ID
	/**
	 * Entries are the maps passed to addDishMenu; a repeated id updates itemCount on the stored
	 * map rather than adding a second entry.
	 */
	private List<Map<String, Object>> selectMenu = new ArrayList<Map<String, Object>>(); // 所选菜单,用于下单
	private String boxId; // 酒店包房ID
	private List<String> classify; // 分类
	private List<String> classifyNumber;// 分类所选数量
	private List<View> classViews; // 分类View
	private List<TextView> classTextViews; // 分类内容View
	private View currentClassify; // 当前点击的分类
	/**
	 * Rows of the dish list: an empty map for each section header, then that section's dishes.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public OrderDetailMenuFrag() {
	}

	public OrderDetailMenuFrag(String mid, Context context, JSONObject roomDetail, String boxId, String dateTime, String time) {
		this.mid = mid;
		this.context = context;
		this.roomDetail = roomDetail;
		this.boxId = boxId;
		this.dateTime = dateTime;
		this.time = time;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_roomorder_detail_menu, container, false);
		initView();
		return view;
	}

	/**
	 * 初始化
	 */
	private void initView() {
		if (roomDetail != null) {
			try {
				// A missing or non-integer value leaves tables at 1.
				tables = roomDetail.getInt("tables");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		classLayout = (LinearLayout) view.findViewById(R.id.nume_layout);
		headerTextView = (TextView) view.findViewById(R.id.item_text_content);
		headerTextView.setVisibility(View.GONE);

		tvTotalPrice = (TextView) view.findViewById(R.id.tv_dining_order_total);
		tvTotalPrice.setText("￥" + totalPrice);
		tvSelectCount = (TextView) view.findViewById(R.id.tv_room_order_menu_shopcart_number);

		menuList = (ListView) view.findViewById(R.id.listview_order_menu);
		flCheck = (FrameLayout) view.findViewById(R.id.rl_roomorder_detail_shopcart);
		flCheck.setOnClickListener(this);
		tvSubmit = (TextView) view.findViewById(R.id.tv_room_order_menu_reserve);
		tvSubmit.setOnClickListener(this);

		// Only this request fills the menus, so nothing is drawn until its response arrives.
		httpPost(1, getString(R.string.loading_tip));
	}

	/**
	 * 请求
	 * 
	 * @param tag
	 *            请求标记
	 * @param msg
	 *            提示消息
	 */
	private void httpPost(int tag, String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		// Tag 1 is the only request built here; the response callback checks the same tag.
		if (tag == 1) {
			try {
				object.put("mid", mid);
				params.put("param", object);
				relativeUrl = "catering/1234/catering/BoxChooseMenu";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequst(getActivity(), tag, msg));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_roomorder_detail_shopcart:
			// A new dialog is made on each tap so it gets the current selection and total rather
			// than those of an earlier tap.
			dialog = new ShowSelectAlertDialog(getActivity(), flCheck, selectMenu, totalPrice, tables);
			setShowSelect();
			break;
		case R.id.tv_room_order_menu_reserve: // 搞定
			if (selectMenu.size() == 0) {
				T.show(getActivity(), getString(R.string.restaurant_submit_tip), 2);
			} else {
				// Without a login the user is sent to LoginActivity instead of the submit screen.
				if (!BaseMainApp.getInstance().isLogin) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					// If roomDetail is null, toString throws below and the catch keeps the
					// activity from starting.
					try {
						Intent intent = new Intent(context, RoomOrderSubmitActivity.class);
						// The price passed on is the total already multiplied by tables.
						intent.putExtra("totalPrice", roomTotalPrice);
						intent.putExtra("mid", mid);
						intent.putExtra("boxId", boxId);
						intent.putExtra("dateTime", dateTime);
						intent.putExtra("time", time);
						intent.putExtra("productData", roomDetail.toString());
						intent.putExtra("tables", tables);
						intent.putExtra("cookieList", BasicTool.listToJsonString(selectMenu));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}

	}

	private void setShowSelect() {
		dialog.show();
	}

	/**
	 * 初始化数据
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void initData(JSONObject data) throws JSONException {
		// A JSON error while building the category panel stops here, before the dish list is
		// built.
		initLeftMenu(data);
		initRightMenu(data);
	}

	/**
	 * 右侧菜单列表
	 * 
	 * @param data
	 * @throws JSONException
	 */
	private void initRightMenu(JSONObject data) throws JSONException {
		classify = new ArrayList<>();
		classifyNumber = new ArrayList<>();
		// getJSONArray throws rather than returning null when "oneLevel" is missing, so that case
		// reaches the catch in resultCallBack.
		JSONArray menuArray = data.getJSONArray("oneLevel");
		if (menuArray == null || menuArray.length() == 0)
			return;
		int len = menuArray.length();
		// lens counts rows already added to list, so it is the row where the next section header
		// goes.
		int lens = 0;
		mListSectionPos = new ArrayList<>();
		list = new ArrayList<>();
		for (int i = 0; i < len; i++) {
			// 一级菜单
			JSONObject object = menuArray.getJSONObject(i);
			if (object.has("twoLevel")) {
				// 二级菜单
				JSONArray array = object.getJSONArray("twoLevel");
				if (array == null || array.length() <= 0)
					continue;
				for (int k = 0; k < array.length(); k++) {
					// 二级菜单
					JSONObject secondObj = array.getJSONObject(k);
					secondObj.getString("name");
					classify.add(secondObj.getString("name"));
					// Placeholder row for this section's header.
					list.add(new HashMap<String, Object>());
					JSONArray threeLevel = null;
					if (secondObj.has("threeLevel")) {
						// 三级菜单
						threeLevel = secondObj.getJSONArray("threeLevel");
					} else {
						threeLevel = new JSONArray();
					}
					List<Map<String, Object>> mlist = BasicTool.jsonArrToList(threeLevel.toString());
					list.addAll(mlist);
					// Both branches store lens, which is still 0 at the very first entry; for
					// example, sections with 3 and 2 dishes start at rows 0 and 4, and a third
					// would start at 7.
					if (i == 0 && k == 0) {
						mListSectionPos.add(0);
					} else {
						mListSectionPos.add(lens);
					}
					int length = 0;
					if (secondObj.has("threeLevel")) {
						length = secondObj.getJSONArray("threeLevel").length();
					}
					// One row for the header plus one per dish.
					lens += length + 1;
				}
			}
		}
		// classifyNumber is passed while still empty; nothing in this fragment fills it.
		menuAdapter = new MenuOrderListAdapter(this, this.classify, this.mListSectionPos, this.list, tables, this.classifyNumber, context);
		menuList.setAdapter(menuAdapter);
		menuList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isListening) {
					int len = mListSectionPos.size();
					for (int i = 0; i < len; i++) {
						if (i == len - 1) {
							if (mListSectionPos.get(i) == firstVisibleItem) {
								headerTextView.setText(classify.get(i));
							}
						} else {
							// Matches the section's header row or the row just before the next
							// header, which is its last dish; with starts 0 and 4, first visible
							// rows 0 and 3 both show the first name, and rows in between leave the
							// text as it was.
							if (mListSectionPos.get(i) == firstVisibleItem || mListSectionPos.get(i + 1) - 1 == firstVisibleItem) {
								headerTextView.setText(classify.get(i));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 分类
	 * 
	 * @param data
	 */
	@SuppressLint("InflateParams")
	private void initLeftMenu(JSONObject data) throws JSONException {
		// Rebuilt on each call, in the same order in which initRightMenu adds classify names and
		// section starts.
		classTextViews = new ArrayList<>();
		JSONArray menuArray = data.getJSONArray("oneLevel");
		if (menuArray == null || menuArray.length() == 0)
			return;
		final int len = menuArray.length();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < len; i++) {
			JSONObject menuObject = menuArray.getJSONObject(i);
			// The checkbox handler reads this view by position: child 0 must be the linCbox row
			// (checkbox, then name) and child 1 the linItems container.
			View contentView = inflater.inflate(R.layout.item_menu_check_box, null);
			TextView tvName = (TextView) contentView.findViewById(R.id.tvName);
			LinearLayout linCbox = (LinearLayout) contentView.findViewById(R.id.linCbox);
			tvName.setText(menuObject.getString("name"));
			final LinearLayout linItems = (LinearLayout) contentView.findViewById(R.id.linItems);

			if (menuObject.has("twoLevel")) {
				JSONArray secondList = menuObject.getJSONArray("twoLevel");

				// A first level with no twoLevel key gets no view at all. So classLayout child
				// indices can differ from oneLevel indices, and the checkbox handler below finds
				// this category by its own view.
				if (secondList != null && secondList.length() > 0) {
					for (int j = 0; j < secondList.length(); j++) {
						JSONObject secondMenuItem = secondList.getJSONObject(j);

						View itemView = inflater.inflate(R.layout.item_text_list, null);
						final TextView tvItem = (TextView) itemView.findViewById(R.id.item_text_content);
						// A view's index here is its section index in classify and
						// mListSectionPos.
						classTextViews.add(tvItem);
						secondMenuItem.getString("name");
						tvItem.setText(secondMenuItem.getString("name"));
						tvItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = classTextViews.indexOf(tvItem);
								changeTextBG(index);
								if (mListSectionPos == null || mListSectionPos.size() == 0)
									return;
								// The modulo only keeps the index in range; with the shared order
								// it equals index.
								menuList.setSelection(mListSectionPos.get(index % mListSectionPos.size()));
								headerTextView.setText(classify.get(index % classify.size()));
							}
						});
						linItems.addView(itemView);
					}
				}
				linCbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout lin = (LinearLayout) v;
						CheckBox cBox = (CheckBox) lin.getChildAt(0);
						// The checkbox is toggled by hand from the row tap; checked means this
						// category is open.
						if (cBox.isChecked()) {
							cBox.setChecked(false);
							linItems.setVisibility(View.GONE);
							LinearLayout linItem = (LinearLayout) contentView;
							LinearLayout linCbxo = (LinearLayout) linItem.getChildAt(0);
							TextView tvName = (TextView) linCbxo.getChildAt(1);
							tvName.setTextColor(getResources().getColor(R.color.color_33));
						} else {
							cBox.setChecked(true);
							linItems.setVisibility(View.VISIBLE);
							// Loops up to the oneLevel count, which can exceed classLayout's child
							// count; getChildAt returns null past the end, hence the skip. Opening
							// one category closes every other and colours only this name with the
							// theme colour.
							for (int j = 0; j < len; j++) {
								if (classLayout.getChildAt(j) == null)
									continue;
								if (classLayout.getChildAt(j) != contentView) {
									LinearLayout linItem = (LinearLayout) classLayout.getChildAt(j);
									LinearLayout linCbxo = (LinearLayout) linItem.getChildAt(0);
									TextView tvName = (TextView) linCbxo.getChildAt(1);
									tvName.setTextColor(getResources().getColor(R.color.color_33));
									CheckBox box = (CheckBox) linCbxo.getChildAt(0);
									box.setChecked(false);
									LinearLayout linItems = (LinearLayout) linItem.getChildAt(1);
									linItems.setVisibility(View.GONE);
								} else {
									LinearLayout linItem = (LinearLayout) classLayout.getChildAt(j);
									LinearLayout linCbxo = (LinearLayout) linItem.getChildAt(0);
									TextView tvName = (TextView) linCbxo.getChildAt(1);
									tvName.setTextColor(getResources().getColor(R.color.theme_color));
								}
							}
						}
					}
				});
				classLayout.addView(contentView);
			}
		}
	}

	/**
	 * 改变分类字体背景颜色
	 * 
	 * @param id
	 */
	private void changeTextBG(int id) {
		// The tapped item turns white and all others color_ee; an index of -1 greys them all.
		int len = classTextViews.size();
		for (int i = 0; i < len; i++) {
			if (i != id)
				classTextViews.get(i).setBackgroundColor(getResources().getColor(R.color.color_ee));
			else
				classTextViews.get(i).setBackgroundColor(getResources().getColor(R.color.pure_white));
		}
	}

	/*----------------------------------外部方法-----------------------------------*/
	/**
	 * 右侧添加菜单(将已选的菜单添加到下单集合中)
	 * 
	 * @param item
	 *            所选菜单项
	 */
	public void addDishMenu(Map<String, Object> item) {
		if (selectMenu.size() == 0) {
			selectMenu.add(item);
		} else {
			boolean tag = false;
			for (int i = 0; i < selectMenu.size(); i++) {
				Map<String, Object> map = selectMenu.get(i);
				// Ids are compared as strings, so a numeric id and its text form match.
				String selectId = String.valueOf(map.get("id"));
				String addId = String.valueOf(item.get("id"));
				String.valueOf(item.get("itemCount"));
				if (selectId.equals(addId)) {
					map.put("itemCount", item.get("itemCount"));
					tag = true;
				}
			}
			if (!tag) {
				selectMenu.add(item);
			}
		}
		if (selectMenu.size() != 0) {
			totalPrice = "0.00";
			// The total is rebuilt from every entry on each call rather than adjusted by the
			// change; for example, 2 × 12.5 plus 1 × 8 gives 33, and with 2 tables the room total
			// is 66.
			for (int i = 0; i < selectMenu.size(); i++) {
				Map<String, Object> map = selectMenu.get(i);
				String price = String.valueOf(map.get("mallPrice"));
				String number = String.valueOf(map.get("itemCount"));
				totalPrice = Arith.add(totalPrice, Arith.mul(number, price));
			}
		}
		roomTotalPrice = Arith.mul(totalPrice, tables + "");
		tvTotalPrice.setText("￥" + totalPrice + "×" + tables + "(桌)" + "=￥" + roomTotalPrice);
		if (selectMenu.size() != 0) {
			// Zero-count entries are dropped only after summing, where they added nothing; walking
			// backwards keeps the remaining indices valid while removing.
			for (int i = selectMenu.size() - 1; i > -1; i--) {
				if (String.valueOf(selectMenu.get(i).get("itemCount")).equals("0")) {
					selectMenu.remove(i);
				}
			}
			tvSelectCount.setVisibility(View.VISIBLE);
			// The badge shows the number of distinct dishes, not the sum of their counts.
			tvSelectCount.setText(selectMenu.size() + "");
		} else {
			tvSelectCount.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Response handler for httpPost; tag selects how the result is used.
	 */
	private class AsyncRequst extends AsyncCallBack {
		private int tag;
		private String msg;

		public AsyncRequst(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				if (tag == 1) {
					// A missing "data" object or malformed menu is only printed, leaving both
					// menus empty.
					JSONObject data = result.getJSONObject("data");
					initData(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
