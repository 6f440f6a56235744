/*
 * Shows a list of notices that arrive as JSON strings. The constructor parses every string once
 * into PushNotice objects, and getView draws each one as a formatted time followed by its content
 * text. The parsed list, not the raw strings, backs both the count and the rows, so a position
 * handed to getView indexes dataList.
 */
package com.solrotra.busservice.controller.activity.push_msg_tips;

import android.app.Activity;
import android.content.Context;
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
import com.solrotra.busservice.model.server_model.push_msg.PushNotice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushMsgAdminNoticeAdapter extends BaseAdapter {

    private List<String> mPushMsgList = new ArrayList<>();

    private LayoutInflater mInflater;

    private ArrayList<PushNotice> dataList = new ArrayList<>();

    /**
     * A null list leaves the empty default in place, so the adapter shows no rows. The given list
     * is kept by reference but read only during construction, so later changes to it never reach
     * the rows.
     */
    public PushMsgAdminNoticeAdapter(Activity activity, List<String> pushMshList) {
        if (pushMshList != null){
            mPushMsgList = pushMshList;
        }
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initData();
    }

    private void initData() {
        // The try encloses the whole loop, so the first string Gson cannot parse ends it: notices
        // parsed before it stay, and every string after it is dropped as well.
        try {
            for (String msg_data: mPushMsgList) {
                Gson gson = new Gson();
                Type type = new TypeToken<PushNotice>(){}.getType();
                PushNotice notice = gson.fromJson(msg_data, type);
                dataList.add(notice);
            }
        } catch (Exception e) {
            LogUtil.logAndReport(PushMsgAdminNoticeAdapter.class.getName(), e);
        }
    }

    @Override
    public int getCount() {
        // Counts the parsed notices, so a failed parse reduces the reported count.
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
        // Rows are recycled, so only a newly inflated view looks up its TextViews; the holder kept
        // in its tag spares later calls those lookups.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.bus_listview_my_comment_item, null);
            holder = new ViewHolder();
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PushNotice notice = dataList.get(position);
        holder.timeTextView.setText(StringUtil.formatTimeMDHS(notice.getTime()));
        holder.content.setText(notice.getContent());
        return convertView;
    }

    public class ViewHolder{
        public TextView deleteTextView;
        public TextView timeTextView;
        public TextView content;
    }
}
