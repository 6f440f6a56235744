/*
 * Binds a list of Talk posts to rows showing the author, avatar, emoticon text, source, time, up
 * to three photos and a reply section, and lets the user reply to a post or to a comment. Rows
 * reuse a ViewHolder stored as the view tag, so every field is set again on each bind. The reply
 * flow shares instance fields: a row's comment button or a BusCommentReply click records the
 * target talk and user, showReplayView opens an emoticon editor, and its callback sends the text
 * through doReplay. On a successful post, the server's cid and time are combined with the login
 * data into a Comment that is handed to the owning CommentFragment.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.solrotra.busservice.controller.fragment.comment.BusCommentReply;
import com.solrotra.busservice.controller.fragment.comment.CommentFragment;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Img;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.util.ArrayList;

import org.json.JSONObject;

public class BusCommentAdapter extends BaseAdapter{
	/**
	 * Starts empty; the constructor and setData replace it only with non-null lists, so getCount
	 * never sees null.
	 */
	private ArrayList<Talk> mTalks = new ArrayList<Talk>();
	CommentFragment mFragment;
	Activity mActivity;
	private LayoutInflater mInflater;
	
	/**
	 * Shared by all photo views; the tag set in getView holds the full image URL that is opened in
	 * the preview.
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view){
                String imgUrl = view.getTag().toString();
                PreviewPhotoActivity.show(mActivity, imgUrl);  
                
        }
	};
	
	public BusCommentAdapter(CommentFragment fragment, ArrayList<Talk> talks) {
		this.mFragment = fragment;
		this.mActivity = fragment.getActivity();
		// The fragment must already be attached to an activity, because getActivity supplies the
		// inflater here and the context for later dialogs and popups.
		mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(talks != null)
        	mTalks = talks;
	}
	
	/**
	 * A null list is ignored, which keeps the current rows and skips the refresh.
	 */
	public void setData(ArrayList<Talk> data){
		if(data != null){
			mTalks = data;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mTalks.size();
	}
	
	/**
	 * Caches a row's child views and its BusCommentReply, so findViewById runs only when a row is
	 * first inflated.
	 */
	public class ViewHolder {
		public TextView userName;  
		public ListView listView;
		public CircleImageView userFace;
		public LinearLayout imageLayout;
		public TextView title;
		public TextView from;
		public TextView content;
		public TextView timeTextView;
		public ImageView commentBtn;
		public ImageView imageViewTip;
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public BusCommentReply commentReply;
	}

	@Override
	public Object getItem(int arg0) {
		return mTalks.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Talk talk = mTalks.get(position);
		ViewHolder holder = null;
		// A new row inflates the layout and builds its BusCommentReply around replyLayout; a
		// recycled row takes both from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.bus_listview_bus_comment_item, null);
			holder = new ViewHolder();
			holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.from = (TextView) convertView.findViewById(R.id.from);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			holder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
			holder.imageViewTip = (ImageView) convertView.findViewById(R.id.imageViewTip);			
			LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout); 
			
			holder.commentReply = new BusCommentReply(mFragment, replyLayout);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//先隐藏三张图片
		holder.imageView1.setVisibility(View.INVISIBLE);
		holder.imageView2.setVisibility(View.INVISIBLE);
		holder.imageView3.setVisibility(View.INVISIBLE);
		
		//设置标题
		holder.title.setText(talk.getTitle());

		String contentStr = talk.getContent();
		String uid = talk.getUid();
		String real_name = talk.getReal_name();
		String user_image = talk.getUser_image();
		
		//设置带表情的内容文字
		SpannableString spanStr = UIUtil.getEmoticonString(contentStr, holder.content.getPaint()); 
        holder.content.setText(spanStr);  
        
        String time= StringUtil.formatTimeMDHS(talk.getTime());
        holder.timeTextView.setText(time);
	
        ArrayList<Comment> comments = talk.getComments();
        if(comments.size() == 0)
        	holder.imageViewTip.setVisibility(View.GONE);
    	else
    		holder.imageViewTip.setVisibility(View.VISIBLE);
    	
    	// Binding the reply section and its listener on every call keeps a recycled row pointed at
    	// this talk.
    	holder.commentReply.setComments(talk);
    	holder.commentReply.setOnClickToReply(mReplyListener);
    	
    	// For example, sname "A", a stype name "B" and ttname "C" give 来自：【AB】【C】.
    	String fromString = "来自：【" + talk.getSname();
    	String stype = StringUtil.getStypeName(talk.getStype());
    	fromString += stype + "】";
    	fromString += "【" + talk.getTtname() + "】";
		holder.from.setText(fromString);
        
		Login login = DataManager.self().getLoginData();
		// Avatar and photo paths are relative, and this root URL is prefixed to each of them.
		String img_root_url = login.getImage_root_url();
	
		// The real name and uid are joined with no separator.
		holder.userName.setText(real_name + uid);
            
		//设置头像
		if (user_image != null && !user_image.equals("")) {
			String url = img_root_url + user_image;
			AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
		} else {
			holder.userFace.setImageResource(R.drawable.head3_img);
		}
		
		//设置照片
		ArrayList<Img> imageList = talk.getImgs();
		int nImg = imageList.size();
		// Photos beyond the third are not shown; each visible view loads its URL and keeps it as
		// its tag for imgClickListener.
		if(nImg == 0)
			holder.imageLayout.setVisibility(View.GONE);
		else{
			holder.imageLayout.setVisibility(View.VISIBLE);
			
			//第一张图片
			if(imageList.size() > 0){
				holder.imageView1.setVisibility(View.VISIBLE);
				Img img = imageList.get(0);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url, holder.imageView1, com.solrotra.busservice.R.drawable.bus_ic_image_loading, com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
				holder.imageView1.setTag(img_url);
				holder.imageView1.setOnClickListener(imgClickListener);
			}
			//第二张图片
			if(imageList.size() > 1){
				holder.imageView2.setVisibility(View.VISIBLE);
				Img img = imageList.get(1);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url, holder.imageView2, com.solrotra.busservice.R.drawable.bus_ic_image_loading, com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
				holder.imageView2.setTag(img_url);
				holder.imageView2.setOnClickListener(imgClickListener);
			}
			//第三张图片
			if(imageList.size() > 2){
				holder.imageView3.setVisibility(View.VISIBLE);
				Img img = imageList.get(2);
				String img_url = img_root_url + img.getImg_url();
				AppHelper.setNetworkImage(img_url, holder.imageView3, com.solrotra.busservice.R.drawable.bus_ic_image_loading, com.solrotra.busservice.R.drawable.bus_ic_image_load_error, 200, 200);
				holder.imageView3.setTag(img_url);
				holder.imageView3.setOnClickListener(imgClickListener);
			}
		}
		
		//“留言”按钮
		holder.commentBtn.setTag(talk);
		holder.commentBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without permission to post, only a dialog is shown; otherwise the reply targets
				// the talk's author.
				if (!AppHelper.isCanPostTalk()) {
					AppHelper.showMessageDialog(mActivity, "提示", "你没有权限发表说说，请联系管理员");
				} else {
					Talk tag = (Talk)v.getTag();
					mReplyToTalk = tag;
					mReplayToUserId = tag.getUid();
					mReplayToUserName = tag.getReal_name();
					showReplayView();
				}
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Reply target state, written by the comment button or by mReplyListener just before
	 * showReplayView, and read again when the editor and then the server call return.
	 */
	private Talk mReplyToTalk;
	private String mReplayToUserId;
	private String mReplayToUserName;
	private String mReplayToTid;
	private String mReplayComtent;
	
	/**
	 * Called by BusCommentReply when a comment is tapped, with the user to reply to.
	 */
	BusCommentReply.OnClickToReplyListener mReplyListener = new BusCommentReply.OnClickToReplyListener() {
	    
        @Override
        public void onClick(Talk talk, String replay_to_id, String replay_to_name) {
        	mReplyToTalk = talk;
        	mReplayToUserId = replay_to_id;
        	mReplayToUserName = replay_to_name;
    		showReplayView();
        }
	};
    
	private void showReplayView(){
		EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(mActivity);
		replayPopWnd.setHint("评论");
		
		//如果是自己，显示提示信息为评论，否则显示为回复
		String user_id = DataManager.self().getUserId();
    	boolean isSelf = user_id.equals(mReplayToUserId);
    	if(isSelf == false && mReplayToUserName != null){
    		replayPopWnd.setHint("回复" + mReplayToUserName);
    	}
    	
    	replayPopWnd.setOnReplayListener(mOnReplayListener);
    	replayPopWnd.show();
	}
	
	 //编辑框回复
	EmoticonEditorPopWnd.OnReplayListener mOnReplayListener = new EmoticonEditorPopWnd.OnReplayListener() {
	    
        @Override
        public void onReplay(String content) {
            // The talk id comes from mReplyToTalk, which was set when the editor was opened.
            String tid = mReplyToTalk.getTid();
            doReplay(tid, content);
        }
	};
	 
	private void  doReplay(String tid, String  content){
		
		String user_id = DataManager.self().getUserId();
		if (user_id.equals(mReplayToUserId))
			mReplayToTid = null;
		mReplayToTid = tid;
		mReplayComtent = content;

		// mReplayToUserId is sent as the user being replied to.
		InterfaceFunc.postTalkComment(tid, mReplayToUserId, content,
				new IServer.OnServerCallback() {
					@Override
					public void onReturn(IServer server, JSONObject jsRespone) {
						// On failure the server's message is shown and nothing is added locally.
						if (server.getSucc() == false) {
							String msg = server.getMessage();
							UIUtil.showToastShort(msg);
						} else {
							try {
								JSONObject data = jsRespone.getJSONObject("D");
								String cid = data.getString("cid");
								String time = data.getString("time");
								
								Login login = DataManager.self().getLoginData();
								String user_name = login.getReal_name();
								String user_image = login.getUser_image();

								// The local comment takes cid and time from the response's D
								// object, the sender from the login data and current user id, and
								// the receiver and text from the reply fields as they stand when
								// the response arrives.
								Comment comment = new Comment();
								comment.setCid(cid);
								comment.setTime(time);
								comment.setFrom_id(DataManager.self().getUserId());
								comment.setFrom_name(user_name);
								comment.setTo_id(mReplayToUserId);
								comment.setTo_name(mReplayToUserName);
								comment.setContent(mReplayComtent);
								comment.setFrom_user_image(user_image);

								// Hands the comment to the fragment under the talk id held in
								// mReplayToTid.
								mFragment.addComment(mReplayToTid, comment);
							} catch (Exception e) {
								// Any exception while building the comment is logged and reported,
								// and no comment is added.
								LogUtil.logAndReport(BusCommentAdapter.class.getName(), e);
							}
						}
					}
	            });
	}
}
