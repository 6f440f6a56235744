/*
 * Base ListView adapter over a list of string-keyed maps. getView gets a new or recycled
 * CommViewHolder for the fixed row layout and hands it, the row's map and its index to the
 * subclass's convert. setData replaces the whole list and triggers a redraw.
 */
package com.solrolor.eservice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solrolor.eservice.adapter.holder.CommViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 与CommAdapter相同的map列表适配器，convert时带上行号，数据可整体替换
 */
public abstract class CommAdapter2<T> extends BaseAdapter {

	protected Context mContext;
	protected List<Map<String, Object>> mData;
	protected final int mItemLayoutId;

	public CommAdapter2(Context context, List<Map<String, Object>> data, int itemLayoutId) {
		this.mContext = context;
		this.mData = data;
		this.mItemLayoutId = itemLayoutId;
	}

	public List<Map<String, Object>> getData() {
		return mData;
	}

	/**
	 * 换成新的数据并刷新
	 */
	public void setData(List<Map<String, Object>> data) {
		// The list is kept by reference. Outside changes to it show up only after
		// notifyDataSetChanged.
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem is reached through getView only for positions below
		// this count.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids do not follow items across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is passed on so a recycled holder reports the row it now shows.
		CommViewHolder viewHolder = CommViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	public abstract void convert(CommViewHolder holder, Map<String, Object> item, int position);
}
