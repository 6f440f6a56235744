/*
 * Backs an expandable list in which each group is one talk and each child is one comment on that
 * talk. A group row shows the talk's text with emoticons, where it came from, up to three
 * thumbnails, and the signed-in user's name and face. A child row shows the comment as highlighted
 * sender, optional reply receiver, then content. Tapping a comment by someone else, or a group's
 * comment button, stores the reply target in adapter fields and opens an emoticon editor, whose
 * submit posts the comment and hands the result to the activity. Tapping one's own comment
 * confirms, deletes it on the server, prunes it from the adapter list and the cached lists, and
 * broadcasts a refresh.
 */
package com.solrotra.busservice.controller.activity.my_comment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.PreviewPhotoActivity;
import com.solrotra.busservice.controller.adapter.MyCommentAdapter;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.login.Route;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Img;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCommentAdapter2 extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Talk> mTalks;
	MyCommentActivity mActivity;
	/**
	 * Pending reply target (talk, user id, user name), written by the comment button and child-row
	 * handlers just before the editor opens and read when it submits, so only one pending reply
	 * exists at a time.
	 */
	private Talk mReplyToTalk;
	private String mReplayToUserId;
	private String mReplayToUserName;
	/**
	 * Tid and content of the reply being posted, kept so the server callback builds the local
	 * Comment from the values that were sent.
	 */
	private String mReplayToTid;
	private String mReplayComtent;
	
	/**
	 * Begins with an empty list so the group count works when talks is null; a non-null list is
	 * kept by reference, so the caller's later edits to it are seen here.
	 */
	public MyCommentAdapter2(MyCommentActivity activity,ArrayList<Talk> talks){
		mActivity = activity;
		mTalks = new ArrayList<Talk>();
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(talks != null){
			mTalks = talks;
		}
	}
	
	/**
	 * Replaces the backing list by reference and asks the list view to rebind every visible row.
	 */
	public void setData(ArrayList<Talk> talkList){
		mTalks = talkList;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mTalks.get(groupPosition).getComments().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// When a recycled row is given, this fresh holder is replaced by the one stored in the
		// row's tag, so views are looked up only once per inflated row.
		ChildViewHolder holder = new ChildViewHolder();
		Comment comment = (Comment) mTalks.get(groupPosition).getComments().get(childPosition);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_expand_comment_child_item, null);
			holder.childLayout = (LinearLayout)convertView.findViewById(R.id.childLayout);
			holder.commentTextView = (TextView)convertView.findViewById(R.id.commentTextView);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder)convertView.getTag();
		}
		String from_id = comment.getFrom_id();
		String from_name = comment.getFrom_name();
		String to_id = comment.getTo_id();//被回复人userId
		String to_name = comment.getTo_name();//被回复人userName
		String user_id = DataManager.self().getUserId();
		// Cleared first because the text below is built only by append, and a recycled row would
		// otherwise keep the previous comment's text.
		holder.commentTextView.setText("");
		int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.syy_blue);
		// A comment is shown as a reply only when it has a receiver different from its sender.
		// E.g. from_name "Li", from_id "7", to_name "Wang", to_id "9" gives highlighted "Li7", the
		// reply word, highlighted "Wang9：", then the content; an empty to_id, or to_id "7", gives
		// just highlighted "Li7：".
		if(!TextUtils.isEmpty(to_id) && !to_id.equals(from_id)){//回复别人
			SpannableString spanStr = new SpannableString(from_name+from_id);
			spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.commentTextView.append(spanStr);
			holder.commentTextView.append("回复");
			//被回复人姓名
			SpannableString spanStrTo = new SpannableString(to_name+to_id+"：");
			spanStrTo.setSpan(new ForegroundColorSpan(colorMain), 0, spanStrTo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.commentTextView.append(spanStrTo);
		}else{
			SpannableString spanStr = new SpannableString(from_name+from_id+"：");
			spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.commentTextView.append(spanStr);
		}
		// Content goes last, with emoticon codes turned into images sized to the text view's
		// paint.
		SpannableString spanStrContent = UIUtil.getEmoticonString(comment.getContent(), holder.commentTextView.getPaint());
		holder.commentTextView.append(spanStrContent);
		
		// A throwaway Talk holding only this group's tid and sid plus this one comment is put in
		// the view tag, so the click handlers read the row's data from the tag rather than from
		// positions.
		Talk talkTag = new Talk();
		talkTag.setTid(mTalks.get(groupPosition).getTid());
		talkTag.setSid(mTalks.get(groupPosition).getSid());
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		commentList.add(comment);
		talkTag.setComments(commentList);
		// Comments written by someone else open a reply to their sender; the user's own comments
		// open the delete dialog instead.
		if(!user_id.equals(from_id)){
			holder.childLayout.setTag(talkTag);
			holder.childLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Talk talk = (Talk)v.getTag();
					String sid = talk.getSid();
					// The talk's bus route (sid) must still be among the user's registered lines,
					// then posting rights are checked; either failure shows a dialog and stops
					// before any reply target is stored.
					if(!isRouteExisted(sid)){
						AppHelper.showMessageDialog(mActivity, "提示", "您已取消登记当前班车，不可再发表言论！");
						return; 
					}
					boolean isCanPostTalk = AppHelper.isCanPostTalk();
					if(!isCanPostTalk){
						AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员"); 
						return;
					}
					// The reply goes to the tapped comment's sender, through the same listener
					// path that sets the target fields and opens the editor.
					mReplyListener.onClick(talk,talk.getComments().get(0).getFrom_id(),talk.getComments().get(0).getFrom_name());
				}
			});
		}else{
			holder.childLayout.setTag(talkTag);
			holder.childLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Talk talk = (Talk)v.getTag();
					//删除评论 
					showDelCommentDialog(talk);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Only the confirm button starts deletion; it shows the loading view, which doDelComment's
	 * server callback dismisses on both success and failure.
	 */
	private void showDelCommentDialog(final Talk talk) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle("删除提示");
		builder.setMessage("您确定要删除该评论吗？");
		builder.setMessageAlignment(Gravity.CENTER); 
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoadingView.self().show(mActivity, "删除中...");
				doDelComment(talk);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Deletes by the cid of the single comment carried in the row tag. On success it removes that
	 * comment from the first talk in mTalks with the same tid, refreshes the activity, stores
	 * mTalks as the cached own-talk list, and strips the comment from every route list in the
	 * cached bus talk map.
	 */
	private void doDelComment(final Talk talk) {
		String cid = talk.getComments().get(0).getCid();
		InterfaceFunc.deleteMyComment(cid, new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone){
				if (server.getSucc()) {
					String delCid = talk.getComments().get(0).getCid();
					
					for(int i = 0; i < mTalks.size(); i++){
						// Talks are matched by tid, and only the first match is edited.
						if(mTalks.get(i).getTid().equals(talk.getTid())){
							ArrayList<Comment> commentList = mTalks.get(i).getComments();
							
							Comment delComment = new Comment();
							for(int j = 0; j < commentList.size(); j++){
								if(delCid.equals(commentList.get(j).getCid())){
									delComment = commentList.get(j);
									break;
								}
							}
							commentList.remove(delComment);
							//更新该说说的评论列表
							mTalks.get(i).setComments(commentList);
							break;
						}
					}
					mActivity.refreshListView(mTalks);
					DataManager.self().setMyTalkList(mTalks);
					// For each route's list, the search stops at the first talk holding the cid
					// and then moves on to the next map entry, so a copy under several routes is
					// removed from each of them.
					HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
					for(Map.Entry<String, ArrayList<Talk>> entry : busTalkMap.entrySet()){
						ArrayList<Talk> talkList = entry.getValue();
						for(Talk busTalk : talkList){
							ArrayList<Comment> commentList = busTalk.getComments();
							Comment delComment = null;
							for(Comment comment : commentList){
								if(delCid.equals(comment.getCid())){
									delComment = comment;
									break;
								}
							}
							if(delComment != null){
								commentList.remove(delComment);
								break;
							}
						}
					}
					// Sent after both caches are updated, so receivers of this action see lists
					// that no longer hold the comment.
					String action = "android.busservice.solrotra.com.action.ACTION_REFRESH_TALK";
					Intent intent = new Intent(action);
					mActivity.sendBroadcast(intent);
				}else{
					UIUtil.showToastShort(server.getMessage());
				}
				LoadingView.self().dismiss();
			}
		});
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count is the talk's comment count, the same list getChild and getChildView index
		// into.
		return mTalks.get(groupPosition).getComments().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTalks.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mTalks.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Same holder reuse as in getChildView: views are looked up only when a new row is
		// inflated.
		GroupViewHolder holder = new GroupViewHolder();
		Talk talk = mTalks.get(groupPosition);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.bus_expand_comment_item_group, null);
			holder.headLine = convertView.findViewById(R.id.headLine);
			holder.userFace = (CircleImageView)convertView.findViewById(R.id.userFace);
			holder.userName = (TextView)convertView.findViewById(R.id.userName);
			holder.from = (TextView)convertView.findViewById(R.id.from);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.imageLayout);
			holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
			holder.imageView3 = (ImageView)convertView.findViewById(R.id.imageView3);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			holder.deleteTextView = (TextView)convertView.findViewById(R.id.deleteTextView);
			holder.commentBtn = (ImageView)convertView.findViewById(R.id.commentBtn);
			holder.imageViewTip = (ImageView)convertView.findViewById(R.id.imageViewTip);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		ArrayList<Comment> comments = talk.getComments();
		// The tip image shows only when the talk has at least one comment.
		if(comments.size() == 0){
			holder.imageViewTip.setVisibility(View.GONE);
		}else{
			holder.imageViewTip.setVisibility(View.VISIBLE);
		}
		// Only the first group hides headLine; all others show it.
		if(groupPosition == 0){
			holder.headLine.setVisibility(View.GONE);
		}else{
			holder.headLine.setVisibility(View.VISIBLE);
		}
		
		// All three thumbnails are reset to invisible first, because a recycled row may still show
		// images from a talk with more pictures; the blocks below make visible only as many as
		// this talk has.
		holder.imageView1.setVisibility(View.INVISIBLE);
		holder.imageView2.setVisibility(View.INVISIBLE);
		holder.imageView3.setVisibility(View.INVISIBLE);
		
		String contentStr = talk.getContent();
		SpannableString spanStr = UIUtil.getEmoticonString(contentStr, holder.content.getPaint());
		
		holder.content.setText(spanStr);
		String time = talk.getTime();
		holder.timeTextView.setText(time);
		String sname = talk.getSname();
		String stype = talk.getStype();
		String ttname = talk.getTtname();
		// E.g. sname "A", stype "B", ttname "C" gives "来自:[AB][C]".
		String fromString = "来自:["+sname+stype+"]";
		fromString += ("["+ttname+"]");
		holder.from.setText(fromString);
		
		// Name and face come from the login data, not from the talk, and the name is real name
		// plus user id, e.g. "Li7".
		Login login = DataManager.self().getLoginData();
		String user_id = DataManager.self().getUserId();
		String img_root_url = login.getImage_root_url();
		String real_name = login.getReal_name();
		String url = AppHelper.getUserFaceFullURL();
		holder.userName.setText(real_name+user_id);
		// A null or empty face URL falls back to the default head drawable.
		if(url != null && !url.equals("")){
			AppHelper.setNetworkImage(url,holder.userFace,R.drawable.head3_img);
		}else{
			holder.userFace.setImageResource(R.drawable.head3_img);
		}
		
		ArrayList<Img> imageList = talk.getImgs();
		// At most three images are shown; each URL is the image root URL plus the image's path,
		// loaded at 200 by 200 with a placeholder, and kept in the view tag for imgClickListener.
		// Images past the third are not displayed.
		if(imageList.size() == 0){
			holder.imageLayout.setVisibility(View.GONE);
		}else{
			holder.imageLayout.setVisibility(View.VISIBLE);
			//布置图片
			if(imageList.size() > 0){
				holder.imageView1.setVisibility(View.VISIBLE);
				Img img = imageList.get(0);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url,holder.imageView1,R.drawable.head_portrait1,R.drawable.head_portrait1,200,200);
				holder.imageView1.setTag(img_url);
				holder.imageView1.setOnClickListener(imgClickListener);
			}
			if(imageList.size() > 1){
				holder.imageView2.setVisibility(View.VISIBLE);
				Img img = imageList.get(1);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url,holder.imageView2,R.drawable.head_portrait1,R.drawable.head_portrait1,200,200);
				holder.imageView2.setTag(img_url);
				holder.imageView2.setOnClickListener(imgClickListener);
			}
			if(imageList.size() > 2){
				holder.imageView3.setVisibility(View.VISIBLE);
				Img img = imageList.get(2);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url,holder.imageView3,R.drawable.head_portrait1,R.drawable.head_portrait1,200,200);
				holder.imageView3.setTag(img_url);
				holder.imageView3.setOnClickListener(imgClickListener);
			}
		}
		//点击评论回复
		holder.commentBtn.setTag(talk);
		holder.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Talk tag = (Talk)v.getTag();
				String sid = tag.getSid();
				if(!isRouteExisted(sid)){
					AppHelper.showMessageDialog(mActivity, "提示", "您已取消登记当前班车，不可再发表言论！");
					return; 
				}
				boolean isCanPostTalk = AppHelper.isCanPostTalk();
				if(!isCanPostTalk){
					AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员"); 
					return;
				}
				mReplyToTalk = tag;
				mReplayToUserId = tag.getUid();
				mReplayToUserName = tag.getReal_name();
				
				showReplayView();
			}
		});
		
		// Deleting a whole talk is handed to the activity, with the talk taken from the button's
		// tag.
		holder.deleteTextView.setTag(talk);
		holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Talk tag = (Talk)v.getTag();
				mActivity.hintDelete(tag);
			}
		});
		
		return convertView;
	}
	
	/**
	 * A new editor window is built on each call. Its hint names the receiver only when replying to
	 * someone other than the current user whose name is known; otherwise it stays the generic
	 * hint. Submitting it calls mOnReplayListener.
	 */
	private void showReplayView() {
		EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(mActivity);
		replayPopWnd.setHint("评论");
		String user_id = DataManager.self().getUserId();
		boolean isSelf = user_id.equals(mReplayToUserId);
		if(!isSelf && mReplayToUserName != null){
			replayPopWnd.setHint("回复" + mReplayToUserName);
		}
		
		replayPopWnd.setOnReplayListener(mOnReplayListener);
		replayPopWnd.show();
	}
	
	
	public static class GroupViewHolder{
		public View headLine;
		public CircleImageView userFace;
		public TextView userName;
		public TextView from;
		public TextView content;
		public LinearLayout imageLayout;
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public TextView timeTextView;
		public TextView deleteTextView;
		public ImageView commentBtn;
		public ImageView imageViewTip;
	}
	
	public static class ChildViewHolder{
		public LinearLayout childLayout;
		public TextView commentTextView;
	}
	
	/**
	 * Opens the preview for the full image URL that getGroupView stored in the tapped thumbnail's
	 * tag.
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String imgUrl = v.getTag().toString();
			PreviewPhotoActivity.show(mActivity,imgUrl);
		}
	};


	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Entry point for replies from comment rows: stores the talk and the receiver chosen by the
	 * caller, then opens the editor exactly as the group comment button does.
	 */
	MyCommentReply.OnClickToReplyListener mReplyListener = new MyCommentReply.OnClickToReplyListener() {
		@Override
		public void onClick(Talk talk,String replay_to_id,String replay_to_name) {
			mReplyToTalk = talk;
			mReplayToUserId = replay_to_id;
			mReplayToUserName = replay_to_name;
			
			showReplayView();
		}
	};
	
	/**
	 * On submit, the tid comes from the talk stored when the editor was opened.
	 */
	EmoticonEditorPopWnd.OnReplayListener mOnReplayListener = new EmoticonEditorPopWnd.OnReplayListener() {
		@Override
		public void onReplay(String content) {
			String tid = mReplyToTalk.getTid();
			doReplay(tid,content);
		}
	};
	
	/**
	 * Rechecks posting rights, since the editor may stay open for a while, then records tid and
	 * content and posts the comment. On success it reads cid and time from the response's D
	 * object, builds a Comment from the current user and the stored reply target, and passes it to
	 * the activity with the tid; any parsing error is logged and reported. On failure it shows a
	 * dialog or a toast.
	 */
	private void doReplay(String tid, String content) {
		final boolean isCanPostTalk = AppHelper.isCanPostTalk();
		if(!isCanPostTalk){
			AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员"); 
			return;
		}
		
		String user_id = DataManager.self().getUserId();
		boolean isReplyToSelf = user_id.equals(mReplayToUserId);//是回复自己的说说
		if(isReplyToSelf){
			mReplayToTid = null;
		}
		mReplayToTid = tid;
		mReplayComtent = content;
		InterfaceFunc.postTalkComment(tid, mReplayToUserId, content, new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone){
				if (server.getSucc()) {
					try {
						// If D, cid or time is absent, getJSONObject or getString throws and the
						// catch below skips adding the comment.
						JSONObject data = jsRespone.getJSONObject("D");
						String cid = data.getString("cid");
						String time = data.getString("time");
						Login login = DataManager.self().getLoginData();
						String user_name = login.getReal_name();
						String user_image = login.getUser_image();
						
						Comment comment = new Comment();
						comment.setCid(cid);
						comment.setTime(time);
						comment.setFrom_id(DataManager.self().getUserId());
						comment.setFrom_name(user_name);
						comment.setTo_id(mReplayToUserId);
						comment.setTo_name(mReplayToUserName);
						comment.setContent(mReplayComtent);
						comment.setFrom_user_image(user_image);
						mActivity.addComment(mReplayToTid,comment);
					} catch (Exception e) {
						LogUtil.logAndReport(MyCommentAdapter.class.getName(), e);
					}
				}else{
					String code = server.getCode();
					// This one server code gets a permission dialog; any other failure shows the
					// server message in a short toast.
					if(code != null && code.equals("C00002")){
						AppHelper.showMessageDialog(mActivity, "提示", "你没有权限发表说说，请联系管理员"); 
						return;
					}
					UIUtil.showToastShort(server.getMessage());
				}
			}
		});
	}
	
	/**
	 * Linear search of the user's registered lines for a matching sid; returns false when there
	 * are no registered lines.
	 */
	public boolean isRouteExisted(String sid) {
		boolean isExisted = false;
		ArrayList<Route> routes = AppHelper.getAllRegisterLines();
		for(Route route : routes){
			if(route.getSid().equals(sid)){
				isExisted = true;
				break;
			}
		}
		return isExisted;
	}
}
