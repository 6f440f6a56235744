/*
 * Shows one shop in three tabs, menu, comments and detail, switched through a radio group.
 * initHeadView reads the Shop from the intent extra and copies its fields, and initView registers
 * the tab listener before checking the menu button, so the menu tab opens first. Each tab's
 * fragment is built on its first visit, kept in its field, and afterwards only hidden and shown,
 * so its state survives tab switches.
 */
package com.solrolor.eservice.main.restaurant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrolor.eservice.R;
import com.solrolor.eservice.main.frag.RestaurantCommentFrag;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.main.restaurant.bean.Shop;
import com.solrolor.eservice.main.restaurant.common.ActionBarControl;
import com.solrolor.eservice.main.restaurant.fragment.FoodMenuOrderFrag;
import com.solrolor.eservice.main.restaurant.fragment.RestaurantDetailFrag;

public class ElemeOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
	private RestaurantDetailFrag detail;
	private RestaurantCommentFrag comment;
	private Fragment currentFragment;
	private String shopId;
	private RadioGroup radioGroup;
	private FragmentManager manager;
	private FoodMenuOrderFrag menu;
	private String DELIVERY_SCOPE;
	private String startTime, endTime;
	private String lowerPrice;
	
	private Shop shop;

	private ImageView ivMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: they get the shop only through their constructors.
		super.onCreate(null);
		setContentView(R.layout.activity_eleme_order);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		// The activity needs the shop extra; without it the next line throws.
		shop = (Shop) getIntent().getSerializableExtra("shop");
		shopId = shop.getSid();
		startTime = shop.getSTARTTIME();
		endTime = shop.getENDTIME();
		lowerPrice = shop.getLOWESTPRICE();
		DELIVERY_SCOPE = shop.getDELIVERY_SCOPE();
		View view = findViewById(R.id.layout_actionbar);
		ActionBarControl actionBarControl = new ActionBarControl(this, (ViewGroup) view);
		actionBarControl.setNoLocationNavigation( ""+ shop.getName());
	}

	private void initView() {
		radioGroup = (RadioGroup) findViewById(R.id.rg_room_order);
		manager = getSupportFragmentManager();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				initFragmentTab(checkedId);
			}
		});
		
		// Checking after the listener is set fires it, which creates and shows the menu fragment.
		RadioButton checkedRadioButton = (RadioButton) findViewById(R.id.rb_room_order_menu);
		checkedRadioButton.setChecked(true);
	}

	/**
	 * Each case shows one underline, hides the other two, and then shows the tab's fragment by its
	 * number.
	 */
	protected void initFragmentTab(int id) {
		switch (id) {
			case R.id.rb_room_order_menu:
				initBottomLineColor(R.id.line_one, R.id.line_two, R.id.line_three);
				setFragmentShow(menu, 1);
				break;
			case R.id.rb_room_order_comment:
				initBottomLineColor(R.id.line_two, R.id.line_one, R.id.line_three);
				setFragmentShow(comment, 2);
				break;
			case R.id.rb_room_order_detail:
				initBottomLineColor(R.id.line_three, R.id.line_one, R.id.line_two);
				setFragmentShow(detail, 3);
				break;

		}
	}
	

	/**
	 * Hides the current fragment, then adds the target on first use or shows it again. The
	 * parameter is a copy of the field, so a newly built fragment is stored back into menu,
	 * comment or detail to be reused on the next switch.
	 */
	private void setFragmentShow(Fragment fragment, int tag) {
		FragmentTransaction ft = manager.beginTransaction();
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		if (fragment == null) {
			if (tag == 1) {
				// The menu tab gets type "2" with the whole shop, the comment tab the shop's eid,
				// and the detail tab its sid.
				String menuType = "2";
				fragment = new FoodMenuOrderFrag(menuType, shop);
				menu = (FoodMenuOrderFrag) fragment;
			} else if (tag == 2) {
				String shopEid = shop.getEid();
				fragment = new RestaurantCommentFrag("shop", shopEid);
				comment = (RestaurantCommentFrag) fragment;
			} else if (tag == 3) {
				fragment = new RestaurantDetailFrag(shopId);
				detail = (RestaurantDetailFrag) fragment;
			} 
			ft.add(R.id.fl_room_order, fragment);
		} else
			ft.show(fragment);
		currentFragment = fragment;
		ft.commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_back:
				this.finish();
				break;

		}
	}

	/**
	 * @Description: 显示RadioButton底部条.
	 */
	public void initBottomLineColor(int showLine, int hideLine1, int hideLine2) {
		findViewById(showLine).setVisibility(View.VISIBLE);
		findViewById(hideLine1).setVisibility(View.INVISIBLE);
		findViewById(hideLine2).setVisibility(View.INVISIBLE);
	}
}
