/*
 * Screen for a bus arrival reminder on the stop given by the "sid" and "rsid" extras. It shows the
 * stored distance, repeat days and time period from AppSettings and sends them to the server on
 * save. Each row opens a config activity that edits AppSettings directly; because onResume
 * re-reads the settings, returning from one of them refreshes the text.
 */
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
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;

import org.json.JSONObject;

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
	/** 提醒的线路和站点，由实时公交页传入 */
	private String sid;
	/**
	 * Both ids are read from the intent in onCreate and passed unchanged to doSave; getStringExtra
	 * yields null when an extra is absent.
	 */
	private String rsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_reminder);
		sid = getIntent().getStringExtra("sid");
		rsid = getIntent().getStringExtra("rsid");
		
		initView();
	}

	/**
	 * 各设置页保存后返回这里，重新显示当前的距离、重复和时段
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the first fill as well; initView
		// must have run first or these fields would be null.
		noticeDistanceTextView.setText("提前" + AppSettings.getReminderDistances() + "站");
		noticeRepeaTextView.setText(StringUtil.getWeeks(AppSettings.getReminderRepeat()));
		noticeStartTimeTextView.setText(AppSettings.getReminderPeriodStart());
		noticeEndTimeTextView.setText(AppSettings.getReminderPeriodEnd());
	}

	/**
	 * Distance, repeat and period rows are clickable. The four TextViews are filled in onResume.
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
		// Sends the values currently in AppSettings, not anything held by this screen; the
		// distance count is converted to a string for the request.
		InterfaceFunc.sendReminder(sid, rsid, AppSettings.getReminderPeriodStart(), AppSettings.getReminderPeriodEnd(),
				AppSettings.getReminderRepeat(), String.valueOf(AppSettings.getReminderDistances()),
				new IServer.OnServerCallback() {
					@Override
					public void onReturn(IServer server, JSONObject jsRespone) {
						// On failure the server message is shown and the screen stays open for a
						// retry; only success closes it.
						if (!server.getSucc()) {
							UIUtil.showToastShort(server.getMessage());
						} else {
							UIUtil.showToastShort("保存成功");
							finish();
						}
					}
				});
	}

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

	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			// Nothing reaches the server until this is tapped; leaving with goback keeps the
			// AppSettings changes on the device but does not send them.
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
