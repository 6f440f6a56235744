/*
 * Supplies the two fixed rows of the empty-state list. Row 0 is a registration prompt whose button
 * and text depend on the direction tag, and row 1 is a tip layout. Both rows are inflated once in
 * the constructor and returned on every getView call, whatever convertView is. setTag must run
 * before the rows are shown, or the button has no listener.
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.controller.activity.main.MainActivity;

public class BusTipAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private View mConvertView;
	private View mTipView;
	private MainActivity mActivity;
	private String tag="";

	/**
	 * The activity must be a MainActivity, since the cast is unconditional and the button calls
	 * its fragmentTransaction.
	 */
	public BusTipAdapter(Activity activity) {
		super();
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mConvertView = mInflater.inflate(R.layout.bus_listview_item_bus_reg, null);
		this.mTipView=mInflater.inflate(R.layout.bus_listview_item_bus_tip, null);
		mActivity = (MainActivity)activity;

	}
	
	/**
	 * The GO action picks the go-to-work prompt; any other tag picks the off-work prompt.
	 */
	public void setTag(String tag){
		this.tag=tag;
		Button button=(Button)mConvertView.findViewById(R.id.lineSearchButton);
		button.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
				mActivity.fragmentTransaction(1);
			}
		});
		
		TextView textViewIndicate = (TextView)mConvertView.findViewById(R.id.textViewIndicate);
		if(tag.equals("android.busservice.solrotra.com.action.ACTION_ADD_NEW_REGISTER_RESULT_GO"))
			textViewIndicate.setText("您还没有登记上班线路，赶快去登记吧");
		else
			textViewIndicate.setText("您还没有登记下班线路，赶快去登记吧");

	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			return mConvertView;
		}else{
			return mTipView;
		}
	}

}
