/*
 * Shows a notice-setting screen with rows for distance, repeat, start time and end time, plus back
 * and save controls. initView looks up each view and attaches one shared MyOnclickListener to
 * back, save and all four rows. Back finishes the activity and save calls doSave; the rows fall to
 * the default branch, which takes no action.
 */
package com.solrotra.busservice.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;

/**
 * A plain Activity rather than BaseActivity.
 */
public class SetNoticeActivity extends Activity{
    private ImageView goBack;
    private TextView saveTextView;

    private TextView noticeDistanceTextView;
    private TextView noticeRepeaTextView;
    private TextView noticeStartTimeTextView;
    private TextView noticeEndTimeTextView;

    private LinearLayout noticeDistanceLayout;
    private LinearLayout noticeRepeatLayout;
    private LinearLayout noticeStartTimeLayout;
    private LinearLayout noticeEndTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bus_activity_set_notice);
        initView();
    }

    private void initView() {
        MyOnclickListener mMyOnclickListener = new MyOnclickListener();
        goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(mMyOnclickListener);

        saveTextView = (TextView) findViewById(R.id.saveTextView);
        saveTextView.setOnClickListener(mMyOnclickListener);

        noticeDistanceTextView = (TextView) findViewById(R.id.noticeDistance);
        // These four text views are looked up but not read or written in this class.
        noticeRepeaTextView = (TextView) findViewById(R.id.noticeRepeat);
        noticeStartTimeTextView = (TextView) findViewById(R.id.noticeStartTime);
        noticeEndTimeTextView = (TextView) findViewById(R.id.noticeEndTime);

        noticeDistanceLayout = (LinearLayout) findViewById(R.id.noticeDistanceLayout);
        noticeDistanceLayout.setOnClickListener(mMyOnclickListener);
        noticeRepeatLayout = (LinearLayout) findViewById(R.id.noticeRepeatLayout);
        noticeRepeatLayout.setOnClickListener(mMyOnclickListener);
        // Unlike NoticeActivity, this row is found by the noticeStartTimeLayout id.
        noticeStartTimeLayout = (LinearLayout) findViewById(R.id.noticeStartTimeLayout);
        noticeStartTimeLayout.setOnClickListener(mMyOnclickListener);
        noticeEndTimeLayout = (LinearLayout) findViewById(R.id.noticeEndTimeLayout);
        noticeEndTimeLayout.setOnClickListener(mMyOnclickListener);
    }

    /**
     * Currently empty, so tapping save has no visible effect.
     */
    private void doSave(){

    }

    /**
     * Shared by six views, but only goBack and saveTextView have their own cases.
     */
    class MyOnclickListener implements View.OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.goBack:
                    finish();
                    break;
                case R.id.saveTextView:
                    doSave();
                    break;
                default:
                    break;
            }
        }
    }
}
