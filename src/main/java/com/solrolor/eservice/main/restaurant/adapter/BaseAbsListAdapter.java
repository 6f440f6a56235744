/*
 * Adapter base over a List. Count, item and id all come from the list position, and each row view
 * is delegated to the subclass's inflate with getView's arguments unchanged.
 */
package com.solrolor.eservice.main.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：数据为一个List，每行的View由子类的inflate给出
 */
public abstract class BaseAbsListAdapter extends BaseAdapter {

	protected Context context;
	protected List<?> list;

	public BaseAbsListAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inflate(position, convertView, parent);
	}

	public abstract View inflate(int position, View convertView, ViewGroup parent);
}
