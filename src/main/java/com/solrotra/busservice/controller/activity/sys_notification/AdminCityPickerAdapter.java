/*
 * Feeds an expandable list whose groups are the cities in mCities and whose children are each
 * city's areas. A group row shows the city name. A child row shows the area name and clears the
 * route type text. Each child row also carries as its tag a new AdminCityArea holding the city's
 * cid and name and a one-element area list, so a click handler can read the chosen city and area
 * from the view alone. setData replaces the whole list and refreshes the display.
 */
package com.solrotra.busservice.controller.activity.sys_notification;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.user_center.AdminCityArea;
import com.solrotra.busservice.model.server_model.user_center.Area;

import java.util.ArrayList;

/**
 * 分组是管理员可管理的城市，子项是城市下的地区。子项视图的 tag 是只含该地区的 AdminCityArea
 * （城市 cid、名称 + 选中的地区），AdminCityPickerActivity 点击时读取。
 */
public class AdminCityPickerAdapter extends BaseExpandableListAdapter {
    /**
     * Starts as an empty list so the counts work when the constructor receives null.
     */
    private ArrayList<AdminCityArea> mCities = new ArrayList<AdminCityArea>();
    private LayoutInflater inflater;

    public AdminCityPickerAdapter(Activity activity, ArrayList<AdminCityArea> cities) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (cities != null) {
            mCities = cities;
        }
    }

    /**
     * Null becomes a new empty list, so getGroupCount never calls size on null; a non-null list is
     * held as passed, not copied.
     */
    public void setData(ArrayList<AdminCityArea> cities) {
        mCities = cities == null ? new ArrayList<AdminCityArea>() : cities;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mCities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getAreas never returns null, so a city without areas has zero children.
        return mCities.get(groupPosition).getAreas().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCities.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mCities.get(groupPosition).getAreas().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions, so the same id occurs under different groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered, and inflates without a parent.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.bus_exlistview_admin_city_picker_head_item, null);
        TextView city = (TextView) convertView.findViewById(R.id.city);
        city.setText(mCities.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.bus_exlistview_admin_route_picker_child_item, null);
        AdminCityArea city = mCities.get(groupPosition);
        Area area = city.getAreas().get(childPosition);

        TextView areaView = (TextView) convertView.findViewById(R.id.area);
        areaView.setText(area.getArea_name());
        TextView routeType = (TextView) convertView.findViewById(R.id.routeType);
        // Cleared on every bind so that a recycled row shows no stale route type.
        routeType.setText("");

        // 选择
        AdminCityArea cityArea = new AdminCityArea();
        // A fresh object is built on every bind so the tag always matches the area currently
        // shown, even after the row has been recycled.
        cityArea.setCid(city.getCid());
        cityArea.setName(city.getName());
        ArrayList<Area> areas = new ArrayList<Area>();
        areas.add(area);
        cityArea.setAreas(areas);
        convertView.setTag(cityArea);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
