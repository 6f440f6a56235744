/*
 * Shows two return-related pages in a swipeable pager and keeps a pair of radio buttons in step
 * with it. onCreate registers the activity with the app and inflates the layout. initView then
 * wires the header, the two buttons and the pager. Swiping a page checks the matching button, and
 * checking a button moves the pager, so each side drives the other. Page indices come from the
 * order of myList: 0 is ReturnFrag and 1 is ReturnRecordFrag.
 */
package com.solrolor.eservice.main.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommFragmentPagerAdapter;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.main.frag.ReturnFrag;
import com.solrolor.eservice.main.frag.ReturnRecordFrag;

import java.util.ArrayList;
import java.util.List;

/**
 * 退货申请
 */
public class UserReturnActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ViewPager mViewPager;
	/**
	 * Page list whose order fixes the indices 0 and 1 that onPageSelected and onCheckedChanged
	 * rely on.
	 */
	private List<Fragment> myList;
	private RadioButton rBtnReturnList,rBtnReturnRecordList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		setContentView(R.layout.layout_return_pruducts);
		initView();
	}
	
	//初始化头部视图
	private void initHeadView() {
		TextView contentTV = (TextView) findViewById(R.id.title_content_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_back);
		contentTV.setVisibility(View.VISIBLE);
		contentTV.setText(R.string.return_title);
		backBtn.setVisibility(View.VISIBLE);
		contentTV.setVisibility(View.VISIBLE);
		// The back arrow is the only view using this activity as its click listener, which is why
		// onClick can finish without checking the view.
		backBtn.setOnClickListener(this);
	}
	
	private void initView() {
		initHeadView();
		mViewPager = (ViewPager) findViewById(R.id.viewPagerRetutnPruducts);
		rBtnReturnList = (RadioButton) findViewById(R.id.rBtnReturnList);
		rBtnReturnRecordList = (RadioButton) findViewById(R.id.rBtnReturnRecordList);
		// Both buttons share one listener, so onCheckedChanged reads which button is checked
		// rather than which one fired.
		rBtnReturnList.setOnCheckedChangeListener(this);
		rBtnReturnRecordList.setOnCheckedChangeListener(this);
		initViewPager();
	}
	private void initViewPager() {
		myList = new ArrayList<Fragment>();
		myList.add(new ReturnFrag());
		myList.add(new ReturnRecordFrag());
		mViewPager.setAdapter(new CommFragmentPagerAdapter(getSupportFragmentManager(), myList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Checking the button fires onCheckedChanged, which calls setCurrentItem with the
				// index of the page just selected.
				if(position==0){
					rBtnReturnList.setChecked(true);
				}else if(position==1){
					rBtnReturnRecordList.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// buttonView and isChecked are ignored and only the list button's state is checked: if it
		// is checked the pager shows page 0, and otherwise page 1, so a call made while neither
		// button is checked also lands on page 1.
		if(rBtnReturnList.isChecked()){
			mViewPager.setCurrentItem(0);
		}else{
			mViewPager.setCurrentItem(1);
		}
	}

}
