/*
 * A ListView that draws one extra header view, inflated from section_row_view, over the top of its
 * rows. When the adapter implements IPinnedHeader it reports, for the first visible position,
 * whether that header is hidden, shown at the top or being pushed up, and fills it in through
 * configurePinnedHeader. The header is measured and laid out with the list, moved by
 * configureHeaderView, and drawn last in dispatchDraw so it sits above the rows.
 */
package com.solrolor.eservice.common.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solrolor.eservice.R;

/**
 * 分组标题置顶的ListView：适配器（IPinnedHeader）决定置顶标题的状态和文字，
 * 滚动时（PinnedHeaderAdapter.onScroll）调用configureHeaderView
 */
public class PinnedHeaderListView extends ListView {

	private final View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private IPinnedHeader mAdapter;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list is passed only for layout params; with attachToRoot false the header is never
		// one of the list's children.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.section_row_view, this, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// With any other adapter configureHeaderView returns at once and the header is never
		// repositioned.
		mAdapter = adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measureChild gives the header the list's own specs less its padding.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
		// Rechecked after every layout so the header follows data or size changes, not only
		// scrolling.
		configureHeaderView(getFirstVisiblePosition());
	}

	/**
	 * 按第一个可见行position的状态显示、隐藏或推上置顶标题
	 */
	public void configureHeaderView(int position) {
		if (mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case IPinnedHeader.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case IPinnedHeader.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			// The header is laid out again only when it has moved, avoiding a layout call on every
			// scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			// Example: a 40 px header with the first row ending at 25 px gives y = -15, so the
			// header is drawn 15 px above the top and slides out as the next section's title
			// arrives.
			if (firstView != null && firstView.getBottom() < mHeaderHeight) {
				// 下一组的标题把当前标题推上去
				y = firstView.getBottom() - mHeaderHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		default:
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// drawChild is called directly because the header is not in the child list; drawing
			// after super puts it above the rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
