/*
 * Backs an expandable list of the user's feedback entries: each group is a Feedback, and each
 * child is one of that entry's comments. Group rows show the entry's text, its source, the
 * logged-in user's name and avatar, up to three images and a reply button. Child rows show a
 * coloured prefix chosen from the comment's is_admin code, followed by emoticon-rendered text.
 * Tapping the reply button, or tapping an admin reply, writes the shared reply fields (target
 * feedback, uid, is_admin) and then opens an EmoticonEditorPopWnd. Submitting the popup posts the
 * comment through InterfaceFunc.postComment, and on success a locally built FeedbackComment is
 * handed to the activity's addComment.
 */
package com.solrotra.busservice.controller.activity.my_feedback;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.controller.activity.PreviewPhotoActivity;
import com.solrotra.busservice.controller.adapter.MyComplaintAndPraiseAdapter;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Feedback;
import com.solrotra.busservice.model.server_model.user_center.FeedbackComment;
import com.solrotra.busservice.model.server_model.user_center.Img;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFeedbackAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater; 
	/**
	 * The list passed in is held directly, so group positions index straight into it until setData
	 * swaps it.
	 */
	private ArrayList<Feedback> mFeedbacks; 
	MyComplaintAndPraiseActivity mActivity;
	
    public MyFeedbackAdapter(MyComplaintAndPraiseActivity activity, ArrayList<Feedback> feedbacks){ 
    	mInflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = activity;
    	mFeedbacks=feedbacks; 
    } 
     
    @Override 
    public Object getChild(int groupPosition, int childPosition) { 
         // A child is the comment at childPosition in the comment list of the group's Feedback.
         return mFeedbacks.get(groupPosition).getComments().get(childPosition); 
    } 
 
    @Override 
    public long getChildId(int groupPosition, int childPosition) { 
         // Child ids are plain positions within their group, and group ids likewise, while
         // hasStableIds reports true.
         return childPosition; 
    } 
 
    @Override 
    public View getChildView(int groupPosition, int childPosition, 
             boolean isLastChild, View convertView, ViewGroup parent) { 
         ChildViewHolder holder=new ChildViewHolder(); 
          
         FeedbackComment comment = mFeedbacks.get(groupPosition).getComments().get(childPosition);  
         // Row views are inflated only when no recycled view is given; their subviews are cached
         // in a holder stored as the view's tag, so recycled rows skip findViewById.
         if(convertView==null){ 
              convertView=mInflater.inflate( 
                        R.layout.bus_expand_feedback_child_item, null); 
              
              holder.content =(TextView) convertView.findViewById(R.id.content); 
              holder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
              convertView.setTag(holder); 
         }else{ 
              holder=(ChildViewHolder) convertView.getTag(); 
         } 
         
         String toId = comment.getTo_uid();
         String fromId = comment.getFrom_uid();
         Login loginData = DataManager.self().getLoginData();
         String user_id = DataManager.self().getUserId();
         boolean isOnClick = false;
         
         // The text is rebuilt with append below, so clearing it first stops a recycled row from
         // keeping the previous comment's text.
         holder.content.setText("");
         String spanString = "";
         // is_admin "0" gives a plain self prefix, "1" a reply to the administrator, and "2" an
         // administrator reply to the user; only "2" makes the row tappable, and any other code
         // leaves the prefix as just the colon.
         String admin = comment.getIs_admin();
         if(admin.equals("0")){
        	 spanString = "我";
         }
         else if(admin.equals("1")){
        	 spanString = "我回复管理员";
         }
         else if(admin.equals("2")){
        	 spanString = "管理员回复我";
        	 isOnClick = true;
         }
         spanString += "：";
		 SpannableString spanStr = new SpannableString(spanString);
		 int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.syy_blue);
		 // The colour covers only the prefix: for the "2" label plus colon, 7 characters, the span
		 // runs 0 to 7, and the exclusive end keeps the appended content uncoloured.
		 spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		 holder.content.append(spanStr);
		 SpannableString spanStrContent = UIUtil.getEmoticonString(comment.getContent(), holder.content.getPaint());
		 holder.content.append(spanStrContent);
         holder.timeTextView.setText(StringUtil.formatTimeMDHS(comment.getTime()));
         
     	// An administrator reply carries a throwaway Feedback holding only the group's fid and
     	// this one comment, so the click handler can rebuild the reply target from the view tag;
     	// it replies to that comment's sender with is_admin "1".
     	if(isOnClick){
     		holder.content.setClickable(true);
     		Feedback feedbackTag = new Feedback();
     		feedbackTag.setFid(mFeedbacks.get(groupPosition).getFid());
     		ArrayList<FeedbackComment> commentList = new ArrayList<>();
     		commentList.add(comment);
     		feedbackTag.setComments(commentList);
     		holder.content.setTag(feedbackTag);
     		holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feedback feedback = (Feedback)v.getTag();
					mReplyListener.onClick(feedback, feedback.getComments().get(0).getFrom_uid(), "1");
				}
			});
     	} else{
     		holder.content.setClickable(false);
     	}
     	
     	return convertView; 
    } 
 
    @Override 
    public int getChildrenCount(int groupPosition) { 
         // The group's comment count sets how many child rows the list asks for.
         return mFeedbacks.get(groupPosition).getComments().size(); 
    } 
 
    @Override 
    public Object getGroup(int groupPosition) { 
         return mFeedbacks.get(groupPosition); 
    }  
 
    @Override 
    public int getGroupCount() { 
         return mFeedbacks.size(); 
    } 
 
    @Override 
    public long getGroupId(int groupPosition) { 
         return groupPosition; 
    } 
 
    /**
     * One listener serves all three image views; it reads the full image URL from the view's tag,
     * set in getGroupView, and opens the photo preview with it.
     */
    private ImageView.OnClickListener imgClickListener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String imgUrl = v.getTag().toString();
			PreviewPhotoActivity.show(mActivity, imgUrl);
		}
	};
	
    @Override 
    public View getGroupView(int groupPosition, boolean isExpanded, 
             View convertView,ViewGroup parent) { 
         GroupViewHolder holder=new GroupViewHolder(); 
         
         Feedback feedback = mFeedbacks.get(groupPosition);
         if(convertView==null){
              convertView=mInflater.inflate( 
                        R.layout.bus_expand_feedback_group_item, null); 
              
              holder.headLine = convertView.findViewById(R.id.headLine);
              holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace); 
              holder.userName = (TextView) convertView.findViewById(R.id.userName); 
              holder.from =(TextView) convertView.findViewById(R.id.from); 
              holder.content =(TextView) convertView.findViewById(R.id.content); 
              holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.imageLayout);
              holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1); 
              holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2); 
              holder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3); 
              holder.timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
              holder.commentBtn = (ImageView)convertView.findViewById(R.id.commentBtn);
              holder.imageViewTip = (ImageView)convertView.findViewById(R.id.imageViewTip);
              convertView.setTag(holder); 
         }else{ 
              holder=(GroupViewHolder) convertView.getTag(); 
         } 
         
         // The head line separator is hidden only for the first group, so it appears between
         // entries and not above the first one.
         if(groupPosition==0){
        	 holder.headLine.setVisibility(View.GONE);
         }
         else{
        	 holder.headLine.setVisibility(View.VISIBLE);
         }
         
         //listview item 重用，所以图片也要初始化
         holder.imageView1.setVisibility(View.INVISIBLE);
         holder.imageView2.setVisibility(View.INVISIBLE);
         holder.imageView3.setVisibility(View.INVISIBLE);

         String contentStr = feedback.getContent();
         SpannableString spanStr = UIUtil.getEmoticonString(contentStr, holder.content.getPaint());
         holder.content.setText(spanStr);
         
         String time = feedback.getTime();
         holder.timeTextView.setText(time);
         
         // The tip icon shows only when the entry already has comments.
         ArrayList<FeedbackComment> comments =  feedback.getComments();
         if(comments.size()==0){
        	 holder.imageViewTip.setVisibility(View.GONE);
         }
         else{
        	 holder.imageViewTip.setVisibility(View.VISIBLE);
         }
         //设置“来自：”
         String fromString = "来自:[";
         // The label is the prefix, then the sname and stype joined inside the bracket, then the
         // type name from ftid and ftsid; for example, sname "A" and stype "B" give the prefix
         // followed by "A" and "B", a closing bracket, and the type name.
         fromString += feedback.getSname();
         fromString += feedback.getStype()+ "]";
         fromString += StringUtil.getFeedbackTypeName(feedback.getFtid(), feedback.getFtsid());
         holder.from.setText(fromString);
         
         //设置用户名和头像
         Login loginData = DataManager.self().getLoginData();
         String user_id = DataManager.self().getUserId();
         String img_root_url = loginData.getImage_root_url();
         String real_name = loginData.getReal_name();
         String url = AppHelper.getUserFaceFullURL();
    	 // The displayed name is the real name with the user id appended directly, with no
    	 // separator.
    	 holder.userName.setText(real_name+user_id);
         // A null or empty avatar URL falls back to the bundled default head image without a
         // network load.
         if(url != null && !url.equals("")){
    		 AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
         }else{
        	 holder.userFace.setImageResource(R.drawable.head3_img);
         }
         
         // At most three images are shown; each URL is the login's image root plus the image's
         // relative path, and the URL is also stored as the tag the preview listener reads.
         ArrayList<Img> imageList = feedback.getImgs();
         if(imageList.size()==0){
             holder.imageLayout.setVisibility(View.GONE);
         }
         else{
             holder.imageLayout.setVisibility(View.VISIBLE);
             
             Img img = null;
             String img_url = "";
 			 // The checks are cumulative: with two images, views 1 and 2 become visible, and view
 			 // 3 stays invisible from the reset above.
 			 if(imageList.size()>0){
     			 holder.imageView1.setVisibility(View.VISIBLE);
     			 img = imageList.get(0);
     			 img_url = img_root_url + img.getImg_url();
     			 AppHelper.setNetworkImage(img_url, holder.imageView1, R.drawable.head_portrait1, R.drawable.head_portrait1, 200, 200);
     			 holder.imageView1.setTag(img_url);
     			 holder.imageView1.setOnClickListener(imgClickListener);
 			 }
 			 if(imageList.size()>1){
     			 holder.imageView2.setVisibility(View.VISIBLE);
     			 img = imageList.get(1);
     			 img_url = img_root_url + img.getImg_url();
     			 AppHelper.setNetworkImage(img_url, holder.imageView2, R.drawable.head_portrait1, R.drawable.head_portrait1, 200, 200);
     			 holder.imageView2.setTag(img_url);
     			 holder.imageView2.setOnClickListener(imgClickListener);
 			 }
 			 if(imageList.size()>2){
     			 holder.imageView3.setVisibility(View.VISIBLE);
     			 img = imageList.get(2);
     			 img_url = img_root_url + img.getImg_url();
     			 AppHelper.setNetworkImage(img_url, holder.imageView3, R.drawable.head_portrait1, R.drawable.head_portrait1, 200, 200);
     			 holder.imageView3.setTag(img_url);
     			 holder.imageView3.setOnClickListener(imgClickListener);
 			 }
         }
         
         // The reply button resets the shared reply state to a top-level comment (empty target
         // uid, is_admin "0") before opening the editor, so values left by an earlier
         // administrator reply are not reused.
         holder.commentBtn.setTag(feedback);
         holder.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Feedback tag = (Feedback) v.getTag();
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
     * Caches the group row's subviews; it is created once per inflated view and recovered from the
     * view's tag.
     */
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
		 public ImageView commentBtn;
		 public ImageView imageViewTip;
    }    
    
    /**
     * Caches the child row's content and time views.
     */
    public static class ChildViewHolder{
		 public TextView content;
		 public TextView timeTextView;
   }    
    @Override 
    public boolean hasStableIds() { 
         return true; 
    } 
 
    @Override 
    public boolean isChildSelectable(int groupPosition, int childPosition){ 
         return true; 
    } 
    
    /**
     * Replaces the backing list and redraws; callers pass the whole updated list.
     */
    public void setData(ArrayList<Feedback> feedbackList){
	    mFeedbacks = feedbackList;
		notifyDataSetChanged();
    }
    
    //回复
	private Feedback mReplyFeedback;
	/**
	 * The reply fields are shared by the click handlers, showReplayView and doReplay; uid and
	 * is_admin must be set before showReplayView, because the post reads them from these fields.
	 */
	private String mReplayToUserId;
	private String is_admin;
	private String uid;
	private String mReplayToUserName;
	private String mReplayToTid;
	private String mReplayComtent;
	
	/**
	 * Invoked by the administrator-reply child click; it records the target feedback and
	 * recipient, sets is_admin, and opens the editor.
	 */
	MyFeedbackCommentReply.OnLongClickToReplyListener mReplyListener = new MyFeedbackCommentReply.OnLongClickToReplyListener() {
		@Override
		public void onClick(final Feedback feedback, final String replay_to_id, final String isAdmin) {
			mReplyFeedback = feedback;
			uid = replay_to_id;
			is_admin = isAdmin;
			showReplayView();

		}
	};
	
	/**
	 * When the popup is submitted, the reply goes to the fid of the feedback recorded last in
	 * mReplyFeedback.
	 */
	EmoticonEditorPopWnd.OnReplayListener mOnReplayListener=new EmoticonEditorPopWnd.OnReplayListener() {
		@Override
		public void onReplay(final String content) {
			String tid = mReplyFeedback.getFid();
	    	doReplay(tid, content);
		}
	};
	
	/**
	 * A new popup is built for each reply; the hint names a recipient only when mReplayToUserName
	 * is set.
	 */
	private void showReplayView() {
		EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(mActivity);
		replayPopWnd.setOnReplayListener(mOnReplayListener);
		
		if (mReplayToUserName != null) {
			replayPopWnd.setHint("回复" + mReplayToUserName);
		}
		replayPopWnd.show();
	}
	/**
	 * The fid and content are kept in fields because the server callback uses them after the
	 * request returns, when it builds the local comment.
	 */
	private void doReplay(String fid, String content) {
		mReplayToTid = fid;
		mReplayComtent = content;
		InterfaceFunc.postComment(fid, uid, is_admin, content, new IServer.OnServerCallback() {
			@Override
			public void onReturn(IServer server, JSONObject jsRespone) {

				// On failure only the server's message is shown, and no comment is added locally.
				if(!server.getSucc()){
					UIUtil.showToastShort(server.getMessage());
					return;
				}
				else{
					try {
						// The response's "D" object supplies the new comment's id and time; the
						// rest is filled in locally, with the current user as sender, and the
						// result is passed to the activity for the matching fid. A missing key
						// throws, which is caught and logged.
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
}
