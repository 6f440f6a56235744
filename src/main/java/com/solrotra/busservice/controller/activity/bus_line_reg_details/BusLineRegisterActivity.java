/*
 * Collects a reason for registering at the station chosen on the details screen and sends the
 * registration to the server. initData reads the RegisterRouteInfo and the online-registration
 * flag from DataManager. initView shows the route, station, area, weekdays and the user's phone
 * number. onClickSubmit checks the reason, shows a loading view and calls
 * InterfaceFunc.registerRoute. handleRegisterResult then parses the returned routes, puts them at
 * the front of the cached main route list, sends three broadcasts and shows a success popup;
 * confirming that popup ends the screen with RESULT_OK, while the back button ends it with result
 * code 2.
 */
package com.solrotra.busservice.controller.activity.bus_line_reg_details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.popup.RegistSuccessPopupWindow;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.Route;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;
import com.solrotra.busservice.model.server_model.station_query.RegisterRouteInfo;
import com.solrotra.busservice.model.server_model.station_query.Station;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 线路登记申请页面
 *
 */
public class BusLineRegisterActivity extends BaseActivity implements RegistSuccessPopupWindow.ConfirmListener{
	
	EditText reasonEditEditText ;
	TextView callNumberTextView ;
	
	RegisterRouteInfo mRegRoutInfo ;
	
