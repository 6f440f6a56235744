/*
 * Screen that loads the stored registration result from DataManager and shows a list backed by
 * BusLineRegisterResultAdapter, which is given only this activity. The back image closes the
 * screen.
 */
package com.solrotra.busservice.controller.activity.bus_line_reg_details;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.MyRegistStation;

/**
 * 
 * 线路登记结果页面
 *
 */
public class BusLineRegisterResultActivity extends Activity{
	
	ListView listView;
	/**
	 * Stays null if DataManager holds no result, and it is never passed to the adapter.
	 */
	MyRegistStation registerResult ; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must come before setContentView, or the window feature request throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bus_activity_busline_register_result);
		
		initData();
		initView();
	}

	private void initData() {
		MyRegistStation reg = DataManager.self().getRegisterResult();
		if (reg != null) {
			
			this.registerResult = reg;
		}
	}

	private void initView() {
		MyOnclickListener onclickListener = new MyOnclickListener();
		
		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(onclickListener);
		
		Button go_home = (Button) findViewById(R.id.go_home);
		go_home.setOnClickListener(onclickListener);
		
		listView = (ListView) findViewById(R.id.listView);
		
		listView.setAdapter(new BusLineRegisterResultAdapter(this));
	}
	
	class MyOnclickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				case R.id.goback:
					finish();
					break;
					
				case R.id.go_home:
					onClickGoHome();
					break;
					
				default:
					break;
			}
		}
	}

	private void onClickGoHome() {
		
	}
}
