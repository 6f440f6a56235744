/*
 * Lets a user attach a logistics company and a tracking number to a return request and send them
 * to the server. Creating the screen fires request 2, and its reply fills the company spinner with
 * the "name" of each entry in data.result. Tapping submit reads the selected company and the
 * trimmed code field. When both are present it fires request 1 with the member id, the return id
 * from the launching intent's "id" extra, the code and the company. Both replies come back through
 * AsyncRequst, which branches on the status it was built with.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTransportInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvSubmit;
	private Spinner spinner1;
	private EditText edtCode;
	private EditText edtCompany;
	private ArrayAdapter<String> adapter;// 适配器
	private String[] m;// 数组
	private List<Map<String, Object>> list;// 集合
	private int pageIndex = 0;// 页数
	private String company;// 公司名称
	private String code;// 单号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_submit_transport_info);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.return_add_transport_code);
		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		imgBack.setVisibility(View.VISIBLE);
		imgBack.setOnClickListener(this);
		// The company list is requested here, so the spinner has no choices until the reply
		// arrives, and its choices come only from the server.
		httpPost(2);
	}

	private void initView() {
		spinner1 = (Spinner) findViewById(R.id.spinnerId);
		edtCode = (EditText) findViewById(R.id.edt_transfer_code);
		tvSubmit = (TextView) findViewById(R.id.tv_transfer_submit);
		tvSubmit.setOnClickListener(this);
	}

	/*
	 * 监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tv_transfer_submit:
			// Spinner.getSelectedItem returns null while no adapter is set, for example before the
			// company list reply has arrived.
			company = (String) spinner1.getSelectedItem();
			code = edtCode.getText().toString().trim();
			// The company is checked before the code, so at most one tip is shown per tap.
			if (BasicTool.isNotEmpty(company)) {
				if (BasicTool.isNotEmpty(code)) {
					httpPost(1);
				} else {
					T.show(this, getString(R.string.user_return_transer_code_tip),
							2);
				}
			} else {
				T.show(this,  getString(R.string.user_return_transer_company_tip),
						2);
			}
			break;
		}
	}

	/*
	 * 网络请求
	 */
	private void httpPost(int status) {
		// The status picks both the endpoint and the payload: 1 submits the tracking info, and 2
		// asks for the company list with an empty param object.
		JSONObject jsonFileObj = new JSONObject();
		RequestParams params = new RequestParams();
		String mUrl = ""; // 接口url
		try {
			if (status == 1) {
				jsonFileObj.put("mid", AppSettingsFm.getMId());
				params.put("param", jsonFileObj);
				// The typed tracking number goes under "logisCompanyNo" and the selected company
				// name under "logisCompany".
				jsonFileObj.put("rejectId", getIntent().getStringExtra("id"));
				jsonFileObj.put("logisCompanyNo", code);
				jsonFileObj.put("logisCompany", company);
				mUrl = "reject/1234/deliver";
			} else if (status == 2) {
				params.put("param", jsonFileObj);
				mUrl = "common/1234/getZrLogisticsList";
			}
			ConnectUtil.postRequest(this, mUrl, params, new AsyncRequst(this,
					status));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据到集合
	 * 
	 * @param data
	 */
	private void setDataToListView(JSONObject data) {
		try {
			// With pageSize fixed at 10, the first test is false and the second is true, so
			// control always reaches the inner block and then initListView.
			int pageSize = 10;
			JSONArray mArrayList = data.getJSONArray("result");
			if (pageSize < 1 && list != null) {
				initListView(mArrayList);
			} else if (pageSize >= 1 || list == null) {
				// 说明有数据，清空集合后，把有数据的集合传递给ListView
				if ((pageSize < 1 && list != null)
						|| (pageIndex < 1 && list != null)) {
					list.clear();
				}
				initListView(mArrayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 加载列表到Listview
	 */
	private void initListView(JSONArray mArrayList) {
		if (mArrayList == null && mArrayList.length() == 0) {
			return;
		}
		// There is one spinner entry per array element, in server order: a result of three objects
		// gives an m of length 3 holding their "name" strings.
		m = new String[mArrayList.length()];
		try {
			for (int i = 0; i < mArrayList.length(); i++) {
				m[i] = mArrayList.getJSONObject(i).getString("name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		spinner1.setAdapter(adapter);
		spinner1.setVisibility(View.VISIBLE);
	}

	/**
	 * 异步类
	 */
	private class AsyncRequst extends AsyncCallBack {
		private int status;

		public AsyncRequst(Context context, int status) {
			super(context);
			this.status = status;
		}

		@Override
		protected void resultCallBack(JSONObject resultCode) {
			super.resultCallBack(resultCode);
			try {
				JSONObject res = resultCode.getJSONObject("data");
				// The reply carries its outcome in data.state; for a submit, 0 means success.
				int state=res.getInt("state");
				if (status == 1) {//提交物流信息
					if (state==0) {
						T.show(SubmitTransportInfoActivity.this,getString(R.string.submit_success), 2000);
						// On success this screen closes and the return list screen opens in its
						// place; on failure the user stays here and can submit again.
						finish();
						Intent intent=new Intent(SubmitTransportInfoActivity.this,UserReturnActivity.class);
						startActivity(intent);
					}else{
						T.show(SubmitTransportInfoActivity.this,getString(R.string.submit_fail), 2000);
					}
				} else if (status == 2) {
					setDataToListView(res);// 结果显示
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
