/*
 * Lists Route records, each row showing the route's name and a type name derived from its stid.
 * The Route object is tagged onto the name view so a click handler can read it back. Rows are
 * recycled through a ViewHolder kept in the convert view's tag, which avoids repeated findViewById
 * calls.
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
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.model.server_model.login.Route;

import java.util.ArrayList;

public class SubrouteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Route> mRecords;
    private String mCurSid;


    public class ViewHolder {
        public TextView sname;
        public TextView stype;
    }

    /**
     * The list is kept by reference, so getCount and getView reflect whatever it holds when the
     * list view next asks; it must not be null.
     */
    public SubrouteAdapter(Activity activity,
                           ArrayList<Route> cardRecords,
                           String curSid) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRecords = cardRecords;
        mCurSid = curSid;

    }

    @Override
    public int getCount() {
        return mRecords.size();
    }//总条数

    @Override
    public Object getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // On a row's first use the layout is inflated and both text views are cached in a holder.
        // Recycled rows fetch the holder from the tag, and every field is rebound below, so no
        // stale name or type stays on screen.
        if (convertView == null) {
            // 通过加载xml文件的方式将一个xml文件理解成为一个view对象
            convertView = mInflater.inflate(
                    R.layout.bus_listview_subroute_item, null);
            holder = new ViewHolder();

            holder.sname = (TextView) convertView.findViewById(R.id.sname);
            holder.stype = (TextView) convertView.findViewById(R.id.stypeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取数据集合中位置是position所对应的元素
        Route record = mRecords.get(position);
        // The route's stid is turned into the label text through StringUtil.getStypeName.
        String stype = record.getStid();
        String stypeName = StringUtil.getStypeName(stype);

        holder.sname.setText(record.getSname());

        // 视图上绑定一个数据Model
        holder.sname.setTag(record);

        // 显示线路类型名称
        holder.stype.setText(stypeName);

        return convertView;
    }
}
