/*
 * Shows a restaurant's details from a JSON string passed in the "shopDetail" intent extra, with a
 * title bar holding a back arrow and a "more" icon. A null or empty extra leaves every field at
 * its layout default. All fields are filled inside one try block, so the first missing key stops
 * filling at that point and leaves the later views untouched. Among the title bar's views, only
 * the back arrow gets this activity's click handling.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.utils.ShowView;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivSearch;
	/**
	 * Filled from "sid" and "star" during initView.
	 */
	private String groupId,star;
	private TextView tvCommentShow;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_restaurant_detail);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivSearch = (ImageView) findViewById(R.id.title_right_home);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivSearch.setVisibility(View.VISIBLE);
		findViewById(R.id.title_right_home_word).setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.restaurant_detail_title);
		ivSearch.setImageResource(R.drawable.ico_title_more);
		ivBack.setOnClickListener(this);
		ShowView.seCommontPopwindow(RestaurantDetailActivity.this, ivSearch);
	}

	private void initView() {

		ImageView ivIco = (ImageView) findViewById(R.id.iv_restaurant_detail_ico);
		TextView tvName = (TextView) findViewById(R.id.tv_restaurant_detail_name);
		RatingBar rbComment = (RatingBar) findViewById(R.id.rb_restaurant_detail_praise);
		TextView tvAddress = (TextView) findViewById(R.id.tv_restaurant_detail_address);
		TextView tvMobile = (TextView) findViewById(R.id.tv_restaurant_detail_mobile);
		TextView time = (TextView) findViewById(R.id.time);
		TextView shopDesc = (TextView) findViewById(R.id.shopDesc);

		String shopDetail = getIntent().getStringExtra("shopDetail");
		// Both null and "" are skipped, since new JSONObject would throw on either.
		if(shopDetail!=null&&!shopDetail.equals("")){
			try {
				JSONObject object = new JSONObject(shopDetail);
				BaseApplication.imageLoader.displayImage(object.getString("image"), ivIco, BaseApplication.options);
				tvName.setText(object.getString("name"));
				groupId = object.getString("sid");
				star = object.getString("star");
				// a rating of 0 means "not rated yet" and is shown as full stars
				rbComment.setRating(object.getInt("star")==0? 5 : object.getInt("star"));
				tvAddress.setText(object.getString("address"));
				tvMobile.setText(object.getString("tel"));
				// Opening and closing times are joined with a dash; "9:00" and "21:00" give
				// "9:00-21:00".
				time.setText(object.getString("openTime")+"-"+object.getString("closeTime"));
				shopDesc.setText(object.getString("shopDesc"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back arrow is handled; every other view falls through to the default case and
		// does nothing.
		if (v != null) {
			switch (v.getId()) {
			case R.id.title_left_back:
				finish();
				break;
			default:
				break;
			}
		}
		
	}

}
