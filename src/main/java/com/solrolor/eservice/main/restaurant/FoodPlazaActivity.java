/*
 * Shows a paged list of restaurants that can be narrowed through four filter tabs, each opening
 * one shared drop-down popup. onCreate starts a location request, wires the views, builds the four
 * option lists from string-array resources and fires the first category and shop queries, then
 * opens the tab chosen by the "fiterPosition" extra. Picking a popup item stores the tab and row
 * in curSelectFilterPosition and curSelectFilterItemPosition, which httpPost(3, …) reads to build
 * the shop query; pull-down and pull-up resend that query. AsyncRequest routes each response by
 * its tag, and initListData and initListView rebuild the parallel list and shopList and set a
 * fresh adapter.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.CommAdapter2;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.inteface.LoctaionInteface;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.main.restaurant.common.ActionBarControl;
import com.solrolor.eservice.main.restaurant.common.ObjectUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.utils.Arith;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.GetLocation;
import com.solrotra.busservice.common.AppSettings;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美食广场页面
 * 
 */
public class FoodPlazaActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {

	private int pageIndex = 0;// 页索引
	private int pageSize = 10;// 页大小
	/**
	 * Set by onRefresh and cleared in AsyncRequest.resultCallBack after layout.refreshFinish, so
	 * whichever response arrives next ends the pull-down indicator.
	 */
	private boolean isFreshing = false;// 是否正在刷新
	/**
	 * Same role as isFreshing for pull-up: set by onLoadMore, cleared after layout.loadmoreFinish.
	 */
	private boolean isLoading = false;
	/**
	 * Sent as "type" only in the tag 1 query; nothing in this class changes it.
	 */
	private String sortType = "1";

	private PullToRefreshLayout layout;
	private PullableListView listView;
	private CommAdapter<String> adapter;
	/**
	 * Row maps parsed from the same JSON array as shopList, so index i in both refers to one shop;
	 * list feeds the adapter and shopList supplies what an item tap passes on.
	 */
	private List<Map<String, Object>> list;
	private ArrayList<Shop> shopList;

	private RelativeLayout distanceFilterLayout;
	private RelativeLayout tasteFilterLayout;
	private RelativeLayout sortFilterLayout;
	private RelativeLayout typeFilterLayout;
	/**
	 * Built from resources in initFilters; a tag 2 response then appends its "cateClass" entries
	 * after them, so popup positions index into the combined list.
	 */
	private List<Map<String, Object>> tasteFilterList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> distanceFilterList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> sortFilterList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> typeFilterList = new ArrayList<Map<String, Object>>();
	private PopupWindow sortPopup;
	private PopupWindow filterPopup;

