/*
 * Pager adapter that serves fragments from a fixed list by index. FragmentPagerAdapter keeps
 * created pages in the FragmentManager, so getItem is consulted only the first time a position is
 * shown.
 */
package com.solrolor.eservice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组Fragment的ViewPager适配器
 */
public class CommFragmentPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public CommFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The list order is the page order: position 0 is the first page.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
