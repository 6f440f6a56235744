/*
 * Row holder for list adapters. get either inflates the row and tags it with a new holder, or
 * recovers the holder from a recycled row's tag. getView looks child views up by id and caches
 * them. setText and setImageByUrl build on that cache and return this for chaining; images load
 * through the shared loader in BaseApplication.
 */
package com.solrolor.eservice.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solrolor.eservice.base.BaseApplication;

/**
 * 通用的列表行ViewHolder：缓存行内的子控件
 */
public class CommViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private CommViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mPosition = position;
		// attachToRoot is false, so the parent only supplies layout params and the ListView
		// attaches the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get recovers this holder when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * convertView为空时新建行，否则复用它的ViewHolder
	 */
	public static CommViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CommViewHolder(context, parent, layoutId, position);
		}
		// Assumes the recycled view came from this class. A view with another tag type throws
		// ClassCastException.
		CommViewHolder holder = (CommViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// An id that is not found is cached as null, so it is searched again on every call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: the type the caller expects must match the real view, or a
		// ClassCastException occurs at the call site.
		return (T) view;
	}

	public CommViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public CommViewHolder setImageByUrl(int viewId, String url, DisplayImageOptions options) {
		ImageView view = getView(viewId);
		// Uses the static loader that BaseApplication initializes in onCreate.
		BaseApplication.imageLoader.displayImage(url, view, options);
		return this;
	}
}
