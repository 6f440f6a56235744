/*
 * Feeds an expandable list whose group rows are Talk posts (author, origin, time, up to three
 * images) and whose child rows are that Talk's comments. Row views are recycled through holder
 * objects kept as view tags, and click listeners read the data they act on from view tags too.
 * Tapping someone else's comment, or a group's comment button, stores a reply target in shared
 * fields (mReplyToTalk, mReplayToUserId, mReplayToUserName) and opens an emoticon editor popup,
 * whose submit posts the comment and hands the result to the fragment's addComment. Tapping one's
 * own comment asks for confirmation, deletes it on the server, then removes it from this list and
 * from DataManager's cached lists.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.solrotra.busservice.controller.activity.my_comment.MyCommentReply;
import com.solrotra.busservice.controller.fragment.comment.CommentFragment;
import com.solrotra.busservice.controller.popup.emoticon.EmoticonEditorPopWnd;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Img;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 公交消息详情 列表
 */
public class BusCommentAdapter2 extends BaseExpandableListAdapter {
    /**
     * Backing list, assigned by reference in the constructor and setData, so the deletions in
     * doDelComment change the same list object the caller passed in.
     */
    private ArrayList<Talk> mTalks = new ArrayList<Talk>();
    private LayoutInflater mInflater;

    CommentFragment mFragment;
    Activity mActivity;
    private Login login;
    /**
     * Prefix for post image paths, read once here; a post image URL is this root followed by
     * Img.getImg_url().
     */
    private String img_root_url;
    /**
     * Current user id, compared with comment from_id and talk uid to choose between delete and
     * reply; it must be non-null because equals is called on it.
     */
    private String user_id;

