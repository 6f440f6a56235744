/*
 * Shows a shop profile: when the view is created it parses the JSON string passed as the
 * "shopDetail" extra of the host activity's intent and copies its image, name, rating, address,
 * phone, opening hours and description into the inflated layout.
 */
package com.solrolor.eservice.main.restaurant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * 餐馆简介
 */
public class RestaurantDetailFrag extends Fragment {

    private String groupId;
    private View view;
	private String shopId ;
 	private String star;

 	/**
 	 * Android recreates fragments through the no-argument constructor, so after recreation shopId
 	 * is null.
 	 */
 	public RestaurantDetailFrag(){

 	}

	public RestaurantDetailFrag(String shopId) {
		this.shopId = shopId ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_restaurant_detail, container, false);
		initData();
		initView(view);
		return view;
	}

	private void initData() {

    }

    private void initView(View view) {
        //restaurant logo
        ImageView ivIco = (ImageView) view.findViewById(R.id.iv_restaurant_detail_ico);
        TextView tvName = (TextView) view.findViewById(R.id.tv_restaurant_detail_name);
        RatingBar rbComment = (RatingBar) view.findViewById(R.id.rb_restaurant_detail_praise);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_restaurant_detail_address);
        TextView tvMobile = (TextView) view.findViewById(R.id.tv_restaurant_detail_mobile);
        TextView time  = (TextView) view.findViewById(R.id.time);
        TextView shopDesc = (TextView) view.findViewById(R.id.shopdesc);

        String  shopDetail = getActivity().getIntent().getStringExtra("shopDetail");
        // With a missing or empty extra no view is filled and the layout defaults remain.
        if(shopDetail !=null && !(shopDetail.equals(""))){
            try {
                JSONObject object = new JSONObject(shopDetail) ;
                BaseApplication.imageLoader.displayImage(object.getString("image"), ivIco, BaseApplication.options);
                tvName.setText(object.getString("name"));
                groupId = object.getString("sid") ;
                star = object.getString("star") ;
                // A star value of 0 is shown as a full 5-star rating; for example 3 shows 3 stars,
                // 0 shows 5.
                rbComment.setRating(object.getInt("star")==0?5f:object.getInt("star"));
                tvAddress.setText(object.getString("address"));
                tvMobile.setText(object.getString("tel"));
                // Joins the two times with a dash, so "9:00" and "21:00" show as "9:00-21:00".
                time.setText(object.getString("openTime")+"-"+object.getString("closeTime"));
                shopDesc.setText(object.getString("shopDesc"));
            } catch (JSONException e) {
                // A missing key or malformed JSON stops filling at that field; views set earlier
                // keep their new values and later ones keep their defaults.
                e.printStackTrace();
            }
        }

    }
}
