/*
 * Drives the login screen from the launcher's user-centre tab and checks a successful login, wrong
 * passwords, empty fields, a wrong verify code, password recovery and logout. Each test starts the
 * servers and the launcher, and reaches LoginActivity through openLogin. Fields are filled with
 * setText and sent through submit, then results are read from toasts, finishing state, the
 * activity result, AppSettingsFm, DataManager and EServiceServer's session and code records.
 */
package com.solrolor.eservice.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.main.user.UserSettingActivity;
import com.solrolor.eservice.utils.CodeUtils;
import com.solrotra.busservice.model.dao.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.eservice.EServiceServer;

/** Login, its mistakes, password recovery and logout, from the launcher's user-centre tab, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * The launcher's activity, which openLogin and backToMain use and from which shownUser reads
	 * the user name.
	 */
	private Activity main;

	@Before
	public void startApp() {
		// The servers start before the launcher, because the launched screens call them as soon as
		// they open.
		Servers.startAll();
		main = AppRun.startLauncher();
	}

	/** The user-centre tab, then a tap on its head picture, which needs login. */
	private LoginActivity openLogin() {
		main.findViewById(R.id.tab_user).performClick();
		// Gives the tab switch time to lay out the user-centre view before the head picture is
		// looked up in it.
		AppRun.settle(300);
		main.findViewById(R.id.head_portrait).performClick();
		Activity next = AppRun.startNext(main);
		assertTrue("login opened: " + next, next instanceof LoginActivity);
		return (LoginActivity) next;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void submit(LoginActivity login, String account, String pwd) {
		// The toast is cleared first, so the latest toast afterwards can only come from this
		// submit.
		ShadowToast.reset();
		type(login, R.id.login_account, account);
		type(login, R.id.login_pwd, pwd);
		login.findViewById(R.id.login_tv).performClick();
		// Waits for either outcome, the screen finishing or a toast appearing, and ignores a
		// timeout; each caller asserts the outcome it expects.
		AppRun.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 5000);
	}

	/** The system's return to the main screen once login has finished. */
	private void backToMain() {
		Instrumentation inst = InstrumentationRegistry.getInstrumentation();
		// A pause followed by a resume triggers the main screen's resume handling, as a return
		// from LoginActivity would, so it can show the new login state.
		inst.callActivityOnPause(main);
		inst.callActivityOnResume(main);
		AppRun.settle(1000);
	}

	private String shownUser() {
		return ((TextView) main.findViewById(R.id.user_center_username)).getText().toString();
	}

	@Test
	public void loginShowsUserAndInitsBus() {
		LoginActivity login = openLogin();
		submit(login, "13800000001", "123456");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A successful login returns a non-empty token in its result intent.
		assertFalse(shadowOf(login).getResultIntent().getStringExtra("token").isEmpty());
		// The bus part is set up asynchronously after login, so the flag is waited for and then
		// asserted.
		AppRun.waitFor(AppSettingsFm::getBusIsInit, 5000);
		assertTrue(AppSettingsFm.getBusIsInit());
		assertEquals("张三", DataManager.self().getLoginData().getReal_name());
		backToMain();
		assertEquals("13800000001", shownUser());
	}

	@Test
	public void wrongPasswordThreeTimesBringsVerifyImage() {
		LoginActivity login = openLogin();
		View codeLay = login.findViewById(R.id.lay_verifycode);
		// Passes 1 and 2 leave the verify-code row hidden, and pass 3 shows it, because the check
		// runs on each pass.
		for (int i = 1; i <= 3; i++) {
			submit(login, "13800000001", "bad" + i);
			assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
			assertEquals(i == 3, codeLay.isShown());
		}
		// Once the row is shown, its image already holds a drawn code.
		assertNotNull(((ImageView) login.findViewById(R.id.verifycode_show_iv)).getDrawable());
		assertFalse(AppSettingsFm.getLoginStatus());
	}

	@Test
	public void wrongVerifyCodeIsRefused() {
		LoginActivity login = openLogin();
		// Three wrong passwords bring up the verify-code row that the next submit needs.
		for (int i = 0; i < 3; i++) {
			submit(login, "13800000001", "bad");
		}
		// Appending a character makes the typed code differ from the current one, even though the
		// password is right.
		type(login, R.id.verifycode_et, CodeUtils.getInstance().getCode() + "x");
		submit(login, "13800000001", "123456");
		assertEquals(login.getString(R.string.verify_code_iserror), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyAccountIsRefused() {
		LoginActivity login = openLogin();
		submit(login, "", "123456");
		assertEquals(login.getString(R.string.user_login_user_name_or_pwd_null), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyPasswordIsRefused() {
		LoginActivity login = openLogin();
		submit(login, "13800000001", "");
		assertEquals(login.getString(R.string.user_login_user_name_or_pwd_null), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordSetsTheNewOne() {
		// A separate account, so changing its password does not affect the logins of the other
		// tests.
		String phone = "13800000003";
		LoginActivity login = openLogin();
		login.findViewById(R.id.forgot_pw_tv).performClick();
		Activity codeScreen = AppRun.startNext(login);
		assertTrue(codeScreen instanceof FindPwdCodeActivity);
		type(codeScreen, R.id.etMobile, phone);
		type(codeScreen, R.id.etCode, CodeUtils.getInstance().getCode());
		codeScreen.findViewById(R.id.confirm_tv).performClick();
		Activity reset = AppRun.startNext(codeScreen);
		assertTrue(reset instanceof FindPwdResetActivity);
		reset.findViewById(R.id.tvGetCode).performClick();
		// the code is sent, and its reply has reached the screen (the button waits out its countdown)
		AppRun.waitFor(() -> EServiceServer.sentCode(phone) != null && !reset.findViewById(R.id.tvGetCode).isClickable(), 5000);
		type(reset, R.id.etCode, EServiceServer.sentCode(phone));
		type(reset, R.id.etSetPw, "newpass1");
		reset.findViewById(R.id.confirm_tv).performClick();
		AppRun.waitFor(reset::isFinishing, 5000);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		// The account's old password is refused once the reset has gone through.
		submit(login, phone, "333333");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		submit(login, phone, "newpass1");
		assertTrue(login.isFinishing());
	}

	@Test
	public void logoutEndsTheSession() {
		LoginActivity login = openLogin();
		submit(login, "13800000002", "654321");
		backToMain();
		// The token is kept so the session can be checked on the server again after logout.
		String token = AppSettingsFm.getTokenUapp();
		assertTrue(EServiceServer.hasSession(token));
		main.findViewById(R.id.user_center_set).performClick();
		Activity settings = AppRun.startNext(main);
		assertTrue(settings instanceof UserSettingActivity);
		settings.findViewById(R.id.login_out_tv).performClick();
		AppRun.waitFor(settings::isFinishing, 5000);
		// After logout the settings screen opens LoginActivity.
		assertTrue(AppRun.startNext(settings) instanceof LoginActivity);
		assertFalse(AppSettingsFm.getLoginStatus());
		// Logout clears the stored token to an empty string.
		assertEquals("", AppSettingsFm.getTokenUapp());
		assertFalse(EServiceServer.hasSession(token));
		backToMain();
		assertEquals("登录/注册", shownUser());
	}
}