    /**
     * The fragment must already be attached, since its activity supplies the inflater and the
     * context for dialogs and popups; login data must also be present, because getImage_root_url
     * is called on it.
     */
    public BusCommentAdapter2(CommentFragment fragment, ArrayList<Talk> talks) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null list keeps the empty list created at declaration, so the counts start at zero.
        if (talks != null)
            mTalks = talks;
        login = DataManager.self().getLoginData();
        img_root_url = login.getImage_root_url();
        user_id = DataManager.self().getUserId();
    }

    /**
     * Unlike the constructor, this keeps whatever list is given, so callers must pass a non-null
     * list.
     */
    public void setData(ArrayList<Talk> talkList) {
        mTalks = talkList;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mTalks.get(groupPosition).getComments().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions within their group.
        return childPosition;
    }

    // 子节点
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Builds the child row text as the author's name and id in the main color, an optional
        // reply target, then the comment content with emoticons.
        final Comment comment = mTalks.get(groupPosition).getComments().get(childPosition);
        ChildViewHolder holder;
        // A new view is inflated only when the list offers no recycled one; otherwise the holder
        // saved as its tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bus_expand_comment_child_item, null);
            holder = new ChildViewHolder();

            holder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.childLayout);


            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.commentTextView.setText(comment.getContent());

        String from_id = comment.getFrom_id();
        String from_name = comment.getFrom_name();
        String to_id = comment.getTo_id();
        String to_name = comment.getTo_name();

        // The text is cleared because everything below is added with append; a recycled row would
        // otherwise keep the previous comment's text.
        holder.commentTextView.setText("");
        int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.syy_blue);
        // No target, or a target equal to the author, gives the plain form: from_name "Li",
        // from_id "12" gives "Li12：" then the content. With to_id "34" and to_name "Wang" the
        // reply form is "Li12回复Wang34：" then the content.
        if (TextUtils.isEmpty(to_id) || to_id.equals(from_id)) {

            SpannableString spanStr = new SpannableString(from_name + from_id + "：");
            // The color span covers only the name and id; with an exclusive end, text appended
            // after it stays in the default color.
            spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.commentTextView.append(spanStr);

        } else {
            SpannableString spanStr = new SpannableString(from_name + from_id);
            spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.commentTextView.append(spanStr);

            holder.commentTextView.append("回复");

            SpannableString spanStrTo = new SpannableString(to_name + to_id + "：");
            spanStrTo.setSpan(new ForegroundColorSpan(colorMain), 0, spanStrTo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.commentTextView.append(spanStrTo);
        }
        // Content is converted to an emoticon span sized with this view's paint, so the icons
        // match the text size.
        SpannableString spanStrContent = UIUtil.getEmoticonString(comment.getContent(), holder.commentTextView.getPaint());
        holder.commentTextView.append(spanStrContent);

        // A fresh Talk carrying only the tid and this single comment, so the click handlers and
        // doDelComment can treat comments.get(0) as the target.
        final Talk talkTag = new Talk();
        talkTag.setTid(mTalks.get(groupPosition).getTid());
        ArrayList<Comment> commentList = new ArrayList<Comment>();
        commentList.add(comment);
        talkTag.setComments(commentList);
        // Comments by others open a reply; the user's own comments open the delete dialog. Tag and
        // listener are set on every bind because the view may be recycled from another row.
        if (!user_id.equals(from_id)) {
            holder.childLayout.setTag(talkTag);
            holder.childLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Users without posting permission get a message and no reply editor.
                    if (!AppHelper.isCanPostTalk()) {
                        AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员");
                        return;
                    }
                    Talk  talk = (Talk) v.getTag();
                    // The reply goes to the tapped comment's author.
                    mReplyListener.onClick(talk, talk.getComments().get(0).getFrom_id(), talk.getComments().get(0).getFrom_name());
                }
            });
        } else {
            holder.childLayout.setTag(talkTag);
            holder.childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Talk talk  = (Talk) view.getTag();
                    showDelCommentDialog(talk);
                }

            });

        }
        return convertView;
    }

    /**
     * Confirmation step before deleting; cancel only dismisses the dialog.
     */
    private void showDelCommentDialog(final Talk talk) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setTitle("删除提示");
        builder.setMessage("您确定要删除该评论吗？");
        builder.setMessageAlignment(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading view shown here is dismissed at the end of the delete callback on
                // both success and failure.
                LoadingView.self().show(mActivity, "删除中...");
                doDelComment(talk);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Deletes the comment on the server by cid, then on success removes it from three places: this
     * adapter's list, DataManager's own-talk list and DataManager's bus talk map.
     */
    private void doDelComment(final Talk talk) {
        String cid = talk.getComments().get(0).getCid();
        InterfaceFunc.deleteMyComment(cid, new IServer.OnServerCallback() {
            @Override
            public void onReturn(IServer server, JSONObject jsRespone) {
                if (server.getSucc()) {
                    // Finds the group by tid, then the comment by cid; delComment is a placeholder
                    // that is only used when no cid matches.
                    for (int i = 0; i < mTalks.size(); i++) {
                        if (mTalks.get(i).getTid().equals(talk.getTid())) {
                            ArrayList<Comment> commentList = mTalks.get(i).getComments();
                            String delCid = talk.getComments().get(0).getCid();
                            Comment delComment = new Comment();
                            for (int j = 0; j < commentList.size(); j++) {
                                if (delCid.equals(commentList.get(j).getCid())) {
                                    delComment = commentList.get(j);
                                    break;
                                }
                            }
                            commentList.remove(delComment);
                            // Stores the same list back into the Talk after the removal.
                            mTalks.get(i).setComments(commentList);
                            break;
                        }
                    }
                    // Refresh before updating the caches so the row disappears at once.
                    notifyDataSetChanged();

                    // 更新我的回复
                    ArrayList<Talk> myTalks = DataManager.self().getMyTalkList();
                    // Same tid and cid search on the cached own-talk list, which is then saved
                    // back through DataManager.
                    for (Talk myTalk : myTalks) {
                        if (myTalk.getTid().equals(talk.getTid())) {
                            ArrayList<Comment> commentList = myTalk.getComments();
                            String delCid = talk.getComments().get(0).getCid();
                            Comment delComment = new Comment();
                            for (int j = 0; j < commentList.size(); j++) {
                                if (delCid.equals(commentList.get(j).getCid())) {
                                    delComment = commentList.get(j);
                                    break;
                                }
                            }
                            commentList.remove(delComment);
                            break;
                        }
                    }
                    DataManager.self().setMyTalkList(myTalks);

                    // 更新公交聊 消息
                    HashMap<String, ArrayList<Talk>> busTalkMap = DataManager.self().getBusTalkMap();
                    // The bus station id comes from the matching Talk in this list; the whole list
                    // is stored under it. If no Talk matches, sid stays null, and HashMap accepts
                    // that as a key.
                    String sid = null;
                    for (Talk t : mTalks) {
                        if (t.getTid().equals(talk.getTid())) {
                            sid = t.getSid();
                            break;
                        }
                    }
                    busTalkMap.put(sid, mTalks);
                    DataManager.self().setBusTalkMap(busTalkMap);

                } else {
                    // On failure the server message is shown and all lists stay as they are.
                    UIUtil.showToastShort(server.getMessage());
                }
                LoadingView.self().dismiss();
            }
        });
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count is the size of the Talk's comment list, so every Talk needs a non-null list.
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

    // 主节点
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Binds one Talk to a group row; every visibility is set on each bind because rows are
        // recycled.
        final Talk talk = mTalks.get(groupPosition);

        GroupViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bus_expand_comment_item_group, null);
            holder = new GroupViewHolder();

            holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.from = (TextView) convertView.findViewById(R.id.from);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
            holder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);

            holder.deleteTextView = (TextView) convertView.findViewById(R.id.deleteTextView);
            holder.commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
            holder.imageViewTip = (ImageView) convertView.findViewById(R.id.imageViewTip);
            holder.headLine = convertView.findViewById(R.id.headLine);


            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The separator is hidden on the first group, so it only appears between groups.
        if (groupPosition == 0) holder.headLine.setVisibility(View.GONE);
        else holder.headLine.setVisibility(View.VISIBLE);

        ArrayList<Comment> comments = talk.getComments();
        // The tip icon shows only when the Talk has at least one comment.
        if (comments.size() == 0) {
            holder.imageViewTip.setVisibility(View.GONE);
        } else {
            holder.imageViewTip.setVisibility(View.VISIBLE);
        }

        // All three images start hidden before binding, so a recycled row never keeps images from
        // the previous Talk; INVISIBLE keeps their space in the layout.
        holder.imageView1.setVisibility(View.INVISIBLE);
        holder.imageView2.setVisibility(View.INVISIBLE);
        holder.imageView3.setVisibility(View.INVISIBLE);


        String contentStr = talk.getContent();
        String uid = talk.getUid();
        String real_name = talk.getReal_name();
        String user_image = talk.getUser_image();

        SpannableString spanStr = UIUtil.getEmoticonString(contentStr, holder.content.getPaint());
        holder.content.setText(spanStr);

        String time = talk.getTime();
        holder.timeTextView.setText(time);

        String sname = talk.getSname();
        String stype = talk.getStype();
        String ttname = talk.getTtname();
        // With sname "A", stype "B" and ttname "C" the origin line reads "来自:[AB][C]".
        String fromString = "来自:[" + sname + stype + "]";
        fromString += "[" + ttname + "]";
        holder.from.setText(fromString);

        DataManager.self().getLoginData();
        // The name and uid are joined with no separator, as in the child rows.
        holder.userName.setText(real_name + uid);

        // 头像
        if (user_image != null && !user_image.equals("")) {
            String url = user_image;
            AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
        } else {
            holder.userFace.setImageResource(R.drawable.head3_img);
        }

        // 图片
        ArrayList<Img> imageList = talk.getImgs();
        // At most three images are shown; any beyond the third are ignored. Each view keeps its
        // full URL as a tag for imgClickListener.
        if (imageList.size() == 0) {
            holder.imageLayout.setVisibility(View.GONE);
        } else {
            holder.imageLayout.setVisibility(View.VISIBLE);
            if (imageList.size() > 0) {
                holder.imageView1.setVisibility(View.VISIBLE);
                Img img = imageList.get(0);
                String img_url = img_root_url + img.getImg_url();
                AppHelper.setNetworkImage(img_url, holder.imageView1,
                        R.drawable.head_portrait1, R.drawable.head_portrait1, 200, 200);
                holder.imageView1.setTag(img_url);
                holder.imageView1.setOnClickListener(imgClickListener);
            }
            if (imageList.size() > 1) {
                holder.imageView2.setVisibility(View.VISIBLE);
                Img img = imageList.get(1);
                String img_url = img_root_url + img.getImg_url();
                AppHelper.setNetworkImage(img_url, holder.imageView2,
                        R.drawable.head_portrait1, R.drawable.head_portrait1, 200, 200);
                holder.imageView2.setTag(img_url);
                holder.imageView2.setOnClickListener(imgClickListener);
            }
            if (imageList.size() > 2) {
                holder.imageView3.setVisibility(View.VISIBLE);
                Img img = imageList.get(2);
                String img_url = img_root_url + img.getImg_url();
                AppHelper.setNetworkImage(img_url, holder.imageView3,
                        R.drawable.head_portrait1, R.drawable.head_portrait1, 200, 200);
                holder.imageView3.setTag(img_url);
                holder.imageView3.setOnClickListener(imgClickListener);
            }

        }

        // The delete control appears only on the user's own Talk, and the decision to delete is
        // left to the fragment's hintDelete.
        if (user_id.equals(uid)) {
            holder.deleteTextView.setVisibility(View.VISIBLE);
            holder.deleteTextView.setTag(talk);
            holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Talk  tag = (Talk) v.getTag();
                    mFragment.hintDelete(tag);
                }
            });
        } else holder.deleteTextView.setVisibility(View.GONE);

        // The comment button replies to the Talk's author.
        holder.commentBtn.setTag(talk);
        holder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppHelper.isCanPostTalk()) {
                    AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员");
                    return;
                }

                Talk tag = (Talk) v.getTag();
                // These fields must be set before showReplayView, which reads them, and before the
                // popup's submit, which reads mReplyToTalk.
                mReplyToTalk = tag;
                mReplayToUserId = tag.getUid();
                mReplayToUserName = tag.getReal_name();

                showReplayView();
            }
        });

        return convertView;
    }

    /**
     * Holds the group row's child views so findViewById runs only when a row is first inflated.
     */
    public static class GroupViewHolder {
        public CircleImageView userFace;
        public TextView userName;
        public TextView from;
        public TextView timeTextView;
        public LinearLayout imageLayout;    // 图片父布局视图
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public ImageView commentBtn;
        public ImageView imageViewTip;
        public TextView content;
        public TextView deleteTextView;
        public View headLine;

    }

    /**
     * Holds the child row's text view and the clickable layout around it.
     */
    public static class ChildViewHolder {
        public TextView commentTextView;
        public LinearLayout childLayout;
    }

    /**
     * Opens the photo preview for the full image URL stored as the tapped view's tag in
     * getGroupView.
     */
    private View.OnClickListener imgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imgUrl = v.getTag().toString();
            PreviewPhotoActivity.show(mActivity, imgUrl);
        }
    };

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable so taps on child rows reach their click listeners.
        return true;
    }

    // 子节点 点击回复监听接口
    MyCommentReply.OnClickToReplyListener mReplyListener = new MyCommentReply.OnClickToReplyListener() {

        // Called from child clicks; it stores the comment author as the reply target, then opens
        // the editor.
        @Override
        public void onClick(Talk talk, String replay_to_id, String replay_to_name) {
            mReplyToTalk = talk;
            mReplayToUserId = replay_to_id;
            mReplayToUserName = replay_to_name;
            showReplayView();
        }
    };

    /**
     * Builds a new popup on each call. The hint is "评论" by default and becomes "回复" plus the name
     * when the target is another user with a known name, e.g. target "Wang" gives "回复Wang".
     */
    private void showReplayView() {

        final EmoticonEditorPopWnd replayPopWnd = new EmoticonEditorPopWnd(mActivity);
        replayPopWnd.setHint("评论");

        String user_id = DataManager.self().getUserId();
        boolean isSelf = user_id.equals(mReplayToUserId);
        if (!isSelf && mReplayToUserName != null) {
            replayPopWnd.setHint("回复" + mReplayToUserName);
        }

        replayPopWnd.setOnReplayListener(mOnReplayListener);
        replayPopWnd.show();
    }


    //回复信息接口
    EmoticonEditorPopWnd.OnReplayListener mOnReplayListener = new EmoticonEditorPopWnd.OnReplayListener() {

        // The tid comes from the stored target Talk, so showReplayView must have been reached
        // through a path that sets mReplyToTalk.
        @Override
        public void onReplay(String content) {
            String tid = mReplyToTalk.getTid();
            doReplay(tid, content);
        }
    };

    /**
     * Reply state shared by both reply paths and the server callback; the latest tap overwrites
     * it.
     */
    private String mReplayToUserId;
    private String mReplayToTid;
    private String mReplayComtent;
    private String mReplayToUserName;
    private Talk mReplyToTalk;

    private void doReplay(String tid, String content) {
        String user_id = DataManager.self().getUserId();
        if (user_id.equals(mReplayToUserId)) {
            mReplayToTid = null;
        }

        // The tid and content are kept in fields so the asynchronous callback can build the local
        // Comment after the post returns.
        mReplayToTid = tid;
        mReplayComtent = content;

        // Permission is checked again at submit time before any request is sent.
        if (!AppHelper.isCanPostTalk()) {
            AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员");
            return;
        }

        // Posts the text to the Talk's tid, addressed to the stored target user id.
        InterfaceFunc.postTalkComment(tid, mReplayToUserId, content,
                new IServer.OnServerCallback() {
                    @Override
                    public void onReturn(IServer server, JSONObject jsRespone) {
                        if (!server.getSucc()) {
                            String code = server.getCode();
                            // This one server code gets a permission dialog; every other failure
                            // shows the server message as a toast.
                            if (code != null && code.equals("C00002")) {
                                AppHelper.showMessageDialog(mActivity, "提示", "你没有权限发表说说，请联系管理员");
                            } else {
                                UIUtil.showToastShort(server.getMessage());
                            }
                        } else {
                            try {
                                // On success the response's "D" object supplies the new comment's
                                // cid and server time.
                                JSONObject data = jsRespone.getJSONObject("D");
                                String cid = data.getString("cid");
                                String time = data.getString("time");

                                Login login = DataManager.self().getLoginData();
                                String user_name = login.getReal_name();
                                String user_image = login.getUser_image();


                                // A local Comment is built from the server values, the login
                                // profile and the stored target, so the new comment can be shown
                                // without reloading.
                                Comment comment = new Comment();
                                comment.setCid(cid);
                                comment.setTime(time);
                                comment.setFrom_id(DataManager.self().getUserId());
                                comment.setFrom_name(user_name);
                                comment.setTo_id(mReplayToUserId);
                                comment.setTo_name(mReplayToUserName);
                                comment.setContent(mReplayComtent);
                                comment.setFrom_user_image(user_image);

                                // The adapter does not insert the comment itself; the fragment's
                                // addComment places it under the stored tid.
                                mFragment.addComment(mReplayToTid, comment);

                            } catch (Exception e) {
                                // A missing or malformed field is logged and reported, and no
                                // comment is added.
                                LogUtil.logAndReport(MyCommentAdapter.class.getName(), e);
                            }
                        }
                    }
                });
    }
}
