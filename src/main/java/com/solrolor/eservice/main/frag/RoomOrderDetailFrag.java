/*
 * 包间详细信息：Shows one room's details, taken from a JSONObject and star rating handed to the
 * constructor, in a fixed layout. onCreateView inflates the layout and initView fills it only when
 * roomDetail is set, so a fragment made with the no-argument constructor shows the layout
 * unfilled.
 */
package com.solrolor.eservice.main.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包间详细信息Fragment
 */
public class RoomOrderDetailFrag extends Fragment {

	private View view;
	private String mid;
	private String boxId;
	private JSONObject roomDetail;
	/**
	 * Rating applied to the RatingBar as given; defaults to 0 when not supplied.
	 */
	private float star = 0F;

	public RoomOrderDetailFrag() {
	}

	public RoomOrderDetailFrag(String mid, String boxId, JSONObject roomDetail,
			float star) {
		this.mid = mid;
		this.boxId = boxId;
		this.roomDetail = roomDetail;
		this.star = star;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_roomorder_detail, container,
				false);
		initView();
		return view;
	}

	/**
	 * 初始化页面内容
	 */
	private void initView() {
		try {
			if (roomDetail != null) {
				// getString throws JSONException for a missing key, which is caught here, leaving
				// any views after that key unset.
				initViewData(roomDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置数据内容
	 * 
	 * @param data
	 *            包间详细信息
	 * @throws JSONException
	 */
	protected void initViewData(JSONObject data) throws JSONException {
		ImageView ivIco = (ImageView) view
				.findViewById(R.id.iv_roomorder_detail_ico);
		TextView tvName = (TextView) view
				.findViewById(R.id.tv_roomorder_detail_name);
		RatingBar rbComment = (RatingBar) view
				.findViewById(R.id.rb_roomorder_detail_comment);
		TextView tvArea = (TextView) view
				.findViewById(R.id.tv_roomorder_detail_area);
		TextView tvTables = (TextView) view
				.findViewById(R.id.tv_roomorder_detail_desk_number);
		TextView tvCost = (TextView) view
				.findViewById(R.id.tv_roomorder_detail_extra_cost);
		TextView tvServive = (TextView) view
				.findViewById(R.id.tv_roomorder_detail_sale_service);

		// 设置信息
		String url = data.getString("image");
		// The image URL is handed to the shared image loader with the application's display
		// options.
		BaseApplication.imageLoader.displayImage(url, ivIco,
				BaseApplication.options);
		tvName.setText(data.getString("name"));
		tvArea.setText(String.format(
				getString(R.string.room_order_detail_area_unit),
				data.getString("area")));
		tvTables.setText(String.format(
				getString(R.string.room_order_detail_desk_introduce),
				data.getString("tables"), data.getString("tableNumber")));
		// The extra-cost line is the label followed by serviceCharge and a percent sign, e.g. a
		// value of "10" shows the label then "10%".
		tvCost.setText(getString(R.string.room_order_detail_extra_cost_percent)
				+ data.getString("serviceCharge") + "%");
		tvServive.setText(data.getString("services"));
		rbComment.setRating(star);
	}
}
