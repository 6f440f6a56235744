/*
 * Runs the reservation screen: a banner pager filled from a server request, a row of day buttons
 * for the coming days, and a list fragment for the chosen date. On create it reads type, mid and
 * shopName from the intent, posts the banner request and wires the date-picker button. onResume
 * and the request callback both run getDateList, which labels the day buttons and checks the first
 * one, so the checked-change listener builds a DiningReserveFrag for that date. serviceTime, reset
 * by the callback, is the base for the picker's earliest date and for the range checks in
 * showDateDialog. A chosen date replaces the fragment held in the list container.
 */
package com.solrolor.eservice.main.restaurant;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.ViewPageAdapter;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseFragmentActivity;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.ViewPageDataHandler;
import com.solrolor.eservice.common.listener.ViewPageDotsListener;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.frag.DiningReserveFrag;
import com.solrolor.eservice.main.restaurant.common.ActionBarControl;
import com.solrolor.eservice.main.restaurant.common.DateUtils;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;
import com.solrolor.eservice.main.restaurant.common.StringUtils;
import com.solrolor.eservice.utils.ConnectUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宴会餐预订Activity
 */
public class DiningReservationActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView tvTitle;
	private ImageView ivBack;
	/**
	 * One field per day slot; setFragmentTag stores each fragment it builds here, but every
	 * selection still builds a new one.
	 */
	private DiningReserveFrag firstFrag, secondFrag, thirdFrag, fourthFrag, fiveFrag, sexthFrag, seventhFrag;
	private FragmentTransaction transaction;
	private Fragment fragment;
	private int type;
	
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton rbtnSelectDate;
	private String mid, shopName;
	/**
	 * Full labels for the seven days starting tomorrow, each a weekday or tomorrow label plus
	 * yyyy-MM-dd; the buttons show the shorter MM-dd form instead.
	 */
	private String[] dateList = new String[7]; //日期数组
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
	 */
	private String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六", };
	/**
	 * The yyyy-MM-dd date of each of the seven day slots, passed to the fragment and used in its
	 * tag.
	 */
	private String[] dateTime = new String[7];
	private ViewPageDotsListener pageDotsListener = null;
	private List<View> imageViews = null;
	private List<ImageView> dots = null;
	private String selectedTime; 
	private int currentYear, currentMonth, currentDay;
	private List<String> titleList = new ArrayList<String>();
	private String liniDate;
	/**
	 * Starts one day ahead of now; the request callback resets it to the current time, and
	 * showDateDialog and initCurrentTime measure their limits from it.
	 */
	private String serviceTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24));
	/**
	 * Earliest date the picker allows: midnight of serviceTime's day plus three days, set by
	 * initCurrentTime.
	 */
	private Date minSelectDate;
	/**
	 * Time of day as HH:mm:ss, taken from the day loop in getDateList and handed to every fragment
	 * built here.
	 */
	private String currentTime;
	private boolean hasSelectedTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: they get their data only through their constructors.
		super.onCreate(null);
		setContentView(R.layout.layout_dining_reservation);
		
		initHeadView();
		initView();
	}

	private void initHeadView() {
		// Type 1 or 2 picks the selector text here and the imgType of the banner request; any
		// other value leaves both unset.
		type = getIntent().getIntExtra("type", 0);
		mid = getIntent().getStringExtra("mid");
		shopName = getIntent().getStringExtra("shopName");
		View view = findViewById(R.id.layout_actionbar);
		ActionBarControl actionBarControl = new ActionBarControl(this, (ViewGroup) view);
		actionBarControl.setNoLocationNavigation("宴会餐预订");
		TextView tvSelector = (TextView) findViewById(R.id.tv_dining_reservation_selector);
		if (type == 1) 
			tvSelector.setText(R.string.dining_reserve_select_room);
		else if (type == 2) 
			tvSelector.setText("选择宴会餐");
	}

	private void initView() {
		ComParamsSet.setAdvViewPagerHeight(this, (RelativeLayout) findViewById(R.id.frag_main_border));
		// The banner request sends mid, so it must run after initHeadView has read it from the
		// intent.
		httpPost(1);
		viewPager = (ViewPager) findViewById(R.id.viewPagerDiningReserve);
		radioGroup = (RadioGroup) findViewById(R.id.rg_reservation_select_date);
		// Not restored either: the check in onResume then builds the first day's fragment again.
		radioGroup.setSaveFromParentEnabled(false);
		rbtnSelectDate = (RadioButton) findViewById(R.id.rb_select_date_picker);
		ComParamsSet.setDiningDateWeight(this, rbtnSelectDate);
		rbtnSelectDate.setText("预订日期\n立即选择");
		rbtnSelectDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getDateList();
	}
	
	/**
	 * The tag is handed to AsyncRequst so the response is routed by the same number; tag 1 is the
	 * banner image request.
	 */
	private void httpPost(int tag) {
		String relativeUrl = "";
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		if (tag == 1) {
			try {
				object.put("mid", mid);
				if (type == 1) 
					object.put("imgType", 1);
				else if (type == 2) 
					object.put("imgType", 2);
				params.put("param", object);
				relativeUrl = "catering/1234/catering/GroupMealByFigure";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		ConnectUtil.postRequest(this, relativeUrl, params, new AsyncRequst(this, tag));
	}
	
	/**
	 * Carries the request tag so resultCallBack can tell which response it received.
	 */
	private class AsyncRequst extends AsyncCallBack {
		private int tag;
		public AsyncRequst(Context context, int tag) {
			super(context);
			this.tag = tag;
		}
		
		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				// The response's data object holds a data array of banner entries, read in
				// initViewPager; a missing key throws JSONException, which is only logged.
				JSONObject data = result.getJSONObject("data");
				if (tag == 1) {
					initViewPager(data);
					// Moves serviceTime from its tomorrow default to now, then recomputes the
					// picker's earliest date and the day buttons from it.
					serviceTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
					initCurrentTime();
					getDateList();
				} else if (tag == 2) {
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills dateTime, dateList and the button labels for the seven days after today, then checks
	 * the first button; it runs only when serviceTime is non-empty, though the day loop counts
	 * from the device clock.
	 */
	private void getDateList() {
		if (null != serviceTime && !serviceTime.equals("")) {
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dateTime = null;
			try {
				dateTime = sdFormat.parse(serviceTime);
			} catch (ParseException e) {
				e.printStackTrace();
				dateTime = new Date(System.currentTimeMillis());
			}						
			Calendar c = Calendar.getInstance();
			boolean isThisWeek = true;
			String []tempDateStringArray = new String[7];
			for (int i = 0; i < dateList.length; i ++) {
				// Adding before reading makes slot 0 tomorrow and slot 6 a week from today.
				c.add(Calendar.DAY_OF_YEAR, 1);
				Date date = c.getTime();
				String s = (new SimpleDateFormat("yyyy-MM-dd")).format(date);
				String tempDate = (new SimpleDateFormat("MM-dd")).format(date);
				
				this.dateTime[i] = s;
				// Each pass overwrites this, but all seven dates keep the same time of day, so the
				// last value equals the first.
				currentTime = (new SimpleDateFormat("HH:mm:ss")).format(date);
				
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day is 0 to 6 and
				// indexes weeks directly.
				int day = c.get(Calendar.DAY_OF_WEEK) - 1;
				if(day < 0){
					day = 0;
				}
				// Days after the first Sunday in the list get the next-week prefix, and slot 0 is
				// always labeled tomorrow. Example: if today is Friday, slot 0 is Saturday labeled
				// tomorrow, slot 1 is Sunday without prefix, slot 2 is Monday with the prefix.
				if (!isThisWeek) {
					dateList[i] = "下"+weeks[day] + "\n" + s;
					tempDateStringArray[i] = "下"+weeks[day] + "\n" + tempDate;
				} else {
					if(i == 0){
						dateList[i] = "明天" + "\n" + s;
						tempDateStringArray[i] = "明天" + "\n" + tempDate;
					}else{
						dateList[i] = weeks[day] + "\n" + s;
						tempDateStringArray[i] = weeks[day] + "\n" + tempDate;
					}
				}
				if (day == 0) {
					isThisWeek = false;
				}
			}
			// Skips the last child; the rest take the short labels in order, so the group may hold
			// at most eight children before tempDateStringArray runs out.
			for(int i = 0; i < radioGroup.getChildCount() - 1; i++){
				View view = radioGroup.getChildAt(i);
				ComParamsSet.setDiningDateWeight(this, view);
				RadioButton radioButton = (RadioButton) view;
				radioButton.setText(tempDateStringArray[i]);
			}
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					setTabSelect(checkedId);
				}
			});
			// Checking the first day fires the listener set above, which goes through setTabSelect
			// to setFragmentTag(0); RadioGroup fires only when the checked id changes, so a repeat
			// call with the first day already checked builds no new fragment.
			radioGroup.check(R.id.rb_select_date_first);
		}
	}
	
	/**
	 * Builds the banner pager from the entries under data, with one dot per entry from
	 * ViewPageDataHandler; with no entries the pager gets no adapter.
	 */
	public void initViewPager(JSONObject data) {
		try {
			JSONArray advArray = data.getJSONArray("data");
			int len = advArray.length();
			if (len >= 1) {
				LinearLayout pointLinear = (LinearLayout) findViewById(R.id.frag_main_dot_border_dining_reserve);
				ViewPageDataHandler vpDataHandler = new ViewPageDataHandler(this, pointLinear, 1);
				imageViews = vpDataHandler.getImgList(advArray, len);
				dots = vpDataHandler.getDots(len);
				viewPager.setAdapter(new ViewPageAdapter(imageViews));
				// The listener gets the dots and the pager, and is kept in pageDotsListener so its
				// timer can be started next.
				viewPager.setOnPageChangeListener(pageDotsListener = new ViewPageDotsListener(dots,viewPager, null, null));
				pageDotsListener.timeStart();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Returns one inflated image view per entry; with exactly two entries the pair is added twice,
	 * so entries a and b give a, b, a, b.
	 */
	public List<View> getImgList(JSONArray advArray, int len) {
		List<View> imageViews = new ArrayList<View>();
		imageViews.clear();
		addImages(advArray, len, imageViews);
		if (len == 2)
			addImages(advArray, len, imageViews);
		return imageViews;
	}

	/**
	 * Inflates each item without a parent and appends it to the given list; an entry without
	 * imgUrl throws JSONException and is skipped while the rest still load.
	 */
	@SuppressLint("InflateParams")
	private void addImages(JSONArray advArray, int len, List<View> imageViews) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < len; i++) {
			try {
				View view = mInflater.inflate(R.layout.item_viewpager_image, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_viewpager_image);
				String imageUrl = String.valueOf(advArray.getJSONObject(i).get("imgUrl"));
				BaseApplication.imageLoader.displayImage(imageUrl, imageView,BaseApplication.advOptions);
				imageViews.add(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @title setTabSelect
	 * @description 切换导航栏
	 * @param id
	 */
	protected void setTabSelect(int id) {
		// Only the first three day buttons are mapped, to slots 0 to 2; other ids leave the list
		// unchanged.
		switch (id) {
		case R.id.rb_select_date_first:
			setFragmentTag(0);
			break;
		case R.id.rb_select_date_second:
			setFragmentTag(1);
			break;
		case R.id.rb_select_date_third:
			setFragmentTag(2);
			break;
		} 
	}
	
	/**
	 * Builds a new fragment for slot time, which must be 0 to 6 to index dateTime, and swaps it
	 * into the list container tagged with that slot's date.
	 */
	private void setFragmentTag(int time) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (time) {
			case 0:
				fragment = new DiningReserveFrag(this, dateTime[time], currentTime, type, mid, shopName);
				firstFrag = (DiningReserveFrag) fragment;
				break;
			case 1:
				fragment = new DiningReserveFrag(this, dateTime[time], currentTime, type, mid, shopName);
				secondFrag = (DiningReserveFrag) fragment;
				break;
			case 2:
				fragment = new DiningReserveFrag(this, dateTime[time], currentTime, type, mid, shopName);
				thirdFrag = (DiningReserveFrag) fragment;
				break;
			case 3:
				fragment = new DiningReserveFrag(this, dateTime[time], currentTime, type, mid, shopName);
				fourthFrag = (DiningReserveFrag) fragment;
				break;
			case 4:
				fragment = new DiningReserveFrag(this, dateTime[time], currentTime, type, mid, shopName);
				fiveFrag = (DiningReserveFrag) fragment;
				break;
			case 5:
				fragment = new DiningReserveFrag(this, dateTime[time], currentTime, type, mid, shopName);
				sexthFrag = (DiningReserveFrag) fragment;
				break;
			case 6:
				fragment = new DiningReserveFrag(this, dateTime[time], currentTime, type, mid, shopName);
				seventhFrag = (DiningReserveFrag) fragment;
				break;
		} 
		// replace removes whatever the container held, including a fragment built from the date
		// picker.
		transaction.replace(R.id.fl_dining_reserve_list, fragment, "date:" + dateTime[time]);
		transaction.commit();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left_back:
				this.finish();
				break;
		}
	}
	
	/**
	 * Opens a date picker at the last chosen or earliest allowed date and checks the pick against
	 * serviceTime before showing that date's list.
	 */
	@SuppressLint("NewApi")
	private void showDateDialog(){
		// setMinDate below needs minSelectDate, so it is computed here if the request callback has
		// not run yet.
		if (minSelectDate == null)
			initCurrentTime();
		MyDatePickerDialog dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dateTime = null;
				try {
					dateTime = sdFormat.parse(serviceTime);
				} catch (ParseException e) {
					dateTime = new Date(System.currentTimeMillis());
				}
				// Anything up to serviceTime plus two days is refused. Example: with serviceTime
				// on day 10 at 14:00, day 12 at midnight lies before day 12 at 14:00 and is
				// refused, while day 13 passes.
				long time1 = dateTime.getTime() + 1000 * 60 * 60 * 24 * 2;
				Date dateTime1 = new Date(time1);
				// The picker's month is 0-based, hence the +1, and parts are not zero-padded:
				// monthOfYear 2 and dayOfMonth 5 give the year followed by -3-5.
				String selDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " 00:00:00";
				Date selDateTime = null;
				try {
					selDateTime = sdFormat.parse(selDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String inidateStr = liniDate + " 00:00:00";
				Date inidate = null; 
				try {
					inidate = sdFormat.parse(inidateStr);
				} catch (ParseException e) {
					// When liniDate does not parse, the upper bound is
					// DateUtils.getNextDay(dateTime) plus Globalvariable.deadLine whole days, an
					// empty deadLine counting as zero. The long factors keep the sum from
					// overflowing int: a deadLine of 30 adds 2,592,000,000 ms, above the int
					// maximum.
					long temp = DateUtils.getNextDay(dateTime).getTime() + (Integer.parseInt(StringUtils.isEmpty(Globalvariable.deadLine) ? "0" : Globalvariable.deadLine)) * 24L * 60L * 60L * 1000L;
					inidate = new Date(temp);
				}
				if (selDateTime.getTime() <= dateTime1.getTime())
					Toast.makeText(DiningReservationActivity.this, "请选择3天后的日期", 2000).show();
				else if (selDateTime.getTime() > inidate.getTime()) {
					if (StringUtils.isEmpty(Globalvariable.deadLine)) {
						Toast.makeText(DiningReservationActivity.this, "未设置截止日期", 2000).show();
					} else {
						Toast.makeText(DiningReservationActivity.this, "预订日期须在" + DateUtils.dateToString(inidate) + "之前", 2000).show();
					}
				} else {
				    // Past both checks; the date is kept in currentYear, currentMonth and
				    // currentDay so the next dialog opens on it, and the fragment gets the
				    // unpadded selectedTime rather than a padded dateTime entry.
				    selectedTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				    currentYear = year;
				    currentMonth = monthOfYear;
				    currentDay = dayOfMonth;
				    rbtnSelectDate.setText("选择日期\n" + selectedTime);
				    hasSelectedTime = true;
					fragment = new DiningReserveFrag(DiningReservationActivity.this, selectedTime, currentTime, type, mid, shopName);
					transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.fl_dining_reserve_list, fragment, "date:" + selectedTime);
					transaction.commit();
				}
			}
		}, currentYear, currentMonth, currentDay);
		DatePicker datePicker = dialog.getDatePicker();
		// The picker also blocks days before minSelectDate, matching the three-day check in
		// onDateSet.
		datePicker.setMinDate(minSelectDate.getTime());
	    dialog.show();
	}
	
	private class MyDatePickerDialog extends DatePickerDialog {

	    public MyDatePickerDialog(Context context, OnDateSetListener callBack,
	            int year, int monthOfYear, int dayOfMonth) {
	        super(context, callBack, year, monthOfYear, dayOfMonth);
	    }

	    /**
	     * Leaving out super.onStop() keeps DatePickerDialog's own stop handling from running when
	     * the dialog closes.
	     */
	    @Override
	    protected void onStop() {
	        // 不对onStop()方法做任何操作
	    }
	}
	
	/**
	 * Sets minSelectDate and the dialog's opening year, month and day. Parsing serviceTime with a
	 * date-only pattern ignores the trailing time, so the base is midnight; the device clock is
	 * used if parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initCurrentTime() {
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateTime = null;
		try {
			dateTime = sdFormat.parse(serviceTime);
		} catch (ParseException e) {
			dateTime = new Date(System.currentTimeMillis());
		}
		
		// 3天后当日 至 之后的所有日期
		minSelectDate = new Date(dateTime.getTime() + (1000 * 60 * 60 * 24 * 3));
    	// Example: serviceTime on day 10 at 14:30 gives midnight of day 10, plus 259,200,000 ms,
    	// midnight of day 13; Calendar.MONTH is 0-based, as the DatePicker constructor expects.
    	Calendar c = Calendar.getInstance();
    	c.setTime(minSelectDate);
		currentYear = c.get(Calendar.YEAR);
	    currentMonth = c.get(Calendar.MONTH);
	    currentDay = c.get(Calendar.DAY_OF_MONTH);
	}
}
