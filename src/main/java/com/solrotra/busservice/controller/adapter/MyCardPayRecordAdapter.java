/*
 * Binds a list of CardRecord entries to list rows, one row per record, and reuses row views
 * through a ViewHolder kept in each view's tag. setData swaps in a new list and asks the list to
 * redraw. getView fills in the route, start time, weekdays, start and end nodes and time, then
 * chooses how to show the price. A price near zero, null or empty shows as the free label on the
 * normal background; any other price shows with the 元 suffix on the red background, with
 * priceSample visible.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.common.util.LogUtil;
import com.solrotra.busservice.model.server_model.user_center.CardRecord;

import java.util.ArrayList;

public class MyCardPayRecordAdapter extends BaseAdapter {
	/**
	 * Must be non-null, because getCount, getItem and getView all call it directly.
	 */
	private ArrayList<CardRecord> mCardRecords;
	private LayoutInflater mInflater;
	/**
	 * Tolerance for zero: a price within plus or minus EPSINON of zero, such as "0.000001", is
	 * turned into "0" before the free check.
	 */
	private final float EPSINON = 0.00001f;
 
	public class ViewHolder {
		public TextView routeNameTextView;
		public TextView startTimeTextView;
		public TextView weekTextView;
		public TextView startNodeTextView;
		public TextView endNodeTextView;
		public TextView priceTextView;
		public TextView priceSample;
		public TextView timeTextView;
	}

	public MyCardPayRecordAdapter(Activity activity, ArrayList<CardRecord> cardRecord) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mCardRecords = cardRecord;
	}

	@Override
	public int getCount() {
		return mCardRecords.size();
	}

	public void setData(ArrayList<CardRecord> dataList) {
		mCardRecords = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mCardRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a ViewHolder on its tag. Otherwise the cached holder is reused and
		// only the data below is bound again.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.bus_listview_card_pay_item, null);

			holder = new ViewHolder();
			holder.routeNameTextView = (TextView) convertView
					.findViewById(R.id.routeNameTextView);
			holder.startTimeTextView = (TextView) convertView
					.findViewById(R.id.startTimeTextView);
			holder.weekTextView = (TextView) convertView
					.findViewById(R.id.weekTextView);
			holder.startNodeTextView = (TextView) convertView
					.findViewById(R.id.startNodeTextView);
			holder.endNodeTextView = (TextView) convertView
					.findViewById(R.id.endNodeTextView);
			holder.priceTextView = (TextView) convertView
					.findViewById(R.id.priceTextView);
			holder.priceSample = (TextView) convertView.findViewById(R.id.priceSample);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CardRecord cardRecord = mCardRecords.get(position);
		holder.routeNameTextView.setText(cardRecord.getSname());
		holder.startTimeTextView.setText(cardRecord.getStart_times());
		holder.weekTextView.setText(cardRecord.getWeeks());
		holder.startNodeTextView.setText(cardRecord.getStart_node());
		holder.endNodeTextView.setText(cardRecord.getEnd_node());
		holder.timeTextView.setText(cardRecord.getTime());
		String price = cardRecord.getPrice();
		// Example: "0.00" parses to 0.0, becomes "0" and shows as free, while "3.5" stays as it is
		// and shows as "3.5元". A null or "abc" price throws; the error is logged and the value is
		// left unchanged, so null falls into the free branch and "abc" shows as "abc元".
		try {
			float fPrice = Float.parseFloat(price);
			if (fPrice >= -EPSINON && fPrice <= EPSINON) {
				price = "0";
			}
		} catch (Exception ex) {
			LogUtil.logAndReport(MyCardPayRecordAdapter.class.getName(), ex);
		}
		// Both branches set the text, background and sample visibility, so a recycled row never
		// keeps the previous record's price styling.
		if (price == null || price.equals("") || price.equals("0")) {
			holder.priceTextView.setText("免费");
			holder.priceTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_normal);
			holder.priceSample.setVisibility(View.INVISIBLE);
		} else {
			holder.priceTextView.setText(price + "元");
			holder.priceTextView.setBackgroundResource(com.solrotra.busservice.R.drawable.bus_button_red_normal);
			holder.priceSample.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
