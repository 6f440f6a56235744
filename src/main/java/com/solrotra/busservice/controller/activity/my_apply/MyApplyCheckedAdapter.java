/*
 * Builds one list row per reviewed registration record for the reviewed list. Each row shows the
 * logged-in user's name and avatar, the route, station, reason, status and time. The admin reply
 * block and the cancellation reason block appear only when their text is non-empty. Rows are
 * recycled through a ViewHolder stored in the view's tag.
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

/** 
 * 
 * 已审核的Adapter
 */
public class MyApplyCheckedAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The adapter keeps the list reference it is given, so changes made to that list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<RegisterRecord> mRegisterRecords;

	public MyApplyCheckedAdapter(Activity activity, ArrayList<RegisterRecord> mRegisterRecords) {
		// 根据''所属的Activity''对象中获取LayoutInfalter对象。
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mRegisterRecords=mRegisterRecords;
	}

	public int getCount() {
		return mRegisterRecords.size();
	}

	public Object getItem(int arg0) {
		return mRegisterRecords.get(arg0);
	}

	/**
	 * The row position doubles as the item id, since records carry no id used here.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final RegisterRecord mRegisterRecord = mRegisterRecords.get(position);
		// 初始化convertView和它对应的viewHolder
		ViewHolder holder;

		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied from the list.
			convertView = mInflater.inflate(R.layout.bus_listview_my_apply_checked_item, null);			
			holder = new ViewHolder();
			// item view
			holder.userFace = (CircleImageView) convertView.findViewById(R.id.userFace);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.route = (TextView) convertView.findViewById(R.id.route);
			holder.station = (TextView) convertView.findViewById(R.id.station);
			holder.reason = (TextView) convertView.findViewById(R.id.reason);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
			holder.adminReply = (TextView) convertView.findViewById(R.id.adminReply);
			holder.adminReplyTime= (TextView) convertView.findViewById(R.id.replyTime);
			holder.clearLayout = (LinearLayout) convertView.findViewById(R.id.clearLayout);
			holder.clearReason= (TextView) convertView.findViewById(R.id.clearReason);
			// 将该viewHolder和convertView=》绑定
			convertView.setTag(holder);

			// user info
			Login login = DataManager.self().getLoginData();
			if (login != null) {
				String user_id = DataManager.self().getUserId();
				String real_name = login.getReal_name();
				String url = AppHelper.getUserFaceFullURL();
				// The user id and real name are joined with no separator.
				holder.userName.setText(user_id + real_name);
				AppHelper.setNetworkImage(url, holder.userFace,
						R.drawable.head3_img);
			}
		} else {
			// 如果之前有转换过，就无需呀转换，直接获取对应的viewHolder
			holder = (ViewHolder) convertView.getTag();
		}
		// 绑定
		String replay = mRegisterRecord.getReply();
		String rname = mRegisterRecord.getRname();
		String sname = mRegisterRecord.getSname();
		String approvedName = mRegisterRecord.getApproved_name();
		// The top time field shows the reply time, the same value shown beside the admin reply.
		String timeString = mRegisterRecord.getReply_time();
		String stid = mRegisterRecord.getStid();
		String stypeName = StringUtil.getStypeName(stid);
		String replyTime = mRegisterRecord.getReply_time();
		
		// The route line is the route name followed by the line name and stop-type name in
		// parentheses; the stop-type name comes from StringUtil.getStypeName using the stop-type
		// id.
		holder.route.setText("登记线路："+rname+"("+sname+stypeName+")");
		holder.status.setText(approvedName);
		holder.time.setText(timeString);
		holder.station.setText("登记站点："+mRegisterRecord.getSta_name());
		holder.reason.setText("申请原因："+mRegisterRecord.getReason());
		// Visibility is set on both branches because a recycled row may still show the block from
		// a previous record.
		if(replay != null && !replay.equals("")){
			holder.adminReply.setText(replay );
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.adminReplyTime.setText(replyTime);
		}else{
			holder.replyLayout.setVisibility(View.GONE);
		}
		String clearReason= mRegisterRecord.getClean_reason();
		// The cancellation reason block follows the same rule: shown only for non-null, non-empty
		// text and hidden otherwise.
		if(clearReason!=null&&!clearReason.equals("")){
			holder.clearReason.setText(clearReason);
			holder.clearLayout.setVisibility(View.VISIBLE);
		}else{
			holder.clearLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	// 列表Adapter中Item的视图对象==》可理解为Item布局文件中的View控件
	public class ViewHolder {
		public CircleImageView userFace;
		public TextView userName;
		public TextView time;
		public TextView route;
		public TextView station;
		public TextView reason;
		public TextView status;

		/**
		 * Admin reply group, toggled as a whole by getView.
		 */
		public LinearLayout replyLayout;
		public TextView adminReply;
		public TextView adminReplyTime;
		
		/**
		 * Cancellation reason group, toggled as a whole by getView.
		 */
		public LinearLayout clearLayout;
		public TextView clearReason;
	}

}
