/*
 * Lists Reminder entries, each showing route name with type, start node, end node and reminder
 * node, plus a delete button. The button's tag holds the row position. doDelete asks for
 * confirmation, looks up the reminder at that position and calls deleteReminder with its rid. Only
 * a successful server reply removes it from the shared list and refreshes the adapter; a failure
 * shows a toast and leaves the list unchanged.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.server_model.user_center.Reminder;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyNotificationAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<Reminder> mReminders;
	private Activity mActivity;
	
	public MyNotificationAdapter(Activity activity, ArrayList<Reminder> notices){
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;
		mReminders = notices;
	}
	
	@Override
	public int getCount() {
		return mReminders.size();
	}

	@Override
	public Object getItem(int position) {
		return mReminders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Reminder reminder = mReminders.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_listview_noti_item, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.startNode = (TextView)convertView.findViewById(R.id.startNode);
			holder.endNode = (TextView)convertView.findViewById(R.id.endNode);
			holder.reminderNode = (TextView)convertView.findViewById(R.id.reminderNode);
			holder.delete = (TextView)convertView.findViewById(R.id.delete);
			// The listener is attached once, at inflation, and reads the position from the tag at
			// click time. A recycled row therefore deletes whatever item it currently shows.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doDelete(view);
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}			
		// The title is sname followed by the readable name of its stype.
		holder.title.setText(reminder.getSname() + StringUtil.getStypeName(reminder.getStype()));
		holder.startNode.setText(reminder.getStart_node());
		holder.endNode.setText(reminder.getEnd_node());
		holder.reminderNode.setText(reminder.getRs_name());
		// The position tag is rewritten on every bind to keep it matched to the recycled row.
		holder.delete.setTag(position);
		return convertView;
	}
	
	public class ViewHolder{
		public TextView title;
		public TextView startNode;
		public TextView endNode;
		public TextView reminderNode;
		public TextView delete;
	}
	private void doDelete(final View view){	
		CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setMessage("删除该提醒");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The tag is read through string concatenation and parsed back to an int. The
				// reminder is captured here, at confirm time, before the request is sent.
				String tag = "" + view.getTag();
				final int delTarget = Integer.parseInt(tag);
				final Reminder reminder = mReminders.get(delTarget);
				String rid = reminder.getRid();
				InterfaceFunc.deleteReminder(rid, new IServer.OnServerCallback() {
					@Override
					public void onReturn(IServer server, JSONObject jsRespone) {
						if(!server.getSucc()){
							UIUtil.showToastShort("删除失败");
						}else{
							UIUtil.showToastShort("删除成功");
							// The item captured at confirm time is removed; the list
							// is changed only after the server reports success.
							mReminders.remove(reminder);
							MyNotificationAdapter.this.notifyDataSetChanged();
						}
					}
				});
			}
		});
		// Cancel only closes the dialog, and no request is sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});		
		builder.create().show();
	}
}
