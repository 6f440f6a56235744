/*
 * Renders a talk's replies into a caller-supplied LinearLayout, one inflated row per comment
 * showing avatar, author, time and content. The owning CommentFragment supplies the activity that
 * is used for inflating rows and showing dialogs. setComments stores the talk and rebuilds every
 * row. It also wires each row's author name to the reply listener registered through
 * setOnClickToReply, passing the talk and that comment's author id and name. If AppHelper reports
 * that posting is not allowed, the click shows a dialog instead of calling the listener.
 */
package com.solrotra.busservice.controller.fragment.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.util.ArrayList;

public class BusCommentReply extends Fragment {
    CommentFragment mFragment;
    Activity mActivity;
    LinearLayout mReplyLayout;
    LayoutInflater mInflater;
    Talk mTalk;

    /**
     * The fragment must already be attached, because its activity is read here immediately and
     * used at once to fetch the inflater service.
     */
    public BusCommentReply(CommentFragment fragment, LinearLayout replyLayout) {
        super();
        mFragment = fragment;
        mActivity = fragment.getActivity();
        mReplyLayout = replyLayout;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Called with the stored talk and the tapped comment's author id and name; while it is null, a
     * name click only performs the permission check.
     */
    private OnClickToReplyListener mOnClickToReply;

    public void setOnClickToReply(OnClickToReplyListener onClickToReply) {
        mOnClickToReply = onClickToReply;
    }

    public interface OnClickToReplyListener {
        void onClick(Talk talk, String from_id, String from_name);
    }

    private OnLongClickToReplyListener mOnLongClickToReply;

    public void setOnLongClickToReply(OnLongClickToReplyListener onLongClickToReply) {
        mOnLongClickToReply = onLongClickToReply;
    }

    public interface OnLongClickToReplyListener {
        void onClick(Talk talk, String from_id, String from_name);
    }

    /**
     * Does nothing when no layout was supplied. A null or empty comment list hides the layout, and
     * a non-empty list shows it before the rows are rebuilt.
     */
    public void setComments(Talk talk) {
        if (mReplyLayout == null) {
            return;
        }
        mTalk = talk;

        ArrayList<Comment> comments = talk.getComments();
        if (comments == null || comments.size() == 0)
            mReplyLayout.setVisibility(View.GONE);

        if (comments != null) {
            if (comments.size() > 0)
                mReplyLayout.setVisibility(View.VISIBLE);
            // Clears the rows left by an earlier call, so calling this again on the same layout
            // does not stack duplicate rows.
            mReplyLayout.removeAllViews();
            for (int i = 0; i < comments.size(); i++) {
                View convertView = mInflater.inflate(R.layout.bus_listview_my_comment_reply_item, null);

                CircleImageView faceImg = (CircleImageView) convertView.findViewById(R.id.userFace);
                TextView userNameTv = (TextView) convertView.findViewById(R.id.userName);
                TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
                TextView contentTv = (TextView) convertView.findViewById(R.id.content);
                View lineView = convertView.findViewById(R.id.lineView);

                mReplyLayout.addView(convertView);
                // Only the final row hides its divider; with three comments, rows 0 and 1 keep
                // theirs and row 2 drops it.
                if (i == comments.size() - 1)
                    lineView.setVisibility(View.GONE);

                Comment comment = comments.get(i);
                String from_id = comment.getFrom_id();
                String from_name = comment.getFrom_name();
                String from_user_image = comment.getFrom_user_image();
                String to_id = comment.getTo_id();
                String to_name = comment.getTo_name();
                String time = comment.getTime();
                // Login data is read again for every row, and its image root is prefixed to the
                // relative avatar path.
                Login login = DataManager.self().getLoginData();

                String img_root_url = login.getImage_root_url();
                String user_id = DataManager.self().getUserId();


                timeTextView.setText(StringUtil.formatTimeMDHS(time));
                userNameTv.setText(from_name + from_id);
                // A null or empty avatar path uses the default head drawable; otherwise the URL is
                // the image root followed by the path.
                if (from_user_image != null && !from_user_image.equals("")) {
                    String url = img_root_url + from_user_image;
                    AppHelper.setNetworkImage(url, faceImg, R.drawable.head3_img);
                } else {
                    faceImg.setImageResource(R.drawable.head3_img);
                }
                // Clears the text first because the content that follows is built entirely with
                // append calls.
                contentTv.setText("");

                // Prefix with the reply target when the comment replies to someone other than the current user
                if (to_id != null && !to_id.equals("") && !to_id.equals(user_id)) {
                    // The whole target name-and-id span is tinted with the main color, then a
                    // separator comes before the body text.
                    contentTv.setText("回复");
                    SpannableString spanStr = new SpannableString(to_name + to_id);
                    int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.main);
                    spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentTv.append(spanStr);
                    contentTv.append("： ");
                }
                // Emoticon codes in the body become spans, measured with the content view's own
                // paint.
                SpannableString spanStrContent = UIUtil.getEmoticonString(comment.getContent(), contentTv.getPaint());
                contentTv.append(spanStrContent);
                // Storing the comment as the view's tag lets the click handler read the tapped
                // row's comment from the view instead of depending on loop variables.
                userNameTv.setTag(comment);
                userNameTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is checked when the name is clicked rather than when rows are
                        // built, so it reflects AppHelper's answer at tap time.
                        if (!AppHelper.isCanPostTalk()) {
                            AppHelper.showMessageDialog(mActivity, "提示", "你没有权限发表说说，请联系管理员");
                            return;
                        }

                        Comment comment = (Comment) v.getTag();
                        if (mOnClickToReply != null)
                            mOnClickToReply.onClick(mTalk, comment.getFrom_id(), comment.getFrom_name());
                    }
                });
            }
        }
    }
}
