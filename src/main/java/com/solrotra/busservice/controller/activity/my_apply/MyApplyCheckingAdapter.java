/*
 * Binds a list of registration records to the rows of a list view, one row per record, reusing
 * recycled rows through a holder stored as the view's tag. The constructor keeps the caller's list
 * itself, so when the owner changes that list and calls notifyDataSetChanged, getCount and getView
 * see the change. Each row shows the signed-in user's name and face, then the record's time,
 * status, route with station type, station and reason. An admin reply block is shown only when the
 * record has a non-empty reply.
 */
package com.solrotra.busservice.controller.activity.my_apply;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.RegisterRecord;

import java.util.ArrayList;

public class MyApplyCheckingAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 when the constructor gets null; otherwise it
     * is replaced by the caller's list.
     */
    private ArrayList<RegisterRecord> mRegisterRecords = new ArrayList<RegisterRecord>();
    private LayoutInflater mInflater;

    /**
     * Caches the child views of one inflated row so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public CircleImageView userFace;
        public TextView userName;
        public TextView time;
        public TextView status;
        public TextView route;
        public TextView station;
        public TextView reason;
        public TextView replyTime;
        public LinearLayout replyLayout;
        public TextView adminReply;
    }

    public MyApplyCheckingAdapter(Activity activity, ArrayList<RegisterRecord> records) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (records != null) {
            mRegisterRecords = records;
        }
    }

    @Override
    public int getCount() {
        return mRegisterRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return mRegisterRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegisterRecord mRegisterRecord = mRegisterRecords.get(position);
        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is built and attached as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.bus_listview_my_apply_checking_item, null);
            holder = new ViewHolder();
            holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.route = (TextView) convertView.findViewById(R.id.route);
            holder.station = (TextView) convertView.findViewById(R.id.station);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.replyTime = (TextView) convertView.findViewById(R.id.replyTime);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout); // 管理员回复框
            holder.adminReply = (TextView) convertView.findViewById(R.id.adminReply);
            convertView.setTag(holder);

            // The user name and face are filled only here, when a row is first inflated, and only
            // if login data exists; recycled rows keep what they got then, since these values do
            // not depend on the position.
            Login login = DataManager.self().getLoginData();
            if (login != null) {
                String user_id = DataManager.self().getUserId();
                String real_name = login.getReal_name();
                String url = AppHelper.getUserFaceFullURL();
                // The user id and real name are joined with no separator, e.g. id "12" and name
                // "Ann" give "12Ann".
                holder.userName.setText(user_id+real_name);
                AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
            }


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The per-record fields below are set on every call, for new and recycled rows alike, so a
        // recycled row does not keep the previous record's text.
        String replay, rname, sname, stypeName, approvedName, stid, replyTime;
        replay = mRegisterRecord.getReply();
        rname = mRegisterRecord.getRname();
        sname = mRegisterRecord.getSname();
        approvedName = mRegisterRecord.getApproved_name();
        stid = mRegisterRecord.getStid();
        // The station type name comes from the record's stid and is appended right after sname
        // inside the parentheses of the route line.
        stypeName = StringUtil.getStypeName(stid);
        replyTime = mRegisterRecord.getReply_time();

        holder.time.setText(mRegisterRecord.getReg_time());
        // e.g. rname "R1", sname "S" and type name "T" give "登记线路：R1(ST)".
        holder.route.setText("登记线路："+rname + "(" + sname+stypeName + ")");
        holder.station.setText("登记站点："+mRegisterRecord.getSta_name());
        holder.reason.setText("申请原因："+mRegisterRecord.getReason());
        holder.status.setText(approvedName);
        // Showing or hiding the reply block on every bind means a recycled row that showed a reply
        // is hidden again for a record without one; the reply time is only set when the block is
        // visible.
        if (replay == null || replay.equals("")) { // 不显示管理员回复
            holder.replyLayout.setVisibility(View.GONE);

        } else { // 显示管理员回复
            holder.adminReply.setText(replay);
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyTime.setText(replyTime);
        }

        return convertView;
    }

}
