/*
 * Drives the e-service app under Robolectric through user-centre flows: editing sex and birthday,
 * binding a phone and adding an address, which bus rows the user tab shows for each account, and
 * applying for a mall return through to its logistics entry. The @Before method starts the stub
 * servers and logs in 13800000001 before every test, so each test relies on those servers' seeded
 * accounts, goods and records. A test moves between screens by clicking a view and taking the
 * started activity from AppRun.startNext, then resumes the parent before reading it again.
 * Asynchronous results are polled with AppRun.waitFor, not asserted at once.
 */
package com.solrolor.eservice.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;


import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.cusview.wheel.WLQQTimePicker;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.eservice.EServiceServer;

import java.text.SimpleDateFormat;
import java.util.List;

/** The user centre's jobs from the launcher: my sex and birthday, a return of mall goods. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

	/**
	 * The launcher activity of the current test; login() and relogin() act on it and resume it,
	 * and the user-tab rows are read from it.
	 */
	private MainActivity main;

	/**
	 * The servers must be running before the launcher starts, because the login made here reaches
	 * them.
	 */
	@Before
	public void loginFromTheUserTab() {
		Servers.startAll();
		main = (MainActivity) AppRun.startLauncher();
		AppRun.loginFromUserTab(main, "13800000001", "123456");
	}

	/**
	 * Shared by relogin(): fills and submits a LoginActivity, then waits up to 10 s for it to
	 * finish.
	 */
	private void login(Activity login, String account, String password) {
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_tv).performClick();
		// The failure message is the latest toast, so a login that stays open reports what the app
		// showed.
		assertTrue("login: " + ShadowToast.getTextOfLatestToast(), AppRun.waitFor(login::isFinishing, 10000));
		// Drops the activities queued during the login, so a later AppRun.startNext sees only
		// screens the test opens afterwards.
		shadowOf(main.getApplication()).clearNextStartedActivities();
		AppRun.resume(main);
	}

	/**
	 * Reads from the decor view, so the title bar's texts are listed along with the content's.
	 */
	private static List<String> shown(Activity a) {
		return AppRun.visibleTexts(a.getWindow().getDecorView());
	}

	@Test
	public void changeMySexAndBirthday() throws Exception {
		main.findViewById(R.id.head_portrait).performClick();
		Activity info = AppRun.startNext(main);
		assertTrue(info instanceof UserInfoActivity);
		TextView sex = info.findViewById(R.id.sex_tv), birthday = info.findViewById(R.id.birthday_tv);
		// The values seeded for 13800000001, before any change in this test.
		assertEquals("男", sex.getText().toString());
		assertEquals("1990-05-01", birthday.getText().toString());

		// 性别: the rows name their handlers; the tick of the chosen row shows
		info.findViewById(R.id.sex_rel).performClick();
		Activity modify = AppRun.startNext(info);
		assertTrue(shown(modify).containsAll(List.of("返回", "修改性别", "男", "女", "保密")));
		// The man row's tick shows because the stored sex is 男.
		assertEquals(View.VISIBLE, modify.findViewById(R.id.modify_info_sex_man).getVisibility());
		assertFalse(modify.findViewById(R.id.timepicker).isShown());
		// The click goes to the tick's parent row, not to the tick.
		View woman = modify.findViewById(R.id.modify_info_sex_woman);
		((View) woman.getParent()).performClick();
		// Choosing a row closes the screen by itself; sex needs no save button.
		assertTrue(AppRun.waitFor(modify::isFinishing, 5000));
		assertEquals(View.VISIBLE, woman.getVisibility());
		AppRun.resume(info);
		assertEquals("女", sex.getText().toString());
		// 保密 shows as such, and its row is ticked on reopening
		info.findViewById(R.id.sex_rel).performClick();
		modify = AppRun.startNext(info);
		((View) modify.findViewById(R.id.modify_info_sex_secrecy).getParent()).performClick();
		assertTrue(AppRun.waitFor(modify::isFinishing, 5000));
		AppRun.resume(info);
		assertEquals("保密", sex.getText().toString());
		info.findViewById(R.id.sex_rel).performClick();
		modify = AppRun.startNext(info);
		// On reopening, the secrecy tick shows and the man tick is hidden, so the tick follows the
		// stored value, not the row order.
		assertTrue(modify.findViewById(R.id.modify_info_sex_secrecy).isShown());
		assertFalse(modify.findViewById(R.id.modify_info_sex_man).isShown());
		// Leaving by the back arrow without choosing keeps 保密.
		modify.findViewById(R.id.title_left_back).performClick();
		AppRun.resume(info);

		// 生日: the date wheel shows only here; 保存 sends the wheel's date
		info.findViewById(R.id.birthday_rel).performClick();
		modify = AppRun.startNext(info);
		WLQQTimePicker picker = modify.findViewById(R.id.timepicker);
		assertTrue(picker.isShown());
		// The same modify screen is reused; in birthday mode the sex rows are hidden and the title
		// has no back text.
		assertFalse(modify.findViewById(R.id.modify_info_sex).isShown());
		assertFalse(shown(modify).contains("返回"));
		assertEquals("1990-05-01", picker.getBirthday());
		// setDate takes epoch milliseconds; the parse uses the default time zone, giving local
		// midnight of 1991-06-15.
		picker.setDate(new SimpleDateFormat("yyyy-MM-dd").parse("1991-06-15").getTime());
		// Unlike the sex rows, the date takes effect only through this title button.
		modify.findViewById(R.id.title_right_text).performClick();
		assertTrue(AppRun.waitFor(modify::isFinishing, 5000));
		AppRun.resume(info);
		assertEquals("1991-06-15", birthday.getText().toString());
		// Saving the birthday leaves the sex set earlier in this test unchanged.
		assertEquals("保密", sex.getText().toString());
	}

	/** From my info: 绑定手机 leads on with 下一步; 收货地址 → a new address, its region chosen in the region dialog. */
	@Test
	public void bindMyPhoneAndAddAnAddress() throws Exception {
		main.findViewById(R.id.head_portrait).performClick();
		Activity info = AppRun.startNext(main);
		info.findViewById(R.id.linBindPhone).performClick();
		Activity remind = AppRun.startNext(info);
		// The message lists the shown texts, so a failure tells what the remind screen held.
		assertTrue(shown(remind).toString(), shown(remind).contains("下一步"));
		remind.findViewById(R.id.tvBind).performClick();
		// The test stops at the bind screen; info is still reachable and is clicked next.
		assertTrue(AppRun.startNext(remind) instanceof ConfigBindMoblieActivity);

		info.findViewById(R.id.linAddress).performClick();
		Activity list = AppRun.startNext(info);
		list.findViewById(R.id.tvAddNewAddr).performClick();
		Activity edit = AppRun.startNext(list);
		((EditText) edit.findViewById(R.id.etName)).setText("王五");
		((EditText) edit.findViewById(R.id.etMobile)).setText("13900000005");
		((EditText) edit.findViewById(R.id.etAddrDetail)).setText("创业路8号");
		// Tapping etAddr opens the region dialog; the settle lets it show before getLatestDialog
		// is read.
		edit.findViewById(R.id.etAddr).performClick();
		AppRun.settle(300);
		View regions = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(AppRun.visibleTexts(regions).containsAll(List.of("取消", "确定")));
		TextView province = regions.findViewById(R.id.address_edit_province), city = regions.findViewById(R.id.address_edit_city),
				area = regions.findViewById(R.id.address_edit_area);
		for (TextView row : List.of(province, city, area)) {
			// Each level starts empty with the hint 请选择.
			assertTrue(row.isShown() && row.getText().length() == 0 && "请选择".equals(row.getHint().toString()));
		}
		// The order matters: a lower level's list is only offered after its parent level is
		// picked, and pick() waits for it.
		pick(province, "广东省");
		pick(city, "深圳市");
		pick(area, "南山区");
		// The exact list proves the dialog shows nothing but the three picks and its two buttons.
		assertEquals(List.of("广东省", "深圳市", "南山区", "取消", "确定"), AppRun.visibleTexts(regions));
		regions.findViewById(R.id.textView2).performClick();
		// The three picks are joined without separators: 广东省 + 深圳市 + 南山区 → 广东省深圳市南山区.
		assertEquals("广东省深圳市南山区", ((TextView) edit.findViewById(R.id.etAddr)).getText().toString());
		edit.findViewById(R.id.title_right_text).performClick();
		// On failure the message is the latest toast, so a refused save shows what the app
		// reported.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(edit::isFinishing, 5000));
		AppRun.resume(list);
		// the new row, wherever the seeded ones put it
		ListView rows = list.findViewById(R.id.lvAddress);
		// The expected string joins tvName and tvAddrDetail with a space as addresses() does; the
		// detail holds the region followed by the street.
		assertTrue(AppRun.waitFor(() -> addresses(rows).contains("王五 广东省深圳市南山区创业路8号"), 5000));
	}

	/** The name and address of each row of the address list. */
	private static List<String> addresses(ListView rows) {
		// Reads only the rows the list has laid out as children, so rows scrolled out of view are
		// not listed.
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			out.add(((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvAddrDetail)).getText());
		}
		return out;
	}

	/** Taps a row of the region dialog and picks the title from the list it opens, once the lower level's list has come. */
	private static void pick(TextView row, String title) {
		// Gives the previous pick's lower-level list time to arrive before this row is tapped.
		AppRun.settle(500);
		row.performClick();
		// The latest dialog is the choice list that this row's tap opened.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = choice.getListView();
		// The search compares the adapter's items to the title, so the items must be the title
		// strings themselves; a title absent from the list runs the index past the adapter's end.
		int at = 0;
		while (!title.equals(items.getAdapter().getItem(at))) at++;
		// Uses the laid-out child at the same index, so the wanted item must be among the rows on
		// screen; the position also stands in for the id.
		items.performItemClick(items.getChildAt(at), at, at);
		// The tapped row then shows the chosen title.
		assertEquals(title, row.getText().toString());
	}

	/** UserFrag's bus rows follow the member's bus access (InitZteBusData), the admin rows the bus login's role. */
	@Test
	public void busRowsFollowTheMembersBusAccess() {
		// 13800000001 has bus access ("2") and is no bus admin
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.my_apply_lay).isShown(), 5000));
		assertTrue(main.findViewById(R.id.my_complaints_praise_lay).isShown());
		assertFalse(main.findViewById(R.id.admin_specmenu_lay).isShown());
		// the tab's 设置 shows its word; as a tab of the home screen it has no back arrow
		assertTrue(shown(main).contains("设置"));
		assertFalse(shown(main).contains("返回"));

		// 设置 → 退出登录 → 13800000002, the bus admin: the admin rows too
		relogin("13800000002", "654321");
		// Waits because the rows follow the bus login, which ends after the new account's login
		// returns.
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.admin_specmenu_lay).isShown(), 5000));
		assertTrue(main.findViewById(R.id.serviceCenter_lay).isShown());

		// 13800000004, without bus access: no bus rows
		relogin("13800000004", "444444");
		// The user tab shows the account itself as the user name.
		assertEquals("13800000004", ((TextView) main.findViewById(R.id.user_center_username)).getText().toString());
		assertFalse(main.findViewById(R.id.bus_lay).isShown());
		assertFalse(main.findViewById(R.id.admin_specmenu_lay).isShown());
		// and Home → 公交 tells him he has no access, opening nothing
		main.findViewById(R.id.tab_home).performClick();
		AppRun.settle(300);
		main.findViewById(R.id.home_bus_tv).performClick();
		// Home's 公交 is refused with a toast, and no activity is started.
		AppRun.settle(300);
		assertEquals("您没有使用此服务的权限", ShadowToast.getTextOfLatestToast());
		assertNull(AppRun.startNext(main));
	}

	/**
	 * Logs out through settings, waits for settings to finish, then logs in on the screen it
	 * started; login() asserts that screen is a LoginActivity.
	 */
	private void relogin(String account, String password) {
		main.findViewById(R.id.user_center_set).performClick();
		Activity settings = AppRun.startNext(main);
		settings.findViewById(R.id.login_out_tv).performClick();
		assertTrue(AppRun.waitFor(settings::isFinishing, 5000));
		login(AppRun.startNext(settings), account, password);
	}

	@Test
	public void applyForAReturn() throws Exception {
		// the returns screen, as the start command opens it (-Dactivity=…UserReturnActivity)
		main.startActivity(new Intent(main, UserReturnActivity.class));
		Activity returns = AppRun.startNext(main);
		assertTrue(AppRun.waitFor(() -> shown(returns).contains("保温杯"), 5000));
		ListView goods = returns.findViewById(R.id.plv_return);
		View applyNow = null;
		// Stops at the first row named 保温杯; rows without a tvName are skipped.
		for (int i = 0; i < goods.getChildCount() && applyNow == null; i++) {
			TextView name = goods.getChildAt(i).findViewById(R.id.tvName);
			if (name != null && name.getText().toString().equals("保温杯")) {
				applyNow = goods.getChildAt(i).findViewById(R.id.tvApplyNow);
			}
		}
		assertNotNull(applyNow);
		applyNow.performClick();
		Activity apply = AppRun.startNext(returns);
		assertTrue(apply instanceof ReturnApplyActivity);
		TextView contact = apply.findViewById(R.id.tvContactInfo);
		// The contact text appears once the seeded address has loaded.
		assertTrue(AppRun.waitFor(() -> contact.getText().toString().contains("科技园一路1号A栋"), 5000));
		assertTrue(shown(apply).toString(), shown(apply).containsAll(List.of("返回", "减少", "增加")));
		View slot = (View) apply.findViewById(R.id.imgShow1).getParent();
		// Scrolls the photo slot into view at once, so visibleTexts counts its 添加照片 label.
		slot.requestRectangleOnScreen(new Rect(0, 0, slot.getWidth(), slot.getHeight()), true);
		AppRun.settle(100);
		assertTrue(shown(apply).toString(), shown(apply).contains("添加照片"));

		// a photo from the gallery, cropped: the gallery and the crop are other programs, answered here
		while (shadowOf(apply).getNextStartedActivityForResult() != null) {
			// the screens started before this one
		}
		// With the queue of earlier started-for-result screens emptied, the next one read is the
		// one this tap starts.
		apply.findViewById(R.id.imgShow1).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the choice dialog's first item, then confirms with the positive button.
		choice.getListView().performItemClick(choice.getListView().getChildAt(0), 0, 0);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle(100);
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery is answered with a content Uri, after which the screen starts the crop.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered with a 30×30 bitmap in the "data" extra, which then shows in
		// imgShow1.
		shadowOf(apply).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		assertTrue(AppRun.waitFor(() -> ((ImageView) apply.findViewById(R.id.imgShow1)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));
		// the upload's answer names the photo that the apply form sends
		assertTrue(AppRun.waitFor(() -> apply.getString(R.string.circle_publice_suc).equals(ShadowToast.getTextOfLatestToast()), 5000));

		((RadioButton) apply.findViewById(R.id.rbtnReturn)).setChecked(true);
		((EditText) apply.findViewById(R.id.etContent)).setText("杯盖漏水");
		apply.findViewById(R.id.tvApply).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(apply::isFinishing, 5000));
		AppRun.resume(returns);

		// 退货记录: the new return waits for review, with its photo; the seeded one was approved
		((RadioButton) returns.findViewById(R.id.rBtnReturnRecordList)).performClick();
		// Gives the pager time to switch to the record page and its list time to load.
		AppRun.settle(500);
		ListView records = findRecords(returns);
		assertTrue(AppRun.waitFor(() -> statuses(records).contains("待审核"), 5000));
		assertTrue(statuses(records).toString(), statuses(records).contains("审核通过，请寄回商品"));

		View approved = null;
		int mine = -1;
		// Takes the last pending row as the new return and keeps the approved row; mine is found
		// because the pending status was asserted above.
		for (int i = 0; i < records.getChildCount(); i++) {
			View row = records.getChildAt(i);
			String status = ((TextView) row.findViewById(R.id.tvStatus)).getText().toString();
			if (status.equals("待审核")) mine = i;
			if (status.equals("审核通过，请寄回商品")) approved = row;
		}
		// The id is the adapter's id at that position, as a real tap would pass it.
		records.performItemClick(records.getChildAt(mine), mine, records.getItemIdAtPosition(mine));
		Activity detail = AppRun.startNext(returns);
		assertTrue(AppRun.waitFor(() -> shown(detail).contains("杯盖漏水"), 5000));
		assertTrue(shown(detail).contains("待审核"));
		LinearLayout photos = detail.findViewById(R.id.linImgs);
		// One image view, for the one uploaded photo.
		assertEquals(1, photos.getChildCount());
		// the photo loads from the address the record answers, which the server serves
		String served = EServiceServer.baseUrl() + "upload/img/";
		// The image loader's memory cache gets a key under the server's upload path only after the
		// photo has been loaded from there.
		assertTrue(AppRun.waitFor(() -> BaseApplication.imageLoader.getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(served)), 5000));

		// the approved one: 输入物流 → logistics → it is on its way back
		TextView operation = approved.findViewById(R.id.tvOperation);
		assertEquals("输入物流", operation.getText().toString());
		operation.performClick();
		Activity ship = AppRun.startNext(returns);
		Spinner company = ship.findViewById(R.id.spinnerId);
		// The company adapter is set only once the company list has arrived.
		assertTrue(AppRun.waitFor(() -> company.getAdapter() != null, 5000));
		company.setSelection(0);
		((EditText) ship.findViewById(R.id.edt_transfer_code)).setText("SF1234567890");
		ship.findViewById(R.id.tv_transfer_submit).performClick();
		assertTrue(AppRun.waitFor(ship::isFinishing, 5000));
		// Submitting finishes the logistics screen and starts a new returns screen; the test reads
		// that one, not the old returns.
		Activity again = AppRun.startNext(ship);
		((RadioButton) again.findViewById(R.id.rBtnReturnRecordList)).performClick();
		assertTrue(AppRun.waitFor(() -> statuses(findRecords(again)).contains("商品寄回中"), 5000));
	}

	/** The status names of the record list's rows (the pager's page is laid out off screen until it is drawn). */
	private static List<String> statuses(ListView records) {
		// Like addresses(), reads only the rows laid out as children.
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < records.getChildCount(); i++) {
			out.add(((TextView) records.getChildAt(i).findViewById(R.id.tvStatus)).getText().toString());
		}
		return out;
	}

	/**
	 * Asserts the pager shows page 1, then reads the list from the second fragment's view, because
	 * both pages use the id plv_return; the lookup relies on the fragment manager keeping the
	 * pages in that order.
	 */
	private static ListView findRecords(Activity returns) {
		android.support.v4.view.ViewPager pager = returns.findViewById(R.id.viewPagerRetutnPruducts);
		assertEquals(1, pager.getCurrentItem());
		View page = ((android.support.v4.app.FragmentActivity) returns).getSupportFragmentManager().getFragments().get(1).getView();
		return page.findViewById(R.id.plv_return);
	}
}
