/*
 * Builds three NumberPicker wheels side by side for year, month and day and keeps the day wheel's
 * maximum matched to the chosen month. Changing the year or month recomputes the day range;
 * setDate moves all three wheels to a given instant, and getBirthday formats the selection as
 * zero-padded year-month-day. The control starts on today's date.
 */
package com.solrolor.eservice.common.cusview.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮的日期选择控件（生日）：setDate设初值，getBirthday取选中的 yyyy-MM-dd
 */
public class WLQQTimePicker extends LinearLayout {

	private static final int MIN_YEAR = 1900;

	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;

	public WLQQTimePicker(Context context) {
		this(context, null);
	}

	public WLQQTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The year runs from 1900 to the current year, read once at construction.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		yearPicker = addWheel(context, MIN_YEAR, thisYear);
		monthPicker = addWheel(context, 1, 12);
		dayPicker = addWheel(context, 1, 31);
		NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(fixDays);
		monthPicker.setOnValueChangedListener(fixDays);
		setDate(System.currentTimeMillis());
	}

	private NumberPicker addWheel(Context context, int min, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Blocking descendant focus keeps the wheel's inner edit field from taking focus, so
		// values change by scrolling.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// Zero width with weight 1 gives each wheel an equal third of the row.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(picker, lp);
		return picker;
	}

	/**
	 * 当月的天数
	 */
	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only the set year, month and day 1 count;
		// Calendar months are zero-based, so wheel value 2 means February, giving 29 for 2024 and
		// 28 for 2023. NumberPicker pulls the current day down if it exceeds the new maximum.
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 滚到指定时间（毫秒）所在的日期
	 */
	public void setDate(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		yearPicker.setValue(c.get(Calendar.YEAR));
		monthPicker.setValue(c.get(Calendar.MONTH) + 1);
		// The day range is set before the day, because NumberPicker clamps values to its range:
		// setting the 31st while the wheel still holds a 28-day range would end on 28.
		updateDayRange();
		dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 选中的日期 yyyy-MM-dd
	 */
	public String getBirthday() {
		// Locale.CHINA keeps the digits ASCII whatever the device locale; year 2001, month 3, day
		// 5 gives 2001-03-05.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
	}
}
