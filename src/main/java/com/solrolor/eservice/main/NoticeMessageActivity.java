/*
 * Builds the notice-message screen's title bar, with a back button and a "more" icon that gets a
 * popup attached through ShowView. The back button finishes the activity. initView finds the time
 * and content views but does not set them.
 */
package com.solrolor.eservice.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrolor.eservice.utils.ShowView;

public class NoticeMessageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Kept as a field because it is both a click target and the view the popup is attached to.
	 */
	private ImageView ivMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_notice);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		ivMore = (ImageView) findViewById(R.id.title_right_edit);

		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		ivMore.setVisibility(View.VISIBLE);

		ivMore.setImageResource(R.drawable.ico_title_more);
		tvTitle.setText(R.string.home_notice_message);

		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		// 设置弹出窗口
		ShowView.seCommontPopwindow(this, ivMore);
	}

	private void initView() {
		TextView tvTime = (TextView) findViewById(R.id.tv_notice_message_time);
		TextView tvContent = (TextView) findViewById(R.id.tv_notice_message_content);

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled here. Clicks on ivMore fall to default, so this handler
		// does nothing for them.
		switch (v.getId()) {
		case R.id.title_left_back:
			finish();
			break;

		default:
			break;
		}
	}

}
