/*
 * Renders Message items as rows of title, a built sentence and time. The sentence is appended in
 * pieces: name plus user_id in colorMain, then "在", then the time in colorMain, then "取消了以下线路:",
 * then line3.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrotra.busservice.R;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.server_model.user_center.Message;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<Message> mNotices;
	private int colorMain;
	
	public MyMessageAdapter(Activity context, ArrayList<Message> notices){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNotices = notices;
		// colorMain is resolved once from R.color.black of com.solrotra.busservice.R, while the
		// layout and ids come from com.solrolor.eservice.R.
		colorMain = UIUtil.getColorById(R.color.black);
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
		Message message = mNotices.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(com.solrolor.eservice.R.layout.bus_listview_my_message_item, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(com.solrolor.eservice.R.id.title);
			holder.content = (TextView)convertView.findViewById(com.solrolor.eservice.R.id.content);
			holder.time = (TextView)convertView.findViewById(com.solrolor.eservice.R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}			
		holder.title.setText(message.getLine1());
		// The text is cleared first because the sentence is built with append, and a recycled row
		// would otherwise pile up old text. For example, name "A", user_id "01" and time "T" give
		// "A01在T取消了以下线路:" followed by line3.
		holder.content.setText("");
		SpannableString spanStr = new SpannableString(message.getName() + message.getUser_id());
		// The span covers the whole string, so the name and id, and later the time, are each drawn
		// in colorMain when appended.
		spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.content.append(spanStr);
		holder.content.append("在");
		spanStr = new SpannableString(message.getTime());
		spanStr.setSpan(new ForegroundColorSpan(colorMain), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.content.append(spanStr);
		holder.content.append("取消了以下线路:");
		holder.content.append(message.getLine3());
		holder.time.setText(message.getTime());
		return convertView;
	}
	
	public class ViewHolder{
		public TextView title;
		public TextView content;
		public TextView time;
	}
}
