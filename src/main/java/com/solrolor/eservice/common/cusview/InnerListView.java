/*
 * A ListView that measures itself tall enough to show every row, and reports through isOnMeasure
 * whether it is between a measure pass and the layout pass that follows.
 */
package com.solrolor.eservice.common.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在列表行里的ListView：高度展开到全部内容；测量期间isOnMeasure为true，
 * 此时CommAdapter只生成行视图不绑定数据
 */
public class InnerListView extends ListView {

	private boolean isOnMeasure;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOnMeasure() {
		return isOnMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		// Shifting by two keeps the size clear of the two mode bits that makeMeasureSpec packs
		// into the top of the int; with AT_MOST, ListView adds up every row's height instead of
		// clipping.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}
}
