/*
 * Feeds a popup list with map search suggestions. setData swaps in a suggestion list and notifies
 * the list view. getCount and getView then render one row per suggestion, showing its key and
 * district, or a single gray not-found row when the list is empty. Data rows carry the suggestion
 * on the title view's tag and their position on the row's tag, and all share the click listener
 * given to setOnClickListener, so the caller can tell which suggestion was tapped.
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

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.solrolor.eservice.R;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowMapSuggestionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Activity activity;
    private View.OnClickListener onClickListener;
    private List<SuggestionResult.SuggestionInfo> suggList = new ArrayList<SuggestionResult.SuggestionInfo>();


    public class ViewHolder {
        public Button bt;
        public TextView title;
        public TextView text;
    }

    public PopupWindowMapSuggestionAdapter(Activity activity) {
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    /**
     * The adapter keeps the caller's list itself rather than a copy, so later changes the caller
     * makes to that list show up on the next redraw.
     */
    public void setData(List<SuggestionResult.SuggestionInfo> suggInfoList) {
        suggList.clear();
        suggList = new ArrayList<SuggestionResult.SuggestionInfo>();
        suggList = suggInfoList;
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so getView can draw the not-found placeholder; for
        // example, 0 suggestions give 1 row, while 3 suggestions give 3 rows.
        return suggList.size() == 0 ? 1 : suggList.size();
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
        // A new row is inflated on every call instead of reusing convertView, so the gray colour
        // and hidden district set on the placeholder never carry over into a data row.
        View v	= mInflater.inflate(R.layout.bus_listview_map_search_popupwindow_item, null);

        TextView textView1 = (TextView) v.findViewById(R.id.textView1);
        TextView textView2 = (TextView) v.findViewById(R.id.textView2);

        // The placeholder row gets no click listener and no tags, and its title is made
        // non-clickable, so taps on it never reach the caller's listener.
        if (suggList.size() == 0){
            textView1.setText("抱歉，未找到相关信息");
            textView1.setTextColor(activity.getResources().getColor(R.color.gray_text));
            textView1.setClickable(false);
            textView2.setVisibility(View.GONE);
        }
        else{
            SuggestionResult.SuggestionInfo suggestionInfo = suggList.get(position);
            String strSuggName = "";
            // A null key or district falls back to an empty string, so the row shows blank text
            // instead of the word null.
            if (suggestionInfo.key != null) {
                strSuggName = suggestionInfo.key;
            }
            textView1.setText(strSuggName);
            textView1.setTag(suggestionInfo);

            String strSuggDistrict = "";
            if (suggestionInfo.district != null){
                strSuggDistrict = suggestionInfo.district;
            }
            textView2.setText(strSuggDistrict);

            // Each row captures the listener held in the field when it is built, so a listener set
            // later only reaches rows drawn after that.
            v.setOnClickListener(onClickListener);
            v.setTag(position);
        }
        return v;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
