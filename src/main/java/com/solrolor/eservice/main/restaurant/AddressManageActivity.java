/*
 * Shows the user's saved delivery addresses, loaded from the server, and marks each one by whether
 * it lies within the delivery range of the device's current position. A picked in-range address is
 * handed back to the caller. onCreate starts the location lookup and reads the range from the
 * intent. onResume reloads the list, and each response rebuilds the adapter and the item click
 * handler. A location fix sets curLatLng and redraws the rows. Rows without coordinates get them
 * from a POI search, and tapping a row in range returns RESULT_OK with its details and finishes.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.cusview.MyListView;
import com.solrolor.eservice.inteface.LoctaionInteface;
import com.solrolor.eservice.main.restaurant.adapter.BaseAbsListAdapter;
import com.solrolor.eservice.main.restaurant.baidu.BaiduMapUtilByRacer;
import com.solrolor.eservice.main.restaurant.baidu.BaiduMapUtilByRacer.PoiSearchListener;
import com.solrolor.eservice.main.restaurant.baidu.LocationBean;
import com.solrolor.eservice.main.restaurant.bean.Address;
import com.solrolor.eservice.main.restaurant.common.ActivityStartUtil;
import com.solrolor.eservice.main.restaurant.common.ListUtils;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.main.restaurant.engine.BaseAsnycResponse;
import com.solrolor.eservice.main.restaurant.engine.GsonParser;
import com.solrolor.eservice.main.restaurant.engine.RequestParamUtils;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.GetLocation;
import com.solrolor.eservice.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity implements
		OnClickListener {

	private ArrayList<Map<String, Object>> dataMapList = new ArrayList<Map<String, Object>>();

	private MyListView listView;
	private BaseAbsListAdapter adapter;
	private List<Address> addressList = new ArrayList<Address>();
	/**
	 * Stays null until the first location fix; row rendering and item clicks both check it before
	 * measuring distance.
	 */
	private LatLng curLatLng;
	/**
	 * Holds the latest POI search results and is overwritten by every row's search callback.
	 */
	private List<LocationBean> searchPoiList = new ArrayList<LocationBean>();
	/**
	 * Compared directly with DistanceUtil.getDistance results, so it must use the same unit as
	 * those distances.
	 */
	private double DELIVERY_SCOPE;
	private GetLocation getLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage_layout);
		initHeadView();
		getLongitudeAndLatitude();
		// The caller must pass "DELIVERY_SCOPE" as a numeric string extra; a missing extra or
		// non-numeric text makes parseDouble throw here.
		DELIVERY_SCOPE = Double.parseDouble(getIntent().getStringExtra(
				"DELIVERY_SCOPE"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume means adds and edits made in AddressAddActivity appear when
		// the user comes back.
		getUserAddress();
	}

	/**
	 * 获得用户经纬度
	 */
	private void getLongitudeAndLatitude() {

		// The success callback only records the position and redraws existing rows, so any
		// "locating" rows are re-rendered with their range status.
		getLocation = new GetLocation(this, new LoctaionInteface() {
			@Override
			public void onSucceed(BDLocation loctaion) {
				double longtude = loctaion.getLongitude();
				double latitude = loctaion.getLatitude();
				curLatLng = new LatLng(latitude, longtude);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLose(String message) {
				T.showShort(AddressManageActivity.this, "定位失败");
			}
		});
	}

	/**
	 * Requests the addresses for the current member id. The JSON reply carries the address array
	 * as a string under "result". A JSONException is only logged and leaves the current list and
	 * view as they were.
	 */
	private void getUserAddress() {
		ConnectUtil.postRequest(AddressManageActivity.this,
				"info/1234/userInfo/queryAddresses",
				RequestParamUtils.getAddress(AppSettingsFm.getNewMId()),
				new BaseAsnycResponse(AddressManageActivity.this, "正在加载", 0) {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String addressArray = jsonObject
									.getString("result");

							// Replaces the list object itself, so initView must build a new
							// adapter around it; notifying the old adapter would still show the
							// old list.
							addressList = GsonParser
									.parseList(
											addressArray,
											new TypeToken<ArrayList<Address>>() {
											});
							initView();
							// The listener is reattached because initView looks up listView again
							// on every load.
							setListViewOnclick();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(AddressManageActivity.this, message,
								Toast.LENGTH_LONG).show();
					}

				});
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvAdd = (TextView) findViewById(R.id.newAddress);
		tvAdd.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("地址管理");
	}

	/**
	 * Tapping needs a location fix first. Address dimension is used as latitude and longitude as
	 * longitude. For example, a distance of 3200 against a scope of 3000 shows the out-of-range
	 * toast and keeps the screen open. Empty or non-numeric coordinates make parseDouble throw,
	 * and the catch asks the user to complete the address.
	 */
	protected void setListViewOnclick() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (curLatLng == null) {
					Toast.makeText(AddressManageActivity.this, "定位失败，请检查网路",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						Address address = addressList.get(position);
						LatLng loaction = new LatLng(Double.parseDouble(address
								.getDimension()), Double.parseDouble(address
								.getLongitude()));
						double distance = DistanceUtil.getDistance(loaction,
								curLatLng);
						if (distance > DELIVERY_SCOPE) {
							Toast.makeText(AddressManageActivity.this,
									"不在配送范围之内", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent();
							intent.putExtra("name", address.getName());
							intent.putExtra("phone", address.getMobile());
							// Province, city, region and street are joined without separators,
							// unlike the list row, which inserts "省" after the province.
							intent.putExtra(
									"address",
									address.getProvince()
											+ address.getCity()
											+ address.getRegion()
											+ address.getAddr());
							intent.putExtra("lat", address.getDimension());
							intent.putExtra("lon", address.getLongitude());
							intent.putExtra("addressId", address.getAddr_id());

							// The caller reads name, phone, address, lat, lon and addressId from
							// this intent in its activity result.
							setResult(RESULT_OK, intent);
							finish();
						}
					} catch (Exception e) {
						Toast.makeText(AddressManageActivity.this,
								"无法定位准确位置，请补全地址信息！", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Builds a new adapter for each load. Every row inflates a fresh view and ignores convertView,
	 * so each redraw repeats the status work below, including any POI search.
	 */
	private void initView() {
		listView = (MyListView) findViewById(R.id.listView);
		adapter = new BaseAbsListAdapter(this, addressList) {
			@Override
			public View inflate(final int position, View convertView,
					ViewGroup parent) {
				final Address address = addressList.get(position);
				View view = View.inflate(AddressManageActivity.this,
						R.layout.listview_item_address, null);
				final LinearLayout peisonState = (LinearLayout) view
						.findViewById(R.id.peisongState);
				final TextView peisong_detail = (TextView) view
						.findViewById(R.id.peisong_detail);

				// With either coordinate missing, an asynchronous POI search by city and street
				// starts. On success, the first result's coordinates are written into this Address
				// object in memory, so later redraws and clicks use them. The callback also
				// updates the views captured for this row.
				if (StringUtils.isEmpty(address.getLongitude())
						|| StringUtils.isEmpty(address.getDimension())) {
					BaiduMapUtilByRacer.getPoiByPoiSearch(address.getCity(),
							address.getAddr(), 0,
							new PoiSearchListener() {
								@Override
								public void onGetSucceed(
										List<LocationBean> locationList,
										PoiResult res) {
									searchPoiList = locationList;
									System.out.println(searchPoiList.size());

									address.setLongitude(""
											+ searchPoiList.get(0)
													.getLongitude());
									address.setDimension(""
											+ searchPoiList.get(0).latitude);
									LatLng loaction = new LatLng(Double
											.parseDouble(address.getDimension()),
											Double.parseDouble(address
													.getLongitude()));
									double distance = DistanceUtil.getDistance(
											loaction, curLatLng);
									if (distance > DELIVERY_SCOPE) {
										peisong_detail.setText("不在配送范围之内");
									} else {
										peisonState.setVisibility(View.GONE);
									}
								}

								@Override
								public void onGetFailed() {
									System.out.println("failed");
								}
							});
				}

				// The text is chosen before the distance check: "complete the address" if
				// longitude is empty, otherwise "out of range". The panel is hidden only when the
				// distance is within scope. If parsing fails, for example while the POI search is
				// still pending, the panel stays visible with that text.
				if (curLatLng != null) {
					if (StringUtils.isEmpty(address.getLongitude())) {
						peisong_detail.setText("无法定位准确位置，请补全地址信息！");
					} else {
						peisong_detail.setText("不在配送范围之内");
					}
					try {
						LatLng loaction = new LatLng(Double.parseDouble(address
								.getDimension()), Double.parseDouble(address
								.getLongitude()));
						double distance = DistanceUtil.getDistance(loaction,
								curLatLng);
						if (distance > DELIVERY_SCOPE) {
							peisonState.setVisibility(View.VISIBLE);
						} else {
							peisonState.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						peisonState.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				} else {
					// Until the first fix arrives the row shows a locating message; the later
					// notifyDataSetChanged replaces it.
					peisonState.setVisibility(View.VISIBLE);
					peisong_detail.setText("正在定位中");
				}

				// A def_addr value of "1" marks the default address; any other value, including
				// null, leaves the label blank.
				if (StringUtils.isEquals(address.getDef_addr(), "1")) {
					((TextView) view.findViewById(R.id.deft_addr)).setText("默认");
				} else {
					((TextView) view.findViewById(R.id.deft_addr)).setText("");
				}

				((TextView) view.findViewById(R.id.userName))
						.setText(addressList.get(position).getName());

				((TextView) view.findViewById(R.id.userAddress)).setText(addressList
						.get(position).getProvince()
						+ "省"
						+ addressList.get(position).getCity()
						+ addressList.get(position).getRegion()
						+ addressList.get(position).getAddr());
				((TextView) view.findViewById(R.id.userPhone))
						.setText(addressList.get(position).getMobile());

				// The final position captured here ties each button to this row's entry in
				// addressList.
				Button update = (Button) view.findViewById(R.id.addressUpdate);
				update.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpUpdateAddress(position);
					}
				});
				Button delete = (Button) view.findViewById(R.id.addressDelete);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteAddress(position);
					}

				});
				return view;
			}
		};
		listView.setAdapter(adapter);
		ListUtils.setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * Sends the row's member id and address id. On success the whole list is fetched again rather
	 * than removing the entry locally, so positions stay consistent with the server.
	 */
	private void deleteAddress(final int position) {

		ConnectUtil.postRequest(AddressManageActivity.this,
				"info/1234/userInfo/delAddress",
				RequestParamUtils.delAddress(addressList.get(position)
						.getMember_id(), addressList.get(position).getAddr_id()),
				new BaseAsnycResponse(AddressManageActivity.this, "正在加载", 0) {

					@Override
					public void onSuccess(String result) {
						Toast.makeText(AddressManageActivity.this, "删除成功",
								Toast.LENGTH_LONG).show();
						getUserAddress();
					}

					@Override
					public void onFailure(String message) {
						Toast.makeText(AddressManageActivity.this, message,
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * The Address is passed as an intent extra, so it must be Serializable or Parcelable.
	 * AddressAddActivity receives it to edit the existing entry, and onResume reloads the list on
	 * return.
	 */
	private void jumpUpdateAddress(int position) {
		Intent i = new Intent(AddressManageActivity.this,
				AddressAddActivity.class);
		Address address = new Address();
		address = addressList.get(position);
		i.putExtra("address", address);
		startActivity(i);
	}

	/**
	 * The add button opens AddressAddActivity with no address extra. Back finishes without setting
	 * a result, so the caller gets the default canceled result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newAddress:
			ActivityStartUtil.start(this, AddressAddActivity.class);
			break;
		case R.id.title_left_back:
			finish();
			break;
		default:
			break;
		}
	}
}
