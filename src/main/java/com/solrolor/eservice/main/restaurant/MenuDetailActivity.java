/*
 * Shows one dish in two tabs backed by fragments. onCreate requests the item by the "sid" extra.
 * The response stores productData and its details text, then checks the first tab. That check
 * triggers the RadioGroup listener, which creates the detail fragment, so neither fragment exists
 * until data has arrived. Switching tabs hides the current fragment and shows the chosen one,
 * creating it on first use.
 */
package com.solrolor.eservice.main.restaurant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.frag.MenuDetailFrag;
import com.solrolor.eservice.main.frag.MenuDetailMoreFrag;
import com.solrolor.eservice.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuDetailActivity extends BaseFragmentActivity {
	private JSONObject productData;
	private RadioGroup rgDetail;
	private String detail;
	private FragmentManager manager;
	private MenuDetailFrag detailFrag;
	private MenuDetailMoreFrag moreFrag;
	private Fragment cacheFrag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: they get their data only through their constructors.
		super.onCreate(null);
		setContentView(R.layout.layout_menu_detail);
		initHeadView();
		initView();
	}

	private void initHeadView() {
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		ImageView ivMore = (ImageView) findViewById(R.id.title_second_right_home);
		ivMore.setVisibility(View.GONE);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rgDetail = (RadioGroup) findViewById(R.id.rg_menu_detail);
		rgDetail.setVisibility(View.GONE);
		// Keeps the checked tab out of saved view state, so no tab is checked again, and no
		// fragment is built, before the data loads.
		rgDetail.setSaveFromParentEnabled(false);
		manager = getSupportFragmentManager();
		rgDetail
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						setFragmentTag(checkedId);
					}
				});
	}

	/**
	 * Maps each tab id to its fragment and type tag; other ids are ignored.
	 */
	protected void setFragmentTag(int checkedId) {
		switch (checkedId) {
		case R.id.rb_menu_detail_shop:
			setFragmentShow(detailFrag, "detail");
			break;
		case R.id.rb_menu_detail:
			setFragmentShow(moreFrag, "more");
			break;
		}

	}
	
	/**
	 * The previously shown fragment is hidden and the target is added under its type tag the first
	 * time, or shown if cached. Each fragment gets productData and detail at construction, so
	 * later changes to those fields don't reach it.
	 */
	private	void setFragmentShow(Fragment fragment, String type) {
			FragmentTransaction transaction = manager.beginTransaction();
			if (cacheFrag != null)
				transaction.hide(cacheFrag);
			if (fragment == null) {
				if (type.equals("detail")) {
					fragment = new MenuDetailFrag(this, productData, detail);
					detailFrag = (MenuDetailFrag) fragment;
				} else if (type.equals("more")) {
					fragment = new MenuDetailMoreFrag(detail);
					moreFrag = (MenuDetailMoreFrag) fragment;
				}
				transaction.add(R.id.fl_menu_detail, fragment, type);
			}else
				transaction.show(fragment);
			cacheFrag=fragment;
			// Allows the switch to commit even after state has been saved, for example when the
			// response arrives late; the transaction may then be lost if the activity is restored.
			transaction.commitAllowingStateLoss();
	}

	private void initView() {
		httpPost();
	}

	private void httpPost() {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("sid", getIntent().getStringExtra("sid"));
			params.put("param", object);
			relativeUrl = "catering/1234/catering/qureyFoodItem";

		} catch (JSONException e) {
			e.printStackTrace();
		}
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncCallBack(
				this) {

			@Override
			protected void resultCallBack(JSONObject result) {
				super.resultCallBack(result);
				try {
					// The item sits under data.data, and "details" is the text both fragments
					// receive.
					productData = result.getJSONObject("data").getJSONObject(
							"data");
					detail = productData.getString("details");
					// This must follow the two assignments above, because checking the tab fires
					// the listener that builds the detail fragment from them.
					rgDetail.check(R.id.rb_menu_detail_shop);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String getLoadingMsg() {
				return getString(R.string.loading_tip);
			}
		});
	}

}
