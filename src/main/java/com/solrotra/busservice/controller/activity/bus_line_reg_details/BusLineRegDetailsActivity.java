/*
 * Shows the details of the bus route held by DataManager and lets the user pick one of its
 * stations to register at. initData reads the route and the online-registration flag. initView
 * fills the header views and hands the station list to BusLineRegDetailsAdapter, which keeps the
 * current selection. Pressing register packs the route and the chosen station into a
 * RegisterRouteInfo, stores it back in DataManager and opens the user agreement popup. A RESULT_OK
 * for request code 1 makes this screen return RESULT_OK to its own caller and close.
 */
package com.solrotra.busservice.controller.activity.bus_line_reg_details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.popup.UserAgreementPopupWindow;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.model.server_model.station_query.RegisterRouteInfo;
import com.solrotra.busservice.model.server_model.station_query.Station;

import java.util.ArrayList;

/**
 * 
 * 线路登记详情页面
 *
 */
public class BusLineRegDetailsActivity extends BaseFragmentActivity {
	
	ListView listView;
	boolean mIsFromMyBusFrag = false;
	BusLineRegDetailsAdapter mAdapter;
	Activity mActivity = null;
	QueryStationRoute mRoute = null;
	/**
	 * Defaults to "1", which picks the first of the two titles in initView unless initData
	 * replaces it with the server's registered_online value.
	 */
	String mIsRegistered = "1";
	UserAgreementPopupWindow mUserAgreementPopupWnd  = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		
	    // Must come before setContentView, because requesting a window feature after the content
	    // is set throws an AndroidRuntimeException.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_busline_reg_details);
		
		// Both steps share one try, so if initData throws, initView is skipped and no click
		// listeners or texts are set; the exception is only logged and reported.
		try {
			initData();
			initView();
		} catch (Exception e) {
			LogUtil.logAndReport(BusLineRegDetailsActivity.class.getName(), e);
		}

	}

	private void initData() {
		
		QueryStationRoute route = DataManager.self().getBusLineData();
		// With no route, the adapter is never created, so no station can be picked for
		// registering.
		if (route != null) {
			mRoute = route;
			String stype = route.getStype(); // 1是上行，2是下行
		
		    AppInitData appInitData = DataManager.self().getAppInitData();
		    // This flag only picks the title here; BusLineRegisterActivity reads it again itself
		    // and sends it with the request.
		    mIsRegistered = appInitData.getRegistered_online() ;  
		}
	}
	
	private TextView  titleTextView ; 

	private void initView() {
		
		MyOnclickListener onclickListener = new MyOnclickListener();
		
		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(onclickListener);
		
		Button register = (Button) findViewById(R.id.register);
		register.setOnClickListener(onclickListener);
		
		findViewById(R.id.headLine).setVisibility(View.GONE);
		
		// Without a route the header texts keep their layout values and mAdapter stays null, which
		// onClickRegister treats as no selection.
		if (mRoute != null) {
			TextView sname = (TextView) findViewById(R.id.sname);
			sname.setText(mRoute.getSname());
			
			TextView start_time = (TextView) findViewById(R.id.start_time);
			String startTime = StringUtil.getStartTimes(mRoute.getStart_times());
			start_time.setText(startTime);
			
			TextView weeks = (TextView) findViewById(R.id.weeks);
			
			String weekTime = StringUtil.getWeeks(mRoute.getWeeks());
			weeks.setText(weekTime);
			
			TextView start_node = (TextView) findViewById(R.id.start_node);
			start_node.setText(mRoute.getStart_node());
			
			TextView end_node = (TextView) findViewById(R.id.end_node);
			end_node.setText(mRoute.getEnd_node());
			
			String stype = mRoute.getStype(); // 1是上行，2是下行
			ArrayList<Station> stations = mRoute.getStations();
			
			listView = (ListView) findViewById(R.id.listView);
			// The adapter gets stype so it can refuse the first station on a "2" route and the
			// last station on a "1" route.
			mAdapter = new BusLineRegDetailsAdapter(BusLineRegDetailsActivity.this, stations, stype);
			listView.setAdapter(mAdapter);
		}
		
        titleTextView = (TextView) findViewById(R.id.titleTextView) ; 
		
		// Any value other than "1", including an empty string, gives the second title.
		if (mIsRegistered.equals("1")) {
			titleTextView.setText("变更登记") ; 
		}else {
			titleTextView.setText("首次登记") ; 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes, and RESULT_OK for any request code but 1, leave this screen open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
				
			case R.id.register:
				onClickRegister();
				break;

			default:
				break;
			}
		}
	}
	
	


	private void onClickRegister() {
		
		// A missing adapter is treated like an empty selection, so the button then only shows the
		// hint toast.
		Station station = mAdapter == null ? null : mAdapter.getCurSelStation();
		
		if (station == null) {
			
			UIUtil.showToastShort("请您选择要登记的站点");
			
		} else {
			RegisterRouteInfo info = new RegisterRouteInfo();
			
			info.setRoute(mRoute);
			info.setStation(station);
			
			// BusLineRegisterActivity reads this info from DataManager in its initData, so it has
			// to be stored before that screen opens.
			DataManager.self().setRegisterRouteInfo(info);
			
	        mUserAgreementPopupWnd = new UserAgreementPopupWindow(this);
	        // Anchored on the centerLayout view, centered and moved 100 pixels down.
	        mUserAgreementPopupWnd.showAtLocation((View) mActivity.findViewById(R.id.centerLayout), Gravity.CENTER, 0, 100) ; 
		}
	}

}
