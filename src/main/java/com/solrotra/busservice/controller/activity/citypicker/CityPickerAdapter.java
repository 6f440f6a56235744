/*
 * Adapts a replaceable list of City objects to rows showing each city's name, and stores on each
 * row's ViewHolder the city currently bound to it, so a click handler can read the chosen city
 * from the clicked view's tag.
 */
package com.solrotra.busservice.controller.activity.citypicker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.app_init_data.City;

import java.util.ArrayList;

/**
 * 城市列表：每行显示城市名，行视图的 tag 是 ViewHolder，其 city 为该行城市（CityPickerListener 读取）
 */
public class CityPickerAdapter extends BaseAdapter {

    private ArrayList<City> mCities = new ArrayList<City>();
    private LayoutInflater mInflater;

    public static class ViewHolder {
        public TextView textView;
        public City city;
    }

    public CityPickerAdapter(Activity activity) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCityData(ArrayList<City> cities) {
        // The list is held by reference, not copied; null becomes an empty list, and
        // notifyDataSetChanged redraws the rows.
        mCities = cities == null ? new ArrayList<City>() : cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public Object getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bus_listview_city_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView1);
            // The holder is created once per inflated row and reused when the list recycles that
            // row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        City city = mCities.get(position);
        // Set on every bind, because a recycled row would otherwise carry the city of its previous
        // position.
        holder.city = city;
        holder.textView.setText(city.getName());
        return convertView;
    }
}
