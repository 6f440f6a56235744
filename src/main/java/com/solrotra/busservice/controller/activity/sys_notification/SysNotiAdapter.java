/*
 * Shows a list of Notice objects in a list view, one inflated row per notice, and reuses rows
 * through a ViewHolder kept as each row's tag. Each row shows a fixed sender label, an avatar
 * loaded from the notice's image URL or a default drawable, and a bracketed origin name picked by
 * the notice's scope. It also shows the content and time, and a footer that is hidden only on the
 * last row. setData swaps the backing list and asks the view to redraw.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.model.dao.DataManager;
import com.solrotra.busservice.model.server_model.login.Login;
import com.solrotra.busservice.model.server_model.user_center.Notice;

import java.util.ArrayList;

public class SysNotiAdapter extends BaseAdapter{
	/**
	 * Backing list read directly by getCount, getItem and getView, so it must be non-null whenever
	 * the list view asks for rows.
	 */
	private ArrayList<Notice> mNotices;
	private LayoutInflater mInflater;
	private ImageView userFaceImageView;
	public SysNotiAdapter(Activity activity,ArrayList<Notice> notices) {
		mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.mNotices = notices;
	}
	
	/**
	 * Replaces the list reference and calls notifyDataSetChanged so the attached list view asks
	 * for the count and rows again.
	 */
	public void setData(ArrayList<Notice> notices) {
		mNotices = notices;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mNotices.size();
	}

	public Object getItem(int position) {
		return mNotices.get(position);
	}

	/**
	 * Ids are just positions, so an id does not follow a notice across setData calls.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Notice notice = mNotices.get(position);
		ViewHolder holder;
		// A null convertView means no row to recycle: inflate one, look up its child views once
		// and store them as the tag; otherwise reuse the holder from the recycled row's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_listview_sys_noti_item, null);
			holder = new ViewHolder();
			holder.userFace = (ImageView) convertView.findViewById(R.id.userFace);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.from = (TextView) convertView.findViewById(R.id.from);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.footerView = convertView.findViewById(R.id.footerView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//发送者统一显示为管理员
		holder.name.setText("管理员");
		
		// 读取用户头像图片
		Login login = DataManager.self().getLoginData();
		login.getImage_root_url();
		String user_image = notice.getImage();
		// A null or empty image falls back to the default head drawable, which is also passed as
		// the placeholder for the network load.
		if (user_image != null && !user_image.equals("")) {
			String url = user_image;
			AppHelper.setNetworkImage(url, holder.userFace, R.drawable.head3_img);//设置头像
		} else {
			holder.userFace.setImageResource(R.drawable.head3_img);
		}
		
		// Origin label by scope: "1" uses sname, "2" uses rname, anything else uses cname; e.g.
		// scope "2" with rname "K5" gives "[K5]". getScope must not return null, since equals is
		// called on it.
		String fromString = "[";
		if (notice.getScope().equals("1")) {
			fromString = fromString + notice.getSname();
		} else if (notice.getScope().equals("2")) {
			fromString = fromString + notice.getRname();
		}else {
			fromString = fromString + notice.getCname();
		}
		fromString = fromString + "]";
		holder.from.setText(fromString);
		holder.content.setText(notice.getContent());
		holder.time.setText(notice.getTime());
		
		// Visibility is set in both branches because a recycled row may still carry the state from
		// the position it showed before.
		if (position == mNotices.size()-1) {
			holder.footerView.setVisibility(View.GONE);
		}else {
			holder.footerView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Child views of one inflated row, cached so findViewById runs once per row rather than on
	 * every bind.
	 */
	public class ViewHolder {
		public ImageView userFace;
		public TextView name;
		public TextView content;
		public TextView time;
		public TextView from;
		public View footerView;
	}

}
