/*
 * Shows the signed-in member's saved addresses and lets the user pick, delete, edit or add one.
 * onResume posts a fetch (flag 1), and the AccountSafeTask callback passes the returned
 * addressList to initListView, which builds a CommAdapter. Each row's delete button posts flag 2,
 * and a successful delete triggers another fetch so the list redraws. Tapping a row hands that
 * address back to the calling screen with result code 3 and closes this one. Edit and add open
 * AddressEditActivity with type 2 or 1, and because the list is fetched in onResume, changes made
 * there appear on return.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.cusview.MyListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows parsed from the last addressList response; each fetch replaces them rather than
	 * appending to them.
	 */
	private List<Map<String, Object>> data = null;
	private MyListView lvAddress;
	private TextView tvAddNewAddr;
	private CommAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_list);
		initView();
	}

	private void initHeadView() {
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.address_manager_title);

		imgBack.setOnClickListener(this);
	}

	private void initView() {
		initHeadView();
		lvAddress = (MyListView) findViewById(R.id.lvAddress);

		tvAddNewAddr = (TextView) findViewById(R.id.tvAddNewAddr);
		tvAddNewAddr.setOnClickListener(this);

		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("name", String.valueOf(item.get("name")));
				intent.putExtra("mobile", String.valueOf(item.get("mobile")));
				// The returned address joins province, city, county and street with no separator,
				// so parts A, B, C and D give ABCD; unlike the row text, it leaves out town_name.
				intent.putExtra("address", "" + item.get("provinceName") + item.get("cityName") + item.get("countyName") + item.get("address"));
				intent.putExtra("id", String.valueOf(item.get("id"))); // 获取id
				// Result code 3 and these extras are what the calling screen receives once finish
				// returns control to it.
				setResult(3, intent);
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume, not only in onCreate, picks up addresses added or changed in
		// AddressEditActivity.
		httpPost(1, getString(R.string.loading_tip), null);
	}

	/**
	 * flag selects the request: 1 fetches the list for the current member id and 2 deletes the
	 * address with the given id, which flag 1 ignores. msg becomes the loading text the callback
	 * shows.
	 */
	private void httpPost(int flag, String msg, String id) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			String relativeUrl = "";
			if (flag == 1) {
				object.put("mid", AppSettingsFm.getMId());
				object.put("rowCount", "1");
				params.put("param", object);
				relativeUrl = "member/1234/getAddrCenter";
			} else if (flag == 2) {
				object.put("id", id);
				params.put("param", object);
				relativeUrl = "member/1234/delAddrCenter";
			}

			ConnectUtil.postRequest(this, relativeUrl, params, new AccountSafeTask(this, flag, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the request's flag so one callback class can route the response: an address list for a
	 * fetch, a state code for a delete.
	 */
	private class AccountSafeTask extends AsyncCallBack {
		private int flag;
		private String msg;

		public AccountSafeTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject object = result.getJSONObject("data");
				if (flag == 1) {
					initListView(object.getJSONArray("addressList"));
				} else if (flag == 2) {
					// State "0" marks a successful delete; the list is then fetched again rather
					// than the row being removed locally, so the screen follows the server.
					if (object.getString("state").equals("0")) {
						httpPost(1, getString(R.string.loading_tip), null);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initListView(JSONArray array) {
		// A new adapter is built on every fetch, so no notifyDataSetChanged call is needed.
		data = BasicTool.jsonArrToList(array.toString());
		if (data != null) {
			adapter = new CommAdapter<String>(this, data, R.layout.item_address) {

				@Override
				public void convert(CommViewHolder holder, final Map<String, Object> item) {
					final ImageView imgDefault = (ImageView) holder.getView(R.id.imgDefault);
					final String isDefault = String.valueOf(item.get("isdefault"));

					holder.setText(R.id.tvName, String.valueOf(item.get("name")));
					holder.setText(R.id.tvMobile, BasicTool.formatPhone(String.valueOf(item.get("mobile"))));

					String townName = "";
					// Checked for null so that a missing town adds nothing, instead of the word
					// "null" that string concatenation would insert.
					if (item.get("town_name") != null) {
						townName = String.valueOf(item.get("town_name"));
					}
					holder.setText(R.id.tvAddrDetail, "" + item.get("provinceName") + item.get("cityName") + item.get("countyName") + townName + item.get("address"));

					// isdefault "1" shows the default badge and "0" hides it.
					if (isDefault.equals("1")) {
						imgDefault.setVisibility(View.VISIBLE);
					} else if (isDefault.equals("0")) {
						imgDefault.setVisibility(View.GONE);
					}
					TextView tvDel = (TextView) holder.getView(R.id.tvDel);// 删除按钮
					TextView tvEdit = (TextView) holder.getView(R.id.tvEdit);//编辑按钮
					//点击删除地址
					tvDel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The id comes from this row's final item, so each listener deletes
							// the row it was bound to.
							httpPost(2, getString(R.string.delete_tip), String.valueOf(item.get("id")));
						}
					});
					
					//点击编辑修改地址信息
					tvEdit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
								intent.putExtra("type", 2);
								// type 2 tells the editor to edit, and the row travels as a JSON
								// string built from its map.
								intent.putExtra("data", BasicTool.mapToJsonObj(item).toString());
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			};
			lvAddress.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;

		case R.id.tvAddNewAddr:
			Intent intent = new Intent(this, AddressEditActivity.class);
			// type 1 opens the editor for a new address.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
