/*
 * Binds a list of Comment replies to list rows, reusing row views through a ViewHolder held in
 * each view's tag. Each row shows the raw time, the sender id followed by the sender name, and the
 * sender's face, loaded from the login's image root or a default head image. It also shows the
 * reply text, prefixed with the target user when one is set.
 */
package com.solrotra.busservice.controller.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.view.CircleImageView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Comment;

import java.util.ArrayList;

public class MyCommentReplyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Must be non-null. The adapter reads it directly and keeps the list reference it was given.
	 */
	private ArrayList<Comment> dataList;

	public class ViewHolder {
		public CircleImageView userFace;
		public TextView userName;
		public TextView timeTextView;
		public TextView content;
	}

	public MyCommentReplyAdapter(FragmentActivity activity,
			ArrayList<Comment> dataList) {
		mActivity = activity;

		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.bus_listview_my_comment_reply_item, null);

			holder = new ViewHolder();
			holder.userFace = (CircleImageView) convertView
					.findViewById(R.id.userFace);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.timeTextView);
			holder.content = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = dataList.get(position);

		// Logs each row as it is bound, at verbose level, under a tag that includes the position.
		Log.v("Reply" + position, comment.getCid() + comment.getFrom_id());

		String from_id = comment.getFrom_id();
		String from_name = comment.getFrom_name();
		String from_user_image = comment.getFrom_user_image();
		String to_id = comment.getTo_id();
		String to_name = comment.getTo_name();

		String time = comment.getTime();

		Login login = DataManager.self().getLoginData();
		String img_root_url = login.getImage_root_url();

		holder.timeTextView.setText(time);
		holder.userName.setText(from_id + from_name);

		// A null or empty image path falls back to the default head image. Otherwise the path is
		// appended to the image root, so getLoginData must not return null.
		if (from_user_image == null || from_user_image.equals("")) {
			holder.userFace.setImageResource(R.drawable.head3_img);
		} else {
			String url = img_root_url + from_user_image;
			AppHelper.setNetworkImage(url, holder.userFace,
					R.drawable.head3_img);
		}

		// Example: to_id "7", to_name "X" and content "hi" give "回复7X：hi", while a null or empty
		// to_id gives just "hi". A null content is appended as the text null.
		String content = "";
		if (to_id!=null && !to_id.equals("")) {
			content = "回复" + to_id + to_name + "：";
		}
		content += comment.getContent();

		holder.content.setText(content);

		return convertView;
	}

	FragmentActivity mActivity;
}
