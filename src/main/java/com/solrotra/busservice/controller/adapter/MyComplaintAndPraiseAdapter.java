/*
 * Binds the Feedback list owned by MyComplaintAndPraiseActivity to rows that show a title,
 * emoticon-rendered content, time, a source line, up to three thumbnails and the comment thread,
 * and it also handles replies. A reply starts in one of two ways: the row's comment button replies
 * to the feedback itself, and a long click inside the thread replies to a given user. Both set the
 * shared reply-target fields and open an EmoticonEditorPopWnd. When the editor returns text,
 * mOnReplayListener passes the fid of mReplyFeedback to doReplay, which posts the comment and, on
 * success, hands the new comment to the activity's addComment.
 */
package com.solrotra.busservice.controller.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.PreviewPhotoActivity;
import com.solrotra.busservice.controller.activity.my_feedback.MyComplaintAndPraiseActivity;
import com.solrotra.busservice.controller.activity.my_feedback.MyFeedbackCommentReply;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.FeedbackComment;
import com.solrotra.busservice.model.server_model.user_center.Img;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyComplaintAndPraiseAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<Feedback> mFeedbacks;
	MyComplaintAndPraiseActivity mActivity;
	
	/**
	 * The list is held by reference, so changes the activity makes to it appear after
	 * notifyDataSetChanged. The activity is kept for the reply popup, the photo preview and
	 * addComment.
	 */
	public MyComplaintAndPraiseAdapter(MyComplaintAndPraiseActivity activity, ArrayList<Feedback> notices){
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;
		mFeedbacks = notices;
	}
	
	@Override
	public int getCount() {
		return mFeedbacks.size();
	}

	@Override
	public Object getItem(int position) {
		return mFeedbacks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Feedback feedback = mFeedbacks.get(position);
		ViewHolder holder;
		// A row is inflated only when no recycled view is given, and its children are cached in a
		// ViewHolder stored as the tag. A recycled row reuses that holder, so every view below
		// must be reset for the current feedback.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_listview_complaint_praise_item, null);
			holder = new ViewHolder();
			holder.userFace = (CircleImageView)convertView.findViewById(R.id.userFace);
			holder.userName = (TextView)convertView.findViewById(R.id.userName);
			holder.from = (TextView)convertView.findViewById(R.id.from);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.commentBtn = (ImageView)convertView.findViewById(R.id.commentBtn);
			holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.imageLayout);
			holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
			holder.imageView3 = (ImageView)convertView.findViewById(R.id.imageView3);
			holder.imageViewTip = (ImageView)convertView.findViewById(R.id.imageViewTip);
			LinearLayout replyLayout = (LinearLayout)convertView.findViewById(R.id.replyLayout);
			// Each row view owns one MyFeedbackCommentReply bound to its replyLayout, and it is
			// refilled with the current feedback on every bind.
			holder.commentReply = new MyFeedbackCommentReply(mActivity, replyLayout);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}	
		// All three thumbnails are hidden first so that a recycled row that showed three images
		// keeps no stale ones. The image code below reveals only as many as this feedback has.
		// INVISIBLE keeps their space in the layout.
		holder.imageView1.setVisibility(View.INVISIBLE);
		holder.imageView2.setVisibility(View.INVISIBLE);
		holder.imageView3.setVisibility(View.INVISIBLE);
		holder.title.setText(feedback.getTitle());
		String contentStr = feedback.getContent();
		// The content passes through UIUtil.getEmoticonString with the content view's Paint, and
		// the returned SpannableString is set in place of the raw text.
		SpannableString spanStr = UIUtil.getEmoticonString(contentStr, holder.content.getPaint());
		holder.content.setText(spanStr);
		String time = StringUtil.formatTimeMDHS(feedback.getTime());
		holder.timeTextView.setText(time);
		ArrayList<FeedbackComment> comments = feedback.getComments();
		// The tip icon shows only when the feedback has at least one comment, so getComments must
		// not return null.
		if(comments.size() == 0){
			holder.imageViewTip.setVisibility(View.GONE);
		}else{
			holder.imageViewTip.setVisibility(View.VISIBLE);
		}
		holder.commentReply.setComments(feedback);
		// Every row gets the same mReplyListener instance, and the comment view supplies the
		// feedback and reply target when it fires.
		holder.commentReply.setOnLongClickToReply(mReplyListener);
		
		// 发送人
		String fromString = "来自：【";
		// The source line is built as 来自：【 + sname + stype name + 】 + feedback type name. For
		// example, sname "A", stype name "B" and type name "C" give 来自：【AB】C.
		String stype = StringUtil.getStypeName(feedback.getStype());
		fromString += feedback.getSname() + stype + "】";
		fromString += StringUtil.getFeedbackTypeName(feedback.getFtid(), feedback.getFtsid());
		holder.from.setText(fromString);
		
		// The name and avatar come from DataManager's login data and user id, not from the
		// feedback, so every row shows the same user. getLoginData must not be null here.
		Login login = DataManager.self().getLoginData();
		String user_id = DataManager.self().getUserId();
		String img_root_url = login.getImage_root_url();
		// 设置发送人的头像和名字
		String real_name = login.getReal_name();
		String url = AppHelper.getUserFaceFullURL();
		holder.userName.setText(real_name + user_id);
		// A null or empty avatar URL uses the bundled head3_img. Otherwise the image loads from
		// the network with head3_img as its fallback.
		if(url == null || url.equals("")){
			holder.userFace.setImageResource(R.drawable.head3_img);
		}else{
			AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
		}
		
		// 设置图片
		ArrayList<Img> imageList = feedback.getImgs();
		// With no images, the whole strip is removed with GONE. Otherwise image i is shown when
		// size > i, for at most three images, and any further ones are not shown. Each URL is
		// image_root_url + img_url and is stored as the view's tag for imgClickListener.
		if(imageList.size() == 0){
			holder.imageLayout.setVisibility(View.GONE);
		}else{
			holder.imageLayout.setVisibility(View.VISIBLE);
			if(imageList.size() > 0){
				holder.imageView1.setVisibility(View.VISIBLE);
				Img img = imageList.get(0);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url, holder.imageView1, 
						com.solrotra.busservice.R.drawable.bus_ic_image_loading, com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
				holder.imageView1.setTag(img_url);
				holder.imageView1.setOnClickListener(imgClickListener);
			}
			if(imageList.size() > 1){
				holder.imageView2.setVisibility(View.VISIBLE);
				Img img = imageList.get(1);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url, holder.imageView2, 
						com.solrotra.busservice.R.drawable.bus_ic_image_loading, com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
				holder.imageView2.setTag(img_url);
				holder.imageView2.setOnClickListener(imgClickListener);
			}
			if(imageList.size() > 2){
				holder.imageView3.setVisibility(View.VISIBLE);
				Img img = imageList.get(2);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url, holder.imageView3, 
						com.solrotra.busservice.R.drawable.bus_ic_image_loading, com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
				holder.imageView3.setTag(img_url);
				holder.imageView3.setOnClickListener(imgClickListener);
			}
		}
		
		// 显示回复界面
		holder.commentBtn.setTag(feedback);
		holder.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Feedback tag = (Feedback)v.getTag();
				// A button reply targets the feedback itself, with an empty uid and is_admin set
				// to "0". mReplayToUserName is left as it was.
				mReplyFeedback = tag;
				mReplayToUserId = "";
				is_admin = "0";
				uid = "";
				showReplayView();
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the cached child views of one inflated row, which are reused while that row view is
	 * recycled.
	 */
	public class ViewHolder{
		public TextView userName;
		public CircleImageView userFace;
		public TextView title;
		public TextView from;
		public ImageView commentBtn;
		public TextView timeTextView;
		public TextView content;
		public LinearLayout imageLayout;
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public LinearLayout commentLayout;
		public ImageView imageViewTip;
		public MyFeedbackCommentReply commentReply;
	}
	
	// Feedback对评论分别使用回复控件
	private String uid;
	private String is_admin;
	private String mReplayToUserId;
	private Feedback mReplyFeedback;
	/**
	 * When this is non-null, the editor shows 回复 followed by this name as its hint.
	 */
	private String mReplayToUserName;
	/**
	 * Each call creates a new editor popup wired to mOnReplayListener, so the text typed there
	 * always goes to doReplay.
	 */
	private void showReplayView(){
		EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(mActivity);
		replayPopWnd.setOnReplayListener(mOnReplayListener);
		if(mReplayToUserName != null){
			replayPopWnd.setHint("回复" + mReplayToUserName);
		}
		replayPopWnd.show();
	}
	/**
	 * These fields are saved for the server callback. A second reply sent before the first returns
	 * overwrites them.
	 */
	private String mReplayToTid;
	private String mReplayComtent;
	/**
	 * The comment is posted with the current uid and is_admin. On failure, the server message is
	 * shown as a toast. On success, D.id and D.time from the response are combined with the
	 * current user id, uid, is_admin and the saved content into a FeedbackComment, which is passed
	 * to the activity's addComment keyed by fid. JSON errors are logged and reported without a
	 * toast.
	 */
	private void doReplay(String fid, String content) {
		mReplayToTid = fid;
		mReplayComtent = content;
		InterfaceFunc.postComment(fid, uid, is_admin, content, new IServer.OnServerCallback() {
				@Override
				public void onReturn(IServer server, JSONObject jsRespone) {
					if(!server.getSucc()){
						UIUtil.showToastShort(server.getMessage());
					}else{
						try {
							// 添加评论
							JSONObject data = jsRespone.getJSONObject("D");
							String cid = data.getString("id");
							String time = data.getString("time");
							FeedbackComment comment = new FeedbackComment();
							comment.setCid(cid);
							comment.setTime(time);
							comment.setFrom_uid(DataManager.self().getUserId());
							comment.setTo_uid(uid);
							comment.setIs_admin(is_admin);
							comment.setContent(mReplayComtent);
							mActivity.addComment(mReplayToTid, comment);
						} catch (Exception e) {
							LogUtil.logAndReport(MyComplaintAndPraiseAdapter.class.getName(), e);
						}
					}
				}
			});
	}
	
	/**
	 * A long click inside the comment thread sets the reply target to the given user id and admin
	 * flag before opening the editor.
	 */
	MyFeedbackCommentReply.OnLongClickToReplyListener mReplyListener = new MyFeedbackCommentReply.OnLongClickToReplyListener() {
		@Override
		public void onClick(Feedback feedback, String replay_to_id, String isAdmin) {
			// 显示回复界面
			mReplyFeedback = feedback;
			uid = replay_to_id;
			is_admin = isAdmin;
			showReplayView();
		}
	};
	
	/**
	 * mReplyFeedback must already have been set by the button or by a long click, because its fid
	 * selects the feedback that the reply is posted to.
	 */
	EmoticonEditorPopWnd.OnReplayListener mOnReplayListener = new EmoticonEditorPopWnd.OnReplayListener() {	
		@Override
		public void onReplay(String content) {
			String tid = mReplyFeedback.getFid();
			doReplay(tid, content);
		}
	};
		
	/**
	 * Opens PreviewPhotoActivity with the full image URL that was stored in the tapped thumbnail's
	 * tag during binding.
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View view) {
			String imgUrl = view.getTag().toString();
			PreviewPhotoActivity.show(mActivity, imgUrl);
		}
	};
}
