package com.solrotra.busservice.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.model.server_model.user_center.AdminContactInfo;
import com.solrotra.busservice.model.server_model.user_center.ContactInfo;

import java.util.ArrayList;

/**
 * 服务中心的管理员联系方式：分组是网点（名称、备注），子项是网点的管理员（姓名）。
 * 子项视图的 tag 是管理员电话（可能是逗号分隔的多个号码）。
 */
public class MyAdminContactInfoAdapter extends BaseExpandableListAdapter {
    private ArrayList<AdminContactInfo> mRecords = new ArrayList<AdminContactInfo>();
    private LayoutInflater inflater;

    public MyAdminContactInfoAdapter(Context context, ArrayList<AdminContactInfo> records) {
        inflater = LayoutInflater.from(context);
        if (records != null) {
            mRecords = records;
        }
    }

    @Override
    public int getGroupCount() {
        return mRecords.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mRecords.get(groupPosition).getArea_admins().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mRecords.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mRecords.get(groupPosition).getArea_admins().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bus_expand_group_my_service_center, null);
        }
        AdminContactInfo info = mRecords.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.area_name)).setText(info.getArea_name());
        ((TextView) convertView.findViewById(R.id.remark)).setText(info.getArea_note());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bus_expand_child_my_service_center, null);
        }
        ContactInfo contactInfo = mRecords.get(groupPosition).getArea_admins().get(childPosition);
        ((TextView) convertView.findViewById(R.id.name)).setText(contactInfo.getName());
        convertView.setTag(contactInfo.getPhone_num());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
