/*
 * Bottom popup for changing the user's avatar, with camera, gallery and cancel entries. All three
 * clicks go to the listener the caller passes in. A touch listener closes the popup when a tap
 * lands above the menu panel, and onDismiss puts the host window back to full opacity.
 */
package com.solrotra.busservice.controller.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrolor.eservice.R;

/**
 * 修改头像时使用的弹出框
 * @ClassName: UserFacePopupWindow 
 * @Description: 修改头像时使用的弹出框
 * 
 */
public class UserFacePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private Activity context;
	private View mMenuView;
	private TextView userFaceCamera;
	private TextView userFaceGallery;
	private TextView userFaceCancel;

	/**
	 * Caller's listener, shared by all three entries; it tells them apart by view id.
	 */
	private View.OnClickListener itemsOnClick;

	/**
	 * 构造
	 * @param context
	 * @param parentView
	 * @param itemsOnClick
	 */
	public UserFacePopupWindow(Activity context, View parentView, View.OnClickListener itemsOnClick) {
		// Full width with wrapped height; parentView is replaced as content by the inflated menu
		// below.
		super(parentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		this.itemsOnClick = itemsOnClick;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bus_popup_window_user_face, null);
		setContentView(mMenuView);

		init();
		setEvent();
	}

	/**
	 * 初始化布局
	*/ 
	private void init() {
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(com.solrotra.busservice.R.style.PopupAnimation);
		// 点击界面外可关闭
		this.setOutsideTouchable(true);

		userFaceCamera = (TextView) mMenuView.findViewById(R.id.userFaceCamera);
		userFaceGallery = (TextView) mMenuView.findViewById(R.id.userFaceGallery);
		userFaceCancel = (TextView) mMenuView.findViewById(R.id.userFaceCancel);
	}

	/**
	 * 设置事件
	*/ 
	private void setEvent() {
		
		// On ACTION_UP, a touch whose y is above the top of userFacePopupLayout closes the popup.
		// For example, with the panel top at 800, a release at y=300 closes it and one at y=900
		// does not. Returning true consumes every touch on the root view.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.userFacePopupLayout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						UserFacePopupWindow.this.dismiss();
					}
				}
				return true;
			}
		});
		
		userFaceCamera.setOnClickListener(itemsOnClick);
		userFaceGallery.setOnClickListener(itemsOnClick);
		userFaceCancel.setOnClickListener(itemsOnClick);
	}

	/**
	 * Sets the host window's alpha back to 1 so that any dimming is undone once the menu closes.
	 */
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp=context.getWindow().getAttributes();
		lp.alpha = 1f;
		context.getWindow().setAttributes(lp);  
	}
}