	private CommAdapter2 filterAdapter;
	/**
	 * Which of the four tabs (0 distance, 1 taste, 2 sort, 3 type) the current query uses;
	 * httpPost sends it plus one as "optionType".
	 */
	private int curSelectFilterPosition;
	/**
	 * Row chosen in that tab's popup; httpPost sends it as several id fields, and 0 also makes
	 * updateFilterText keep the default tab title.
	 */
	private int curSelectFilterItemPosition;
	private PopupWindow filterPopupWindow;
	/**
	 * Tab whose list is loaded in the popup right now; compared with curSelectFilterPosition so a
	 * row is highlighted only in the tab it was picked from.
	 */
	private int tempFilterPosition;
	/**
	 * Anchor tab of the popup, kept so the item and dismiss listeners, which are created once, act
	 * on the tab shown last.
	 */
	private ViewGroup curLocationViewGroup;
	private int tempInt;
	private RelativeLayout lintLayout;
	private GetLocation getLocation;
	/**
	 * Filled asynchronously by the location callback; until it fires both stay 0.0.
	 */
	private double longtude;
	private double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_food_plaza);
		// Location is requested first so its callback has the most time to fill longtude and
		// latitude before a query reads them.
		getLongitudeAndLatitude();
		initHeadView();
		initView();
		// Runs after initView because the requests it fires end in initListView, which needs
		// listView and layout.
		initData();
		initPopwindow();

	}

	/**
	 * 初始化PopupWindow
	 */
	private void initPopwindow() {

		Intent intent = getIntent();
		if (intent != null) {
			tempInt = intent.getIntExtra("fiterPosition", 0);
			// Delayed by 100 ms so the activity window and the anchor tab views exist before
			// showAsDropDown anchors the popup to them.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					chooseFiterType(tempInt);
				}
			}, 100);
		}

	}

	private void initHeadView() {

		ViewGroup actionBar = (ViewGroup) findViewById(R.id.layout_actionbar);
		new ActionBarControl(this, actionBar).setMainNavigation("美食广场");
		findViewById(R.id.title_second_right_home).setOnClickListener(this);
	}

	private void initView() {

		distanceFilterLayout = (RelativeLayout) findViewById(R.id.distanceFilterLayout);
		distanceFilterLayout.setOnClickListener(this);
		tasteFilterLayout = (RelativeLayout) findViewById(R.id.tasteFilterLayout);
		tasteFilterLayout.setOnClickListener(this);
		sortFilterLayout = (RelativeLayout) findViewById(R.id.sortFilterLayout);
		sortFilterLayout.setOnClickListener(this);
		typeFilterLayout = (RelativeLayout) findViewById(R.id.typeFilterLayout);
		typeFilterLayout.setOnClickListener(this);
		layout = (PullToRefreshLayout) findViewById(R.id.pullFoodPlazaLayout);
		lintLayout = (RelativeLayout) findViewById(R.id.lintLayout);
		// Outside the city whose ID ends with "city0001", the list area is hidden and lintLayout
		// is shown instead; the queries still run.
		if (!AppSettings.getCurCityID().endsWith("city0001")) {
			lintLayout.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
		}
		listView = (PullableListView) findViewById(R.id.pullFoodPlazaListView);
		layout.setOnRefreshListener(this, true);
		listView.setPullUp(true);
		listView.setPullDown(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = list.get(position);

				Intent intent = new Intent(FoodPlazaActivity.this,
						ShopMainActivity.class);
				// shopList shares the position of list because initListView builds both from one
				// JSON array, in the same order, and appends to them together.
				intent.putExtra("shop", (Serializable) shopList.get(position));
				startActivity(intent);
			}

		});
	}

	private void initData() {

		initFilters();
		// The first tag 3 request was already built inside initFilters, before these lines run, so
		// it went out with both positions at their default 0.
		int tempInt = getIntent().getIntExtra("fiterPosition", 0);
		curSelectFilterPosition = tempInt;// 默认选项
		curSelectFilterItemPosition = 0;// 默认选项

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * 选择筛选选项
	 * 
	 * @param tempInt
	 */
	private void chooseFiterType(int tempInt) {

		// Values match the tab indices used by onClick and showFilterPopupWindow; anything outside
		// 0 to 3 opens nothing.
		switch (tempInt) {
		case 0:

			showFilterPopupWindow(distanceFilterLayout);
			break;

		case 1:

			showFilterPopupWindow(tasteFilterLayout);
			break;

		case 2:

			showFilterPopupWindow(sortFilterLayout);
			break;

		case 3:

			showFilterPopupWindow(typeFilterLayout);
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化筛选数据
	 */
	private void initFilters() {

		String[] distanceFilterNameArray = getResources().getStringArray(
				R.array.distance_filter_name_array);
		String[] distanceFilterIdArray = getResources().getStringArray(
				R.array.distance_filter_id_array);
		// Name and id arrays are paired by index, so each id array needs at least as many entries
		// as its name array or the loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < distanceFilterNameArray.length; i++) {

			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("name", distanceFilterNameArray[i]);
			tempMap.put("id", distanceFilterIdArray[i]);
			distanceFilterList.add(tempMap);
		}

		String[] tasteFilterNameArray = getResources().getStringArray(
				R.array.taste_filter_name_array);
		String[] tasteFilterIdArray = getResources().getStringArray(
				R.array.taste_filter_id_array);
		for (int i = 0; i < tasteFilterNameArray.length; i++) {

			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("name", tasteFilterNameArray[i]);
			tempMap.put("id", tasteFilterIdArray[i]);
			tasteFilterList.add(tempMap);
		}
		// Fetches the category options; whenever the response arrives, its entries are added to
		// tasteFilterList after the resource entries.
		httpPost(2, getString(R.string.loading_tip), 1);

		// 获取筛选结果
		httpPost(3, getString(R.string.loading_tip), 1);

		String[] sortFilterNameArray = getResources().getStringArray(
				R.array.sort_filter_name_array);
		String[] sortFilterIdArray = getResources().getStringArray(
				R.array.sort_filter_id_array);
		for (int i = 0; i < sortFilterNameArray.length; i++) {

			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("name", sortFilterNameArray[i]);
			tempMap.put("id", sortFilterIdArray[i]);
			sortFilterList.add(tempMap);
		}

		String[] typeFilterNameArray = getResources().getStringArray(
				R.array.type_filter_name_array);
		String[] typeFilterIdArray = getResources().getStringArray(
				R.array.type_filter_id_array);
		for (int i = 0; i < typeFilterNameArray.length; i++) {

			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("name", typeFilterNameArray[i]);
			tempMap.put("id", typeFilterIdArray[i]);
			typeFilterList.add(tempMap);
		}

	}

	/**
	 * 获取经纬度 百度
	 */
	private void getLongitudeAndLatitude() {
		getLocation = new GetLocation(this, new LoctaionInteface() {
			@Override
			public void onSucceed(BDLocation loctaion) {
				longtude = loctaion.getLongitude();
				latitude = loctaion.getLatitude();

			}

			@Override
			public void onLose(String errorMsg) {
				com.solrolor.eservice.utils.T.showShort(FoodPlazaActivity.this, "定位失败");
			}

		});

	}

	protected void setListSort(int checkedId) {}

	/**
	 * 发送请求
	 * 
	 * @param tag
	 *            标记1：获取商家信息 2：获取筛选分类 3：获取各种筛选的分类
	 * @param msg
	 *            提示信息
	 */
	private void httpPost(int tag, String msg, int type) {

		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {

			// Tag 1 posts the shop list query with px carrying latitude and py carrying longtude.
			if (tag == 1) {

				object.put("type", sortType);
				object.put("px", latitude);
				object.put("py", longtude);
				object.put("pageIndex", pageIndex);
				object.put("pageSize", 10000);
				params.put("param", object);
				relativeUrl = "catering/1234/catering/queryCateringList";

			} else if (tag == 2) {

				// 获取筛选选项
				params.put("param", object);
				relativeUrl = "catering/1234/catering/queryCateringOptions";

			} else if (tag == 3) {

				// 获取多个筛选的结果
				getLongitudeAndLatitude();
				// The shop query asks for up to 10000 rows per page and reads the position from
				// BaseMainApp's fields, not from longtude and latitude; the
				// getLongitudeAndLatitude call above only starts a new request whose result
				// arrives later.
				object.put("pageSize", 10000);
				object.put("pageIndex", pageIndex);
				object.put("lat", BaseMainApp.getInstance().locationLatitude + "");
				object.put("lon", BaseMainApp.getInstance().locationLontitude + "");
				// Example: the taste tab with row 2 picked sends optionType 2 and, through the
				// branch below, cateClassId set to the "id" string of tasteFilterList row 2 rather
				// than the number 2; every other tab sends the row position in all four id fields.
				object.put("optionType", curSelectFilterPosition + 1);
				object.put("nearDistanceId", curSelectFilterItemPosition);
				object.put("cateClassId", curSelectFilterItemPosition);
				if (curSelectFilterPosition == 1) {

					String idStr = tasteFilterList.get(
							curSelectFilterItemPosition).get("id").toString();
					object.put("cateClassId", idStr);
				}
				object.put("sortId", curSelectFilterItemPosition);
				object.put("otherId", curSelectFilterItemPosition);
				params.put("param", object);
				relativeUrl = "catering/1234/catering/queryCateringShops";

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request is posted even if building the JSON threw; AsyncRequest carries tag and type
		// so the response reaches the matching handler.
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequest(
				this, tag, msg, type));
	}

	/**
	 * 加载PullableListView数据
	 * 
	 * @param jsonArr
	 *            ：PullableListView数据字符串
	 */
	private void initListView(JSONArray jsonArr) {

		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<Shop>>() {
		}.getType();
		// Gson maps each array element to a Shop while jsonArrToList makes the matching row maps,
		// giving the two parallel lists.
		ArrayList<Shop> tempArrayList = gson.fromJson(jsonArr.toString(), type);
		// An empty list means a first load or a refresh (initListData cleared it), so both lists
		// are replaced; otherwise this page is appended to each.
		if (list == null || list.size() == 0) {

			shopList = tempArrayList;
			list = BasicTool.jsonArrToList(jsonArr.toString());
		} else {

			list.addAll(BasicTool.jsonArrToList(jsonArr.toString()));
			shopList.addAll(tempArrayList);
		}

		// A new adapter over the full list is set on every call, rather than notifying the old
		// one.
		adapter = new CommAdapter<String>(this, list,
				R.layout.item_restaurant_square) {
			@Override
			public void convert(CommViewHolder holder, Map<String, Object> item) {

				ImageView ivIco = (ImageView) holder
						.getView(R.id.item_res_square_ico);
				ImageView waimaiImage = (ImageView) holder
						.getView(R.id.waimaiImage);
				TextView tvName = (TextView) holder
						.getView(R.id.item_res_square_name);
				RatingBar rbStar = (RatingBar) holder
						.getView(R.id.item_res_square_evaluate);
				TextView tvType = (TextView) holder
						.getView(R.id.item_res_square_type);
				TextView tvDistance = (TextView) holder
						.getView(R.id.item_res_square_distance);

				String logoPath = String.valueOf(item.get("logoPath"));
				ComParamsSet.setFoodPlazaIcoHeight(FoodPlazaActivity.this,
						ivIco);
				tvType.setText(ObjectUtils.nullStrToEmpty(item.get("cateClassNames")));
				BaseApplication.imageLoader.displayImage(logoPath, ivIco,
						BaseApplication.options);
				tvName.setText(String.valueOf(item.get("name")));
				// A missing "star" gives "null" through String.valueOf(null), which shows no stars.
				try {
					rbStar.setRating(Float.parseFloat(String.valueOf(item
							.get("star"))));
				} catch (NumberFormatException e) {
					rbStar.setRating(0f);
				}

				// Only the exact string "1" shows the takeout icon; a missing key yields "null"
				// and hides it.
				if (String.valueOf(item.get("HAS_TAKEOUT")).equals("1")) {
					waimaiImage.setVisibility(View.VISIBLE);
				} else {
					waimaiImage.setVisibility(View.GONE);
				}

				try {
					// A missing or non-numeric distance throws inside this try, so that row's
					// distance text is left as it was.
					double distance = Double.parseDouble(String.valueOf(item
							.get("distance")));
					// Example: 850 takes the metre branch through StringUtils.cutoutInt; 2500
					// takes the other branch as Arith.div("2500.0", "1000") followed by "km".
					if (distance < 1000) {
						tvDistance.setText(StringUtils.cutoutInt(distance)
								+ "m");
					} else {
						tvDistance
								.setText(Arith.div(distance + "", "1000")
										+ "km");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化ListView数据
	 * 
	 * @param dataObj
	 * @param type
	 *            ：1 (初始化) 2 (下拉刷新) 3 （加载更多）
	 */
	public void initListData(JSONObject dataObj, int type)
			throws JSONException {
		int rows = 0;
		// rows counts this page only and drives showPage; it stays 0 when the "data" array is
		// empty.
		List<Map<String, Object>> pageList = BasicTool.jsonArrToList(dataObj.getString("data"));
		if (pageList != null && pageList.size() > 0)
			rows = pageList.size();

		JSONArray jsonArr = dataObj.getJSONArray("data");
		// Initial load and refresh clear list, so initListView replaces the data; for load-more,
		// list keeps the earlier pages and this page's rows are appended.
		if ((type == 1 || type == 2) && list != null) {
			list.clear();
		}
		initListView(jsonArr);
		showPage(rows);
	}

	/**
	 * 加载更多控制
	 * 
	 * @param rows
	 */
	private void showPage(int rows) {
		// Example: a page of 7 rows is below pageSize 10, so pull-up is switched off; 10 rows
		// leaves it on.
		if (rows < pageSize) {
			listView.setPullUp(false);
		} else {
			listView.setPullUp(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:

			finish();
			break;

		case R.id.title_second_right_home:

			Intent intent = new Intent(FoodPlazaActivity.this,
					RestaurantSearchActivity.class);
			startActivity(intent);
			break;

		case R.id.distanceFilterLayout:

			// Each tab resets the row to 0 before the popup opens, so the popup highlights that
			// tab's first row until another is chosen.
			curSelectFilterPosition = 0;
			curSelectFilterItemPosition = 0;
			chooseFiterType(0);
			break;

		case R.id.tasteFilterLayout:

			curSelectFilterPosition = 1;
			curSelectFilterItemPosition = 0;
			chooseFiterType(1);
			break;
		case R.id.sortFilterLayout:

			curSelectFilterPosition = 2;
			curSelectFilterItemPosition = 0;
			chooseFiterType(2);
			break;
		case R.id.typeFilterLayout:

			curSelectFilterPosition = 3;
			curSelectFilterItemPosition = 0;
			chooseFiterType(3);
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the shared filter popup under the tapped tab with that tab's options. The first call
	 * builds the window and its listeners; later calls either close it when it is showing or swap
	 * in the new list and show it again, so tapping a tab while the popup is open closes it
	 * instead of switching lists.
	 */
	private void showFilterPopupWindow(ViewGroup locationViewGroup) {

		curLocationViewGroup = locationViewGroup;
		List<Map<String, Object>> tempFilterList;

		switch (locationViewGroup.getId()) {
		case R.id.distanceFilterLayout:
			tempFilterList = distanceFilterList;
			tempFilterPosition = 0;
			break;

		case R.id.tasteFilterLayout:
			tempFilterList = tasteFilterList;
			tempFilterPosition = 1;
			break;

		case R.id.sortFilterLayout:
			tempFilterList = sortFilterList;
			tempFilterPosition = 2;
			break;

		case R.id.typeFilterLayout:
			tempFilterList = typeFilterList;
			tempFilterPosition = 3;
			break;

		default:
			tempFilterList = distanceFilterList;
			tempFilterPosition = 0;
			break;
		}

		setArrowUp(locationViewGroup);
		if (filterPopupWindow == null) {

			filterPopupWindow = new PopupWindow(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			View inflate = getLayoutInflater().inflate(
					R.layout.pop_plaza_filter, null, false);
			ListView listView = (ListView) inflate
					.findViewById(R.id.lv_plaza_sort);
			// The adapter starts with the list of the tab that first opened the popup; later tabs
			// replace it through setData.
			filterAdapter = new CommAdapter2<String>(FoodPlazaActivity.this,
					tempFilterList, R.layout.item_food_restaurant_filter) {

				@Override
				public void convert(CommViewHolder holder,
						Map<String, Object> item, int position) {

					TextView filterTextView = (TextView) holder
							.getView(R.id.item_food_restaurant_filter_text);
					filterTextView.setText(item.get("name").toString());

					// 是否被选中
					if ((tempFilterPosition == curSelectFilterPosition)
							&& position == curSelectFilterItemPosition) {

						filterTextView.setTextColor(getResources().getColor(
								R.color.orange_bg));
					} else {
						filterTextView.setTextColor(getResources().getColor(
								R.color.color_33));
					}
				}
			};
			listView.setAdapter(filterAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					clearFilterStatus();
					// 筛选按钮箭头向下
					setArrowDown(curLocationViewGroup);
					// The tag 3 query below reads the tab and row committed here, and
					// updateFilterText depends on the new row.
					curSelectFilterPosition = tempFilterPosition;
					curSelectFilterItemPosition = position;
					filterPopupWindow.dismiss();
					List<Map<String, Object>> adapterFilterList = filterAdapter
							.getData();

					Map<String, Object> itemMap = adapterFilterList
							.get(position);
					String itemName = itemMap.get("name").toString();
					updateFilterText(curLocationViewGroup, itemName);
					String idStr = itemMap.get("id").toString();
					httpPost(3, getString(R.string.loading_tip), 1);
				}
			});
			filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

					// Runs on every close, including outside touches, so the arrow never stays up.
					setArrowDown(curLocationViewGroup);
				}
			});
			filterPopupWindow.setContentView(inflate);
			filterPopupWindow.setOutsideTouchable(true);
			filterPopupWindow.setFocusable(true);
			// On older Android versions a PopupWindow without a background does not close on
			// outside touches; the empty BitmapDrawable supplies one.
			filterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			filterPopupWindow.showAsDropDown(locationViewGroup, 0, 0);
		} else if (filterPopupWindow.isShowing()) {

			filterPopupWindow.dismiss();
		} else {

			filterAdapter.setData(tempFilterList);
			filterPopupWindow.showAsDropDown(locationViewGroup, 0, 0);
		}
	}

	/**
	 * 选中筛选功能时设箭头向上
	 * 
	 * @param view
	 */
	private void setArrowUp(ViewGroup view) {
		// Expects child 1 of each tab layout to be the arrow ImageView; any other child order
		// throws ClassCastException.
		ImageView arrowImageView = (ImageView) view.getChildAt(1);
		arrowImageView.setImageResource(R.drawable.shou);
	}

	/**
	 * 设箭头向下
	 * 
	 * @param view
	 */
	private void setArrowDown(ViewGroup view) {
		ImageView arrowImageView = (ImageView) view.getChildAt(1);
		arrowImageView.setImageResource(R.drawable.ico_down);
	}

	/**
	 * 更新筛选后筛选显示的文字
	 * 
	 * @param view
	 * @param paramStr
	 */
	private void updateFilterText(ViewGroup view, String paramStr) {

		// Every tab title is reset to its default first, so only the tab just picked can show a
		// chosen value.
		TextView reaResTitleTextView000 = (TextView) distanceFilterLayout
				.getChildAt(0);
		reaResTitleTextView000.setText("附近");

		TextView reaResTitleTextView00 = (TextView) tasteFilterLayout
				.getChildAt(0);
		reaResTitleTextView00.setText("美食");

		TextView reaResTitleTextView0 = (TextView) sortFilterLayout
				.getChildAt(0);
		reaResTitleTextView0.setText("智能排序");

		TextView reaResTitleTextView1 = (TextView) typeFilterLayout
				.getChildAt(0);
		reaResTitleTextView1.setText("筛选");

		// 点击了筛选条目
		if (curSelectFilterItemPosition != 0) {

			TextView reaResTitleTextView = (TextView) view.getChildAt(0);
			reaResTitleTextView.setText(paramStr);
		}
	}

	private void clearFilterStatus() {

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh restarts at the first page, and type 2 makes initListData clear list before
		// loading.
		pageIndex = 0;
		isFreshing = true;
		httpPost(3, getString(R.string.refresh_tip), 2);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// pageIndex is advanced before the request so the next page number is sent; type 3 keeps
		// earlier rows and appends the new ones.
		pageIndex++;
		isLoading = true;
		httpPost(3, getString(R.string.refresh_tip), 3);
	}

	/**
	 * Callback bound to one request; tag picks the handler and type is passed on to initListData.
	 */
	private class AsyncRequest extends AsyncCallBack {
		private int tag;
		private String msg;
		private int type;

		public AsyncRequest(Context context, int tag, String msg, int type) {
			super(context);
			this.tag = tag;
			this.msg = msg;
			this.type = type;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				// The indicator flags are checked before dispatching on tag, so a tag 2 response
				// that arrives first also finishes a pending refresh or load-more.
				if (isFreshing) {
					layout.refreshFinish(0);
					isFreshing = false;
				}
				if (isLoading) {
					layout.loadmoreFinish(0);
					isLoading = false;
				}
				if (tag == 1) {
					initListData(data, type);
				} else if (tag == 2) {
					// The category list sits at data.data.cateClass in the response, one level
					// deeper than the shop rows.
					JSONArray jsonArray = data.getJSONObject("data")
							.getJSONArray("cateClass");
					tasteFilterList
							.addAll(BasicTool.jsonArrToList(jsonArray.toString()));
				} else if (tag == 3) {
					initListData(data, type);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			// Returned to AsyncCallBack as the loading message: loading_tip for filter queries,
			// refresh_tip for pull actions.
			return msg;
		}

	}

}
