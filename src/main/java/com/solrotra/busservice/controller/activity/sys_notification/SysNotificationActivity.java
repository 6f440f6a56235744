/*
 * Shows the admin notices for the current city in a list that can be pulled in both directions,
 * first from the cached list plus locally stored pushed notices, then replaced from the server.
 * initData must run before initView, because the adapter is built over mNotices and the first
 * server load starts at the end of initView. Paging state lives in page and snapshot: pulling down
 * clears both to get a fresh first page, while pulling up sends the saved snapshot with page
 * "last" so that handleData appends instead of replacing. Each successful load writes the list and
 * snapshot back to DataManager and may update the newest-notice text kept in the app init data.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseListActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.helper.NoDataHintViewHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.activity.main.PushMsgHelper;
import com.solrotra.busservice.controller.activity.push_msg_tips.PushMsgTipActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Notice;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysNotificationActivity extends BaseListActivity {

	private PullToRefreshListView mRefreshListView;
	private ListView actualListView;
	private SysNotiAdapter adapter;
	/**
	 * Backing list shared with the adapter; handleData changes it in place so the adapter and
	 * DataManager see the same contents. initData may swap it for the cached list before the
	 * adapter is created.
	 */
	private ArrayList<Notice> mNotices = new ArrayList<Notice>();
	/**
	 * Server paging token: empty asks for a fresh first page, otherwise the value saved under
	 * KeyConfig.SnapshotNotices is sent with a "last" page request.
	 */
	private String snapshot = "";
	private String cid;	
	private String page = "";		//"last":上拉加载更多; 空:第一页
	/**
	 * False until the first onResume, so the load that initView has already started is not
	 * repeated when the activity first appears.
	 */
	private boolean isNeedRefresh = false;
	
	private TextView tipCountTextView;
	private RelativeLayout tipTopLayout;
	private View headView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_sys_notification);		
		
		initData();
		initView();
	}

	private void initView() {
		MyOnclickListener onclickListener = new MyOnclickListener();
		tipCountTextView = (TextView) findViewById(R.id.tipCountTextView);
		tipTopLayout = (RelativeLayout) findViewById(R.id.tipTopLayout);		
		tipTopLayout.setOnClickListener(onclickListener);
		tipTopLayout.setVisibility(View.GONE);				//初始化时隐藏顶部提示区域
		// The bar is shown only when the stored admin notice count is above zero; see setTipCount.
		setTipCount(SQLiteAppHelper.getAdminNoticeCount());
		
		ImageView goBack = (ImageView)findViewById(R.id.goback);  
	    goBack.setOnClickListener(onclickListener);
	    
	    TextView textView = (TextView) findViewById(R.id.release);
        Login login = DataManager.self().getLoginData();
	    // Users of type "0" get no release button; every other type can open the release screen.
	    if(login.getUser_type().equals("0")){
	    	textView.setVisibility(View.GONE);
	    }else{
	    	textView.setOnClickListener(onclickListener);
	    }
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		// 设置拉动刷新的模式
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		// 设置拉动监听器
		mRefreshListView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Clearing both page and snapshot makes handleData replace the whole list
						// with the server's first page.
						page = "";
						snapshot = "";
						loadData();
					}
					@Override
					public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Pull-up continues from the last snapshot saved by handleData, and page
						// "last" makes handleData append the results.
						snapshot = DataManager.self().getData(KeyConfig.SnapshotNotices);
						page = "last";
						loadData();
					}
				});
		// The adapter wraps mNotices, which initData has already filled from the cache and local
		// notices, so cached rows show before the server replies.
		adapter = new SysNotiAdapter(this, mNotices);
		actualListView = mRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		mRefreshListView.setRefreshing(false);	
		// 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
		snapshot = "";
		page = "";
		loadData();
	}
	
	private void initData(){
		//初始化时从DataManager获取上次的数据
		ArrayList<Notice> data = DataManager.self().getNoticeList();
		if(data != null)
			mNotices = data;
		String ss = DataManager.self().getData(KeyConfig.SnapshotNotices);
		if(ss != null)
			snapshot = ss;
		
		cid = AppSettings.getCurCityID();
		
		//将本地保存的内部通知加到通知列表中,后面再刷新服务器数据（不标为已读：顶部提示计数，点击后在提示列表中读取）
		List<String> noticeList = SQLiteAppHelper.getMsgDataOnly(PushMsgHandler.MSG_TYPE.Admin_Notice);
		// Each stored message is parsed as a Notice and inserted at index 0 unless a notice with
		// the same nid is already listed; with messages A then B, B ends up above A.
		for(String msg_data:noticeList){
			Gson gson = new Gson();
			Type type = new TypeToken<Notice>() {}.getType();
			Notice notice =  gson.fromJson(msg_data, type);
			if(!containsNotice(notice, mNotices))
				mNotices.add(0,notice);	// 添加到顶部
		}
	}
	
	/**
	 * Linear scan by nid that returns true on the first match and false for an empty list.
	 */
	private boolean containsNotice(Notice notice,List<Notice> noticeList){
		assert notice != null;
		assert noticeList != null;
		String nid = notice.getNid();
		for(Notice n : noticeList){
			String _nid = n.getNid();
			if(nid.equals(_nid)){
				return true;
			}
		}
		return false;
	}
	
	private void loadData() {
		InterfaceFunc.getAdminNotices(cid, snapshot, page,new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				// onRefreshComplete runs after either branch, so the pull indicator is dismissed
				// even when the request fails.
				if (server.getSucc() == false) {
					UIUtil.showToastShort("获取数据失败");				
				} else {
					handleData(jsRespone);
				}
				mRefreshListView.onRefreshComplete();
			}
		});
	}
	
	private void handleData(JSONObject jsRespone) {
		try {
			// The snapshot is stored before D is read, so if D is missing the new snapshot is
			// already saved while the list stays unchanged.
			snapshot = jsRespone.getString("snapshot");
			DataManager.self().setData(KeyConfig.SnapshotNotices, snapshot);	//保存snapshot
			
			//解析数据
			JSONArray dataArr = jsRespone.getJSONArray("D");
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<Notice>>() {}.getType();
			ArrayList<Notice> data = gson.fromJson(dataArr.toString(), type);
			// 将新加载的数据保存下来
			if(page.equals("last")){
				mNotices.addAll(data);
			}else{
				mNotices.clear();		//清空旧数据
				mNotices.addAll(0,data);
			}
			
			// Caches the merged list so the next initData starts from it.
			DataManager.self().setNoticeList(mNotices);
			refreshListView(mNotices);

			//更新底部最新消息提示内容
			AppInitData appInitData = DataManager.self().getAppInitData();
			// Runs only when the list is non-empty and the init data reports a valid status. The
			// first notice's content and time become the newest notice when AppHelper.compareDate
			// returns true for its time against the stored time.
			if(mNotices.size() > 0 && appInitData.isObjectStatus()){
				String noticeTime = appInitData.getAdmin_newest_notice_time();
				if(AppHelper.compareDate(mNotices.get(0).getTime(), noticeTime)){
					appInitData.setAdmin_newest_notice(mNotices.get(0).getContent());
					appInitData.setAdmin_newest_notice_time(mNotices.get(0).getTime());
        		    DataManager.self().setAppInitData(appInitData);
				}
			}
		} catch (JSONException e) {
			// A missing snapshot or D field throws before the list is touched, so the rows on
			// screen stay as they were.
			LogUtil.logAndReport(SysNotificationActivity.class.getName(), e);
		}
	}
	
	private void refreshListView(ArrayList<Notice> data){
		// The hint view is created once and reused on every refresh.
		if(headView == null){
			headView = NoDataHintViewHelper.getView(this, NoDataHintViewHelper.NOTIFICATION_HINT);
		}
		if(data.size() == 0){
			// The header is removed first, so it is never added twice.
			actualListView.removeHeaderView(headView);
			actualListView.addHeaderView(headView);		//暂无通知
		}else{
			actualListView.removeHeaderView(headView);
		}
		adapter.setData(data);
	}
	
	/**
	 * Hides the bar, has PushMsgHelper update the admin notice messages, then opens
	 * PushMsgTipActivity with the Admin_Notice ordinal as msg_type.
	 */
	private void onClickTip(){	//点击了顶部的内部通知区域。
		tipTopLayout.setVisibility(View.GONE);
		
		//消除通知信息
		PushMsgHelper helper = new PushMsgHelper(MainActivity.self());
		helper.updateAdminNoticeMsg();
		
		//点击后，跳转到内部通知列表
		Intent intent = new Intent(this,PushMsgTipActivity.class);
		intent.putExtra("msg_type", PushMsgHandler.MSG_TYPE.Admin_Notice.ordinal());
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume after the first reloads the first page from the server.
		if(isNeedRefresh) {
			mRefreshListView.setRefreshing(false);
			// 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
			snapshot = "";
			page = "";
			loadData();
		}
		isNeedRefresh = true;
	}
	
	private void setTipCount(int count){
		// Zero or negative hides the bar. Counts above 99 keep their full value and get a "+"
		// appended: 150 shows "150+", while 99 shows "99".
		if(count <= 0){
			tipCountTextView.setText("0");
			tipTopLayout.setVisibility(View.GONE);
		}
		else{
			String text = "" + count;
			if(count > 99){
				text += "+";
			}
			tipCountTextView.setText(text);
			tipTopLayout.setVisibility(View.VISIBLE);
		}
	}
	
	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback: //返回
				SysNotificationActivity.this.finish();
				break;
			case R.id.tipTopLayout: //点击通知区域的顶部区域
	        	onClickTip();
				break;
			case R.id.release://发布信息					
				Intent intent = new Intent(SysNotificationActivity.this,SysNotiReleaseActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
}
