/*
 * List adapter for a sectioned list with a pinned header. Rows whose position is in
 * mListSectionPos are section rows and all others are item rows; each kind is inflated from its
 * own layout and reused through a ViewHolder. A row's text comes from brands at the same position,
 * and when imgs is supplied, an image is loaded through the application's image loader. As a
 * scroll listener it passes the first visible position to a PinnedHeaderListView, which calls
 * getPinnedHeaderState and configurePinnedHeader. Those two methods find a position's section by
 * looking up its upper-cased first letter among mListItems.
 */
package com.solrolor.eservice.common.listviewfilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ListView 的适配器存放公共区域
 * 
 * 
 */
public class PinnedHeaderAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, IPinnedHeader, Filterable {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	/**
	 * Android expects view types from 0 to getViewTypeCount() - 1, so the count is TYPE_SECTION +
	 * 1 = 2.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	int currentSectionPosition = 0;
	int nextSectionPostion = 0;
	Context mContext;
	ArrayList<String> mListItems;
	ArrayList<String> brands;
	ArrayList<String> imgs;
	ArrayList<Integer> mListSectionPos;
	Fragment frag;
	LayoutInflater li;
	private List<Map<String, String>> data;
	int typeOfIcon;

	public PinnedHeaderAdapter(Context context, ArrayList<String> brands,
			ArrayList<String> imgs, ArrayList<Integer> listSectionPos,
			List<Map<String, String>> data, ArrayList<String> listItems,
			Fragment frag) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		this.data = data;
		this.imgs = imgs;
		this.brands = brands;
		this.frag = frag;
		li = LayoutInflater.from(context);
	}

	public PinnedHeaderAdapter(Context context, ArrayList<String> brands,
			ArrayList<Integer> listSectionPos, List<Map<String, String>> data,
			ArrayList<String> listItems, Fragment frag, int typeofIcon) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		this.data = data;
		this.brands = brands;
		this.frag = frag;
		this.typeOfIcon = typeofIcon;
		li = LayoutInflater.from(context);
	}
	
	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public int getCount() {
		// The count comes from mListItems, so brands, and imgs when present, must be at least as
		// long.
		return mListItems.size();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// This is a linear scan; the int position is autoboxed to match the Integer entries.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equal strings produce the same id.
		return mListItems.get(position).hashCode();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = li.inflate(R.layout.row_view, null);
				// When typeOfIcon is 1, imgView stays null and the row loads no image; the first
				// constructor leaves typeOfIcon at 0.
				if (typeOfIcon != 1) {
					holder.imgView = (ImageView) convertView
							.findViewById(R.id.row_image);
				}
				break;
			case TYPE_SECTION:
				convertView = li.inflate(R.layout.section_row_view, null);
				break;
			}
			// Both layouts must contain row_title, or the setText call below fails.
			holder.textView = (TextView) convertView.findViewById(R.id.row_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The second constructor never sets imgs, so only adapters built with the first
		// constructor load images.
		if (holder.imgView != null && imgs != null) {
			BaseApplication.imageLoader.displayImage(imgs.get(position),holder.imgView,BaseApplication.options);
		}
		holder.textView.setText(brands.get(position).toString());
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Section rows themselves report GONE, as do an empty list and negative positions.
		if (getCount() == 0 || position < 0
				|| mListSectionPos.indexOf(position) != -1) {
			return IPinnedHeader.PINNED_HEADER_GONE;
		}
		currentSectionPosition = getCurrentSectionPosition(position);
		nextSectionPostion = getNextSectionPosition(currentSectionPosition);
		if (nextSectionPostion != -1
				&& position == nextSectionPostion - 1) {
			return IPinnedHeader.PINNED_HEADER_PUSHED_UP;
		}
		return IPinnedHeader.PINNED_HEADER_VISIBLE;
	}

	//获取当前部分的位置 
	public int getCurrentSectionPosition(int position) {
		// The section row is the one whose text is exactly the upper-cased first letter; the
		// result is -1 when no row matches, and an empty item string throws.
		String list_char = mListItems.get(position).toString().substring(0, 1);
		list_char = list_char.toUpperCase(Locale.ENGLISH);
		position = mListItems.indexOf(list_char);
		return position;
	}

	//返回下一部分的位置
	public int getNextSectionPosition(int curr_sectionPosition) {
		int position = mListSectionPos.indexOf(curr_sectionPosition);
		if (position + 1 < mListSectionPos.size()) {
			return mListSectionPos.get(position + 1);
		} else {
			// For the last section this returns the section itself, which no later position can be
			// one row before, so PUSHED_UP is never reported there.
			return mListSectionPos.get(position);
		}
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		TextView header = (TextView) v;
		currentSectionPosition = getCurrentSectionPosition(position);
		// The header shows the text of the section row found for the position.
		header.setText(mListItems.get(currentSectionPosition));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets its header updated; other list views are ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public static class ViewHolder {
		public TextView textView;
		public ImageView imgView;
	}

}
