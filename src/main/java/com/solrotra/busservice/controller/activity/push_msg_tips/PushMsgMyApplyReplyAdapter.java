/*
 * Shows the outcome of the user's registration requests, with each push string parsed once in the
 * constructor into a RegisterReply. getView fills each row with the request time, route, station,
 * reason and approval status. It shows the admin reply block and the clear-reason block only when
 * those texts are non-empty. The header with user name and avatar comes from the login data in
 * DataManager rather than from the record.
 */
package com.solrotra.busservice.controller.activity.push_msg_tips;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.push_msg.RegisterReply;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PushMsgMyApplyReplyAdapter extends BaseAdapter {

    private List<String> mPushMsgList = new ArrayList<>();

    private LayoutInflater mInflater;

    private ArrayList<RegisterReply> dataList = new ArrayList<>();

    /**
     * A null list keeps the empty default, so no rows appear. The list is parsed only here, so the
     * rows do not follow later changes to it.
     */
    public PushMsgMyApplyReplyAdapter(Activity activity, List<String> pushMshList) {
        if (pushMshList != null){
            mPushMsgList = pushMshList;
        }
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initData();
    }

    private void initData() {
        // The try covers the whole loop: the first string that fails to parse ends it, and no
        // record after that one is added.
        try {
            for (String msg_data: mPushMsgList) {
                Gson gson = new Gson();
                Type type = new TypeToken<RegisterReply>(){}.getType();
                RegisterReply reply = gson.fromJson(msg_data, type);
                dataList.add(reply);
            }
        } catch (Exception e) {
            LogUtil.logAndReport(PushMsgMyApplyReplyAdapter.class.getName(), e);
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
        RegisterReply mRegisterRecord = dataList.get(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bus_listview_my_apply_checked_item, null);
            holder = new ViewHolder();
            holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.route = (TextView) convertView.findViewById(R.id.route);
            holder.station = (TextView) convertView.findViewById(R.id.station);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
            holder.adminReply = (TextView) convertView.findViewById(R.id.adminReply);
            holder.adminReplyTime = (TextView) convertView.findViewById(R.id.replyTime);
            holder.clearLayout = (LinearLayout) convertView.findViewById(R.id.clearLayout);
            holder.clearReason = (TextView) convertView.findViewById(R.id.clearReason);
            convertView.setTag(holder);

            // Name and avatar are set only when a view is first inflated. They come from the
            // signed-in user, not from the record, so they are the same on every row and stay
            // correct when the view is recycled. Without login data they are left as inflated.
            Login login = DataManager.self().getLoginData();
            if (login != null){
                String user_id = DataManager.self().getUserId();
                String real_name = login.getReal_name();
                String url  = AppHelper.getUserFaceFullURL();
                // The id and real name are joined with no separator, so id "1001" and real name
                // "R" show as "1001R".
                holder.userName.setText(user_id + real_name);
                AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String regTime = mRegisterRecord.getReg_time();
        String rname = mRegisterRecord.getRname();
        String sname = mRegisterRecord.getSname();
        String stid = mRegisterRecord.getStid();
        // The type name shown in brackets is derived from stid by StringUtil.getStypeName.
        String stypeName = StringUtil.getStypeName(stid);

        String approvedName = mRegisterRecord.getApproved_name();
        String replay = mRegisterRecord.getReply();
        String replayTime = mRegisterRecord.getReply_time();

        holder.time.setText(regTime);
        // For example, rname "5", sname "A" and a type name "T" give "登记线路：5(AT)".
        holder.route.setText("登记线路："+rname+"("+sname+stypeName+")");
        holder.station.setText("登记站点："+mRegisterRecord.getSta_name());
        holder.reason.setText("申请原因："+mRegisterRecord.getReason());
        holder.status.setText(approvedName);
        // Both branches set visibility because views are recycled. Without the GONE branch, a row
        // with no reply would keep the reply block of whichever row used the view before.
        if (replay == null || replay.equals("")){//没有回复
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.adminReply.setText(replay);
            holder.adminReplyTime.setText(replayTime);
        }

        String clearReason = mRegisterRecord.getClean_reason();
        // The same rule applies to the clear reason: null and "" both hide the block, and any
        // other text shows it.
        if (clearReason == null || clearReason.equals("")){
            holder.clearLayout.setVisibility(View.GONE);
        } else {
            holder.clearReason.setText(clearReason);
            holder.clearLayout.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    public class ViewHolder{
        public CircleImageView userFace;//申请列表头像
        public TextView userName;//用户名称
        public TextView time;
        public TextView route;//线路
        public TextView station;//登记站点
        public TextView reason;//申请原因
        public TextView status;//申请状态
        public LinearLayout replyLayout;//回复layout
        public TextView adminReply;//管理员回复
        public TextView adminReplyTime;//管理员回复时间
        public LinearLayout clearLayout;//清除layout
        public TextView clearReason;//清除原因
    }
}
