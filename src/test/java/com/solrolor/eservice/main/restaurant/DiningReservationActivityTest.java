/*
 * Opens room booking for the first shop listed under 餐饮, waits until its room list has set the day
 * limit, then opens the date picker. The tests call the picker's date-set listener directly. They
 * check that a day before the third is refused, that the third through the eighth day are accepted
 * (each accepted day updates the date button and adds a fragment tagged with that date), and that
 * the ninth day is refused. A recreated screen is also checked for its two room rows.
 */
package com.solrolor.eservice.main.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.main.restaurant.common.Globalvariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The room booking screen of shop 201, from the launcher (Home → 餐饮 → the shop → 包间), and the day
 * its date picker lets one book: from the third day on, up to the shop's day limit (7 days, from its room list).
 */
@RunWith(RobolectricTestRunner.class)
public class DiningReservationActivityTest {

	private DiningReservationActivity screen;
	/**
	 * The listener that the screen gave the dialog, so that pick can report a date as if the user
	 * had chosen it.
	 */
	private DatePickerDialog.OnDateSetListener picked;
	private DatePickerDialog dialog;

	@Before
	public void openPicker() {
		Servers.startAll();
		// deadLine is static and outlives a test, so it is cleared first and the wait below only
		// passes once this screen has loaded it again.
		Globalvariable.deadLine = "";
		Activity main = AppRun.startLauncher();
		main.findViewById(R.id.home_dining_tv).performClick();
		AppRun.settle(300);
		ListView shops = main.findViewById(R.id.lv_restaurant_square_list);
		// Two restaurant rows are expected, and the first one is opened.
		AppRun.waitFor(() -> shops.getChildCount() == 2, 5000);
		shops.performItemClick(shops.getChildAt(0), 0, 0);
		Activity shop = AppRun.startNext(main);
		shop.findViewById(R.id.shop_main_room).performClick();
		screen = (DiningReservationActivity) AppRun.startNext(shop);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPagerDiningReserve);
		// The limit of "7" arrives with the room list, so the pager's adapter and the limit are
		// waited for together.
		AppRun.waitFor(() -> pager.getAdapter() != null && "7".equals(Globalvariable.deadLine), 5000);
		assertEquals("7", Globalvariable.deadLine);

		screen.findViewById(R.id.rb_select_date_picker).performClick();
		dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// The dialog's listener is read from its shadow instead of clicking through the picker.
		picked = shadowOf(dialog).getOnDateSetListenerCallback();
	}

	private static Calendar inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		return c;
	}

	/** Picks the day that many days from today; gives the toast shown, or null. */
	private String pick(int days) {
		ShadowToast.reset();
		Calendar c = inDays(days);
		// Calendar.MONTH is zero-based, as onDateSet expects, so the month is passed without
		// adjustment.
		picked.onDateSet(dialog.getDatePicker(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		AppRun.settle(100);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String raw(int days) {
		Calendar c = inDays(days);
		// The month is shifted to one-based, and single-digit months and days are not padded,
		// which matches how the screen writes the date.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	private String dateButton() {
		return ((TextView) screen.findViewById(R.id.rb_select_date_picker)).getText().toString();
	}

	@Test
	public void bookingDayRunsFromTheThirdDayToTheDeadline() {
		Calendar third = inDays(3);
		// The picker opens on the third day from today, and that is also its minimum date.
		assertEquals(third.get(Calendar.DAY_OF_MONTH), shadowOf(dialog).getDayOfMonth());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(third.getTime()),
				new SimpleDateFormat("yyyy-MM-dd").format(dialog.getDatePicker().getMinDate()));

		// Day 2 is refused, and the button keeps its unpicked text.
		assertEquals("请选择3天后的日期", pick(2));
		assertEquals("预订日期\n立即选择", dateButton());

		assertEquals(null, pick(3));
		assertEquals("选择日期\n" + raw(3), dateButton());
		// Each accepted day adds a fragment tagged "date:" plus its unpadded date.
		assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("date:" + raw(3)));

		// A limit of 7 still accepts day 8, three days after today plus the limit of 7 counted to
		// the eighth day, while day 9 is refused with a toast naming day 8's date and the button
		// keeps day 8.
		assertEquals(null, pick(8));
		assertEquals("选择日期\n" + raw(8), dateButton());
		assertEquals("预订日期须在" + new SimpleDateFormat("yyyy-MM-dd").format(inDays(8).getTime()) + "之前", pick(9));
		assertEquals("选择日期\n" + raw(8), dateButton());
	}

	@Test
	public void recreatedScreenListsTheRoomsAgain() {
		// the screen recreated by the system (as on a rotation)
		ActivityController<DiningReservationActivity> again = Robolectric.buildActivity(DiningReservationActivity.class, screen.getIntent()).setup();
		AppRun.settle(1500);
		Activity recreated = again.recreate().get();
		assertTrue(AppRun.waitFor(() -> {
			// Only a list that is shown counts, and it must have both of the room rows.
			View list = AppRun.shownView(recreated.getWindow().getDecorView(), R.id.pullDiningReserveListView);
			return list != null && ((ListView) list).getChildCount() == 2;
		}, 5000));
	}
}
