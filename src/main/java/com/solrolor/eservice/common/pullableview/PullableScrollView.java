/*
 * A ScrollView that tells PullToRefreshLayout whether it is at its top or bottom, with each check
 * able to be switched off.
 */
package com.solrolor.eservice.common.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可在PullToRefreshLayout中下拉刷新、上拉加载的ScrollView：
 * 滚到顶部时可下拉，滚到底部时可上拉（各自可关闭）
 */
public class PullableScrollView extends ScrollView implements Pullable {

	private boolean pullDown = true;
	private boolean pullUp = true;

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return pullDown && getScrollY() <= 0;
	}

	@Override
	public boolean canPullUp() {
		if (!pullUp)
			return false;
		// At the bottom when the scroll offset plus own height reaches the child's height: child
		// 1500, view 1000, scrollY 500 gives true. With no child, pulling up is allowed.
		return getChildCount() == 0 || getScrollY() + getMeasuredHeight() >= getChildAt(0).getMeasuredHeight();
	}

	@Override
	public void setPullDown(boolean pullDown) {
		this.pullDown = pullDown;
	}

	@Override
	public void setPullUp(boolean pullUp) {
		this.pullUp = pullUp;
	}
}
