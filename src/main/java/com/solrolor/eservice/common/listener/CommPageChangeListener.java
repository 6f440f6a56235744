/*
 * Keeps a group of radio buttons in step with a ViewPager: when a page is selected, the button at
 * the same index in the list is checked. The list comes either from the caller or from two buttons
 * packed into a fixed-size list, and the scroll callbacks do nothing.
 */
package com.solrolor.eservice.common.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import java.util.Arrays;
import java.util.List;

public class CommPageChangeListener implements ViewPager.OnPageChangeListener {

	Context context;
	RadioButton RB1;
	RadioButton RB2;

	public CommPageChangeListener(Context context,List<RadioButton> list) {
		this.context = context;
		this.list = list;
	}
	/**
	 * This null initializer runs before either constructor body, so it never overwrites the list a
	 * constructor assigns.
	 */
	private List<RadioButton> list = null;


	/**
	 * This constructor puts the two buttons into the list that onPageSelected uses.
	 */
	public CommPageChangeListener(Context context, RadioButton RB1,
			RadioButton RB2) {
		this.context = context;
		this.RB1 = RB1;
		this.RB2 = RB2;
		this.list = Arrays.asList(RB1, RB2);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int index) {
		// The list needs at least index + 1 entries; with two buttons, selecting page 2 throws
		// IndexOutOfBoundsException.
		list.get(index).setChecked(true);
	}

}
