/*
 * Shows the user's own talks, each with its comments, as groups of a pull-to-refresh expandable
 * list that are kept expanded. The cached list and snapshot from DataManager are shown first, and
 * a first load runs 200 ms after the views are built. A pull down reloads from scratch; a pull up
 * sends the stored snapshot with page "last" and appends the result. Adding a comment or deleting
 * a talk updates both the my-talk list and the per-bus talk map in DataManager, then broadcasts
 * ACTION_REFRESH_TALK. A top banner shows the unread reply count read from SQLite.
 */
package com.solrotra.busservice.controller.activity.my_comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.helper.NoDataHintViewHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.push_msg_tips.PushMsgTipActivity;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.dao.KeyConfig;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Talk;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends BaseFragmentActivity{
	
	private PullToRefreshExpandableListView mRefreshListView;
	private ExpandableListView actualListView;//listview
	private MyCommentAdapter2 adapter;
	/**
	 * Backing list shared with the adapter; handleData mutates it in place, while initData and the
	 * broadcast receiver may swap in a new list, which is then passed on through refreshListView.
	 */
	private ArrayList<Talk> mRecords = new ArrayList<Talk>();
	/**
	 * Paging cursor sent to getMyTalk together with page; handleData overwrites it with the
	 * server's value after each successful load.
	 */
	private String snapshot = "";
	/**
	 * An empty page means a first-page load that replaces mRecords; "last" means load more, whose
	 * result is appended.
	 */
	private String page ="";
	private View headView;
	private BroadcastReceiver mBroadcastReceiver;
	private TextView tipCountTextView;
	private RelativeLayout tipTopLayout;
	/**
	 * Unread reply count; onClickTip subtracts it from the launcher badge.
	 */
	private int tipCount = 0;
	/**
	 * The talk awaiting confirmation; doDeleteTalk and its server callback read it later, so a
	 * second hintDelete before the reply arrives would change which talk is handled.
	 */
	private Talk mWillBeDeletedTalk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_my_comment);
		
		// initData must run before initView, because the adapter is built from mRecords and one
		// group is expanded per record.
		initData();
		initView();
		registerBroadCastReceiver();
	}

	private void registerBroadCastReceiver(){
		mBroadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("android.busservice.solrotra.com.action.ACTION_REFRESH_MY_TALK")){
					// Another screen changed the cached list, so reload it from DataManager rather
					// than from the server.
					mRecords = DataManager.self().getMyTalkList();
					refreshListView(mRecords);
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.busservice.solrotra.com.action.ACTION_REFRESH_MY_TALK");
		registerReceiver(mBroadcastReceiver, intentFilter);	
	}
	
	private void initView(){
		MyOnclickListener onclickListener = new MyOnclickListener();
		ImageView goBack = (ImageView)findViewById(R.id.goBack);
		goBack.setOnClickListener(onclickListener);
		tipCountTextView = (TextView)findViewById(R.id.tipCountTextView);
		tipTopLayout = (RelativeLayout)findViewById(R.id.tipTopLayout);
		tipTopLayout.setOnClickListener(onclickListener);
		// Hidden at first; setTipCount then sets it to GONE or VISIBLE from the stored count.
		tipTopLayout.setVisibility(View.INVISIBLE);
		
		int count = SQLiteAppHelper.getNewTalkReplyCount();
		setTipCount(count);
		
		mRefreshListView = (PullToRefreshExpandableListView)findViewById(R.id.listView);
		// BOTH enables the pull-down reload and the pull-up load more.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting both cursor values makes handleData clear mRecords before adding the
				// new page.
				page = "";
				snapshot = "";
				loadData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Load more reads the snapshot persisted by the last successful handleData.
				snapshot = DataManager.self().getData(KeyConfig.SnapshotMyTalks);
				page = "last";
				loadData();
			}
		});
		
		//List add the head view.
		adapter = new MyCommentAdapter2(this, mRecords);
		actualListView = mRefreshListView.getRefreshableView();
		actualListView.setGroupIndicator(null);//取下ListView自带的指示器
		actualListView.setDivider(null);//分割线也取下来
		actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
			int arg2, long arg3) {
				// Consuming the click stops a tap from collapsing a group.
				return true;// true 屏蔽点击，保持二级列表展开
			}
		});
		//Set null view when is no data.
		if(headView == null)
			headView = NoDataHintViewHelper.getView(this, NoDataHintViewHelper.MY_COMMENT_HINT);
		// The no-data hint is added as a header and stays hidden until refreshListView sees an
		// empty list.
		actualListView.addHeaderView(headView);
		headView.setVisibility(View.GONE);
		
		actualListView.setAdapter(adapter);
		for (int i = 0; i < mRecords.size(); i++) {
			actualListView.expandGroup(i);// 设置默认展开
		}
		
		new Handler().postDelayed(new Runnable() {	
			@Override
			public void run() {
				mRefreshListView.setRefreshing(true);
				// 此版 PullToRefresh 的 setRefreshing 不回调监听器：在此做下拉刷新的加载
				snapshot = "";
				page = "";
				loadData();
			}
		}, 200);
	}
	
	class MyOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goBack:
				finish();
				break;
			case R.id.tipTopLayout:
				onClickTip();
				break;
			default:
				break;
			}
		}
		
	}
	
	private void initData(){
		//Get the latest data.
		ArrayList<Talk> data = DataManager.self().getMyTalkList();
		if(data != null)
			mRecords = data;
		String ss = DataManager.self().getData(KeyConfig.SnapshotMyTalks);
		if(ss != null)
			snapshot = ss;
	}
	
	private void loadData(){
		InterfaceFunc.getMyTalk(snapshot, page, new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				if(!server.getSucc())
					UIUtil.showToastShort("获取数据失败");
				else
					handleData(jsRespone);
				// Runs on success and failure alike, so the refresh indicator always stops.
				mRefreshListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Expects a "snapshot" string and a "D" array of talks. A missing key throws JSONException,
	 * which is logged; the list is left unchanged, though the snapshot may already have been
	 * stored. Example: with 10 cached talks and 10 returned, page "last" gives 20 talks; any other
	 * page gives the 10 returned.
	 */
	private void handleData(JSONObject jsRespone){
		try {
			snapshot = jsRespone.getString("snapshot");
			DataManager.self().setData(KeyConfig.SnapshotMyTalks, snapshot);
			JSONArray dataObject = jsRespone.getJSONArray("D");
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<Talk>>() {
			}.getType();
			ArrayList<Talk> data = gson.fromJson(dataObject.toString(), type);
			if(page.equals("last"))
				mRecords.addAll(data);
			else{
				mRecords.clear();
				mRecords.addAll(0, data);
			}
			refreshListView(mRecords);
			DataManager.self().setMyTalkList(mRecords);
		} catch (JSONException e) {
			LogUtil.logAndReport(MyCommentActivity.class.getName(), e);
		}
	}
	
	/**
	 * Linear search by tid; returns on the first talk whose tid equals the given talk's tid. The
	 * asserts only check anything when assertions are enabled.
	 */
	private boolean containsNotice(Talk talk,List<Talk> talkList){
		assert talk != null;
		assert talkList != null;
		boolean bFound = false;
		String tid = talk.getTid();
		for(Talk talk2 : talkList){
			String tid2 = talk2.getTid();
			if(tid.equals(tid2)){
				bFound = true;
				break;
			}
		}
		return bFound;
	}
	
	/**
	 * Shows the no-data header only for an empty list, hands the list to the adapter, then expands
	 * every group so that all comments stay visible.
	 */
	public void refreshListView(ArrayList<Talk> data){
		if(data.size() == 0)
			headView.setVisibility(View.VISIBLE);
		else
			headView.setVisibility(View.GONE);
		adapter.setData(data);
		for (int i = 0; i < data.size(); i++) {
			actualListView.expandGroup(i);// 设置默认展开
		}
	}
	
	/**
	 * Opens the tip screen for talk replies, then lowers the launcher badge by the unread count
	 * and zeroes it; for example, with tipCount 5 the badge gets -5.
	 */
	private void onClickTip(){
		tipTopLayout.setVisibility(View.GONE);
		Intent intent = new Intent(this, PushMsgTipActivity.class);
		intent.putExtra("msg_type", PushMsgHandler.MSG_TYPE.Talk_Reply.ordinal());
		startActivity(intent);
		AppHelper.updateShotCutBadger(-tipCount);
		tipCount = 0;
	}
	
	/**
	 * Appends the comment to the matching talk in mRecords and to the first matching talk in the
	 * cached bus talk map, saves both, and broadcasts so bus talk views reload. If no talk in
	 * mRecords matches, location stays 0 and group 0 is the one re-expanded.
	 */
	public void addComment(String replayToTid,Comment comment){
		int location = 0;
		for(int i = 0;i < mRecords.size();i++){
			Talk talk = mRecords.get(i);
			if(talk.getTid().equals(replayToTid)){
				ArrayList<Comment> comments = talk.getComments();
				comments.add(comment);
				location = i;
				break;
			}
		}
		
		//Save the data to the local storage.
		DataManager.self().setMyTalkList(mRecords);
		HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
		boolean bFound = false;
		for(ArrayList<Talk> myTalkList : busTalkMap.values()){
			for(int i = 0;i < myTalkList.size();i++){
				Talk talk = myTalkList.get(i);
				if(talk.getTid().equals(replayToTid)){
					ArrayList<Comment> comments = talk.getComments();
					comments.add(comment);
					DataManager.self().setBusTalkMap(busTalkMap);
					bFound = true;
					break;
				}
			}
			// Stops the outer scan once the first match has been updated and saved.
			if(bFound == true)
				break;
		}
		
		//Send broadcast to refresh the bus talk view.
		Intent intent = new Intent("android.busservice.solrotra.com.action.ACTION_REFRESH_TALK");
		sendBroadcast(intent);
		refreshListView(mRecords, location);
	}
	
	/**
	 * Collapses the changed group and expands it again 50 ms later on this thread's Handler, so
	 * that group is shown again with the added comment.
	 */
	private void refreshListView(ArrayList<Talk> data,final int location){
		adapter.setData(data);
	    actualListView.collapseGroup(location);  
	    new Handler().postDelayed(new Runnable() {  
	        public void run() {  
	        	actualListView.expandGroup(location);  
	        }  
	    }, 50); 
	}
	
	/**
	 * Only stores the talk and asks for confirmation; confirming shows a loading view and starts
	 * the server delete, and cancelling only closes the dialog.
	 */
	public void hintDelete(Talk talk){
		mWillBeDeletedTalk = talk;
		final CustomDialog.Builder builder = new CustomDialog.Builder(
				this);
		builder.setTitle("删除提示");
		builder.setMessage("您确定要删除该说说吗？");
		builder.setMessageAlignment(Gravity.CENTER);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoadingView.self().show(MyCommentActivity.this, "删除中...");
						doDeleteTalk();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	private void doDeleteTalk(){
		String tid = mWillBeDeletedTalk.getTid();
		// On failure the server message is shown; the loading view is dismissed in either case.
		InterfaceFunc.deleteMyTalk(tid, new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {
				if(!server.getSucc())
					UIUtil.showToastShort(server.getMessage());
				else
					handleDeleteReturn(mWillBeDeletedTalk,jsRespone);
				LoadingView.self().dismiss();
			}
		});
	}
	
	/**
	 * Removes the talk from local state only after the server confirms. If no tid matches,
	 * myDelTalk stays a new empty Talk, and remove is handed that object instead.
	 */
	private void handleDeleteReturn(Talk talk,JSONObject jsReturn){
		String tid = talk.getTid();
		//Remove the delete talk.
		Talk myDelTalk = new Talk();
		for(int i =0;i < mRecords.size();i++){
			Talk record = mRecords.get(i);
			String tidStr = record.getTid();
			if(tidStr.equals(tid)){
				myDelTalk = mRecords.get(i);
				break;
			}	
		}
		mRecords.remove(myDelTalk);
		DataManager.self().setMyTalkList(mRecords);
		refreshListView(mRecords);
		
		//Support the delete talk on the bus talk.
		String sid = talk.getSid();
		HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
		ArrayList<Talk> talks = busTalkMap.get(sid);
		if(talks != null && talks.size() > 0){
			Talk delTalk = new Talk();
			for(int i =0;i < talks.size();i++){
				if(talk.getTid().equals(talks.get(i).getTid()))
					delTalk = talks.get(i);
			}
			talks.remove(delTalk);
			busTalkMap.put(sid, talks);
			DataManager.self().setBusTalkMap(busTalkMap);
		}
		Intent intent = new Intent("android.busservice.solrotra.com.action.ACTION_REFRESH_TALK");
		sendBroadcast(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * A negative count leaves tipCount unchanged and hides the banner like zero does; above 99 a
	 * plus sign is appended, so 150 shows as "150+".
	 */
	private void setTipCount(int count) {
		if (count >= 0) {
			tipCount = count;
		}
		if (count <= 0) {
			tipCountTextView.setText("0");
			tipTopLayout.setVisibility(View.GONE);
		} else {
			String text = "" + count;
			if (count > 99)
				text += "+";
			tipCountTextView.setText(text);
			tipTopLayout.setVisibility(View.VISIBLE);
		}
	}
	
}
