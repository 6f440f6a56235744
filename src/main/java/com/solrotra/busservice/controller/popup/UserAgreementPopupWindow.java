/*
 * Shows a full-screen popup with the bus agreement text, a tick box and buttons to cancel or
 * agree. The text is loaded in initData before initView puts it on the screen. Tapping the tick
 * text flips mIsChecked and swaps its icon and the agree button's background. Agreeing opens the
 * registration screen only when the box is ticked, and shows a toast otherwise.
 */
package com.solrotra.busservice.controller.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.view.MyScrollView;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.bus_line_reg_details.BusLineRegisterActivity;
import com.solrotra.busservice.controller.activity.bus_line_reg_details.UserAgreement;

public class UserAgreementPopupWindow extends PopupWindow {

	private Activity context;
	private View mMainView;
	private Button agreeToRegister;
	
	TextView checkTextView;
	
	TextView agreementTextView;
	MyScrollView mScrollView;
	
	/**
	 * Filled from UserAgreement in initData; it must be set before initView copies it into
	 * agreementTextView.
	 */
	String agreementString = "";
	
	/**
	 * Tick state, starting unticked; it decides whether agreeing may go ahead.
	 */
	boolean mIsChecked = false;
	
	public UserAgreementPopupWindow(Activity context) {
		super(getView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMainView = inflater.inflate(R.layout.bus_popup_window_user_agreement, null);
		setContentView(mMainView);
		
		initData();
		initView();
	}
	
	private void initData() {
		agreementString = UserAgreement.getUserAgreement();
	}
	
	private static View getView(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.bus_popup_window_user_agreement, null);
		return view;
	}
	
	private void initView() {
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setOutsideTouchable(true);
		
		MyOnclickListener onclickListener = new MyOnclickListener();
		
		RelativeLayout rlLayout = (RelativeLayout)mMainView.findViewById(R.id.topLayout);
		rlLayout.setOnClickListener(onclickListener);
		
		checkTextView = (TextView)mMainView.findViewById(R.id.checkTextView);
		checkTextView.setOnClickListener(onclickListener);
		
		Button button = (Button)mMainView.findViewById(R.id.cancel);
		button.setOnClickListener(onclickListener);
		
		agreeToRegister = (Button)mMainView.findViewById(R.id.agreeToRegister);
		agreeToRegister.setOnClickListener(onclickListener);
		
		agreementTextView = (TextView)mMainView.findViewById(R.id.agreementTextView);
		agreementTextView.setText(agreementString);
		
		mScrollView = (MyScrollView)mMainView.findViewById(R.id.scrollView);
	}
	
	private void OnClickCancel() {
		this.dismiss();
	}
	
	private void onClickAgreeToRegister() {
		if (mIsChecked) {
			Intent intent = new Intent(context, BusLineRegisterActivity.class);
			// Request code 1 is what the host activity receives back in onActivityResult when
			// registration returns.
			context.startActivityForResult(intent, 1);
			this.dismiss();
		} else {
			UIUtil.showToastShort("登记线路必须同意《班车乘坐协议》");
		}
	}
	
	private void onClickTopLayout() {
		this.dismiss();
	}
	
	/**
	 * Each tap flips the tick: ticked shows the checked icon and the enabled button background,
	 * unticked shows the unchecked icon and the disabled background.
	 */
	private void onClickTextView() {
		agreeToRegister.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap);
		
		if (mIsChecked == true) {
			Drawable drawable = context.getResources().getDrawable(com.solrotra.busservice.R.drawable.bus_agreement_uncheck);
			// setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
			// minimum width and height first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			checkTextView.setCompoundDrawables(drawable, null, null, null);
			mIsChecked = false;
		} else {
			Drawable drawable = context.getResources().getDrawable(com.solrotra.busservice.R.drawable.bus_agreement_checked);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			checkTextView.setCompoundDrawables(drawable, null, null, null);
			mIsChecked = true;
		}
		
		if (mIsChecked) {
			agreeToRegister.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap);
		} else {
			agreeToRegister.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_round_shap_disable);
		}
	}
	
	/**
	 * Returns the current tick state for callers outside the popup.
	 */
	public boolean isAgree() {
		return mIsChecked;
	}
	
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				OnClickCancel();
				break;
			case R.id.topLayout:
				onClickTopLayout();
				break;
			case R.id.checkTextView:
				onClickTextView();
				break;
			case R.id.agreeToRegister:
				onClickAgreeToRegister();
				break;
			default:
				break;
			}
		}
		
	}
}
