package com.solrotra.busservice.controller.activity.my_comment;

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
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Comment;
import com.solrotra.busservice.model.server_model.user_center.Talk;

import java.util.ArrayList;

/**
 * Builds one row per comment of a Talk into a caller-supplied LinearLayout; it is used as a helper
 * and never attached as a fragment, so the constructor arguments are its only state.
 */
public class MyCommentReply extends Fragment {
    FragmentActivity mActivity;
    LayoutInflater mInflater;
    LinearLayout mReplyLayout;
    Talk mTalk;

    private OnClickToReplyListener mOnClickToReply;
    private OnLongClickToReplyListener mOnLongClickToReply;

    public MyCommentReply(FragmentActivity activity, LinearLayout layout) {
        mActivity = activity;
        mReplyLayout = layout;
        mInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);

    }

    public void setOnClickToReply(OnClickToReplyListener listener) {
        mOnClickToReply = listener;
    }
    public void setOnLongClickToReply(OnLongClickToReplyListener listener) {
        mOnLongClickToReply = listener;
    }

    /**
     * Does nothing when no layout was given. A null talk throws here, but a null comment list only
     * hides the layout and leaves earlier rows in place.
     */
    public void setComments(Talk talk) {
        if (mReplyLayout == null) {
            return;
        }
        mTalk = talk;
        ArrayList<Comment> comments = talk.getComments();

        // Hidden on empty or null; the next block shows it again only when at least one comment
        // exists.
        if (comments == null || comments.size() == 0) {
            mReplyLayout.setVisibility(View.GONE);
        }

        if (comments != null) {
            if (comments.size() > 0) {
                mReplyLayout.setVisibility(View.VISIBLE);
            }

            // Rows are rebuilt from scratch on every call, so calling this twice for the same talk
            // does not duplicate them.
            mReplyLayout.removeAllViews();
            for (int i = 0; i < comments.size(); i++) {
                View convertView = mInflater.inflate(R.layout.bus_listview_my_comment_reply_item, null);
                CircleImageView userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
                TextView userName = (TextView) convertView.findViewById(R.id.userName);
                TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
                TextView contentTextView = (TextView) convertView.findViewById(R.id.content);
                View lineView = convertView.findViewById(R.id.lineView);
                mReplyLayout.addView(convertView);

                // The last row drops its divider so the list does not end with a line.
                if (i == comments.size() - 1) {
                    lineView.setVisibility(View.GONE);
                }

                Comment comment = comments.get(i);
                String from_id = comment.getFrom_id();
                String from_name = comment.getFrom_name();
                String from_user_image = comment.getFrom_user_image();
                String to_id = comment.getTo_id();
                String to_name = comment.getTo_name();
                String time = comment.getTime();

                // Login data is read for every comment and must be present, or the image root
                // lookup throws.
                Login login = DataManager.self().getLoginData();
                String img_root_url = login.getImage_root_url();
                String user_id = DataManager.self().getUserId();

                timeTextView.setText(StringUtil.formatTimeMDHS(time));

                // The display name is the sender's name followed directly by the sender id, with
                // no separator.
                userName.setText(from_name + from_id);
                if (from_user_image == null || from_user_image.equals("")) {
                    userFace.setImageResource(R.drawable.head3_img);
                } else {
                    String url = img_root_url + from_user_image;
                    AppHelper.setNetworkImage(url, userFace, R.drawable.head3_img);
                }

                // Cleared first because the prefix and content below are appended, not set.
                contentTextView.setText("");

                // The "reply to" prefix is shown only when the target is someone other than the
                // current user; replies addressed to the viewer show only the content.
                if (to_id != null && !to_id.equals("") && !to_id.equals(user_id)) {
                    contentTextView.setText("回复");
                    SpannableString spanStr = new SpannableString(to_name + to_id);
                    int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.main);
                    // The color covers the whole target name plus id, e.g. a 6-character span is
                    // colored from 0 to 6.
                    spanStr.setSpan(new ForegroundColorSpan(colorMain),
                            0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentTextView.append(spanStr);
                    contentTextView.append("： ");
                }

                SpannableString spanStrContent = UIUtil.getEmoticonString(comment.getContent(), contentTextView.getPaint());
                contentTextView.append(spanStrContent);

                // The comment travels on the view tag so the shared listener reads the row's own
                // comment, not the loop variable.
                userName.setTag(comment);
                userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a name does nothing beyond a dialog unless the user may post.
                        if (!AppHelper.isCanPostTalk()) {
                            AppHelper.showMessageDialog(mActivity, "提示", "你沒有权限评论，请联系管理员");
                            return;
                        }
                        Comment comment = (Comment) v.getTag();
                        if (mOnClickToReply != null) {
                            mOnClickToReply.onClick(mTalk, comment.getFrom_id(), comment.getFrom_name());
                        }
                    }
                });

            }
        }
    }

    public interface OnClickToReplyListener {
        void onClick(Talk tt, String uid, String username);
    }

    public interface OnLongClickToReplyListener {
        void onClick(Talk tt, String uid, String username);
    }
}
