/*
 * Lets the user pick the start and end of the reminder period on two 24-hour time pickers. The
 * pickers are filled from AppSettings when the screen is built. Both values are written back as
 * "HH:mm" strings in finish(), so the back button and any other call to finish() save whatever the
 * pickers show at that moment.
 */
package com.solrotra.busservice.controller.activity.reminder;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.common.AppSettings;

import java.util.Locale;

/**
 * 选择提醒的起止时间，返回时保存到 AppSettings（"HH:mm"）。
 */
public class ReminderPeriodConfigActivity extends BaseActivity {
	private TimePicker mStartPicker;
	private TimePicker mEndPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_reminder_period_config);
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
		mStartPicker = (TimePicker) findViewById(R.id.startTimePicker);
		mEndPicker = (TimePicker) findViewById(R.id.endTimePicker);
		mStartPicker.setIs24HourView(true);
		mEndPicker.setIs24HourView(true);
		setTime(mStartPicker, AppSettings.getReminderPeriodStart());
		setTime(mEndPicker, AppSettings.getReminderPeriodEnd());
	}

	/**
	 * Expects exactly one colon. For example, "07:30" sets hour 7 and minute 30, while "0730"
	 * splits into one part and leaves the picker at its default time.
	 */
	private void setTime(TimePicker picker, String hhmm) {
		String[] parts = hhmm.split(":");
		if (parts.length == 2) {
			picker.setCurrentHour(Integer.parseInt(parts[0]));
			picker.setCurrentMinute(Integer.parseInt(parts[1]));
		}
	}

	private String getTime(TimePicker picker) {
		// Zero-pads both fields and uses Locale.US so the digits stay ASCII, e.g. hour 7 and
		// minute 5 give "07:05", the same form that setTime parses.
		return String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	@Override
	public void finish() {
		// The pickers are still null if finish() runs before initView, and then nothing is saved.
		if (mStartPicker != null && mEndPicker != null) {
			AppSettings.setReminderPeriod(getTime(mStartPicker), getTime(mEndPicker));
		}
		super.finish();
	}
}
