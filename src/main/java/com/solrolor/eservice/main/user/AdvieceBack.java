/*
 * Collects user feedback: the user picks one of five fixed categories from a grid, types the
 * content and optionally adds a phone number or email, then sends it to the server. The categories
 * are built locally in getData rather than fetched, and adviceDataHandler turns them into a
 * CommAdapter. Tapping a cell stores its 1-based position in complainCategory and highlights that
 * cell. The send button in the title bar checks these fields in order and only then posts them. A
 * success state closes the screen.
 */
package com.solrolor.eservice.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户投诉与建议之建议反馈页
 */
public class AdvieceBack extends BaseActivity implements View.OnClickListener {

	private GridView gv_advice;
	private EditText advice_cotent, advice_telephone;
	private List<Map<String, Object>> list = null;
	private CommAdapter<String> adapter;

	/**
	 * The 1-based category number as text; it stays null until a grid cell is tapped, and while it
	 * is null nothing can be sent.
	 */
	private String complainCategory;
	private String content;
	private String telePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_advice_back);
		initHeadView();
		initView();
		getData();
	}

	private void getData() {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray array = new JSONArray();
			// Five entries, one per category string; their order fixes the category numbers sent
			// to the server.
			for (int i = 0; i < 5; i++) {
				JSONObject object = new JSONObject();
				if (i == 0) {
					object.put("content", getString(R.string.advice_back_ruanjian_problem));
				}
				if (i == 1) {
					object.put("content", getString(R.string.advice_back_wuliu_problem));
				}
				if (i == 2) {
					object.put("content", getString(R.string.advice_back_goods_problem));
				}
				if (i == 3) {
					object.put("content", getString(R.string.advice_back_tuihuanhuo_problem));
				}
				if (i == 4) {
					object.put("content", getString(R.string.advice_back_qita_problem));
				}
				array.put(object);
			}
			jsonObject.put("adviceList", array);
			adviceDataHandler(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When list already exists this appends to it and only notifies the existing adapter; called
	 * once from onCreate, it takes the first branch and builds the adapter.
	 */
	private void adviceDataHandler(JSONObject jsonObject) {
		try {
			JSONArray array = jsonObject.getJSONArray("adviceList");
			if (list == null) {
				list = BasicTool.jsonArrToList(array.toString());
			} else {
				list.addAll(BasicTool.jsonArrToList(array.toString()));
			}

			if (adapter == null) {
				adapter = getAdapter();
				gv_advice.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			gv_advice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Java adds position + 1 before concatenating, so position 2 gives "3", not
					// "21".
					complainCategory = position + 1 + ""; // 1软件问题 2物流问题 3商品描述
															// 4退换货 5其他问题
					for (int i = 0; i < gv_advice.getChildCount(); i++) {
						TextView tv = (TextView) gv_advice.getChildAt(i);
						tv.setBackgroundResource(R.drawable.bg_shape_advice_uncheck);
						tv.setTextColor(getResources().getColor(R.color.color_33));
					}
					TextView tvItem = (TextView) view;
					tvItem.setBackgroundResource(R.drawable.bg_search_border_check);
					tvItem.setTextColor(getResources().getColor(R.color.pure_white));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private CommAdapter<String> getAdapter() {// 适配器
		return new CommAdapter<String>(this, list, R.layout.item_user__advice_back) {
			@Override
			public void convert(CommViewHolder holder, Map<String, Object> item) {
				holder.setText(R.id.item_advice_back, String.valueOf(item.get("content")));
			}
		};
	}

	private void initView() {
		gv_advice = (GridView) findViewById(R.id.gv_advice);
		advice_cotent = (EditText) findViewById(R.id.ed_advice_cotent);
		advice_telephone = (EditText) findViewById(R.id.et_advice_telephone);
	}

	private void initHeadView() {
		final ImageView iv_back = (ImageView) findViewById(R.id.title_left_back);
		final TextView tv_content = (TextView) findViewById(R.id.title_content_text);
		final TextView title_right = (TextView) findViewById(R.id.title_right_text);
		iv_back.setVisibility(View.VISIBLE);
		tv_content.setVisibility(View.VISIBLE);
		title_right.setVisibility(View.VISIBLE);
		tv_content.setText(getString(R.string.advice_back_advice));
		title_right.setText(getString(R.string.advice_back_send));
		iv_back.setOnClickListener(this);
		title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.title_right_text:
			// Checks run in order: category chosen, content not empty, then contact; the first
			// failure shows a toast and stops.
			if (complainCategory == null || complainCategory.equals("")) {
				com.solrolor.eservice.utils.T.showShort(AdvieceBack.this, getString(R.string.advice_back_fankui_class));
				return;
			}
			content = advice_cotent.getText().toString();
			telePhone = advice_telephone.getText().toString();

			if (!BasicTool.isNotEmpty(content)) {
				com.solrolor.eservice.utils.T.showShort(AdvieceBack.this, getString(R.string.advice_back_content_hint));
				return;
			}
			// The contact field is optional, but when filled it must match either the mobile
			// pattern or BasicTool.isEmail.
			if (BasicTool.isNotEmpty(telePhone) && !isMobileNO(telePhone) && !BasicTool.isEmail(telePhone)) {
				com.solrolor.eservice.utils.T.showShort(AdvieceBack.this, getString(R.string.advice_back_input_correct_telep));
				return;
			}
			httpPost(getString(R.string.loading));
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits that start with 13 or 18 followed by any digit, or with 14, 15
		// or 17 followed by any digit except 4; for example 15012345678 matches and 15412345678
		// does not.
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(14[^4,\\D])|(17[^4,\\D])|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		boolean b = m.matches();
		return b;
	}

	/**
	 * Sends the values onClick stored, so it must run after validation has filled content,
	 * telePhone and complainCategory.
	 */
	private void httpPost(String msg) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("mid", AppSettingsFm.getMId());
			object.put("phoneNumber", telePhone);
			object.put("information", content);
			object.put("complainCategory", complainCategory);
			String relativeUrl = "member/12/suggesstions/addFeedback";
			params.put("param", object);
			ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBackTask(this, msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class AsyncCallBackTask extends AsyncCallBack {

		private String msg;

		public AsyncCallBackTask(Context context, String msg) {
			super(context);
			this.msg = msg;
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				// State "0" means the feedback was accepted: the screen closes and a success toast
				// shows. Any other state keeps the form open so the user can retry.
				if (result.getJSONObject("data").get("state").equals("0")) {
					finish();
					com.solrolor.eservice.utils.T.showShort(AdvieceBack.this, "反馈成功");
				} else {
					com.solrolor.eservice.utils.T.showShort(AdvieceBack.this, getString(R.string.advice_back_fankui_fass));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
