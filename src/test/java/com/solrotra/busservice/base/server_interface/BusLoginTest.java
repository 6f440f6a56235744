/*
 * Exercises the bus part's logins against the stub servers. call() turns a callback-style
 * InterfaceFunc request into a blocking result. eServiceLogin stores a member's token and account
 * in AppSettingsFm, and initBus runs InitZteBusData's bus login on that stored token and reports
 * which of its three callbacks ended it. Order matters: each initBus reads the token from the
 * latest eServiceLogin, so the first test switches members by logging in again.
 */
package com.solrotra.busservice.base.server_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.AppRun;
import com.solrolor.eservice.R;
import com.solrolor.eservice.Servers;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.InitBusInterface;
import com.solrolor.eservice.common.InitZteBusData;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrotra.busservice.common.util.EncoderUtil;
import com.solrotra.busservice.controller.activity.LoginActivity1;
import com.solrotra.busservice.controller.activity.main.MainActivity;
import com.solrotra.busservice.model.dao.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/** The bus logins: the e-service token's member (InitZteBusData → loginUapp) and the bus part's own login. */
@RunWith(RobolectricTestRunner.class)
public class BusLoginTest {

    @Before
    public void setUp() {
        Servers.startAll();
    }

    /**
     * The request gets a callback that stores the answer in a one-slot array, since the lambda
     * cannot assign a local; the IServer it returns is ignored. It fails with "no answer" after 10
     * s.
     */
    private static JSONObject call(Function<IServer.OnServerCallback, IServer> request) {
        final JSONObject[] got = new JSONObject[1];
        request.apply((server, js) -> got[0] = js);
        assertTrue("no answer", AppRun.waitFor(() -> got[0] != null, 10000));
        return got[0];
    }

    /** LoginActivity's e-service login (over TLS); keeps the token as the app does. */
    private static void eServiceLogin(String account, String password) throws Exception {
        final JSONObject[] data = new JSONObject[1];
        RequestParams params = new RequestParams();
        // The credentials go as one JSON object in the form field "param", with an empty device
        // number and type "1".
        params.put("param", new JSONObject().put("account", account).put("password", password).put("jp_device_no", "").put("type", "1"));
        ConnectUtil.postRequest(RuntimeEnvironment.getApplication(), "member/1234/loginCenter", params, true,
                new AsyncCallBack(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected void resultCallBack(JSONObject result) {
                        // Keeps only the "data" object; an answer without one leaves the slot
                        // null, so the wait below fails after 15 s.
                        data[0] = result.optJSONObject("data");
                    }
                });
        assertTrue(AppRun.waitFor(() -> data[0] != null, 15000));
        AppSettingsFm.setTokenUapp(data[0].getString("token"));
        AppSettingsFm.setNewMId(data[0].getJSONObject("memberInfo").getString("account"));
    }

    /** InitZteBusData's bus login: which callback it ends in. */
    private static String initBus() {
        // Maps each callback to a word, so a test can assert which path the bus login took.
        final String[] end = new String[1];
        InitZteBusData.initBusLoginData(new InitBusInterface() {
            public void onSuccess() {
                end[0] = "success";
            }

            public void onTokenInvalid() {
                end[0] = "tokenInvalid";
            }

            public void onFail() {
                end[0] = "fail";
            }
        });
        assertTrue(AppRun.waitFor(() -> end[0] != null, 10000));
        return end[0];
    }

