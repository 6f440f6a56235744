/*
 * Pages a ViewPager through a shared list of Views, looping when there are two or more by mapping
 * every page position onto the list with a remainder. instantiateItem records the page each View
 * was last placed on, and destroyItem only detaches a View whose recorded page is the one being
 * destroyed.
 */
package com.solrolor.eservice.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播图的ViewPager适配器：页面就是传入的View列表（持有同一个列表，列表变化后notifyDataSetChanged即可）；
 * 多于一页时循环，第position页是列表的第position % size个（ViewPageDotsListener按同样取余点亮指示点）
 */
public class ViewPageAdapter extends PagerAdapter {

	private List<View> views;
	/** 每个View当前所在的页：只有两页时前后两页是同一个View，它只在最后放到的那一页被销毁时移除 */
	private Map<View, Integer> shownAt = new HashMap<View, Integer>();

	public ViewPageAdapter(List<View> views) {
		this.views = views;
	}

	/**
	 * 换成新的页面并刷新
	 */
	public void setData(List<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (views == null) {
			return 0;
		}
		// Three views give Integer.MAX_VALUE pages to loop through, one view gives one page with
		// no looping, and an empty or null list gives none.
		return views.size() > 1 ? Integer.MAX_VALUE : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page 7 with three views shows index 7 % 3 = 1.
		View view = views.get(position % views.size());
		// A View can have only one parent, so it is detached from its previous page before it is
		// added here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		shownAt.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With two views, pages 4 and 6 both show view 0; if page 6 was placed last, destroying
		// page 4 leaves it attached. A View with no recorded page never matches, since
		// equals(null) is false.
		if (Integer.valueOf(position).equals(shownAt.get(object))) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后重建全部页面
		return POSITION_NONE;
	}
}
