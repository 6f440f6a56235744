/*
 * Adapter behind the station list of the route details screen, drawing each row as a node on a
 * line. The first row gets an arrow and a start label with no line on its left. The last row gets
 * an end label with no line on its right, and middle rows show a station icon. Tapping a row's
 * text area goes through onClickStation, which may store that station as the single current
 * selection and redraw the list so the chosen row is highlighted. The activity reads the selection
 * through getCurSelStation.
 */
package com.solrotra.busservice.controller.activity.bus_line_reg_details;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.busservice.R;
import com.solrotra.busservice.model.server_model.station_query.Station;

import java.util.ArrayList;

public class BusLineRegDetailsAdapter extends BaseAdapter {
	
	Activity mActivity ;
	ArrayList<Station> stations ;
	private LayoutInflater mInflater;
	
	Station mCurSelStation = null ; 		// 当前选择的站点
	/**
	 * Stays empty when the route type is null, so neither end of the list is blocked in
	 * onClickStation.
	 */
	String  mStype = "" ;
	
	/**
	 * Both colours are resolved once here, from the orange and black colour resources, and reused
	 * for every row.
	 */
	int nColorSelected ; 
	int nColorSNormal ; 
	
	TextView mLastSelectedStation = null ; 
	TextView mLastSelectedStationHint = null ; 
	ImageView mLastStationTypeImageView = null; 					
	
	public BusLineRegDetailsAdapter(Activity activity, ArrayList<Station> stations, String stype) {
		
		mActivity = activity ;
		if (stype != null) {
			
			this.mStype = stype ; 
		}
		
		// Kept by reference; getCount and getView index straight into this list.
		this.stations = stations ; 
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		nColorSelected = mActivity.getResources().getColor(R.color.orange) ; 
		nColorSNormal = mActivity.getResources().getColor(R.color.black) ;
	}
	
	
	public Station getCurSelStation() {
		return mCurSelStation;
	}



	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Station station = stations.get(position) ;
		
		ViewHolder holder = null;
		
		// A new row is inflated once and its child views are cached in a ViewHolder tag, while
		// recycled rows reuse that tag. Every branch below must therefore set each property it
		// touches, because a recycled row keeps its last values.
		if (convertView == null) {
			
			holder = new ViewHolder() ; 
			convertView = mInflater.inflate(com.solrolor.eservice.R.layout.bus_listview_bus_line_details_item, null) ;
			
			holder.leftLineLayout = (LinearLayout) convertView.findViewById(com.solrolor.eservice.R.id.leftLineLayout);
			holder.stationNode =  convertView.findViewById(com.solrolor.eservice.R.id.stationNode);
			holder.rightLineLayout = (LinearLayout) convertView.findViewById(com.solrolor.eservice.R.id.rightLineLayout);
			holder.stationTypeImageView = (ImageView) convertView.findViewById(com.solrolor.eservice.R.id.stationTypeImageView);
			holder.stationTypeTextView1 = (TextView) convertView.findViewById(com.solrolor.eservice.R.id.stationTypeTextView1);
			holder.stationTextView1 = (TextView) convertView.findViewById(com.solrolor.eservice.R.id.stationTextView1);
			holder.textLayout1 = (LinearLayout) convertView.findViewById(com.solrolor.eservice.R.id.textLayout1);
			holder.note = (TextView) convertView.findViewById(com.solrolor.eservice.R.id.note);
			
			convertView.setTag(holder) ; 
		} else {
			
			holder = (ViewHolder) convertView.getTag() ; 
		}
		
		// With a single station, position 0 is also the last one, but this branch wins, so that
		// row shows only the start look.
		if (position == 0) {
			holder.leftLineLayout.setVisibility(View.INVISIBLE);
			holder.stationNode.setBackgroundResource(R.drawable.bus_arrow_blue);
			holder.rightLineLayout.setVisibility(View.VISIBLE);
			holder.stationTypeImageView.setVisibility(View.GONE);
			holder.stationTypeTextView1.setVisibility(View.VISIBLE);
			holder.stationTypeTextView1.setText("始");
		} else if (position == stations.size() - 1) {
			holder.leftLineLayout.setVisibility(View.VISIBLE);
			holder.stationNode.setBackgroundResource(R.drawable.bus_circle_border_main_bold);
			holder.rightLineLayout.setVisibility(View.INVISIBLE);
			holder.stationTypeImageView.setVisibility(View.GONE);
			holder.stationTypeTextView1.setVisibility(View.VISIBLE);
			holder.stationTypeTextView1.setText("终");
		} else {
			holder.leftLineLayout.setVisibility(View.VISIBLE);
			holder.stationNode.setBackgroundResource(R.drawable.bus_circle_border_main_bold);
			holder.rightLineLayout.setVisibility(View.VISIBLE);
			holder.stationTypeImageView.setVisibility(View.VISIBLE);
			holder.stationTypeTextView1.setVisibility(View.GONE);
		}
		
		holder.stationTextView1.setText(station.getSta_name()) ; 
        holder.note.setText(station.getNote());
		
		// The station is matched by rsid, so the highlight follows the selected station's data
		// rather than a particular row view.
		if (mCurSelStation != null && mCurSelStation.getRsid().equals(station.getRsid())) {
			holder.stationTextView1.setTextColor(nColorSelected);
			holder.stationTypeImageView.setImageResource(R.drawable.bus_sta_pressed);
		
		} else {
			
			holder.stationTextView1.setTextColor(nColorSNormal);
			if (position != 0 || position != stations.size() - 1) {
				holder.stationTypeImageView.setImageResource(R.drawable.bus_sta_normal);
			}
		}
		
		// The position is stored on the tap target so the shared handler can find the tapped
		// station; it is set on every bind because recycled rows change position.
		holder.textLayout1.setTag(position);
		holder.textLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickStation(v) ;
			}
		});

		return convertView ; 
	}
	
	private void onClickStation(View v) {
		
		int position = (Integer) v.getTag();
		Station station = stations.get(position);
		
		// Tapping the station that is already selected changes nothing.
		if (mCurSelStation != null && station.getRsid().equals(mCurSelStation.getRsid())) {
			
			// 重新选择相同的站点，无反映 
		} else {
			
			boolean bCanSelect = true;
			// For example, with 5 stations on a "1" route, tapping position 4 gives 4 + 1 == 5, so
			// the tap is ignored with no message; on a "2" route position 0 is ignored the same
			// way.
			if (position == 0 && mStype.equals("2")) {
				bCanSelect = false;
			} else if (position + 1 == stations.size() &&  mStype.equals("1")) {
				bCanSelect = false;
			}

			if (bCanSelect) {
				
				mCurSelStation = station;
				// Redraws every row so the old selection loses its highlight and the new one gains
				// it.
				this.notifyDataSetChanged();
				
			}
		}
		
		
	}
	
	/**
	 * Caches the child views of one row; it is static, so it holds no reference to the adapter.
	 */
	public static class ViewHolder {
		public LinearLayout leftLineLayout;
		public View stationNode;
		public LinearLayout rightLineLayout;
		public ImageView stationTypeImageView;
		public LinearLayout textLayout1;
		public TextView stationTextView1;
		public TextView stationTypeTextView1;
		public TextView note; 
	}
}
