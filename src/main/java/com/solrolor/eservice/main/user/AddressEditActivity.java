/*
 * Adds (type 1) or edits (type 2) a member address, with region chosen level by level: province,
 * city, county, then optional town. Each region list is fetched from the server by parent id and
 * region grade, and AccountSafeTask routes each response by the same flag into the matching list
 * field. Picks made in the region dialog go into temp* fields and reach the committed fields only
 * when the dialog is confirmed with province, city and county set. The title-bar submit checks the
 * inputs and then posts the add or edit request, closing the page when the server reports state
 * "0".
 */
package com.solrolor.eservice.main.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址编辑页
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Comes from the "type" extra (default 0): 1 means add, 2 means edit; any other value sets no
	 * title and makes submit send nothing.
	 */
	private int type;
	/**
	 * Parsed only when type is 2; otherwise it stays null.
	 */
	private JSONObject addrObj;
	// 视图区
	private TextView tvProvince, tvCity, tvCounty, tvTown; // 省 市 区 街道
	private EditText etAddr, etName, etMobile, etAddrDetail;
	private CheckBox cBoxSelect;
	// 用于存储城市数据的地段名称、id等
	private List<Map<String, Object>> provinceData, cityData, countyData, townData;
	// 显示的数据
	private String provinceName = "", cityName = "", countyName = "", townName = "", townId = "";
	// 选择的数据
	private String provinceId, cityId, countyId;
	private String inputName, inputMobile, inputAddrDetail;

	private AlertDialog dialog;
	private View view1;

	/**
	 * Working copies changed by the region pickers; they are copied back to the committed fields
	 * only on confirm, so cancelling the dialog leaves the address unchanged.
	 */
	private String tempProvinceName = "", tempCityName = "", tempCountyName = "", tempTownName = "", tempTownId = "";
	private String tempProvinceId, tempCityId, tempCountyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_edit);
		getIntentData();
		initView();
	}

	// 获取上一页传过来的值
	private void getIntentData() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		if (type == 2) {
			String data = intent.getStringExtra("data");
			try {
				addrObj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		TextView tvSubmit = (TextView) findViewById(R.id.title_right_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvSubmit.setVisibility(View.VISIBLE);

		if (type == 1) {
			tvTitle.setText(R.string.address_manager_add_title);
		} else if (type == 2) {
			tvTitle.setText(R.string.address_manager_edit_title);
		}
		tvSubmit.setText(R.string.address_add_submit);
		imgBack.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	// 数据初始化
	private void initView() {
		initHeadView();
		// Inflated here so tvTown exists before the first town-list response toggles its
		// visibility; showAddrDialog replaces both every time it opens.
		view1 = LayoutInflater.from(this).inflate(R.layout.dailog_setting_address, null);

        tvTown = (TextView) view1.findViewById(R.id.address_edit_street);

        etName = (EditText) findViewById(R.id.etName);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etAddr = (EditText) findViewById(R.id.etAddr);
		etAddrDetail = (EditText) findViewById(R.id.etAddrDetail);
		cBoxSelect = (CheckBox) findViewById(R.id.cBoxSelect);

		etAddr.setOnClickListener(this);
		// The lists must exist before any picker is tapped, so showMyDialog reports "no data"
		// instead of failing while responses are still pending.
		initData();
		// Parent id "0" with region grade 1 requests the top-level (province) list.
		httpPost(3, "0"); // 获取省份
		
		// 如果是编辑状态，则初始化编辑数据值
		if (type == 2) { initEditData(); }
	}
	
	// 初始化编辑数据值
	private void initEditData(){
		JSONObject addrObj;
		try {
			addrObj = this.addrObj;
			// getString throws if any of the province, city or county ids or names are missing,
			// which skips the rest of the setup; town id and name are optional.
			provinceId = addrObj.getString("province");
			cityId = addrObj.getString("city");
			countyId = addrObj.getString("county");
			if(addrObj.has("town"))
			  townId = addrObj.getString("town");
			provinceName = addrObj.getString("provinceName");
			cityName = addrObj.getString("cityName");
			countyName = addrObj.getString("countyName");
			if(addrObj.has("town_name"))
			  townName=addrObj.getString("town_name");
            tempProvinceName = provinceName;
            tempCityName = cityName;
            tempCountyName = countyName;
            tempTownName = townName;

            tempProvinceId = provinceId;
            tempCityId = cityId;
            tempCountyId = countyId;
            tempTownId = townId;


			etName.setText(addrObj.getString("name"));
			etMobile.setText(addrObj.getString("mobile"));
			etAddrDetail.setText(addrObj.getString("address"));
			// Parts are joined without separators, so names "A", "B", "C" and an empty town show
			// as "ABC".
			etAddr.setText( provinceName + cityName + countyName + townName);
			String isdefault = addrObj.getString("isdefault");
			//根据接口，是否默认值只有0和1
			if(isdefault.equals("0")){
				cBoxSelect.setChecked(false);
			}else if(isdefault.equals("1")){
				cBoxSelect.setChecked(true);
			}

			// 根据已有的值获取市、区县、街道列表
			httpPost(4, provinceId);
			httpPost(5, cityId);
			httpPost(6, countyId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		provinceData = new ArrayList<Map<String, Object>>();
		cityData = new ArrayList<Map<String, Object>>();
		countyData = new ArrayList<Map<String, Object>>();
		townData = new ArrayList<Map<String, Object>>();
	}

	// 1为添加，2为编辑,3为获取省份信息，4为获取城市信息，5为获取区县信息，6为获取街道信息
	private void httpPost(int flag, String pid) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		String relativeUrl = "";
		try {
			if (flag == 1) {
				// Add and edit both check name and detail again with StringFilter; on failure a
				// toast is shown and no request is sent.
				if (BasicTool.StringFilter(inputName) && BasicTool.StringFilter(inputAddrDetail)) {
					object.put("mid", AppSettingsFm.getMId());
					object.put("name", inputName);
					object.put("mobile", inputMobile);
					object.put("province", provinceId);
					object.put("city", cityId);
					object.put("county", countyId);
					object.put("province_name", provinceName);
					object.put("city_name", cityName);
					object.put("county_name", countyName);
					// Both town fields are sent only when a town name was chosen; either test
					// checks townName, not townId.
					if(!townName.isEmpty()) object.put("town_name", townName);
					if(!townName.isEmpty()) object.put("town", townId);
					object.put("address", inputAddrDetail);
					// Sent as the strings "1"/"0", the same format initEditData reads back.
					object.put("isdefault", cBoxSelect.isChecked() ? "1" : "0");
					object.put("postcode", "000000");
					params.put("param", object);
					relativeUrl = "member/1234/addAddrCenter";
				} else {
					Toast.makeText(this, getString(R.string.input_have_error_chat), 2000).show();
					return;
				}
			} else if (flag == 2) {
				if (BasicTool.StringFilter(inputName) && BasicTool.StringFilter(inputAddrDetail)) {
					object.put("mid", AppSettingsFm.getMId());
					// Edit differs from add only by the existing record's "id" and the endpoint.
					object.put("id", addrObj.getString("id"));
					object.put("name", inputName);
					object.put("mobile", inputMobile);
					object.put("province", provinceId);
					object.put("city", cityId);
					object.put("county", countyId);
					object.put("province_name", provinceName);
					object.put("city_name", cityName);
					object.put("county_name", countyName);
					if(!townName.isEmpty()) object.put("town_name", townName);
					if(!townName.isEmpty()) object.put("town", townId);
					object.put("address", inputAddrDetail);
					object.put("isdefault", cBoxSelect.isChecked() ? "1" : "0");
					object.put("postcode", "000000");
					params.put("param", object);
					relativeUrl = "member/1234/editAddrCenter";
				} else {
					Toast.makeText(this, getString(R.string.input_have_error_chat), 2000).show();
					return;
				}
			} else if (flag == 3 || flag == 4 || flag == 5 || flag == 6) {
				object.put("pid", pid);
				if (flag == 3) {
					object.put("region_grade", "1");
				} else if (flag == 4) {
					object.put("region_grade", "2");
				} else if (flag == 5) {
					object.put("region_grade", "3");
				} else if (flag == 6) {
					object.put("region_grade", "4");
				}
				params.put("param", object);
				relativeUrl = "common/1234/getAddrCenterByPid";
			}
			ConnectUtil.postRequest(this, relativeUrl, params, new AccountSafeTask(this, flag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.etAddr:
				showAddrDialog();
				break;

			case R.id.address_edit_province:
				provinceHandler();
				break;

			case R.id.address_edit_city:
				cityHandler();
				break;

			case R.id.address_edit_area:
				areaHandler();
				break;

			case R.id.address_edit_street:
				streetHandler();
				break;

			case R.id.title_left_back:
				// 关闭当前界面
				finish();
				break;

			case R.id.title_right_text:
				// 判断值
				inputName = etName.getText().toString();
				inputMobile = etMobile.getText().toString();
				inputAddrDetail= etAddrDetail.getText().toString();
				// Checks run in order: the three text fields are non-empty, then a region has been
				// picked, then the mobile number format; only when all pass is the type used to
				// choose add or edit.
				if (BasicTool.isNotEmpty(inputName) && BasicTool.isNotEmpty(inputMobile)  && BasicTool.isNotEmpty(inputAddrDetail)) {

					if("".equals(etAddr.getText().toString())){
						Toast.makeText(this, getString(R.string.address_addr_hint_null), 2000).show();
						return;
					}
					if(!BasicTool.isCellphone(inputMobile)){
						//判断号码的合法性
						Toast.makeText(this, R.string.bind_phonr_remind_new_phone_wrong_format, 2000).show();
					}
					else{
						if (type == 1) {
							httpPost(1, null);
						} else if (type == 2) {
							httpPost(2, null);
						}
					}
				} else {
					Toast.makeText(this, R.string.address_manager_hint_null, 2000).show();
				}
				break;
		}
	}

	@SuppressLint("InflateParams")
	private void showAddrDialog() {
		// 从xml中加载UI对象

		dialog = new AlertDialog.Builder(this).create();
		// Resetting the working copies from the committed values on each open discards picks from
		// an earlier cancelled session.
		tempProvinceName = provinceName;
		tempCityName = cityName;
		tempCountyName = countyName;
		tempTownName = townName;
		tempProvinceId = provinceId;
		tempCityId = cityId;
		tempCountyId = countyId;
		tempTownId = townId;
		// A fresh view is inflated on each open, and tvTown is reassigned so later town responses
		// and pickers act on the dialog that is showing.
		view1 = LayoutInflater.from(this).inflate(R.layout.dailog_setting_address, null);
        tvTown = (TextView) view1.findViewById(R.id.address_edit_street);

        dialog.show();
		dialog.setContentView(view1);

		TextView tv1 = (TextView) view1.findViewById(R.id.textView1);
		TextView tv2 = (TextView) view1.findViewById(R.id.textView2);
		tvProvince = (TextView) view1.findViewById(R.id.address_edit_province);
		tvCity = (TextView) view1.findViewById(R.id.address_edit_city);
		tvCounty = (TextView) view1.findViewById(R.id.address_edit_area);


		// 初始化tvProvince, tvCity tvCounty三个数据
		tvProvince.setText(provinceName);
		tvCity.setText(cityName);
		tvCounty.setText(countyName);
        if(!townName.isEmpty()) {
            tvTown.setText(townName);
            tvTown.setVisibility(View.VISIBLE);
        }
        else{
            tvTown.setVisibility(View.GONE);
        }
		// 设置点击监听四个dialog 按钮
		tvProvince.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvCounty.setOnClickListener(this);
        tvTown.setOnClickListener(this);
		tv1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Town is optional; only province, city and county ids are required before the
                // working picks are committed.
                if(BasicTool.isNotEmpty(tempProvinceId)
                        &&BasicTool.isNotEmpty(tempCityId)
                        &&BasicTool.isNotEmpty(tempCountyId)
                        ) {
                	provinceName = tempProvinceName;
                    cityName = tempCityName;
                    countyName = tempCountyName;
                    townName = tempTownName;

                    provinceId = tempProvinceId;
                    cityId = tempCityId;
                    countyId = tempCountyId;
                    townId = tempTownId;

                    // Refreshes the visible address from the newly committed parts, in the same
                    // format as initEditData.
                    etAddr.setText(provinceName + cityName + countyName + townName);
                    dialog.dismiss();
                }
				else{
                    Toast.makeText(AddressEditActivity.this, R.string.address_addr_hint_null, 2000).show();
				}
			}
		});
	}

	// 根据不同的参数显示不同的数据
	private void showMyDialog(final List<Map<String, Object>> list, final String level) {
		// An empty list, for example the province list before its response arrives, only shows a
		// short toast.
		int len = list.size();
		if (len == 0) {
			T.showShort(getApplicationContext(),getString(R.string.address_location_null));
		} else {
			final String[] typeName = new String[len];
			for (int i = 0; i < len; i++) {
				// Labels keep the list's order, so the chosen index maps straight back to the same
				// entry.
				typeName[i] = (String) list.get(i).get("title");
			}
			if (level.equals("province")) {
				getData(list, level, typeName, tvProvince);
			} else if (level.equals("city")) {
				getData(list, level, typeName, tvCity);
			} else if (level.equals("area")) {
				getData(list, level, typeName, tvCounty);
			} else if (level.equals("town")) {
                getData(list, level, typeName, tvTown);
            }
		}

	}

	/**
	 * Shows a single-choice list with nothing preselected (-1); a pick writes its name into the
	 * given field and updates the working values, and picking a higher level clears everything
	 * below it and requests the next level's list.
	 */
	private void getData(final List<Map<String, Object>> list, final String level, String[] typeName,
						 final TextView textView) {
		new AlertDialog.Builder(AddressEditActivity.this).setTitle(getString(R.string.address_edit_choose))
				.setSingleChoiceItems(typeName, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String id = String.valueOf(list.get(which).get("id"));
						String name = (String) list.get(which).get("title");
						textView.setText(name);
						if (level.equals("province")) {
							tempProvinceId = id;
                            tempProvinceName = name;
							// Clearing lower levels keeps a stale city or county from being
							// confirmed under a new province.
							cityData.clear();
							countyData.clear();
							tvCity.setText("");
							tvCounty.setText("");
                            tvTown.setText("");
							tempCityId = "";
							tempCityName = "";
							tempCountyId = "";
							tempCountyName = "";
                            tempTownId = "";
                            tempTownName = "";
							// The response replaces cityData, so the city picker shows the new
							// province's cities only once it has arrived.
							httpPost(4, id);
						} else if (level.equals("city")) {
							tempCityId = id;
							tempCityName = name;
							countyData.clear();
							tempCountyId = "";
							tempCountyName = "";
                            tempTownId ="";
                            tempTownName = "";
							// Requests the counties of the chosen city; the county and town fields
							// below were just cleared so an old pick cannot remain.
							httpPost(5, id);
							tvCounty.setText("");
                            tvTown.setText("");
						} else if (level.equals("area")) {
                            tempCountyId = id;
                            tempCountyName = name;
                            townData.clear();
                            tvTown.setText("");
                            tempTownId = "";
                            tempTownName = "";
                            // Requests the towns of the chosen county; the response also decides
                            // whether the town field is shown.
                            httpPost(6, id);

						}
                        else if(level.equals("town")){
                            tempTownId=id;
                            tempTownName = name;
                        }
							// This dialog is the listener's parameter, which hides the field, so
							// it closes only the choice list and leaves the address dialog open.
							dialog.dismiss();
					}
				}).show();
	}

	public void provinceHandler() {
		showMyDialog(provinceData, "province");
	}

	public void cityHandler() {
		showMyDialog(cityData, "city");
	}

	public void areaHandler() {
		showMyDialog(countyData, "area");
	}

	public void streetHandler() {
		showMyDialog(townData, "town");
	}

	// http请求
	private class AccountSafeTask extends AsyncCallBack {

		/**
		 * Same value as the httpPost flag that created this callback; it decides how the response
		 * is read.
		 */
		private int flag;

		public AccountSafeTask(Context context, int flag) {
			super(context);
			this.flag = flag;
		}

		@Override
		public String getLoadingMsg() {
			// Add and edit show the submit message; region lookups show the loading message.
			if (flag == 1 || flag == 2) {
				return getString(R.string.submit_tip);
			} else {
				return getString(R.string.loading_tip);
			}
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);

			JSONObject object;
			JSONArray array;
			try {
				// Every branch reads its payload from "data"; if that key or a later one is
				// missing, JSONException is caught and the response is ignored.
				object = result.getJSONObject("data");
				if (flag == 1 || flag == 2) {
					String state = object.getString("state");
					// Only state "0" shows the server message and closes the page; any other state
					// keeps the page open with no message.
					if (state.equals("0")) {
						Toast.makeText(AddressEditActivity.this, object.getString("msg"), 2000).show();
						finish(); // 关闭界面
					}
				} else if (flag == 3) {
					array = object.getJSONArray("dataList");
					provinceData = BasicTool.jsonArrToList(array.toString());
				} else if (flag == 4) {
					array = object.getJSONArray("dataList");
					cityData = BasicTool.jsonArrToList(array.toString());
				} else if (flag == 5) {
					array = object.getJSONArray("dataList");
					countyData = BasicTool.jsonArrToList(array.toString());
				} else if (flag == 6) {
					// 没有街道数据时隐藏街道选项
                    if(!object.getString("rowCount").equals("0")) {
                        array = object.getJSONArray("dataList");
                        townData = BasicTool.jsonArrToList(array.toString());
                        tvTown.setVisibility(View.VISIBLE);
                    }
                    else {
                        tempTownName = "";
                        tvTown.setVisibility(View.GONE);
                    }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
