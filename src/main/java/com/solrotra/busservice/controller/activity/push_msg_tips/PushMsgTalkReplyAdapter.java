/*
 * Lists replies in a conversation, with each push string parsed once in the constructor into a
 * TalkReply. getView shows the sender's id and name, the sender's avatar or a default image, the
 * formatted time, and the content. When the reply is addressed to someone other than the signed-in
 * user, the content starts with "回复" and the recipient's id and name in blue. The signed-in user
 * id and login data are read from DataManager on every getView call.
 */
package com.solrotra.busservice.controller.activity.push_msg_tips;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.push_msg.TalkReply;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushMsgTalkReplyAdapter extends BaseAdapter{

    private List<String> mPushMsgList = new ArrayList<>();

    private LayoutInflater mInflater;

    private ArrayList<TalkReply> dataList = new ArrayList<>();

    /**
     * A null list keeps the empty default, so there are no rows. The strings are parsed only once,
     * here.
     */
    public PushMsgTalkReplyAdapter(Activity activity, List<String> pushMshList) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (pushMshList != null){
            mPushMsgList = pushMshList;
        }
        initData();
    }

    private void initData() {
        // The first string that fails to parse ends the loop, so replies after it are not added
        // even if they are valid.
        try {
            for (String msg_data: mPushMsgList) {
                Gson gson = new Gson();
                Type type = new TypeToken<TalkReply>(){}.getType();
                TalkReply talkReply = gson.fromJson(msg_data, type);
                dataList.add(talkReply);
            }
        } catch (Exception e) {
            LogUtil.logAndReport(PushMsgTalkReplyAdapter.class.getName(), e);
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
            convertView = mInflater.inflate(R.layout.bus_listview_push_msg_talk_reply_item, null);
            holder = new ViewHolder();
            holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TalkReply talkReply = dataList.get(position);
        // Logs the reply's cid and sender id under a tag built from the row position, e.g.
        // "Reply3" for position 3.
        Log.v("Reply"+position, talkReply.getCid()+talkReply.getFrom_id());
        String from_id = talkReply.getFrom_id();
        String  from_name = talkReply.getFrom_name();
        String from_user_image = talkReply.getFrom_user_image();
        String to_id = talkReply.getTo_id();
        String to_name = talkReply.getTo_name();
        String time = StringUtil.formatTimeMDHS(talkReply.getTime());

        String user_id = DataManager.self().getUserId();
        Login login = DataManager.self().getLoginData();
        String base_url = login.getImage_root_url();
        //填充view
        holder.timeTextView.setText(time);
        // Sender id and name are joined without a separator.
        holder.userName.setText(from_id+from_name);
        // A null or empty image URL shows the default head image directly. Otherwise the same
        // image is passed to AppHelper.setNetworkImage as its fallback resource.
        if (from_user_image == null || from_user_image.equals("")){
            holder.userFace.setImageResource(R.drawable.head3_img);
        } else {
            AppHelper.setNetworkImage(from_user_image, holder.userFace, R.drawable.head3_img);
        }

        // Clears text left by a recycled view; when the prefix below is skipped, the appended
        // content alone makes up the row's text.
        holder.content.setText("");
        //回复。
        if (to_id != null && !to_id.equals("") && !to_id.equals(user_id)){
            holder.content.setText("回复");
            SpannableString spanStr = new SpannableString(to_id + to_name);
            int colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.syy_blue);
            ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(colorMain);
            // Only the recipient's id and name are coloured; the colon and the content are
            // appended afterwards as separate text.
            spanStr.setSpan(foregroundColorSpan,0, spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.content.append(spanStr);
            holder.content.append("： ");
        }

        SpannableString spanStrContent = UIUtil.getEmoticonString(talkReply.getContent(), holder.content.getPaint());
        holder.content.append(spanStrContent);

        return convertView;
    }

    public class ViewHolder{
        public CircleImageView userFace;
        public TextView timeTextView;
        public TextView userName;
        public TextView content;
    }
}
