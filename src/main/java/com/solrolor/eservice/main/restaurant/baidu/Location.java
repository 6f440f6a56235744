/*
 * Picks a delivery location, either the device's current position or a place found by keyword in
 * the current city. GetLocation fills curLocation asynchronously. search needs it for the city,
 * and choose takes the province and district from it. choose writes the pick into Globalvariable's
 * static fields, sets isChooseLocation and closes, leaving the caller to read them.
 */
package com.solrolor.eservice.main.restaurant.baidu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.poi.PoiResult;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.inteface.LoctaionInteface;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.utils.GetLocation;
import com.solrolor.eservice.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收货位置：当前定位的位置或在所在城市中检索到的地点。选好后写入Globalvariable，由地址编辑界面读取。
 */
public class Location extends BaseActivity implements View.OnClickListener {

	private TextView tvCurrent;
	private EditText edtKeyword;
	private ListView listView;
	private BDLocation curLocation;
	/**
	 * Replaced by each successful search; list positions map directly onto it.
	 */
	private List<LocationBean> poiList = new ArrayList<LocationBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cat_activity_location);
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("选择位置");

		tvCurrent = (TextView) findViewById(R.id.location_current);
		tvCurrent.setText("正在定位中");
		tvCurrent.setOnClickListener(this);
		edtKeyword = (EditText) findViewById(R.id.location_keyword);
		findViewById(R.id.location_search).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.location_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes poiList because the adapter was built from it in the same
				// order.
				LocationBean bean = poiList.get(position);
				// The address passed is the POI's address followed by its name.
				choose(bean.city, bean.addStr + bean.locName, bean.latitude, bean.longitude);
			}
		});

		new GetLocation(this, new LoctaionInteface() {
			@Override
			public void onSucceed(BDLocation location) {
				// curLocation stays null until this succeeds. Until then, tapping the current
				// location does nothing and a search shows a failure toast.
				curLocation = location;
				tvCurrent.setText("当前位置：" + location.getAddrStr());
			}

			@Override
			public void onLose(String message) {
				tvCurrent.setText("定位失败");
			}
		});
	}

	/**
	 * 省和区取自当前定位（检索在定位所在城市进行）
	 */
	private void choose(String city, String address, double latitude, double longitude) {
		// curLocation is set here: list entries exist only after a search, which requires it, and
		// the current-location tap checks it first.
		Globalvariable.province = curLocation.getProvince();
		Globalvariable.city = city;
		Globalvariable.district = curLocation.getDistrict();
		Globalvariable.address = address;
		Globalvariable.latitude = latitude;
		Globalvariable.longitude = longitude;
		// The flag marks that the static fields hold a fresh choice.
		Globalvariable.isChooseLocation = true;
		finish();
	}

	private void search() {
		String keyword = edtKeyword.getText().toString().trim();
		// Checked before the keyword, so without a location even an empty keyword shows the toast.
		if (curLocation == null) {
			T.showShort(this, "定位失败");
			return;
		}
		// An empty keyword does nothing, with no message.
		if (keyword.length() == 0) {
			return;
		}
		BaiduMapUtilByRacer.getPoiByPoiSearch(curLocation.getCity(), keyword, 0,
				new BaiduMapUtilByRacer.PoiSearchListener() {
					@Override
					public void onGetSucceed(List<LocationBean> locationList, PoiResult res) {
						poiList = locationList;
						List<String> names = new ArrayList<String>();
						for (LocationBean bean : locationList) {
							names.add(bean.locName + "\n" + bean.addStr);
						}
						listView.setAdapter(new ArrayAdapter<String>(Location.this,
								android.R.layout.simple_list_item_1, names));
					}

					@Override
					public void onGetFailed() {
						T.showShort(Location.this, "没有找到该地点");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.location_current:
			if (curLocation != null) {
				// Street plus street number form the address for the current position.
				choose(curLocation.getCity(), curLocation.getStreet() + curLocation.getStreetNumber(),
						curLocation.getLatitude(), curLocation.getLongitude());
			}
			break;
		case R.id.location_search:
			search();
			break;
		default:
			break;
		}
	}
}
