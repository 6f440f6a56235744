/*
 * Serves a fixed list of prebuilt page views to a ViewPager. The view for a position is added to
 * the container when the page is created and removed when it is destroyed. Each view is its own
 * key, so isViewFromObject compares by identity.
 */
package com.solrotra.busservice.controller.popup.emoticon;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的分页：每页一个已建好的视图
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public ViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are never rebuilt; the same view object is attached again when its page returns.
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }
}
