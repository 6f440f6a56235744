/*
 * Turns stored push messages into badge counts and screen updates on the main activity. Each
 * update method reads counts or message data through SQLiteAppHelper and pushes them into the
 * fragment indicator or into one of the activity's fragments. Most methods do nothing unless the
 * app is in the foreground. updateAllTipMsg runs several of them in a fixed order to refresh every
 * tip at once.
 */
package com.solrotra.busservice.controller.activity.main;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotra.busservice.base.upgrade.UpgradeManager;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.AppTimerUtil;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.fragment.FragmentIndicator;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.app_init_data.AppInitData;
import com.solrotra.busservice.model.server_model.app_init_data.UpgradeInfo;
import com.solrotra.busservice.model.server_model.user_center.Notice;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgHelper {
	
	/**
	 * Set once in the constructor; every method reaches the indicator and fragments through this
	 * activity.
	 */
	MainActivity mMainActivity;
	/**
	 * Used as a guard by all update methods except updateForbidTalkMsg, so badges are not touched
	 * while the app is in the background.
	 */
	private boolean isAppForeground() {
		return AppHelper.isAppForeground(mMainActivity);
	}
	public PushMsgHelper(MainActivity activity) {
		assert (activity != null);
		this.mMainActivity = activity;
	}
	public void updateAdminNoticeMsg() {
		if (isAppForeground()) {
			// The bus tab badge shows the number of admin notices, set before the notice text is
			// parsed so a parse failure still leaves the count correct.
			int count = SQLiteAppHelper.getAdminNoticeCount();
			FragmentIndicator indicator =  mMainActivity.getFragmentIndicator();
			indicator.setBusTipCount(count);
			try {
				List<String> noticeList = SQLiteAppHelper.getMsgDataOnly(PushMsgHandler.MSG_TYPE.Admin_Notice);
				// Only the first stored notice is parsed and shown; an empty list leaves the
				// current notice text unchanged.
				if (noticeList.size() > 0) {
					Gson gson = new Gson();
					Type type = new TypeToken<Notice>() {
					}.getType();
					Notice notice = gson.fromJson(noticeList.get(0), type);
					mMainActivity.getBusFragment().showSysNoticeInTextView(notice);
				}
			} catch (Exception e ) {
				// Any failure in reading or parsing the notice shows a short toast and is logged
				// and reported, without being rethrown.
				UIUtil.showToastShort("\u901a\u77e5\u6570\u636e\u89e3\u6790\u5f02\u5e38");
				// 搜集错误数据
				LogUtil.logAndReport(PushMsgHelper.class.getName(), e);
			}
			
		}
	}
	// 禁言
	public void updateForbidTalkMsg() {
		// Unlike the other updates, this one is not gated on the foreground, so the talk ban is
		// applied even when the app is in the background.
		List<String> forbidTalkList = SQLiteAppHelper.getMsgDataOnly(PushMsgHandler.MSG_TYPE.ForbidTalk);
		if (forbidTalkList.size() > 0) {
			String forbidTalk = forbidTalkList.get(0);
			try {
				JSONObject jForbidTalkHours = new JSONObject(forbidTalk);
				// The message body must be a JSON object with a forbid_talk_hours string; if it is
				// missing, the JSONException is printed and nothing changes.
				String forbid_talk_hours = jForbidTalkHours.getString("forbid_talk_hours");
				AppInitData appInitData = DataManager.self().getAppInitData();
				// The hours are applied only when the cached init data reports a valid status.
				// Otherwise the message is left as it is.
				if (appInitData.isObjectStatus()) {
					appInitData.setForbid_talk_hours(forbid_talk_hours);
					// 重置当前时间
					int tickCount = AppTimerUtil.self().getTickCount();
					// The talk timer is restarted from the current tick, so the ban period counts
					// from when this message is applied.
					DataManager.self().setTalkTickCountStart(tickCount);
					// The message is first read with getMsgDataOnly, and getMsgData is called only
					// after the new value has been applied.
					SQLiteAppHelper.getMsgData(PushMsgHandler.MSG_TYPE.ForbidTalk);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	// 更新交谈回复
	public void updateTalkReplyMsg() {
		if (isAppForeground()) {
			FragmentIndicator indicator =  mMainActivity.getFragmentIndicator();
			// The Mine badge takes the total of new Mine messages, while the talk-reply count is
			// reused below for the comment tab, the Mine screen and the comment list.
			int count = SQLiteAppHelper.getMineNewMsgCount();
			indicator.setMineTipCount(count);
			count = SQLiteAppHelper.getNewTalkReplyCount();
			indicator.setCommentTipCount(count);
			// 更新我的界面评论回复
			mMainActivity.getMineFragment().setTalkReplyTipCount(count);
			// 更新评论列表的hint
			mMainActivity.getCommentFragment().setTipCount(count);
		}
	}
	// 更新反馈回复
	public void updateFeedbackReplyMsg(){
		if (isAppForeground()) {
			FragmentIndicator indicator =  mMainActivity.getFragmentIndicator();
			// The Mine tab badge shows the overall new-message total; the feedback count itself
			// goes only to the Mine screen.
			int count = SQLiteAppHelper.getMineNewMsgCount();
			indicator.setMineTipCount(count);
			count = SQLiteAppHelper.getNewFeedbackCount();
			// 我的界面更新消息个数
			mMainActivity.getMineFragment().setFeedbackTipCount(count);
		}
	}
	// 更新我的消息
	public void updateMyMsg(){
		if (isAppForeground()) {
			FragmentIndicator indicator =  mMainActivity.getFragmentIndicator();
			int count = SQLiteAppHelper.getMineNewMsgCount();
			indicator.setMineTipCount(count);
			// The launcher shortcut badge is set to the same overall Mine total shown on the tab.
			AppHelper.setShotCutBadger(count);
			count = SQLiteAppHelper.getMyMsgCount();
			mMainActivity.getMineFragment().setMyMsgTipCount(count);
		}
	}
	
	public void updateBusRemindMsg() {
		if (!isAppForeground()) {
			
		}
	}
	// 更新登记退回
	public void updateMyApplyReplyMsg() {
		if (isAppForeground()) {
			FragmentIndicator indicator =  mMainActivity.getFragmentIndicator();
			int count = SQLiteAppHelper.getMineNewMsgCount();
			indicator.setMineTipCount(count);
			// Only the Mine screen shows the apply-reply count; the tab badge keeps the overall
			// total.
			count = SQLiteAppHelper.getNewMyApplyReplyCount();
			mMainActivity.getMineFragment().setMyApplyReplyTipCount(count);
		}
	}
	// 版本更新
	public void updateUpgradeMsg() {
		if (isAppForeground()) {
			// 检查升级
			List<String> dataList = SQLiteAppHelper.getMsgData(PushMsgHandler.MSG_TYPE.Upgrade);
			try {
				if (dataList.size() > 0) {
					String msg_data = dataList.get(0);
					Gson gson2 = new Gson();
					Type type2 = new TypeToken<UpgradeInfo>() {
					}.getType();
					UpgradeInfo info = gson2.fromJson(msg_data, type2);
					UpgradeManager.self().checkUpgrade(mMainActivity, info);
				}
			} catch (Exception e) {
				// Parse or upgrade-check failures show a short toast and are logged and reported.
				UIUtil.showToastShort("\u5347\u7ea7\u6570\u636e\u89e3\u6790\u5f02\u5e38");
				// 搜集错误数据
				LogUtil.logAndReport(PushMsgHelper.class.getName(), e);
			}
		}
	}
	
	/**
	 * The Mine tab badge is written by four of these calls, each with the same overall count.
	 * updateMyMsg also sets the shortcut badge, and the talk-ban update runs last. Admin notices
	 * and bus reminders are not refreshed here.
	 */
	public void updateAllTipMsg() {
		updateFeedbackReplyMsg();
		updateMyApplyReplyMsg();
		// 更新交谈回复
		updateTalkReplyMsg();
		// 版本更新
		updateUpgradeMsg();
		// 更新我的消息
		updateMyMsg();
		// 更新禁言
		updateForbidTalkMsg();
	}

}
