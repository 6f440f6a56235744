package com.solrolor.eservice.common.listviewfilter;

import android.view.View;

/**
 * ListView 置顶头接口
 * 
 * 
 */
public interface IPinnedHeader {

	/** 关键字标题不显示 */
	static final int PINNED_HEADER_GONE = 0;
	/** 关键字标题 显示 */
	static final int PINNED_HEADER_VISIBLE = 1;
	/** 关键字标题 在移动的时候 留在上方 */
	static final int PINNED_HEADER_PUSHED_UP = 2;

   /**获取是否显示关键字标题的状态
    * @param position
    * @return 返回不显示，显示和已经移走的状态
    */
   int getPinnedHeaderState(int position);

   /**
    * Fills the pinned header view with the title for the given list position.
    */
   abstract void configurePinnedHeader(View header, int position);
}
