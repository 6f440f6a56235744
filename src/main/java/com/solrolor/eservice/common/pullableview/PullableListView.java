/*
 * A ListView that tells PullToRefreshLayout whether it is scrolled to its top or bottom, each
 * check able to be switched off, and can add a non-selectable footer line saying there is no more
 * data.
 */
package com.solrolor.eservice.common.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可在PullToRefreshLayout中下拉刷新、上拉加载的ListView：
 * 滚到顶部时可下拉，滚到底部时可上拉（各自可关闭）
 */
public class PullableListView extends ListView implements Pullable {

	private boolean pullDown = true;
	private boolean pullUp = true;
	/** 列表底部"没有更多了"的提示 */
	private TextView noMoreView;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (!pullDown)
			return false;
		// An empty list, or one not laid out yet, counts as at its top, so an empty page can still
		// be pulled.
		if (getCount() == 0 || getChildCount() == 0)
			return true;
		// At the top when row 0 is visible and its top edge has not gone above the top padding.
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (!pullUp)
			return false;
		if (getCount() == 0 || getChildCount() == 0)
			return true;
		if (getLastVisiblePosition() == getCount() - 1) {
			// The child index is the adapter position minus the first visible one; footer views
			// count in getCount, so with the footer line shown it is the footer that must end
			// within the bottom padding.
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
		}
		return false;
	}

	@Override
	public void setPullDown(boolean pullDown) {
		this.pullDown = pullDown;
	}

	@Override
	public void setPullUp(boolean pullUp) {
		this.pullUp = pullUp;
	}

	/**
	 * 显示或隐藏列表底部的"没有更多了"
	 */
	public void showNoMoreView(boolean show) {
		// The footer is created on the first request to show it and only toggled afterwards;
		// hiding before it exists does nothing.
		if (noMoreView == null) {
			if (!show)
				return;
			noMoreView = new TextView(getContext());
			noMoreView.setText("没有更多了");
			noMoreView.setGravity(Gravity.CENTER);
			noMoreView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			noMoreView.setPadding(pad, pad, pad, pad);
			// Added as not selectable, so the footer line cannot be clicked.
			addFooterView(noMoreView, null, false);
		}
		noMoreView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
