package com.solrotra.busservice.controller.activity.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;

/**
 * Reminder settings screen. Each row opens its own configuration screen.
 */
public class ReminderActivity extends BaseActivity {
	private TextView noticeDistanceTextView;
	private LinearLayout noticeDistanceLayout;
	private TextView noticeEndTimeTextView;
	private LinearLayout noticePeriodLayout;
	private TextView noticeRepeaTextView;
	private LinearLayout noticeRepeatLayout;
	private TextView noticeStartTimeTextView;
	private ImageView goBack;
	private TextView saveTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_reminder);
		
		initView();
	}

	/**
	 * Distance, repeat and period rows are clickable. The four TextViews are looked up but not
	 * filled here.
	 */
	private void initView() {
		MyOnclickListener mMyOnclickListener = new MyOnclickListener();

		goBack = (ImageView) findViewById(R.id.goback);
		goBack.setOnClickListener(mMyOnclickListener);
		saveTextView = (TextView) findViewById(R.id.saveTextView);
		saveTextView.setOnClickListener(mMyOnclickListener);

		noticeDistanceTextView = (TextView) findViewById(R.id.noticeDistance);
		noticeRepeaTextView = (TextView) findViewById(R.id.noticeRepeat);
		noticeStartTimeTextView = (TextView) findViewById(R.id.noticeStartTime);
		noticeEndTimeTextView = (TextView) findViewById(R.id.noticeEndTime);

		noticeDistanceLayout = (LinearLayout) findViewById(R.id.noticeDistanceLayout);
		noticeDistanceLayout.setOnClickListener(mMyOnclickListener);
		noticeRepeatLayout = (LinearLayout) findViewById(R.id.noticeRepeatLayout);
		noticeRepeatLayout.setOnClickListener(mMyOnclickListener);
		noticePeriodLayout = (LinearLayout) findViewById(R.id.noticePeriodLayout);
		noticePeriodLayout.setOnClickListener(mMyOnclickListener);

	}

	private void doSave() {
		
	}

	/**
	 * Each row opens a separate activity, and the chosen value is saved there; this screen does
	 * not wait for a result.
	 */
	private void onClickDistanceLayout() {
		Intent i = new Intent(ReminderActivity.this,
				ReminderDistanceConfigActivity.class);
		startActivity(i);
	}

	private void onClickRepeatLayout() {
		Intent i = new Intent(ReminderActivity.this,
				ReminderRepeatConfigActivity.class);
		startActivity(i);
	}

	private void onClickPeriodLayout() {
		Intent i = new Intent(ReminderActivity.this,
				ReminderPeriodConfigActivity.class);
		startActivity(i);
	}

	/**
	 * One listener serves the back button, the save text and all three rows, dispatched by view
	 * id.
	 */
	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.saveTextView:
				doSave();
				break;
			case R.id.noticeDistanceLayout:
				onClickDistanceLayout();
				break;
			case R.id.noticeRepeatLayout:
				onClickRepeatLayout();
				break;
			case R.id.noticePeriodLayout:
				onClickPeriodLayout();
				break;
			default:
				break;
			}
		}
	}
}
