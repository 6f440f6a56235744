/*
 * Renders Notice entries with an avatar, a bracketed source, the content and the time, and hides
 * the divider under the last row. The source name depends on the notice scope.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.user_center.Notice;

import java.util.ArrayList;

public class MySysNotiAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<Notice> mNotices;
	
	public MySysNotiAdapter(Activity context, ArrayList<Notice> notices){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNotices = notices;
	}
	
	@Override
	public int getCount() {
		return mNotices.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Notice notice = mNotices.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_listview_sys_noti_item, null);
			holder = new ViewHolder();
			holder.userFace = (ImageView)convertView.findViewById(R.id.userFace);
			holder.from = (TextView)convertView.findViewById(R.id.from);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.footerView = convertView.findViewById(R.id.footerView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}	
		DataManager.self().getLoginData();
		// The avatar comes from AppHelper.getUserFaceFullURL, so it is the same for every row. A
		// null or empty URL falls back to head3_img.
		String url = AppHelper.getUserFaceFullURL();
		if(url == null || url.equals("")){
			holder.userFace.setImageResource(R.drawable.head3_img);
		}else{
			AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);
		}
		String fromString = "[";
		// Scope "1" uses sname, scope "2" uses rname and any other value uses cname. For example,
		// scope "2" with rname "X" gives "[X]". getScope must not return null.
		if(notice.getScope().equals("1")){
			fromString += notice.getSname();
		}else if(notice.getScope().equals("2")){
			fromString += notice.getRname();
		}else{
			fromString += notice.getCname();
		}
		fromString += "]";
		holder.from.setText(fromString);
		holder.content.setText(notice.getContent());
		holder.time.setText(notice.getTime());
		// The footer divider is hidden only for the last position. It is recomputed on each bind
		// because a recycled view may move between last and non-last rows.
		if(position == mNotices.size() - 1){
			holder.footerView.setVisibility(View.GONE);
		}else{
			holder.footerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView userFace;
		public TextView from;
		public TextView content;
		public TextView time;
		public View footerView;
	}
}
