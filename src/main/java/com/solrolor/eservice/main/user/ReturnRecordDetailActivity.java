/*
 * Shows one return or exchange record, looked up by the "id" extra. Every onResume posts that id,
 * and the callback passes the response's "data" object to initViewData. initViewData fills the
 * text fields, maps the numeric status to a string from a resource array, rebuilds the image row
 * from a comma list and refreshes the log list. Only status 1 shows a button that opens
 * SubmitTransportInfoActivity with the same id.
 */
package com.solrolor.eservice.main.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.cusview.MyListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.DensityUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnRecordDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String id;
	/**
	 * Status labels from a resource array, indexed directly by the server's numeric status.
	 */
	private String[] returnStatus;
	private TextView tvReturnStatus;
	private TextView tvRejectCode;
	private TextView tvOrderCode;
	private TextView tvTime;
	private LinearLayout linImgs;
	private TextView tvContent;
	private MyListView lvLogs;
	/**
	 * Created on the first load, then refilled in place so the adapter keeps the same list.
	 */
	List<Map<String, Object>> logList;
	private CommAdapter<String> adapter;
	private TextView tvSubmitTransport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_return_record_detail);
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		initHeadView();
		returnStatus = getResources().getStringArray(R.array.return_status);
		tvReturnStatus = (TextView) findViewById(R.id.tvReturnStatus);
		tvRejectCode = (TextView) findViewById(R.id.tvRejectCode);
		tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
		tvTime = (TextView) findViewById(R.id.tvTime);
		linImgs = (LinearLayout) findViewById(R.id.linImgs);
		tvContent = (TextView) findViewById(R.id.tvContent);
		lvLogs = (MyListView) findViewById(R.id.lvLogs);
		tvSubmitTransport = (TextView) findViewById(R.id.tvSubmitTransport);
		tvSubmitTransport.setOnClickListener(this);
	}

	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(R.string.return_apply_title);
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The record reloads on each resume, so returning from the transport screen shows the new
		// status.
		httpPost();
	}

	private void httpPost() {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		String relativeUrl;
		try {
			relativeUrl = "rejectGoods/1234/reject/info";
			object.put("mid", AppSettingsFm.getMId());
			object.put("id", id);
			params.put("param", object);
			ConnectUtil.postRequest(this, relativeUrl, params,
					new AsyncRequest(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class AsyncRequest extends AsyncCallBack {

		public AsyncRequest(Context context) {
			super(context);
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.loading_tip);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject object = result.getJSONObject("data");
				initViewData(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void initViewData(JSONObject data) throws JSONException {
		JSONObject rejectObj = data.getJSONObject("rejectMap");
		int status = rejectObj.getInt("status");
				// Status 1 is the only status that shows the transport button; every other status
				// hides it.
				if (status == 1){
					tvSubmitTransport.setVisibility(View.VISIBLE);
				}else {
					tvSubmitTransport.setVisibility(View.GONE);
				}
		tvOrderCode.setText(rejectObj.getString("orderCode"));
		tvRejectCode.setText(rejectObj.getString("rejectedCode"));
		tvContent.setText(rejectObj.getString("description"));
		tvTime.setText(rejectObj.getString("orderTime"));
		tvReturnStatus.setText(returnStatus[status]);
		// The "pic" value is split on commas, so "a.jpg,b.jpg" gives two images.
		String[] temp = rejectObj.getString("pic").split(",");
		// Old images are removed first so repeated resumes do not duplicate the row.
		linImgs.removeAllViews();
		for (int i = 0; i < temp.length; i++) {
			initImgs(temp[i]);
		}
		initLogs(data.getJSONArray("orderLogList"));
	}

	@SuppressLint("InflateParams")
	private void initImgs(String str) {
		// Each image is inflated on its own, added to the row, loaded by URL and sized 75 dp
		// square.
		ImageView img = (ImageView) LayoutInflater.from(this).inflate(
				R.layout.imageview_return_pic, null, false);
		linImgs.addView(img);
		BaseApplication.imageLoader
				.displayImage(str, img, BaseApplication.options);
		ComParamsSet.setReturnImageWidth(this, img,
				DensityUtils.dp2px(this, 75), DensityUtils.dp2px(this, 75));
	}

	private void initLogs(JSONArray logArray) {
		// A null or empty log array leaves any previously shown logs unchanged.
		if (logArray == null || logArray.length() == 0) {
		} else {
			// The first call builds the adapter over a new list; later calls clear the list,
			// refill it and notify the adapter.
			if (logList == null) {
				logList = BasicTool.jsonArrToList(logArray.toString());
				adapter = new CommAdapter<String>(this, logList,
						R.layout.item_reject_log) {
					@Override
					public void convert(CommViewHolder holder,
							Map<String, Object> item) {
						// String.valueOf shows "null" when a log entry lacks the key.
						holder.setText(R.id.tvTime,
								String.valueOf(item.get("createTime")));
						holder.setText(R.id.tvLog,
								String.valueOf(item.get("remark")));
					}
				};
				lvLogs.setAdapter(adapter);
			} else {
				logList.clear();
				logList.addAll(BasicTool.jsonArrToList(logArray.toString()));
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.tvSubmitTransport:
			Intent intent = new Intent(this, SubmitTransportInfoActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		}
	}
}
