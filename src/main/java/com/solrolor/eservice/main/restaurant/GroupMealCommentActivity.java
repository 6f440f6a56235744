/*
 * Shows a group-meal comment list by placing a RestaurantCommentFrag in its container, built from
 * the "type", "shopId" and "gid" string extras of the launching intent. The header shows only the
 * title and a back button that finishes the activity.
 */
package com.solrolor.eservice.main.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.main.frag.RestaurantCommentFrag;

/**
 * 团购评论页
 * 
 */
public class GroupMealCommentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_group_meal_comment);
		
		initHeadView();
		initView();
	}
	
	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.group_meal_comment);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String id = intent.getStringExtra("shopId");
		String gid = intent.getStringExtra("gid");
		// Extras missing from the intent reach the fragment as null.
		RestaurantCommentFrag frag = new RestaurantCommentFrag(type,id,gid);
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		// replace, not add, so the container holds only this one fragment.
		beginTransaction.replace(R.id.fl_group_meal_comment, frag);
		beginTransaction.commit();
	}

}
