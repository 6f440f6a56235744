/*
 * Shows one page at a time of reservable rooms (type 1) or group meals (type 2) for a shop and a
 * date. Each request posts mid, the joined date and time, pageIndex and pageSize to an endpoint
 * chosen by type. The callback closes any pull indicator, and initListData then either replaces or
 * extends the list. showPage turns pull-up on only while more pages remain. Each row's lunch and
 * dinner buttons are clickable only when the status reads "预定" or "预订". Those buttons open the
 * room or group-meal booking screen with the fixed times 11:30:00 or 17:30:00. pageIndex, list and
 * adapter persist across refreshes, page loads and resumes.
 */
package com.solrolor.eservice.main.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.restaurant.GroupMealDetailActivity;
import com.solrolor.eservice.main.restaurant.RoomOrderActivity;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiningReserveFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private View view;
	private PullToRefreshLayout layout;
	private PullableListView listView;
	private int pageSize = 10;
	/**
	 * Zero-based page number: reset to 0 on refresh and resume, incremented on load more.
	 */
	private int pageIndex = 0;
	/**
	 * isFreshing and isLoading are set before a request, so the callback knows which indicator to
	 * close.
	 */
	private boolean isFreshing = false;
	private boolean isLoading = false;
	private String dateTime;
	private int type;
	private Activity activity;
	private String mid;
	private String currentTime;
	private String shopName;

	/**
	 * Null until the first response with rows; after that the same list is cleared or extended,
	 * and the adapter is only notified.
	 */
	private List<Map<String, Object>> list;
	private CommAdapter<String> adapter;

	/**
	 * Needs a non-default constructor, so the system cannot rebuild this fragment from saved
	 * state; DiningReservationActivity does not restore it and builds a new one.
	 */
	public DiningReserveFrag(Activity activity, String dateTime, String currentLunchTime, int type, String mId,
			String shopName) {
		this.dateTime = dateTime;
		this.type = type;
		this.activity = activity;
		this.mid = mId;
		this.currentTime = currentLunchTime;
		this.shopName = shopName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_dining_reserve, container, false);
		initView();
		return view;
	}

	private void initView() {
		layout = (PullToRefreshLayout) view.findViewById(R.id.pullDiningReserveLayout);
		listView = (PullableListView) view.findViewById(R.id.pullDiningReserveListView);
		layout.setOnRefreshListener(this, true);
		listView.setPullDown(true);
		// Pull-up starts disabled; showPage enables it once a response shows further pages.
		listView.setPullUp(false);
		httpPost(1, getString(R.string.refreshing));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, starting again from the first page.
		pageIndex = 0;
		httpPost(1, getString(R.string.refreshing));
	}

	/**
	 * With a tag other than 1 or a type other than 1 or 2 the URL stays empty but the request is
	 * still sent.
	 */
	private void httpPost(int tag, String msg) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		if (tag == 1) {
			try {
				obj.put("mid", mid);
				// Sent as the date and the time joined by a single space.
				obj.put("time", dateTime + " " + currentTime);
				obj.put("pageIndex", pageIndex);
				obj.put("pageSize", pageSize);
				params.put("param", obj);

				if (type == 1) {
					relativeUrl = "catering/1234/catering/queryBoxReservationList";
				} else if (type == 2) {
					relativeUrl = "catering/1234/catering/qureyGroupMealsReservationList";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequst(getActivity(), tag, msg));
	}

	/**
	 * Case trace: rowCount 0 with no list yet does nothing. rowCount 0 with a list clears it and
	 * shows the empty list. pageIndex 0 with a list clears it before appending, so a refresh
	 * replaces the rows. pageIndex above 0 appends the new page after the earlier ones.
	 */
	public void initListData(JSONObject object) throws JSONException {
		int rowCount = object.getInt("rowCount");
		if (!(rowCount < 1 && list == null)) {
			if ((rowCount < 1 && list != null) || (pageIndex < 1 && list != null)) {
				list.clear();
			}
			JSONArray array = object.getJSONArray("data");
			showPage(rowCount);
			initListView(array);
		}
	}

	private void initListView(JSONArray array) {
		if (list == null) {
			list = BasicTool.jsonArrToList(array.toString());
		} else {
			list.addAll(BasicTool.jsonArrToList(array.toString()));
		}
		System.out.println(list.size());
		if (!list.isEmpty()) {
			// The first row's deadline, taken after any clear, is published in
			// Globalvariable.deadLine.
			Globalvariable.deadLine = "" + list.get(0).get("deadline");
		}
		// The adapter is built over the list once; later pages only notify it.
		if (adapter == null) {
			adapter = getAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private CommAdapter<String> getAdapter() {
		adapter = new CommAdapter<String>(activity, list, R.layout.item_dining_reserve_list) {

			@Override
			public void convert(CommViewHolder holder, final Map<String, Object> item) {
				ImageView ico = (ImageView) holder.getView(R.id.item_dining_reserve_ico);
				TextView name = (TextView) holder.getView(R.id.item_dining_reserve_name);
				TextView lunch = (TextView) holder.getView(R.id.item_dining_reserve_lunch);
				TextView dinner = (TextView) holder.getView(R.id.item_dining_reserve_dinner);
				ComParamsSet.setSetDiningListImage(getActivity(), ico);
				BaseApplication.imageLoader.displayImage(String.valueOf(item.get("image")), ico,
						BaseApplication.options);
				name.setText(String.valueOf(item.get("name")));

				// Status keys differ by type; any other type yields "", which disables the button.
				final String lunchStatus;
				if (type == 1) {// 包厢
					lunchStatus = String.valueOf(item.get("boxLunch"));
				} else if (type == 2) {// 团餐
					lunchStatus = String.valueOf(item.get("groupMealsLunch"));
				} else {
					lunchStatus = "";
				}
				// Sent as boxId for rooms and as groupId for group meals.
				final String id = String.valueOf(item.get("id"));
				// Both spellings count as open for booking.
				if (lunchStatus.equals("预定") || lunchStatus.equals("预订")) {
					lunch.setEnabled(true);
					lunch.setText(R.string.dining_reserve);
					lunch.setBackgroundResource(R.drawable.bg_dining_reservation);
					// A recycled row can keep this listener, but setEnabled(false) in the other
					// branch stops it firing.
					lunch.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (type == 1) {// 包厢
									Intent intent = new Intent(getActivity(), RoomOrderActivity.class);
									intent.putExtra("boxId", id);
									intent.putExtra("dateTime", dateTime);
									intent.putExtra("time", "11:30:00");
									intent.putExtra("mid", mid);
									intent.putExtra("shopName", shopName);
									startActivity(intent);
								} else if (type == 2) {// 团餐
									Intent intent = new Intent(activity, GroupMealDetailActivity.class);
									intent.putExtra("groupId", id);
									intent.putExtra("dateTime", dateTime);
									intent.putExtra("time", "11:30:00");
									intent.putExtra("mid", mid);
									intent.putExtra("shopName", shopName);
									// The group-meal lunch intent also carries the whole row as
									// JSON; a conversion error is caught below and no screen
									// opens.
									intent.putExtra("productData", BasicTool.mapToJsonObj(item).toString());
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					lunch.setEnabled(false);
					lunch.setText(R.string.dining_reserve_finish);
					lunch.setBackgroundResource(R.drawable.bg_dining_reserve_finish);
				}

				final String dinnerStatus;
				if (type == 1) {// 包厢
					dinnerStatus = String.valueOf(item.get("boxDinner"));
				} else if (type == 2) {// 团餐
					dinnerStatus = String.valueOf(item.get("groupMealsDinner"));
				} else {
					dinnerStatus = "";
				}
				if (dinnerStatus.equals("预定") || dinnerStatus.equals("预订")) {
					dinner.setEnabled(true);
					dinner.setText(R.string.dining_reserve);
					dinner.setBackgroundResource(R.drawable.bg_dining_reservation);
					dinner.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								if (type == 1) {// 包厢
									Intent intent = new Intent(getActivity(), RoomOrderActivity.class);
									intent.putExtra("dateTime", dateTime);
									intent.putExtra("time", "17:30:00");
									intent.putExtra("boxId", id);
									intent.putExtra("mid", mid);
									intent.putExtra("shopName", shopName);
									startActivity(intent);
								} else if (type == 2) {// 团餐
									Intent intent = new Intent(activity, GroupMealDetailActivity.class);
									intent.putExtra("groupId", id);
									intent.putExtra("dateTime", dateTime);
									intent.putExtra("time", "17:30:00");
									intent.putExtra("mid", mid);
									intent.putExtra("shopName", shopName);
									startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					dinner.setEnabled(false);
					dinner.setText(R.string.dining_reserve_finish);
					dinner.setBackgroundResource(R.drawable.bg_dining_reserve_finish);
				}
			}
		};
		return adapter;
	}

	private void showPage(int rowCount) {
		// Yields the last zero-based page index. Example: rowCount 25 and pageSize 10 give
		// ceil(2.5) - 1 = 2, so pull-up stays on for pageIndex 0 and 1 and turns off at 2.
		// rowCount 0 gives -1, which keeps pull-up off.
		int pageCount = (int) Math.ceil((double) rowCount / (double) pageSize) - 1;
		if (pageCount > pageIndex) {
			listView.setPullUp(true);
		} else {
			listView.setPullUp(false);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageIndex = 0;
		isFreshing = true;
		httpPost(1, getString(R.string.refreshing));
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The index advances before the request, so the callback treats the response as the next
		// page to append.
		pageIndex++;
		isLoading = true;
		httpPost(1, getString(R.string.refreshing));
	}

	private class AsyncRequst extends AsyncCallBack {

		private int tag;
		private String msg;

		public AsyncRequst(Context context, int tag, String msg) {
			super(context);
			this.tag = tag;
			this.msg = msg;
		}

		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// The indicators close before parsing, so they close even when the data is
				// malformed.
				if (isFreshing) {
					layout.refreshFinish(0);
					isFreshing = false;
				}
				if (isLoading) {
					layout.loadmoreFinish(0);
					isLoading = false;
				}
				JSONObject data = result.getJSONObject("data");
				// A missing data object, rowCount or data array throws, and the JSONException is
				// caught below, leaving the list unchanged.
				initListData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getLoadingMsg() {
			return msg;
		}
	}
}
