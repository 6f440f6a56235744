/*
 * Shows a list of phone-number strings, one trimmed number per row. It reuses rows that the list
 * passes back.
 */
package com.solrotra.busservice.controller.popup.servicecenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;

import java.util.List;

/**
 * 服务中心弹窗里的电话号码列表，每行一个号码
 */
public class ServiceCenterPopupWindowAdapter extends BaseAdapter {

    private List<String> mData;
    private LayoutInflater mInflater;

    public ServiceCenterPopupWindowAdapter(Activity context, List<String> data) {
        mInflater = LayoutInflater.from(context);
        // The list is kept as passed; getCount calls size on it, so it must not be null.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bus_listview_city_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textView1);
        // Trimming affects only the display; getItem still returns the untrimmed string.
        textView.setText(mData.get(position).trim());
        return convertView;
    }
}
