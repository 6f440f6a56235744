/*
 * Base list adapter over a list of maps: count and items come straight from mData, and getView
 * gets or reuses a CommViewHolder, lets the subclass bind the row through convert, then records
 * the position. While a parent InnerListView reports it is measuring, rows are created but not
 * bound, so convert runs only for real display.
 */
package com.solrolor.eservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.common.cusview.InnerListView;

import java.util.List;
import java.util.Map;

public  abstract class CommAdapter<T> extends BaseAdapter {
	
	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Must be non-null; getCount calls size() on it directly.
	 */
	protected List<Map<String, Object>> mData = null;
	protected final int mItemLayoutId;
	public CommAdapter(Context context, List<Map<String, Object>> data,
			int itemLayoutId) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mData = data;
		this.mItemLayoutId = itemLayoutId;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final CommViewHolder viewHolder;
		 
		 //测量阶段只生成视图，不绑定数据
		 if (parent instanceof InnerListView &&((InnerListView)parent).isOnMeasure()) {
				viewHolder = CommViewHolder.get(mContext, convertView, parent,
						mItemLayoutId, position);
				convertView = viewHolder.getConvertView();
			} else {
				viewHolder = CommViewHolder.get(mContext, convertView, parent,	  
						mItemLayoutId, position);
				convert(viewHolder, getItem(position));
				viewHolder.setPosition(position);
				convertView = viewHolder.getConvertView();
		}
		 
		return convertView;
	}
	public abstract void convert(final CommViewHolder holder,
			final Map<String, Object> item);

}
