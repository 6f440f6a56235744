/*
 * Lets the user choose the weekdays on which the reminder repeats, using seven check boxes. The
 * choice is read from AppSettings when the screen is built and saved back in finish() as a
 * comma-separated list of day numbers 1 to 7.
 */
package com.solrotra.busservice.controller.activity.reminder;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.common.AppSettings;

import java.util.Arrays;
import java.util.List;

/**
 * 选择提醒在星期几重复（周一到周日可多选），返回时保存到 AppSettings。
 */
public class ReminderRepeatConfigActivity extends BaseActivity {
	/**
	 * Position i in this array and in mDays stands for day number i + 1.
	 */
	private static final int[] DAY_IDS = {R.id.repeatDay1, R.id.repeatDay2, R.id.repeatDay3,
			R.id.repeatDay4, R.id.repeatDay5, R.id.repeatDay6, R.id.repeatDay7};
	private CheckBox[] mDays = new CheckBox[DAY_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_reminder_repeat_config);
		initView();
	}

	private void initView() {
		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Matching uses exact strings, e.g. stored "1,3" checks boxes 1 and 3, but " 3" with a
		// space would match nothing.
		List<String> selected = Arrays.asList(AppSettings.getReminderRepeat().split(","));
		for (int i = 0; i < DAY_IDS.length; i++) {
			mDays[i] = (CheckBox) findViewById(DAY_IDS[i]);
			mDays[i].setChecked(selected.contains(String.valueOf(i + 1)));
		}
	}

	@Override
	public void finish() {
		// Builds the list in day order with commas only between entries, e.g. boxes 2 and 5
		// checked give "2,5"; with no box checked, a string holding no day numbers is saved.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mDays.length; i++) {
			// Boxes not looked up yet are null and are skipped.
			if (mDays[i] != null && mDays[i].isChecked()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(i + 1);
			}
		}
		AppSettings.setReminderRepeat(sb.toString());
		super.finish();
	}
}
