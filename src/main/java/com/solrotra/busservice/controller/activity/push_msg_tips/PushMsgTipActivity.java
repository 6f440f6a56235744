/*
 * Shows the stored push messages of one type in a list and, for talk and feedback replies, merges
 * each stored reply into the cached lists held by DataManager. onCreate reads the type from the
 * "msg_type" extra, and initData picks the matching loader. The loader reads messages from
 * SQLiteAppHelper, builds that type's adapter into mBaseAdapter and, when MainActivity.self() is
 * non-null, calls the matching PushMsgHelper update. initView must run after initData because it
 * attaches mBaseAdapter only if a loader set it. The talk and feedback loaders end by broadcasting
 * refresh actions so other screens reload the merged lists.
 */
package com.solrotra.busservice.controller.activity.push_msg_tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.controller.activity.main.PushMsgHelper;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.push_msg.FeedbackReply;
import com.solrotra.busservice.model.server_model.push_msg.TalkReply;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.FeedbackComment;
import com.solrotra.busservice.model.server_model.user_center.Talk;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler.MSG_TYPE;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushMsgTipActivity extends BaseFragmentActivity {
	/* 标题 */
	private TextView titleTextView;
	/* 消息列表 */
	private ListView listView;
	/**
	 * Stays null for types with no loader branch (Bus_Remind, Upgrade) or when a loader throws
	 * before assigning it; the list is then left without an adapter.
	 */
	private BaseAdapter mBaseAdapter;
	/* 消息内容 */
	private String msg_data = "";
	/* 消息类型 */
	private int msg_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_activity_push_msg_tip);
		initData();
		initView();
	}

	private void initData() {
		// A missing extra gives 0, which is compared against enum ordinals, so it selects
		// whichever MSG_TYPE constant is declared first.
		msg_type = getIntent().getIntExtra("msg_type", 0);
		if (msg_type == MSG_TYPE.Admin_Notice.ordinal()) {
			initAdminNoticeData();
		} else if (msg_type == MSG_TYPE.Talk_Reply.ordinal()) {
			// Loader exceptions are logged and reported rather than thrown, so the screen still
			// opens; work the loader finished before the failure stays in place, and its later
			// steps, such as the broadcasts, are skipped.
			try {
				initTalkReplyData();
			} catch (Exception e) {
				LogUtil.logAndReport(
						PushMsgTipActivity.class.getName(), e);
			}
		} else if (msg_type == MSG_TYPE.Feedback_Reply.ordinal()) {
			try {
				initFeedbackReplyData();
			} catch (Exception e) {
				LogUtil.logAndReport(
						PushMsgTipActivity.class.getName(), e);
			}
		} else if (msg_type == MSG_TYPE.Bus_Remind.ordinal()) {
		} else if (msg_type == MSG_TYPE.UpdateRegistMsg.ordinal()) {
			try {
				initMyApplyReplyData();
			} catch (Exception e) {
				LogUtil.logAndReport(
						PushMsgTipActivity.class.getName(), e);
			}
			
		} else if (msg_type == MSG_TYPE.Upgrade.ordinal()) {

		}
	}

	private void initView() {
		MyOnclickListener onclickListener = new MyOnclickListener();

		titleTextView = (TextView) findViewById(R.id.titleTextView);

		ImageView goback = (ImageView) findViewById(R.id.goback);
		goback.setOnClickListener(onclickListener);

		listView = (ListView) findViewById(R.id.listView);
		// Null when initData chose no loader or a loader failed before building its adapter.
		if (mBaseAdapter != null) {
			listView.setAdapter(mBaseAdapter);
		}
	}

	private void initAdminNoticeData() {
		List<String> pushMsgList;
		pushMsgList = SQLiteAppHelper.getMsgData(MSG_TYPE.Admin_Notice);
		mBaseAdapter = new PushMsgAdminNoticeAdapter(this, pushMsgList);
		MainActivity mainActivity = MainActivity.self();
		if (mainActivity != null) {
			PushMsgHelper helper = new PushMsgHelper(mainActivity);
			helper.updateAdminNoticeMsg();
		}
	}

	private void initTalkReplyData() throws Exception {
		List<String> pushMsgList;
		pushMsgList = SQLiteAppHelper.getMsgData(MSG_TYPE.Talk_Reply);
		mBaseAdapter = new PushMsgTalkReplyAdapter(this,
				pushMsgList);
		MainActivity mainActivity = MainActivity.self();
		if (mainActivity != null) {
			PushMsgHelper helper = new PushMsgHelper(mainActivity);
			helper.updateTalkReplyMsg();
		}
		
		// Each stored message is one JSON string read twice: as a Comment, which is the object
		// merged into the talk, and as a TalkReply, which only supplies the talk id (tid) and
		// comment id (cid) used for matching.
		for (String msg_data : pushMsgList) {
			Gson gson = new Gson();
			Type type = new TypeToken<Comment>(){}.getType();
			Comment comment = gson.fromJson(msg_data, type);

			Gson gson2 = new Gson();
			Type type2 = new TypeToken<TalkReply>(){}.getType();
			TalkReply talkReply = gson2.fromJson(msg_data, type2);
			// The reply is addressed to the logged-in user, so to_name is filled from the login
			// data before the comment is inserted.
			comment.setTo_name(DataManager.self().getLoginData().getReal_name());
			String replayToTid = talkReply.getTid();
			String replayId = talkReply.getCid();

			// 更新"follow".
			ArrayList<Talk> myTalkList = DataManager.self().getMyTalkList();
			// Only the first talk with a matching tid is updated, and the comment is appended only
			// if no existing comment has the same cid, so the same stored message is never added
			// twice.
			for(int i = 0; i < myTalkList.size(); i ++) {
				Talk talk = myTalkList.get(i);
				if(talk.getTid().equals(replayToTid)) {
					ArrayList<Comment> comments = talk.getComments();
					// 检查,避免重复.
					boolean isAdd = true;
					for(int j = 0; j < comments.size(); j ++) {
						Comment comment2 = comments.get(j);
						if(comment2.getCid().equals(replayId)) {
							isAdd = false;
						}
					}
					if(isAdd) {
						comments.add(comment);
					}
					break;
				}
			}
			// The list is written back even when no talk matched.
			DataManager.self().setMyTalkList(myTalkList);

			// 更新"Talk".
			boolean bFound = false;
			HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
			// The map holds several talk lists; the search stops at the first matching talk across
			// all of them, and the map is written back only when a comment was actually added.
			for(ArrayList<Talk> talkList : busTalkMap.values()) {
				for(int i = 0; i < talkList.size(); i ++) {
					Talk talk = talkList.get(i);
					if(talk.getTid().equals(replayToTid)) {
						ArrayList<Comment> comments = talk.getComments();
						bFound = true;
						// 检查,避免重复.
						boolean isAdd = true;
						for(int j = 0; j < comments.size(); j ++) {
							Comment comment2 = comments.get(j);
							if(comment2.getCid().equals(replayId)) {
								isAdd = false;
							}
						}
						if(isAdd) {
							comments.add(comment);
							DataManager.self().setBusTalkMap(busTalkMap);
						}
						break;
					}
				}
				if(bFound) {
					break;
				}
			}
		}
		// 发通知,更新"follow".
		String action = "android.busservice.solrotra.com.action.ACTION_REFRESH_MY_TALK";
		// Both broadcasts are sent once, after every stored message has been merged, not once per
		// message.
		Intent intent = new Intent(action);
		sendBroadcast(intent);
		
		// 发通知,更新"Talk".
		String action2 = "android.busservice.solrotra.com.action.ACTION_REFRESH_TALK";
		Intent intent2 = new Intent(action2);
		sendBroadcast(intent2);
	}

	/**
	 * 意见反馈回复 Feedback_Reply
	 */
	private void initFeedbackReplyData() throws Exception {
		List<String> pushMsgList;
		pushMsgList = SQLiteAppHelper.getMsgData(MSG_TYPE.Feedback_Reply);
		mBaseAdapter = new PushMsgFeedbackReplyAdapter(this, pushMsgList);
		MainActivity mainActivity = MainActivity.self();
		if (mainActivity != null) {
			PushMsgHelper helper = new PushMsgHelper(mainActivity);
			helper.updateFeedbackReplyMsg();
		}
		// Fetched once before the loop and saved once after it, so all replies are merged into the
		// same list instance.
		ArrayList<Feedback> feedbackList = DataManager.self().getMyFeedbackList();
		for (String msg_data : pushMsgList) {
			Gson gson = new Gson();
			Type type = new TypeToken<FeedbackComment>(){}.getType();
			FeedbackComment feedbackComment = gson.fromJson(msg_data, type);

			Gson gson2 = new Gson();
			Type type2 = new TypeToken<FeedbackReply>(){}.getType();
			FeedbackReply reply = gson2.fromJson(msg_data, type2);
			String fid = reply.getFid();
			String cid = reply.getCid();

			// Same rule as for talks: only the first feedback with a matching fid is updated, and
			// the reply is skipped if a comment with its cid exists. Example: two stored messages
			// with the same fid and cid add one comment.
			for(int i = 0; i < feedbackList.size(); i ++) {
				Feedback feedback = feedbackList.get(i);
				if(feedback.getFid().equals(fid)) {
					ArrayList<FeedbackComment> comments = feedback.getComments();
					// 检查,避免重复.
					boolean isAdd = true;
					for(int j = 0; j < comments.size(); j ++) {
						FeedbackComment comment2 = comments.get(j);
						if(comment2.getCid().equals(cid)) {
							isAdd = false;
						}
					}
					if(isAdd) {
						comments.add(feedbackComment);
					}
					break;
				}
			}
		}
		DataManager.self().setMyFeedbackList(feedbackList);
		//发通知
		String action = "android.busservice.solrotra.com.action.ACTION_REFRESH_FEEDBACK";
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}


	/**
	 * 我的报名回复信息
	 */
	private void initMyApplyReplyData() throws Exception {
		List<String> pushMsgList;
		pushMsgList = SQLiteAppHelper.getMsgData(MSG_TYPE.UpdateRegistMsg);
		// Unlike the talk and feedback loaders, this loader merges no cached list and sends no
		// broadcast.
		mBaseAdapter = new PushMsgMyApplyReplyAdapter(this, pushMsgList);
		MainActivity mainActivity = MainActivity.self();
		if (mainActivity != null) {
			PushMsgHelper helper = new PushMsgHelper(mainActivity);
			helper.updateMyApplyReplyMsg();
		}
	}

	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
