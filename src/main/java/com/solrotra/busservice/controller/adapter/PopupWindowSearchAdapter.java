/*
 * Feeds a popup list with plain search strings, one text line per row. An empty list yields one
 * gray not-found row. Otherwise each string becomes a row whose text view is tagged with the
 * string and whose root view is tagged with its position and wired to the shared click listener.
 */
package com.solrotra.busservice.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrolor.eservice.R;

import java.util.ArrayList;

public class PopupWindowSearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity activity;
    private View.OnClickListener onClickListener;
    private ArrayList<String> dataList = new ArrayList<String>();


    public class ViewHolder {
        public Button bt;
        public TextView title;
        public TextView text;
    }

    public PopupWindowSearchAdapter(Activity activity) {
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    public void setData(ArrayList<String> data){
        // The passed list is kept by reference rather than copied, and notifyDataSetInvalidated is
        // the only notification sent; getCount calls size on it, so it must not be null.
        dataList = data;
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Empty data reports one row so the placeholder can be shown; five strings give five rows.
        return dataList.size() == 0? 1 : dataList.size();
    }//总条数

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are rebuilt on every call, so the placeholder's gray, non-clickable styling cannot
        // leak into a row that later shows data.
        View v	= mInflater.inflate(R.layout.bus_listview_search_popupwindow_item, null);

        TextView textView1 = (TextView) v.findViewById(R.id.textView1);
        if (dataList.size() == 0){
            textView1.setText("抱歉，未找到相关信息");
            textView1.setTextColor(activity.getResources().getColor(R.color.gray_text));
            textView1.setClickable(false);
        }
        else{
            String strSearch = dataList.get(position);
            String strShow = strSearch;
            textView1.setText(strShow);
            textView1.setTag(strSearch);
            // The row's position tag lets the shared listener find which string was picked, and
            // the text view's tag holds the string itself.
            v.setOnClickListener(onClickListener);
            v.setTag(position);
        }
        return v;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
