/*
 * Lets the user type a station name, shows station names suggested by the server in a drop-down
 * popup under the search bar, and lists the routes through a chosen station in an expandable list
 * grouped by route type. Each text change goes from the TextWatcher to getSearchSuggestions and
 * then to showPopupWindow. Picking a suggestion or searching calls queryRoute, which fills
 * mSRouteList through RefreshExListView. Tapping a child row stores that route in DataManager and
 * opens BusLineInfoDetailsActivity. A broadcast receiver registered while the view is built clears
 * or refreshes the results, and onDestroy removes it.
 */
package com.solrotra.busservice.controller.fragment.bus_line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.bus_line_info_details.BusLineInfoDetailsActivity;
import com.solrotra.busservice.controller.adapter.PopupWindowSearchAdapter;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.line_query.SRoute;
import com.solrotra.busservice.model.server_model.station_query.QueryStationRoute;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineSearchStationFragment extends Fragment {
	
	private LinearLayout mainLayout;
	private RelativeLayout searchLayout;
	
	private EditText lineSearchAllET;

	private ExpandableListView exListView;
	/**
	 * One SRoute group per route type that has at least one route, in the fixed order set by
	 * RefreshExListView. Child clicks index into this list by group and child position.
	 */
	private ArrayList<SRoute> mSRouteList = new ArrayList<SRoute>();
	private LineSearchResultAdapter mResultAdapter;
	/**
	 * Stays null until the first successful suggestion response, so every use except the null
	 * branch of showPopupWindow first checks for null.
	 */
	private PopupWindow popupWindow;
	private ListView popupWindowListView;
	private PopupWindowSearchAdapter  popupAdapter;
	
	private BroadcastReceiver mBroadcastReceiver;
	private View	mMainView;
	
	/**
	 * Last text sent for suggestions. It is static, so every instance of this fragment shares it.
	 * A change is queried only when the text differs from it.
	 */
	static String mSearchText = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View	view	= inflater.inflate(
				R.layout.bus_fragment_line_search_station, container, false);
		
		mMainView = view;
		
		initView(view);
		return view;
	}
	
	public void		initData() {
		
	}
	
	private void initView(View view) {
		MyOnclickListener	onclickListener = new MyOnclickListener();
		exListView	= (ExpandableListView) view.findViewById(R.id.listViewStation);
		// Returns false so the list still scrolls and handles clicks after the suggestion popup is
		// dismissed.
		exListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideSuggestionWindows();
				
				return false;
			}
		});
		
		exListView.setGroupIndicator(null);
		mResultAdapter	= new LineSearchResultAdapter(getActivity());
		exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
										int arg2, int arg3, long arg4) {
				
				// arg2 is the group position and arg3 the child position, so the clicked route is
				// the arg3-th route of the arg2-th group.
				SRoute	groupSD	= mSRouteList.get(arg2);
				QueryStationRoute	routeSD	= groupSD.getRouteList()
													.get(arg3);
				
				// The details activity gets its route through DataManager, not through the intent,
				// so this must be set before the activity starts.
				DataManager.self().setBusLineData(routeSD);
				
				Intent	intent	= new Intent(getActivity(),
						BusLineInfoDetailsActivity.class);
				getActivity().startActivity(intent);
				
				return false;
			}
		});
		exListView.setAdapter(mResultAdapter);
		
		searchLayout = (RelativeLayout) view.findViewById(R.id.searchLayout);
		lineSearchAllET = (EditText) view.findViewById(R.id.LineSearchAllET);
		
		mainLayout	= (LinearLayout) view.findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(onclickListener);
		
		// Runs on every onCreateView, so registerBroadCastReceiver first unregisters any receiver
		// left from an earlier view.
		registerBroadCastReceiver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new watcher is attached on each resume. Because mSearchText is updated before a
		// request is sent, any other watcher called for the same change sees equal text and does
		// not query again.
		addTextListener();
	}
	
	/**
	 * 监听Fragment隐藏与显示事件
	 * @param hidden
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			hideSoftInput();
			hideSuggestionWindows();
		}
		
		// Clearing the text fires the watcher. If mSearchText held older text, that leads to
		// getSearchSuggestions, which dismisses the popup for empty input.
		if (lineSearchAllET != null)
			lineSearchAllET.setText("");
	}
	
	/**
	 * Only dismisses the popup. Unlike onHiddenChanged it leaves the keyboard and the search text
	 * as they are.
	 */
	public void onLineFragmentHiddenChanged(boolean hidden) {
		if (hidden) {
			hideSuggestionWindows();
		}
	}
	
	private void hideSuggestionWindows() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * 监听搜索框文字变化
	 */
	private void addTextListener() {
		lineSearchAllET.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

				if (lineSearchAllET.getText().toString().equals("")) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();// 收起联想框
						}
					}
				}

				String text = lineSearchAllET.getText().toString();
				// Skips repeated queries when the text is set to the value already stored, for
				// example after a suggestion is picked.
				if (!text.equals(mSearchText)) {
					// 查询联想
					mSearchText = text;
					getSearchSuggestions();
				}
			}
		});
	}

	/**
	 * 获取联想车站
	 */
	private void getSearchSuggestions() {
		String	text	= lineSearchAllET.getText().toString();
		if (text.equals("")) {
			if (popupWindow != null) {
				popupWindow.dismiss();// 收起联想框
			}
		} else {
			String	cid		= AppSettings.getCurCityID();
			// The request is scoped to the current city ID from AppSettings. The response comes
			// back later through onReturn.
			InterfaceFunc.getQuerySuggestions(text,cid,new IServer.OnServerCallback() {

				@Override
				public void onReturn(IServer server, JSONObject jsRespone) {
					if (!server.getSucc())
					{
						UIUtil.showToastShort(server.getMessage());
					}
					else
					{
						// 更新联想列表
						ArrayList<String> dataList= new ArrayList<String>();
						
						try {
							
							// Expects a "D" array of objects that each carry "sta_name". If
							// parsing fails part way, the names read before the failure are still
							// shown.
							JSONArray  staArray = jsRespone.getJSONArray("D");
							for(int i = 0;i<staArray.length();i++)
							{
								String  staName = staArray.getJSONObject(i).getString("sta_name");
								dataList.add(staName);
							}
						} catch (Exception e) {
							LogUtil.logAndReport(LineSearchStationFragment.class.getName(), e);
						}
						// An empty list is still passed on, so the popup can be shown or updated
						// with no rows.
						showPopupWindow(dataList);
					}
				}
			});
		}
	}

	/**
	 * 联想框
	 * 
	 */
	private void showPopupWindow(ArrayList<String> dataList) {
		if (lineSearchAllET.getText().toString().equals("")) {
			if (popupWindow != null) {
				popupWindow.dismiss();// 收起联想框
			}
		} else {
			if (dataList == null) {
				popupWindow.dismiss();// 收起联想框
			} else {
				// Reuses the open popup and only swaps its data. Otherwise a new popup is built,
				// because a dismissed one is never reopened.
				if (popupWindow != null && popupWindow.isShowing()) {

					popupAdapter.setData(dataList);
				} else {
					View contentView = LayoutInflater.from(mMainView.getContext())
							                         .inflate(R.layout.bus_listview_search_popupwindow, null);
					
					// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to its
					// list in both directions.
					popupWindow = new PopupWindow(contentView, -2, -2);
					mResultAdapter.setPopupWindow(popupWindow);
					// Lets the popup sit alongside the soft keyboard so the user can keep typing
					// while suggestions show.
					popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

					popupWindowListView = (ListView) contentView.findViewById(R.id.listView);
					popupAdapter = new PopupWindowSearchAdapter(getActivity());
					popupAdapter.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								hideSoftInput();
								popupWindow.dismiss();
								doShowProgressBar();
								TextView  textView	= (TextView) v.findViewById(R.id.textView1);
								String  text	= (String) textView.getTag();
								
								// Stored before setText so the watcher sees equal text and does
								// not fetch suggestions for the chosen name.
								mSearchText = text;
								lineSearchAllET.setText(mSearchText);
								//设置光标位置总是在后面
								CharSequence	charSequence	= lineSearchAllET.getText();
								if (charSequence instanceof Spannable) {
									Spannable	spanText	= (Spannable) charSequence;
									Selection.setSelection(spanText, charSequence.length());
								}
								
								// Searches with the tag text of the tapped row, not with what was
								// typed.
								queryRoute(text);
							}
					});
					popupWindowListView.setAdapter(popupAdapter);
					popupAdapter.setData(dataList);

					// Touches that reach the content view itself close the popup and are consumed.
					popupWindow.getContentView().setOnTouchListener(
						new View.OnTouchListener() {

							@Override
							public boolean onTouch(View arg0, MotionEvent arg1) {
								popupWindow.setFocusable(false);
								popupWindow.dismiss();

								return true;
							}
						});

					// Anchored below searchLayout with a vertical offset of 20 pixels.
					popupWindow.showAsDropDown(searchLayout, 0, 20);
				}
			}
		}
	}
	
	class	MyOnclickListener	implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only mainLayout is given this listener here. A tap on it closes the suggestions.
			case R.id.mainLayout:
				hideSuggestionWindows();
				break;
			case R.id.searchMapImageView:
				onClickSearchBtn();
				break;
			}
		}
		
	}
	
	// 隐藏虚拟键盘
	private void hideSoftInput(){
		UIUtil.hideSoftInput(lineSearchAllET);
	}
	
	/**
	 * 弹出提示框
	 */
	private void doShowProgressBar() {
		LoadingView.self().show(getActivity(),"查询中...");
	}
	
	/**
	 * 关闭提示框
	 */
	private void doDismissProgressBar() {
		LoadingView.self().dismiss();
	}
	
	
	/**
	 * 点击查询按钮
	 */
	private void	onClickSearchBtn()
	{
		String  key = lineSearchAllET.getText().toString();
		key = key.trim();
		
		// The key is trimmed first, so input of only spaces counts as empty and shows the prompt
		// toast instead of sending a request.
		if(key.equals(""))
		{
			Toast.makeText(getActivity(), "输入查询关键字", Toast.LENGTH_SHORT).show();
		}
		else
		{
			hideSoftInput();
			queryRoute(key);
		}
	}
		
	/**
	 * 发送查询请求
	 * @param key
	 */
	private void queryRoute(String key)
	{
		String	cid		= AppSettings.getCurCityID();
		InterfaceFunc.queryRoute(key,cid,new IServer.OnServerCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				
				try {
					// A local failure shows the message from server. A server-side failure shows a
					// fixed "station not found" toast.
					if(!server.getLocalSucc())
					{
						Toast.makeText(getActivity(), server.getMessage(), Toast.LENGTH_LONG).show();
					}
					else if(!server.getServerSucc())
					{
						Toast.makeText(getActivity(), "很抱歉，系统查询无该站点", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Gson	gson	= new Gson();
						// Gson turns the "D" array into QueryStationRoute objects, and the
						// TypeToken keeps the generic list type.
						JSONArray	data	= jsRespone.getJSONArray("D");
						Type	type	= new TypeToken<ArrayList<QueryStationRoute>>(){}.getType();
						ArrayList<QueryStationRoute> routeList	= gson.fromJson(data.toString(), type);
						
						//dataModel更新
						DataManager.self().setQueryStationData(routeList);
						RefreshExListView(routeList);
					}
				} catch (Exception e) {
					LogUtil.logAndReport(LineSearchStationFragment.class.getName(), e);
				}
				
				
				// Placed outside the try, so the loading dialog is dismissed on every outcome,
				// including parse errors.
				doDismissProgressBar();
			}
		});
		
	}
	
	/**
	 * 更新结果列表
	 * @param routeList
	 */
	private void	RefreshExListView(ArrayList<QueryStationRoute> routeList)
	{
		mSRouteList.clear();
		
		ArrayList<QueryStationRoute>		upLineList	= new ArrayList<QueryStationRoute>();
		ArrayList<QueryStationRoute>		downLineList	= new ArrayList<QueryStationRoute>();
		ArrayList<QueryStationRoute>		addLineList	= new ArrayList<QueryStationRoute>();
		ArrayList<QueryStationRoute>		busLineList	= new ArrayList<QueryStationRoute>();
		// Routes are split by stype. "1" to "4" map to the four groups and any other value is
		// dropped. For example, stypes "2", "1", "2" give two groups: the "1" group with one
		// route, then the "2" group with two routes.
		for(int	i = 0;i<routeList.size();i++)
		{
			QueryStationRoute  route	= routeList.get(i);
			String  	stype	= route.getStype();
			if(stype.equals("1"))
			{
				upLineList.add(route);
			}
			else if(stype.equals("2"))
			{
				downLineList.add(route);
			}
			else if(stype.equals("3"))
			{
				addLineList.add(route);
			}
			else if(stype.equals("4"))
			{
				busLineList.add(route);
			}
			
		}
		
		// Groups are added only when non-empty and always in the order 1, 2, 3, 4, whatever order
		// the routes arrived in.
		if(upLineList.size()>0)
		{
			SRoute  group	= new SRoute();
			group.setSname("上班线");
			group.setRouteList(upLineList);
			mSRouteList.add(group);
		}
		
		if(downLineList.size()>0)
		{
			SRoute  group	= new SRoute();
			group.setSname("下班线");
			group.setRouteList(downLineList);
			mSRouteList.add(group);
		}
		
		if(addLineList.size()>0)
		{
			SRoute  group	= new SRoute();
			group.setSname("加班线");
			group.setRouteList(addLineList);
			mSRouteList.add(group);
		}
		
		if(busLineList.size()>0)
		{
			SRoute  group	= new SRoute();
			group.setSname("通勤线");
			group.setRouteList(busLineList);
			mSRouteList.add(group);
		}
		
		mResultAdapter.setData(mSRouteList);
		
		// A lone group is expanded at once. With two or more groups, all stay collapsed.
		if(mSRouteList.size() == 1)
			exListView.expandGroup(0);
	}
	/**
	 * 注册广播接收器
	 */
	private void	registerBroadCastReceiver()
	{
		if (mBroadcastReceiver != null)
			getActivity().unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver	= new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String	action	= intent.getAction();
				// A city change clears the results and the search text, because the results came
				// from the previous city's query.
				if(action.equals("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY"))
				{
					mSRouteList.clear();
					mResultAdapter.setData(mSRouteList);
					mResultAdapter.notifyDataSetChanged();
					lineSearchAllET.setText("");
				}
				// Only redraws the rows, keeping the current results.
				if(action.equals("android.busservice.solrotra.com.action.ACTION_REGIST_STATION"))
				{
					mResultAdapter.notifyDataSetChanged();
				}
			}
		};
		
		IntentFilter	intentFilter	= new IntentFilter();
		intentFilter.addAction("android.busservice.solrotra.com.action.ACTION_CHANGE_CITY");
		intentFilter.addAction("android.busservice.solrotra.com.action.ACTION_REGIST_STATION");
		// This registration is paired with unregisterReceiver in onDestroy. onCreateView runs
		// initView again whenever the view is recreated, so any earlier receiver is unregistered
		// before a new one is registered.
		getActivity().registerReceiver(mBroadcastReceiver,intentFilter);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters while getActivity() still returns the host, before the superclass tears the
		// fragment down.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
}
