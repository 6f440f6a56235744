/*
 * Adapts a list of MainRoute groups to an ExpandableListView. Each group row shows a station name
 * with a coloured approval suffix and a cancel control, and each child row shows one sub-route.
 * When data is non-empty, one extra group is appended that shows a fixed tip view and has no
 * children. Tapping cancel opens a confirm dialog; on confirm, the group position is reported to
 * the OnClickCancelBtn listener, which must be set before then. The data list is held by
 * reference, so the owner mutates it and calls notifyDataSetChanged.
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.base.ui.dialog.CustomDialog;
import com.solrotra.busservice.common.util.StringUtil;
import com.solrotra.busservice.common.util.UIUtil;
import com.solrotra.busservice.model.server_model.login.MainRoute;
import com.solrotra.busservice.model.server_model.login.Route;

import java.util.ArrayList;

public class RegistedStationAdapter extends BaseExpandableListAdapter {
	private ArrayList<MainRoute> data = new ArrayList<>();
	private Activity activity;
	private OnClickCancelBtn onClickCancelBtn;
	/**
	 * Inflated once in the constructor and returned for the tip group every time.
	 */
	View tipsView = null;

	public RegistedStationAdapter(FragmentActivity activity,
			ArrayList<MainRoute> data) {
		this.activity = activity;
		this.data = data;
		tipsView = ((LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.bus_listview_item_bus_tip, null);
	}

	/**
	 * Only replaces the reference; the caller must still call notifyDataSetChanged.
	 */
	public void setData(ArrayList<MainRoute> data) {
		this.data = data;
	}

	public void setOnClickCancelBtn(OnClickCancelBtn onClickCancelBtn) {
		this.onClickCancelBtn = onClickCancelBtn;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getSubRoutes().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// This fresh holder is kept only when a view is inflated; a recycled view reuses the
		// holder stored in its tag.
		ChildViewHolder holder = new ChildViewHolder();
		if (convertView == null) {
			convertView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							R.layout.bus_route_register_item_layout_hava_footer,
							null);
			holder.headLine = convertView.findViewById(R.id.headLine);
			holder.sname = (TextView) convertView.findViewById(R.id.sname);
			holder.start_time = (TextView) convertView
					.findViewById(R.id.start_time);
			holder.weeks = (TextView) convertView.findViewById(R.id.weeks);
			holder.start_node = (TextView) convertView
					.findViewById(R.id.start_node);
			holder.end_node = (TextView) convertView.findViewById(R.id.end_node);
			holder.footLine = convertView.findViewById(R.id.footLine);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The separator above a child is hidden for the first child of a group, so lines appear
		// only between sub-routes. The footer line is always hidden.
		if (childPosition == 0) {
			holder.headLine.setVisibility(View.GONE);
		} else {
			holder.headLine.setVisibility(View.VISIBLE);
		}
		holder.footLine.setVisibility(View.GONE);

		Route route = data.get(groupPosition).getSubRoutes().get(childPosition);

		holder.sname.setText(route.getSname());
		holder.start_time.setText(route.getStart_time());
		holder.weeks.setText(StringUtil.getWeeks(route.getWeeks()));
		holder.start_node.setText(route.getStart_node());
		holder.end_node.setText(route.getEnd_node());
		// The Route is stored on sname so the fragment's child click handler can read it back.
		holder.sname.setTag(route);
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The tip group at index data.size() reports zero children.
		return groupPosition >= data.size() ? 0 : data.get(groupPosition)
				.getSubRoutes().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group objects are just their positions, matching the ids returned by getGroupId.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		// Adds one extra group for the tip view. For example, 3 routes give 4 groups, while no
		// routes give 0, so the tip is not shown.
		return data.size() > 0 ? data.size() + 1 : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (groupPosition >= data.size()) {
			return this.tipsView;
		} else {
			// A recycled view without a tag is the tip view, which has no holder, so it is dropped
			// and a group row is inflated instead.
			if (convertView != null && convertView.getTag() == null) {
				convertView = null;
			}
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								R.layout.bus_expandablelistview_regist_station_group,
								null);
				holder = new GroupViewHolder();
				// 站点名称
				holder.sta_name = (TextView) convertView
						.findViewById(R.id.sta_name);
				// 审批状态
				holder.approved = (TextView) convertView
						.findViewById(R.id.approved);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			TextView station_name_TV = holder.sta_name;
			String sta_name = data.get(groupPosition).getSta_name();
			String approved = data.get(groupPosition).getApproved();
			String approved_name = data.get(groupPosition).getApproved_name();

			station_name_TV.setText(sta_name);

			// The approval name follows the station name with a leading dash. For example, station
			// "A" with approval name "B" reads "A-B", and only "-B" is coloured: black when
			// approved is "1", red otherwise.
			SpannableString spanStr = new SpannableString("-" + approved_name);
			int colorMain;
			if (approved.equals("1")) {
				colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.black);
			} else {
				colorMain = UIUtil.getColorById(com.solrotra.busservice.R.color.red);
			}

			spanStr.setSpan(new ForegroundColorSpan(colorMain), 0,
					spanStr.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			station_name_TV.append(spanStr);

			TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
			// The position is stored on the cancel view and read back on tap, because the click
			// listener is re-created on each bind.
			cancel.setTag(groupPosition);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickCancelButton(v);
				}
			});

			return convertView;
		}

	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Chooses the dialog text from the group's approval state: a group whose approved value is "1"
	 * gets a longer warning instead of the plain confirmation.
	 */
	private void onClickCancelButton(final View v) {
		String showText = "您确认要取消该线路吗";
		int position = (Integer) v.getTag();
		if (data.get(position).getApproved().equals("1")) {
			showText = "若取消线路，所有已通过、已调配的线路都将一起被取消，会被告知管理员，且将影响您再次申请的审批结果，确定取消吗";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(showText);
		builder.setTitle("提示");
		// 设置Positive按钮资源
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position is read from the view's tag at confirm time and passed to
						// the owning listener, which performs the cancellation.
						onClickCancelBtn.onClick((Integer) v.getTag());
						dialog.dismiss();
					}
				});
		// 设置Negative按钮资源
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Receives the group position of a confirmed cancel.
	 */
	public interface OnClickCancelBtn {
		void onClick(int groupPosition);
	}

	public static class GroupViewHolder {
		public TextView sta_name;
		public TextView approved;

	}

	/**
	 * Holds a child row's views; headLine and footLine are separators toggled by position in
	 * getChildView.
	 */
	public static class ChildViewHolder {
		public View headLine;
		public TextView sname;
		public TextView start_time;
		public TextView weeks;
		public TextView start_node;
		public TextView end_node;
		public View footLine;
	}

}
