/*
 * Lists feedback messages that arrive as JSON strings, parsed once in the constructor into
 * FeedbackComment objects. For each row, getView shows the formatted time and builds the content
 * as a blue prefix saying who wrote to whom, followed by the comment text with emoticons rendered
 * through UIUtil. The prefix depends on the signed-in user id from DataManager, which is read on
 * every getView call.
 */
package com.solrotra.busservice.controller.activity.push_msg_tips;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.user_center.FeedbackComment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushMsgFeedbackReplyAdapter extends BaseAdapter {

    private List<String> mPushMsgList = new ArrayList<>();

    private LayoutInflater mInflater;

    private ArrayList<FeedbackComment> dataList = new ArrayList<>();

    /**
     * A null list leaves the empty default, giving zero rows. Parsing happens only here, so later
     * edits to the passed list are not shown.
     */
    public PushMsgFeedbackReplyAdapter(Activity activity, List<String> pushMshList) {
        if (pushMshList != null){
            mPushMsgList = pushMshList;
        }
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initData();
    }

    private void initData() {
        // One unparsable string stops the loop, keeping the comments parsed before it and skipping
        // all the rest.
        try {
            for (String msg_data: mPushMsgList) {
                Gson gson = new Gson();
                Type type = new TypeToken<FeedbackComment>(){}.getType();
                FeedbackComment comment = gson.fromJson(msg_data, type);
                dataList.add(comment);
            }
        } catch (Exception e) {
            LogUtil.logAndReport(PushMsgFeedbackReplyAdapter.class.getName(), e);
        }
    }

    @Override
    public int getCount() {
        // Only parsed entries can be shown; a failed parse leaves dataList shorter.
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.bus_listview_push_msg_feedback_item, null);
            holder = new ViewHolder();
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String user_id = DataManager.self().getUserId();

        FeedbackComment comment = dataList.get(position);
        String to_id = comment.getTo_uid();
        String from_id = comment.getFrom_uid();
        String time = StringUtil.formatTimeMDHS(comment.getTime());
        holder.timeTextView.setText(time);

        String spanString = "";
        if (to_id == null || to_id.equals("")) {
           spanString += "我";
        } else {
            if (user_id.equals(to_id)){ //管理员回复我
                spanString += "管理员回复我";
            } else { //我回复管理员
                spanString += "我回复管理员";
            }
        }
        // A recycled view still holds the previous row's text, so it is cleared before the two
        // appends below build this row's content.
        holder.content.setText("");
        // The full-width colon is added before the SpannableString is made, so it is coloured blue
        // along with the prefix.
        spanString += "：";

        SpannableString spanStr = new SpannableString(spanString);
        int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.syy_blue);
        ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(colorMain);
        // The span runs from 0 to the full prefix length, so only the prefix is blue; the content
        // appended afterwards comes from a separate string and keeps the default colour.
        spanStr.setSpan(foregroundColorSpan,0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.content.append(spanStr);

        SpannableString spanStrContent = UIUtil.getEmoticonString(comment.getContent(), holder.content.getPaint());
        holder.content.append(spanStrContent);

        return convertView;
    }

    public class ViewHolder{
        public TextView timeTextView;
        public TextView content;
    }
}
