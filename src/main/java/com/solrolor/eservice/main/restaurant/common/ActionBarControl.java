package com.solrolor.eservice.main.restaurant.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseMainApp;

/**
 * 餐饮界面的标题栏（layout/cat_actionbar）：返回键、所在城市、标题
 */
public class ActionBarControl {

	private Activity activity;
	private View goBack;
	private TextView cityName;
	private TextView title;

	public ActionBarControl(Activity activity, ViewGroup actionBar) {
		this.activity = activity;
		goBack = actionBar.findViewById(R.id.goBack);
		cityName = (TextView) actionBar.findViewById(R.id.cityName);
		title = (TextView) actionBar.findViewById(R.id.actionbar_title);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionBarControl.this.activity.finish();
			}
		});
	}

	/**
	 * 返回、城市（城市名由调用方填写）、标题
	 */
	public void setCommonNavigation(String text) {
		goBack.setVisibility(View.VISIBLE);
		cityName.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	/**
	 * 返回、当前定位城市、标题
	 */
	public void setMainNavigation(String text) {
		goBack.setVisibility(View.VISIBLE);
		cityName.setVisibility(View.VISIBLE);
		String city = BaseMainApp.getInstance().city;
		cityName.setText(city == null ? "" : city);
		title.setText(text);
	}

	/**
	 * 返回、标题，不显示城市
	 */
	public void setNoLocationNavigation(String text) {
		goBack.setVisibility(View.VISIBLE);
		cityName.setVisibility(View.GONE);
		title.setText(text);
	}
}
