/*
 * Shows the user's registration applications on two tabs, pending review and reviewed, each held
 * in its own fragment inside one container. Both fragments are added once, and switching tabs
 * hides one and shows the other while the tab colours and underline images are swapped. A tip bar
 * at the top shows the count of new apply replies and opens the push-message list. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, redraws both lists from the
 * cached records in DataManager.
 */
package com.solrotra.busservice.controller.activity.my_apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.controller.activity.push_msg_tips.PushMsgTipActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.user_center.RegisterRecord;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.util.ArrayList;

public class MyApplyActivity extends BaseFragmentActivity {

	private ImageView goBack;
	// tip
	private TextView tipCountTextView;
	// tip 上部布局
	private View tipTopLayout;
	// 审批中和已审核 
	private LinearLayout checkingLayout,checkedLayout;
	// 审批中和已审核
	private TextView checkingText,checkedText;
	// 审批中和已审核
	private ImageView checkingView,checkedView;
	/**
	 * Selected and unselected tab text colours, read once in initView.
	 */
	private int nColorMain,nColorGray;
	// 当前的选择
	private int currentId;
	// tip数量
	private int tipCount = 0;
	// 登记审核中的fragment
	private MyApplyCheckingFragment checkingFragment;
	// 登记审核结束的fragment
	private MyApplyCheckedFragment checkedFragment;
	
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_my_apply);
		
		//控件初始化和监听
		initView();
		// Registered after initView so both fragments exist before any refresh broadcast can reach
		// them.
		registerBroadCastReceiver();
	}

	private void registerBroadCastReceiver(){
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("android.busservice.solrotra.com.action.ACTION_REFRESH_MY_APPLY")){
					// 用缓存数据刷新两个fragment的列表
					ArrayList<RegisterRecord> checkingRecords = DataManager.self().getRegisterRecordCheckingList();
					ArrayList<RegisterRecord> checkedRecords = DataManager.self().getRegisterRecordCheckedList();
					
					checkingFragment.refreshListView(checkingRecords);
					checkedFragment.refreshListView(checkedRecords);
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.busservice.solrotra.com.action.ACTION_REFRESH_MY_APPLY");
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	
	private void initView() {
		goBack = (ImageView) findViewById(R.id.goBack);
		MyOnclickListener onclickListener = new MyOnclickListener();
		goBack.setOnClickListener(onclickListener);
		tipCountTextView = (TextView) findViewById(R.id.tipCountTextView);
		
		// The tip bar is looked up as a RelativeLayout but only used through View methods.
		tipTopLayout = (RelativeLayout) findViewById(R.id.tipTopLayout);
		tipTopLayout.setOnClickListener(onclickListener);
		// hint tip
		int count = SQLiteAppHelper.getNewMyApplyReplyCount();
		setTipCount(count);
		
		checkingLayout = (LinearLayout) findViewById(R.id.checkingLayout);
		checkingLayout.setOnClickListener(onclickListener);
		
		checkedLayout = (LinearLayout) findViewById(R.id.checkedLayout);
		checkedLayout.setOnClickListener(onclickListener);
		
		checkingText = (TextView) findViewById(R.id.checkingText);
		checkedText = (TextView) findViewById(R.id.checkedText);
		
		checkingView = (ImageView) findViewById(R.id.checkingView);
		checkedView = (ImageView) findViewById(R.id.checkedView);
		
		nColorMain = getResources().getColor(com.solrotra.busservice.R.color.main);
		nColorGray = getResources().getColor(com.solrotra.busservice.R.color.gray_normal);
		
		currentId = R.id.checkingLayout;
		
		checkingFragment = new MyApplyCheckingFragment();
		checkedFragment = new MyApplyCheckedFragment();
		
		// The reviewed fragment is added and hidden first, then the pending fragment is added
		// visible, so the screen opens on the pending tab to match currentId.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_layout, checkedFragment);
		transaction.hide(checkedFragment);
		transaction.add(R.id.fragment_layout, checkingFragment);
		transaction.commit();
		
		currentId = R.id.checkingLayout;
	}

	//切换fragment: id 是checkingId 或者 checkedId
	private void switchApplyFragment(int id){
		// A click on the tab that is already selected does nothing.
		if(id != currentId){
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// There are only two tabs, so leaving one always means showing the other; the id
			// passed in matters only for the equality check above.
			if(currentId == R.id.checkingLayout){
				checkingView.setVisibility(View.INVISIBLE);
				checkingText.setTextColor(nColorGray);
				checkedView.setVisibility(View.VISIBLE);
				checkedText.setTextColor(nColorMain);
				transaction.hide(checkingFragment).show(checkedFragment);
			}else {
				checkedView.setVisibility(View.INVISIBLE);
				checkedText.setTextColor(nColorGray);
				checkingView.setVisibility(View.VISIBLE);
				checkingText.setTextColor(nColorMain);
				transaction.hide(checkedFragment).show(checkingFragment);
			}
			currentId = id;
			transaction.commit();
		}
	}
	
	/**
	 * 单击tip
	 */
	private void onClickTip() {
		// 隐藏
		tipTopLayout.setVisibility(View.GONE);
		// 切换到tip列表界面
		Intent intent = new Intent(this, PushMsgTipActivity.class);
		// The message type is passed as the enum's ordinal, so the receiving activity must map it
		// back by position.
		intent.putExtra("msg_type", PushMsgHandler.MSG_TYPE.UpdateRegistMsg.ordinal());
		startActivity(intent);
		// 更新推送消息
		AppHelper.updateShotCutBadger(-tipCount);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 监听器
	 * 
	 */

	class MyOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The two tab layouts share one handler that switches fragments by the clicked view's
			// id.
			switch (v.getId()) {
			case R.id.goBack:
				finish();
				break;
			case R.id.tipTopLayout:
				onClickTip();
				break;
			case R.id.checkingLayout:
				switchApplyFragment(v.getId());
				break;
			case R.id.checkedLayout:
				switchApplyFragment(v.getId());
				break;
			}
		}
	}

	private void setTipCount(int count) {
		// A negative count is not stored in tipCount, but it still hides the bar like zero.
		if (count >= 0) {
			tipCount = count;
		}
		
		if (count <= 0) {
			tipCountTextView.setText("0");
			tipTopLayout.setVisibility(View.GONE);
		} else {
			// Counts above 99 show the full number with a plus sign appended, for example 150
			// becomes "150+", while 99 shows as "99".
			String text = count + "";
			if (count > 99) {
				text += "+";
			}
			tipCountTextView.setText(text);
			tipTopLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
}
