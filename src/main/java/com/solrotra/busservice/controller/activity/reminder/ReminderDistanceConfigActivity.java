/*
 * Lets the user choose how many stops ahead the reminder fires, from 1 to 3, by tapping one of
 * three rows. setSelectDistance shows a mark beside the chosen row and writes the value to
 * AppSettings at once, so there is no separate save step. ReminderActivity shows the new value
 * when it resumes.
 */
package com.solrotra.busservice.controller.activity.reminder;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.common.AppSettings;

public class ReminderDistanceConfigActivity extends BaseActivity {
	private ImageView switchImageView1;
	private ImageView switchImageView2;
	private ImageView switchImageView3;
	private ImageView switchImageView4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_reminder_distance_config);
		initData();
		initView();
	}

	private void initData() {
	}

	private void initView() {
		MyOnclickListener mMyOnclickListener = new MyOnclickListener();
		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(mMyOnclickListener);

		switchImageView1 = (ImageView) findViewById(R.id.switchImageView1);
		switchImageView2 = (ImageView) findViewById(R.id.switchImageView2);
		switchImageView3 = (ImageView) findViewById(R.id.switchImageView3);
		switchImageView4 = (ImageView) findViewById(R.id.switchImageView4);
		findViewById(R.id.distanceLayout1).setOnClickListener(mMyOnclickListener);
		findViewById(R.id.distanceLayout2).setOnClickListener(mMyOnclickListener);
		findViewById(R.id.distanceLayout3).setOnClickListener(mMyOnclickListener);

		// All marks start hidden, so a stored value outside 1..3, which setSelectDistance ignores,
		// shows no selection.
		switchImageView1.setVisibility(View.INVISIBLE);
		switchImageView2.setVisibility(View.INVISIBLE);
		switchImageView3.setVisibility(View.INVISIBLE);
		switchImageView4.setVisibility(View.INVISIBLE);
		initSelectedDistance();
	}

	private void initSelectedDistance() {
		int distances = AppSettings.getReminderDistances();
		// Example: a stored value of 2 makes switchImageView2 visible and writes 2 back unchanged.
		setSelectDistance(distances);
	}

	private void setSelectDistance(int index) {
		// Out-of-range values return before any mark is hidden or the setting is written, so the
		// previous display and stored choice stay as they were.
		if(index <= 0 || index > 3)
			return;

		switchImageView1.setVisibility(View.INVISIBLE);
		switchImageView2.setVisibility(View.INVISIBLE);
		switchImageView3.setVisibility(View.INVISIBLE);
		switchImageView4.setVisibility(View.INVISIBLE);
		if (index == 1) {
			switchImageView1.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			switchImageView2.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			switchImageView3.setVisibility(View.VISIBLE);
		} else if (index == 4) {
			switchImageView4.setVisibility(View.VISIBLE);
		}
		// Persisting on every tap is what lets leaving through goback keep the choice.
		AppSettings.setReminderDistances(index);
	}

	private void onClickGoback() {
		finish();
	}

	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				onClickGoback();
				break;
			case R.id.distanceLayout1:
				setSelectDistance(1);
				break;
			case R.id.distanceLayout2:
				setSelectDistance(2);
				break;
			case R.id.distanceLayout3:
				setSelectDistance(3);
				break;
			default:
				break;
			}
		}
	}
}
