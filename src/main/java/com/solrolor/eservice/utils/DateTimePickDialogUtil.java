/*
 * Builds and shows a dialog with a date picker, and a 24-hour time picker when asked for one. It
 * is seeded from a "年月日" string, and on confirm it sends the chosen value back to the caller's
 * handler as a zero-padded string in the same form.
 */
package com.solrolor.eservice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期（可选带时间）选择对话框：初始值形如 "2015年6月3日 14:5"，
 * 确定后把选中的值以 "date" 放进消息发给handler
 */
public class DateTimePickDialogUtil {

	private final Activity activity;
	private final String initDateTime;
	private final boolean showTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime, boolean showTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.showTime = showTime;
	}

	public AlertDialog dateTimePicKDialog(final Handler handler) {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null) {
			// The time part is optional and find() lets other text surround the match. When
			// nothing matches, the pickers start at the current date and time.
			Matcher m = Pattern.compile("(\\d+)年(\\d+)月(\\d+)日(?:\\s*(\\d+):(\\d+))?").matcher(initDateTime);
			if (m.find()) {
				// Calendar months start at 0, so "6月" becomes 5. Without a time part, the hour and
				// minute stay at the current time.
				calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
				if (m.group(4) != null) {
					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
					calendar.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
				}
			}
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(datePicker);
		// The time picker is always created but is only added to the layout, and read on confirm,
		// when showTime is true.
		final TimePicker timePicker = new TimePicker(activity);
		if (showTime) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(initDateTime)
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result is zero-padded: June 3 at 14:05 gives "2015年06月03日 14:05".
						// That is still accepted by the parsing pattern above if it is fed back
						// in.
						String date = String.format(Locale.CHINA, "%d年%02d月%02d日", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth());
						if (showTime) {
							date += String.format(Locale.CHINA, " %02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						}
						// The message carries no what code; receivers should read the "date"
						// string from its data bundle.
						Message msg = handler.obtainMessage();
						Bundle data = new Bundle();
						data.putString("date", date);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				})
				.setNegativeButton("取消", null)
				.show();
		// The dialog returned by show() is already on screen.
		return dialog;
	}
}
