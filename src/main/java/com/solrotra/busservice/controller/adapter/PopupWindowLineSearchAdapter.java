/*
 * Feeds the line-search popup with SubRoute results, one row per route showing sname and a label
 * for its type. When there are no results, it shows a single non-clickable "not found" row
 * instead. Row clicks go to the listener given to setOnClickListener, which can read the SubRoute
 * from the row's tag.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.line_query.SubRoute;

import java.util.ArrayList;

public class PopupWindowLineSearchAdapter extends BaseAdapter {
	/**
	 * The list starts empty so that getCount works before setData. setData replaces the reference
	 * and refreshes the list.
	 */
	private ArrayList<SubRoute> dataList = new ArrayList<SubRoute>();// 数据
	private LayoutInflater mInflater;
	private View.OnClickListener onClickListener;
	private Activity activity;

	public PopupWindowLineSearchAdapter(Activity activity) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}

	public void setData(ArrayList<SubRoute> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// An empty list still reports one row, which is the placeholder; for example, 0 results
		// give 1 row and 3 results give 3 rows.
		return dataList.size() == 0 ? 1 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns null, so callers get the route from the clicked view's tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so no placeholder styling carries over into result
		// rows.
		convertView = mInflater.inflate(
				R.layout.bus_listview_line_search_popupwindow_item, null);
		TextView tv = (TextView) convertView.findViewById(R.id.textView1);
		if (dataList.size() == 0) {
			tv.setText("抱歉，未找到相关信息");
			tv.setTextColor(activity.getResources().getColor(R.color.gray_text));
			tv.setClickable(false);
		} else {
			String string = dataList.get(position).getSname();
			tv.setText(string);
			tv = (TextView) convertView.findViewById(R.id.textView2);
			// Stype "1" to "4" map to the four line-type labels. Any other value leaves textView2
			// with whatever text the layout gives it.
			if(dataList.get(position).getStype().equals("1")){
				tv.setText("上班线");
			}
			if(dataList.get(position).getStype().equals("2")){
				tv.setText("下班线");
			}
			if(dataList.get(position).getStype().equals("3")){
				tv.setText("加班线");
			}
			if(dataList.get(position).getStype().equals("4")){
				tv.setText("通勤线");
			}
			// The listener is read at bind time, so it must be set before the rows are bound or
			// their clicks will have no handler.
			convertView.setOnClickListener(onClickListener);
			convertView.setTag(dataList.get(position));
		}
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public class ViewHolder {
		public Button bt;
		public TextView text;
		public TextView title;
	}
}