	String  mIsRegistered = "1" ;  
	/**
	 * Route direction, "1" by default; initView replaces it with the route's stype, and
	 * handleRegisterResult uses it to pick a broadcast action.
	 */
	private String stype = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bus_activity_busline_register);
		
		initData();
		initView();
	}

	private void initData() {
		// If nothing was stored, mRegRoutInfo stays null and onClickSubmit shows an error toast
		// instead of sending.
		RegisterRouteInfo regRoutInfo = DataManager.self().getRegisterRouteInfo();
		if (regRoutInfo != null) {
			
			this.mRegRoutInfo = regRoutInfo;
		}
		
		AppInitData appInitData = DataManager.self().getAppInitData();
		// Sent unchanged with the request and also used to pick the title.
		mIsRegistered = appInitData.getRegistered_online() ;  
	}
	
	private TextView  titleTextView ; 
	
	private void initView() {
		MyOnclickListener onclickListener = new MyOnclickListener() ; 
		
		callNumberTextView = (TextView) findViewById(R.id.callNumberTextView) ; 
		reasonEditEditText = (EditText) findViewById(R.id.reasonEditEditText) ; 
		
		// 设置申请原因输入框的填写长度为0-40
		reasonEditEditText.setFilters(new InputFilter[] {

		    new InputFilter.LengthFilter(40)

		});
		
		// Shown for display only; onClickSubmit reads the number again from DataManager rather
		// than from this view.
		String phone_num = DataManager.self().getAppInitData().getUser_phone_num();
		callNumberTextView.setText(phone_num);
		
		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(onclickListener);
		
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(onclickListener);
		
		
		if (mRegRoutInfo != null) {
			QueryStationRoute route = mRegRoutInfo.getRoute();
			Station station = mRegRoutInfo.getStation();
			
			TextView sname = (TextView) findViewById(R.id.sname);
			sname.setText(route.getSname());
			
			TextView sta_name = (TextView) findViewById(R.id.sta_name);
			sta_name.setText(station.getSta_name());
			
			TextView scope = (TextView) findViewById(R.id.scope);
			scope.setText(route.getArea_name());
			
			TextView weeks = (TextView) findViewById(R.id.weeks);
			String weekTime = StringUtil.getWeeks(route.getWeeks());
			
			weeks.setText(weekTime);
			
			// Only the direction is kept from the route; the other values go straight into views.
			stype = route.getStype();
		
		}
		
		titleTextView = (TextView) findViewById(R.id.titleTextView) ; 
		
		if (mIsRegistered.equals("1")) {
			titleTextView.setText("变更登记") ; 
			
		}else {
			
			titleTextView.setText("首次登记") ; 
		}
	}
	
	class MyOnclickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				case R.id.goback:
					onClickGoback() ;
					break;
					
				case R.id.submit:
					onClickSubmit();
					break;
				default:
					break;
			}
		}
	}

	private void onClickGoback() {
		// Result code 2 is neither RESULT_OK nor RESULT_CANCELED, so a caller that acts only on
		// RESULT_OK takes no action on it.
		setResult(2);
		finish();
	}

	private void onClickSubmit() {
		
		String reason = reasonEditEditText.getText().toString() ; 
		// A reason made only of spaces fails the first test. The length bounds are counted on the
		// untrimmed text, so "  a " passes with length 4.
		if (reason.trim().equals("") || reason.length() < 3 || reason.length() > 40) {
			
			UIUtil.showToastShort("申请原因长度为3-40个字") ;
			
		} else {
			
			// Both the route and the station are needed, to supply sid and rsid.
			if (mRegRoutInfo != null && mRegRoutInfo.getRoute() != null
					&& mRegRoutInfo.getStation() != null) {
				
				String callNumber = DataManager.self().getAppInitData().getUser_phone_num();
				
				// The loading view stays up until handleRegisterResult dismisses it on each of its
				// paths.
				LoadingView.self().show(this, "登记中...");
				String  sid = mRegRoutInfo.getRoute().getSid();
				String  rsid = mRegRoutInfo.getStation().getRsid();
				
				// The reply arrives through this callback, and the IServer object it passes
				// reports success and the server's message.
				InterfaceFunc.registerRoute(sid, rsid, callNumber, reason, mIsRegistered,
						new IServer.OnServerCallback() {
					
					@Override
					public void onReturn(IServer server, JSONObject jsRespone) {
						
						handleRegisterResult(server, jsRespone) ; 
					}
				});
				
			} else {
				
				UIUtil.showToastShort("抱歉，登记出错，请您重试选择线路") ; 
			}
		}
	}

	private void handleRegisterResult(IServer server, JSONObject jsRespone) {
		
		// On failure the server's own message is shown.
		if (!server.getSucc()) {

			UIUtil.showToastLong(server.getMessage());
			LoadingView.self().dismiss();
			
		} else {
			try {
				
				// Expects a "D" object that holds a "routes" array, which Gson turns into Route
				// objects; a missing key throws JSONException, handled by the catch below.
				JSONObject dataObject = jsRespone.getJSONObject("D");
				
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<Route>>() {
				}.getType();

				ArrayList<Route> mRoutes = gson.fromJson(dataObject.getJSONArray("routes").toString(), type);
				
				if (mRoutes != null && mRoutes.size() > 0) {
					
					// Returned routes pass through clearRegistReturnData and then
					// getMainRouteByRoutes before being merged.
					ArrayList<MainRoute>  addMainRoutes = AppHelper.getMainRouteByRoutes(AppHelper.clearRegistReturnData(mRoutes));

					ArrayList<MainRoute> mMainRoutes = DataManager.self().getmMainRoutes() ;
					if (mMainRoutes == null) {
						mMainRoutes = new ArrayList<MainRoute>() ;
					}
					// Inserted at index 0 so the new registrations come first; the list is stored
					// back in DataManager even when it was just created here.
					mMainRoutes.addAll(0, addMainRoutes) ; 
					
					DataManager.self().setmMainRoutes(mMainRoutes) ;
					
					// 通知其他页面登记结果已更新
					String action = "ACTION_REGIST_CALLBACK";
					// This same Intent is sent again below with the direction action after
					// setAction changes it.
					Intent intent = new Intent(action);
					sendBroadcast(intent);
					
					// Any stype other than "1" sends the OFF action.
					if (stype.equals("1")) {
						action = "android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO";
					} else {
						action = "android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_OFF";
					}
					
					intent.setAction(action);
					sendBroadcast(intent);
					
					action = "android.busservice.solrotra.com.action.ACTION_REGIST_STATION" ;
					Intent intent2 = new Intent(action);
					sendBroadcast(intent2);
					
					
					LoadingView.self().dismiss();
					
					// The popup is built with this activity, which implements its ConfirmListener;
					// confirm below closes the screen.
					RegistSuccessPopupWindow popupWindow = new RegistSuccessPopupWindow(this); 
	                
					popupWindow.showAtLocation((View) findViewById(R.id.centerLayout), Gravity.CENTER, 0, 100);  
	            
				} else {
					
					// An empty routes array leaves the cached list unchanged and sends no
					// broadcasts.
					UIUtil.showToastShort("系统出错");
				}
				
				LoadingView.self().dismiss();
			} catch (Exception e) {
				
				// Parse errors end in a generic toast and are reported.
				LoadingView.self().dismiss();
				
				UIUtil.showToastLong("系统出错");
				
				LogUtil.logAndReport(BusLineRegisterActivity.class.getName(), e);
			}
		}
	}
	
	
	

	@Override
	public void confirm() {
		
		setResult(Activity.RESULT_OK);
		finish();
	}
}
