/*
 * Fills a supplied LinearLayout with one freshly inflated row per comment of a Feedback, each
 * showing a coloured prefix, emoticon-rendered text and a formatted time. The prefix is chosen by
 * comparing the comment's to_uid with the current user id. Rows that are administrator replies to
 * the user get a long-click listener, which forwards the feedback, the comment's sender and "1" to
 * a registered OnLongClickToReplyListener, the same callback type MyFeedbackAdapter implements.
 */
package com.solrotra.busservice.controller.activity.my_feedback;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.FeedbackComment;

import java.util.ArrayList;

public class MyFeedbackCommentReply extends Fragment{
	FragmentActivity mActivity;
	LinearLayout mReplyLayout;
	LayoutInflater mInflater;
	Feedback mFeedback;

	public interface OnLongClickToReplyListener{
		/**
		 * Receives the feedback being answered, the user id to reply to, and the is_admin code for
		 * the new comment.
		 */
		void onClick(final Feedback feedback, final String replay_to_id, final String isAdmin);
	}
	private OnLongClickToReplyListener mOnLongClickToReply;
	/**
	 * The inflater comes from the given activity, and rows are added to replyLayout rather than to
	 * a view of this fragment.
	 */
	public MyFeedbackCommentReply(FragmentActivity activity,
			LinearLayout replyLayout) {
		mActivity = activity;
		mReplyLayout = replyLayout;
		mInflater=(LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Optional; long presses do nothing when no listener is set.
	 */
	public void setOnLongClickToReply(OnLongClickToReplyListener listener){
		mOnLongClickToReply = listener;
	}
	
	//设置评论列表
	public void setComments(Feedback feedback){
		// With no layout there is nothing to fill, and the feedback is not stored.
		if(mReplyLayout == null)
			return;
		mFeedback = feedback;
		ArrayList<FeedbackComment> comments = feedback.getComments();
		// Null or empty comments hide the layout; otherwise the layout is shown and emptied before
		// the rows are rebuilt, so repeated calls don't stack duplicates.
		if(comments==null || comments.size()==0){
			mReplyLayout.setVisibility(View.GONE);
		}
		if(comments!=null){
			if(comments.size()>0)
				mReplyLayout.setVisibility(View.VISIBLE);
			mReplyLayout.removeAllViews();
			for(int i=0; i<comments.size(); ++i){
				View convertView = mInflater.inflate(R.layout.bus_listview_my_feedback_reply_item, null);
				TextView timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
				TextView contentTextView = (TextView)convertView.findViewById(R.id.content);
				mReplyLayout.addView(convertView);
				
				FeedbackComment comment = comments.get(i);
				String to_id = comment.getTo_uid();
				Login loginData = DataManager.self().getLoginData();
				String user_id = DataManager.self().getUserId();
				boolean isOnClick = false;
				
				String spanString = "";
				// A null or empty to_uid marks the user's own comment; a to_uid equal to the
				// current user id, for example both "42", marks an administrator reply, which is
				// the only long-pressable case; any other id reads as a reply to the
				// administrator.
				if(to_id==null || to_id.equals("")){
					spanString += "我";
				}else{
					if(user_id.equals(to_id)){
						spanString += "管理员回复我";
						isOnClick = true;
					}
					else
						spanString += "我回复管理员";
				}
				spanString += "：";
				SpannableString spanStr = new SpannableString(spanString);
	            int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.main);
	            spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	            contentTextView.append(spanStr);
	            SpannableString spanStrContent = UIUtil.getEmoticonString(comment.getContent(), contentTextView.getPaint());
	            contentTextView.append(spanStrContent);
	            timeTextView.setText(StringUtil.formatTimeMDHS(comment.getTime()));
   			
				if(isOnClick){
					// The comment is the view's tag, but the feedback is read from mFeedback when
					// the press happens, so a later setComments call changes which feedback is
					// forwarded. Returning false leaves the long press unconsumed.
					contentTextView.setTag(comment);
					contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							FeedbackComment comment = (FeedbackComment)v.getTag();
							if(mOnLongClickToReply!=null){
								mOnLongClickToReply.onClick(mFeedback, comment.getFrom_uid(), "1");
							}
							return false;
						}
					});
				}
			}
		}		
	}
}
