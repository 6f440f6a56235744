/*
 * ViewPager that negotiates touch with its parent. On down it asks the parent not to intercept; on
 * a mostly vertical move it releases that hold; on any other action it releases it too. The event
 * then goes through normal ViewPager handling.
 */
package com.solrolor.eservice.common.cusview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页列表头部的轮播ViewPager：横向滑动时不让外层列表（下拉刷新）截走触摸
 */
public class HomeViewPager extends ViewPager {

	private float downX;
	private float downY;

	public HomeViewPager(Context context) {
		super(context);
	}

	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Claims the gesture up front, so a pull-to-refresh parent cannot take it before the
			// pager sees a horizontal swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 竖向为主的滑动交还给外层
			if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
				// A move with dx 5 and dy 20 gives 20 > 5, so the parent may intercept and scroll.
				// A tie keeps the pager in control.
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			// Any other action, including UP and CANCEL, releases the hold so it never outlives
			// the gesture.
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