    @Test
    public void eServiceTokenOpensItsMembersBusSession() throws Exception {
        eServiceLogin("13800000002", "654321");
        assertEquals("success", initBus());
        assertEquals("李四", DataManager.self().getLoginData().getReal_name());
        assertTrue(BaseMainApp.getInstance().isBusAdmin);
        // what the session posts is the member's, under the id the app holds
        String tid = call(cb -> InterfaceFunc.postTalk("1001", "1", "准点", new java.util.ArrayList<>(), cb)).getJSONObject("D").getString("tid");
        // The first entry of my talks is taken as the talk just posted.
        JSONObject mine = call(cb -> InterfaceFunc.getMyTalk("", "", cb)).getJSONArray("D").getJSONObject(0);
        assertEquals(tid, mine.getString("tid"));
        assertEquals(DataManager.self().getUserId(), mine.getString("uid"));
        assertEquals("上班线", mine.getString("stype"));
        // the admin's notice, sent as SysNotiReleaseActivity sends it, is under his released notices
        assertTrue(call(cb -> InterfaceFunc.postNotice("101", "1001", "city0001", "1", "1", "11", "明天改线", cb)).getBoolean("S"));
        assertEquals("明天改线", call(cb -> InterfaceFunc.getMyNotices("", "", cb)).getJSONArray("D").getJSONObject(0).getString("content"));

        eServiceLogin("13800000001", "123456");
        assertEquals("success", initBus());
        assertEquals("张三", DataManager.self().getLoginData().getReal_name());
        assertFalse(BaseMainApp.getInstance().isBusAdmin);
        // The same notice from a non-admin is refused with code C00002.
        assertEquals("C00002", call(cb -> InterfaceFunc.postNotice("101", "1001", "city0001", "1", "1", "11", "明天改线", cb)).getString("C"));

        // a member without bus access ends in the app's failure path, not in a new login
        eServiceLogin("13800000004", "444444");
        // Without bus access, the bus login takes the failure callback; a direct loginUapp is
        // refused with C00312.
        assertEquals("fail", initBus());
        JSONObject refused = call(InterfaceFunc::loginUapp);
        assertEquals("C00312", refused.getString("C"));

        // A token the server never issued ends in the token-invalid callback, not in the failure
        // one.
        AppSettingsFm.setTokenUapp("not-issued");
        assertEquals("tokenInvalid", initBus());
    }

    /** The id as LoginActivity1 encodes it for storage: XOR with its key, Base64, first and last characters swapped. */
    private static String encodeId(String id) {
        // Base64.DEFAULT ends its output with a line break, which stays in the encoded id.
        return EncoderUtil.moveFirst2Last(new String(Base64.encode(EncoderUtil.XORencrypt(id.getBytes(), "XOR_KEY_PLACEHOLDER"), Base64.DEFAULT)));
    }

    @Test
    public void busLoginTakesTheEncodedOrPlainId() throws Exception {
        String pwd = EncoderUtil.RSAEncrypt("123456",
                "MEwwDUYURjPJpmcYARKXVLFSDcUcIPJjKFZEeL2JMqbPOhJqLBWDr3sURazEeayf7MiMgeoA5/aUA51H1Ygkgu5bqFyWudcy8BRFZLMF");
        // The encoded id and the plain id both log in; an unknown id gets C00101 in either form.
        JSONObject encoded = call(cb -> InterfaceFunc.login(encodeId("13800000001"), pwd, cb));
        assertTrue(encoded.getBoolean("S"));
        assertEquals("张三", encoded.getJSONObject("D").getString("real_name"));
        assertNotNull(encoded.getString("T"));
        assertTrue(call(cb -> InterfaceFunc.login("13800000002", pwd, cb)).getBoolean("S"));
        assertEquals("C00101", call(cb -> InterfaceFunc.login(encodeId("99999"), pwd, cb)).getString("C"));
        assertEquals("C00101", call(cb -> InterfaceFunc.login("99999", pwd, cb)).getString("C"));
    }

    private static void typeAndLogin(Activity login, String id) {
        // Clears the previous toast, so an old one does not end the wait; the wait ends on a toast
        // or a started activity, and its result is not asserted here.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.userId)).setText(id);
        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.loginButton).performClick();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null, 10000);
    }

    @Test
    public void loginActivity1LogsInAKnownIdAndRefusesAnUnknownOne() {
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity1.class));
        typeAndLogin(login, "99999");
        assertEquals("工号或密码错误", ShadowToast.getTextOfLatestToast());
        typeAndLogin(login, "13800000001");
        // The wait only peeked at the started activity, so it is still queued and is taken here.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After the login, DataManager holds the plain id that was typed, not an encoded one.
        assertEquals("13800000001", DataManager.self().getUserId());
    }
}
