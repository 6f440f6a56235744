/*
 * Shows the order page: a title bar with an optional back button, a layer asking the user to log
 * in, and a radio group that swaps one of two child fragments into home_frame_content. onAttach
 * keeps the host activity, onCreateView wires the views, onResume checks the login status and
 * picks or rebuilds the current tab, and onHiddenChanged redoes the back-button rule and shows the
 * checked tab again. Every tab switch builds a fresh child fragment and hands it this fragment's
 * "from" argument.
 */
package com.solrolor.eservice.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.OrderListActivity;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.main.restaurant.fragment.OrderListFragment;
import com.solrolor.eservice.utils.ShowView;

/**
 * 订单页
 * @Title:OrderFrag.java
 */
public class OrderFrag extends Fragment implements View.OnClickListener {
	// 布局View
	private View view;
	/**
	 * Child fragment manager, set in initView and used by showFrag(Fragment) to swap the tab
	 * content.
	 */
	private FragmentManager fragmentManager = null;
	private RadioGroup mGroup;
	public OrderBrandFrag_Web brandFrag_web = null;
	private OrderListFragment dinningFrag = null;
	private RelativeLayout layoutUnlogin;
	private ImageView imgBack;
	private TextView tvLogin;
	/**
	 * Read from this fragment's own arguments and copied into each child fragment; stays null when
	 * the argument is absent.
	 */
	private String from;
	// 所属Activity
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_order, container, false);
		initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The back-button rule is worked out again on each reveal because isHome may have changed
		// while the page was hidden.
		if (!hidden) {
			if (activity.getClass().equals(OrderListActivity.class)) {
				imgBack.setVisibility(View.VISIBLE);
			} else {
				if (!BaseMainApp.getInstance().isHome) {
					imgBack.setVisibility(View.VISIBLE);
				} else {
					imgBack.setVisibility(View.GONE);
				}
			}
			imgBack.setOnClickListener(this);
			view.findViewById(R.id.title_left_back_word).setVisibility(imgBack.getVisibility());
			// Any other state, including no checked button (-1), falls through to the dining tab.
			if (R.id.rbtnehome == mGroup.getCheckedRadioButtonId()) {
				showFrag(R.id.rbtnehome);
			} else {
				showFrag(R.id.rbtnDinning);
			}
		}
	}

	private void initHeadView() {
		TextView tvTitle = (TextView) view.findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.order_title);
		imgBack = (ImageView) view.findViewById(R.id.title_left_back);
		// Inside OrderListActivity the back button is always shown; in any other host it is shown
		// only while isHome is false.
		if (activity.getClass().equals(OrderListActivity.class)) {
			imgBack.setVisibility(View.VISIBLE);
		} else {
			if (!BaseMainApp.getInstance().isHome) {
				imgBack.setVisibility(View.VISIBLE);
			} else {
				imgBack.setVisibility(View.GONE);
			}
		}
		imgBack.setOnClickListener(this);
		view.findViewById(R.id.title_left_back_word).setVisibility(imgBack.getVisibility());

	}

	private void initView() {
		initHeadView();
		Bundle bundle = getArguments();
		// getArguments() must not be null here, so the fragment has to be created with an
		// arguments Bundle.
		from = bundle.getString("from");
		layoutUnlogin = (RelativeLayout) view.findViewById(R.id.layout_unLogin);
		tvLogin = (TextView) view.findViewById(R.id.save_true);

		fragmentManager = getChildFragmentManager();
		mGroup = (RadioGroup) view.findViewById(R.id.myGroup);
		// Also fires on the programmatic check() calls in onResume, so checking a button is enough
		// to show its fragment.
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFrag(checkedId);
			}
		});

		tvLogin.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否登录
		if (AppSettingsFm.getLoginStatus()) {
			// 登录成功，隐藏未登录
			layoutUnlogin.setVisibility(View.GONE);
			// Consumed once: it switches to the dining tab, clears the flag and sends the
			// ACTION_POST_FOOD_COMMENT_SUCCESS broadcast.
			if (Globalvariable.isCommitOrder) {
				mGroup.check(R.id.rbtnDinning);
				Globalvariable.isCommitOrder = false;

				Intent intent = new Intent("ACTION_POST_FOOD_COMMENT_SUCCESS");
				getActivity().sendBroadcast(intent);
			}

			int checkId = mGroup.getCheckedRadioButtonId();
			// On the first resume nothing is checked, and checking home fires the listener.
			// RadioGroup does not notify when the same id is already checked, so an existing home
			// tab is rebuilt by a direct call; the dining tab is left as it is.
			if (-1 == checkId) {
				mGroup.check(R.id.rbtnehome);
			} else {
				// 恢复状态 开启任务刷新
				if (R.id.rbtnehome == checkId) {
					showFrag(R.id.rbtnehome);
				}
			}
		} else {
			// 未登录，显示登录
			layoutUnlogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each call makes a new instance, so the previous child and its state are dropped by the
	 * replace; unknown ids do nothing.
	 */
	private void showFrag(int checkedId) {
		switch (checkedId) {
		case R.id.rbtnehome:
			brandFrag_web = new OrderBrandFrag_Web();
			showFrag(brandFrag_web);
			break;
		case R.id.rbtnDinning:
			dinningFrag = new OrderListFragment();
			showFrag(dinningFrag);
			break;
		default:
			break;
		}
	}

	private void showFrag(Fragment frag) {
		// When from is null the child gets no arguments at all.
		if (from != null) {
			Bundle bundle = new Bundle();
			bundle.putString("from", from);
			frag.setArguments(bundle);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.home_frame_content, frag);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// save_true is the login prompt in the logged-out layer.
		case R.id.save_true:
			ShowView.isLogin(activity);
			break;
		case R.id.title_left_back:
			activity.onBackPressed();
			break;
		default:
			break;
		}
	}

}
