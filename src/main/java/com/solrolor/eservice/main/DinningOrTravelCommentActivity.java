/*
 * Lets the user rate an order with stars and text, then posts the comment to the catering
 * addComment endpoint. onCreate reads orderId, shopId, orderType and the image URL from the
 * intent. A submit click requires non-empty text before httpPost builds one JSON "param" and hands
 * CommentTask to ConnectUtil. CommentTask shows a loading message. When data.state is "0" it sets
 * RESULT_OK and finishes; otherwise it shows the server's msg or a default failure text.
 */
package com.solrolor.eservice.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价（餐饮、客房、团餐）：打星、写评价后提交。
 * 传入：orderId、shopId、mainImgUrl（商品图），orderType（1-酒店，2-单品，3-客房，4-团餐）
 */
public class DinningOrTravelCommentActivity extends BaseActivity implements View.OnClickListener {

	private RatingBar rbStar;
	private EditText etContent;
	/**
	 * All three come from intent string extras and are sent unchanged; a missing extra stays null.
	 */
	private String orderId, shopId, orderType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.es_layout_order_comment);
		orderId = getIntent().getStringExtra("orderId");
		shopId = getIntent().getStringExtra("shopId");
		orderType = getIntent().getStringExtra("orderType");

		ImageView imgBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		imgBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.comment_title);
		imgBack.setOnClickListener(this);

		ImageView imgProduct = (ImageView) findViewById(R.id.es_img_comment_product);
		BaseApplication.imageLoader.displayImage(getIntent().getStringExtra("mainImgUrl"), imgProduct, BaseApplication.options);
		rbStar = (RatingBar) findViewById(R.id.es_rb_comment_star);
		etContent = (EditText) findViewById(R.id.es_et_comment_content);
		findViewById(R.id.es_tv_comment_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;
		case R.id.es_tv_comment_submit:
			// The text is trimmed, so whitespace-only input counts as empty and no request is
			// sent.
			String content = etContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				T.showShort(this, getString(R.string.es_comment_content_null));
				return;
			}
			httpPost(content);
			break;
		default:
			break;
		}
	}

	private void httpPost(String content) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("mid", AppSettingsFm.getMId());
			object.put("orderId", orderId);
			object.put("shopId", shopId);
			object.put("orderType", orderType);
			// getRating returns a float and the cast truncates, so 3.5 stars are sent as 3.
			object.put("star", (int) rbStar.getRating());
			object.put("content", content);
			// The whole object travels in the single "param" field. If a put throws, the exception
			// is only printed and the request is still posted, possibly without "param".
			params.put("param", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, "catering/1234/catering/addComment", params, new CommentTask(this));
	}

	private class CommentTask extends AsyncCallBack {

		public CommentTask(Context context) {
			super(context);
		}

		@Override
		public String getLoadingMsg() {
			return getString(R.string.submit_tip);
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			try {
				JSONObject data = result.getJSONObject("data");
				// state is compared as a string. A missing "data" or "state" throws JSONException,
				// which is only printed, so the screen stays open with no message.
				if ("0".equals(data.getString("state"))) {
					T.showShort(DinningOrTravelCommentActivity.this, getString(R.string.submit_success));
					// RESULT_OK tells a caller that started this screen for a result that the
					// comment was accepted.
					setResult(RESULT_OK);
					finish();
				} else {
					T.showShort(DinningOrTravelCommentActivity.this, data.optString("msg", getString(R.string.submit_fail)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
