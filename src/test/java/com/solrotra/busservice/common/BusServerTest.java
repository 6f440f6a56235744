/*
 * Exercises the bus part's InterfaceFunc requests and HttpHelper uploads against the bus server
 * that BusServer.start() brings up. Before each test, setUp logs in and stores the returned token
 * in AppSettings, and the later requests and upload parameters depend on it; tearDown clears the
 * http proxy system properties. Volley answers reach their callbacks through the main looper, so
 * call() drives the Robolectric main looper until a callback fires or ten seconds pass. Failures
 * are checked as answers with S false and an expected C code, not as exceptions.
 */
package com.solrotra.busservice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.solrolor.eservice.base.BaseApplication;
import com.solrotra.busservice.base.server_interface.IServer;
import com.solrotra.busservice.base.server_interface.InterfaceFunc;
import com.solrotra.busservice.common.helper.HttpHelper;
import com.solrotra.busservice.common.util.EncoderUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubserver.bus.BusServer;

/** The bus part's InterfaceFunc/Server (Volley) and HttpHelper against the bus server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = BaseApplication.class)
public class BusServerTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be running before login, which is the first request every test makes.
        BusServer.start();
        // the id plain, as SplashActivity sends it, and the password as LoginActivity1 encrypts it; the city is the app's default
        JSONObject login = call(cb -> InterfaceFunc.login("13800000001", password(), cb));
        // The token is the login answer's T field; a wrong token makes later requests answer with
        // E instead, as the expired-token case below shows.
        AppSettings.setToken(login.getString("T"));
    }

    @After
    public void tearDown() {
        // Cleared after every test so a proxy setting made during one test does not reach the
        // next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private static String password() {
        try {
            // The checked exception becomes an AssertionError so password() can be called inside
            // the lambdas passed to call().
            return EncoderUtil.RSAEncrypt("123456", Config.RSAPublicKeyBase64Encode);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits on the main looper for the Volley answer. */
    private static JSONObject call(Function<IServer.OnServerCallback, IServer> request) throws Exception {
        // A one-element array, because the callback lambda cannot assign a local variable but can
        // write into an array slot.
        final JSONObject[] got = new JSONObject[1];
        request.apply((server, js) -> got[0] = js);
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            // Robolectric runs main-looper tasks only when idled, so each pass hands on any
            // delivered Volley response and then sleeps to give the network thread time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", got[0]);
        return got[0];
    }

    /**
     * Both fields are read with getX, so an answer that lacks S or C fails the test with a
     * JSONException.
     */
    private static void assertFails(String code, JSONObject js) throws Exception {
        assertFalse(js.getBoolean("S"));
        assertEquals(code, js.getString("C"));
    }

    @Test
    public void loginAndRouteRegistration() throws Exception {
        JSONObject login = call(cb -> InterfaceFunc.login("13800000001", password(), cb));
        assertFalse(login.getString("login_time").isEmpty());
        // The count is taken first so the checks below compare with it and not with a fixed
        // number.
        int before = login.getJSONObject("D").getJSONArray("my_registrations").length();

        // With station 999 in place of 100102 the registration fails with C00301, and the count
        // check at the end shows it added nothing.
        assertFails("C00301", call(cb -> InterfaceFunc.registerRoute("1001", "999", "", "", "1", cb)));
        JSONObject reg = call(cb -> InterfaceFunc.registerRoute("1001", "100102", "13800000001", "上班", "1", cb));
        assertEquals("大冲", reg.getJSONObject("D").getJSONArray("routes").getJSONObject(0).getString("sta_name"));
        JSONArray mine = call(InterfaceFunc::getRegisterRoutes).getJSONObject("D").getJSONArray("my_registrations");
        assertEquals(before + 1, mine.length());

        // After cancelling, the count must equal the starting count again, so one registration was
        // added and one removed.
        assertTrue(call(cb -> InterfaceFunc.cancelRegisterRoute("101", "100102", cb)).getBoolean("S"));
        assertEquals(before, call(InterfaceFunc::getRegisterRoutes).getJSONObject("D").getJSONArray("my_registrations").length());

        // An unknown token: the answer carries E and Server broadcasts the app's fatal error instead of calling back.
        final List<String> fatal = new ArrayList<>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fatal.add(intent.getStringExtra("M"));
            }
        };
        // The receiver records the M extra of the fatal-error broadcast and nothing else.
        RuntimeEnvironment.getApplication().registerReceiver(r,
                new IntentFilter("android.busservice.solrotra.com.action.ACTION_APP_FATAL_ERROR"), Context.RECEIVER_NOT_EXPORTED);
        AppSettings.setToken("expired");
        // The callback writes into the same list, so the singleton assertion shows both that the
        // callback never ran and that exactly one broadcast came.
        InterfaceFunc.getRegisterRoutes((server, js) -> fatal.add("callback"));
        long end = System.currentTimeMillis() + 10000;
        // The loop stops at the first entry, whether it comes from the broadcast or from the
        // callback.
        while (fatal.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("登录已过期，请重新登录"), fatal);
    }

    @Test
    public void talksAndComments() throws Exception {
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add("a.png");
        // Route 9999 fails with C00201, the code getBusLocation also gives for that route below.
        assertFails("C00201", call(cb -> InterfaceFunc.postTalk("9999", "1", "hello", imgs, cb)));
        String tid = call(cb -> InterfaceFunc.postTalk("1001", "1", "今天准点", imgs, cb)).getJSONObject("D").getString("tid");

        // Index 0 is expected to be the talk just posted, and its type "1" comes back named 路况
        // with the single image.
        JSONObject talk = call(cb -> InterfaceFunc.getRouteTalk("1001", "", "", cb)).getJSONArray("D").getJSONObject(0);
        assertEquals(tid, talk.getString("tid"));
        assertEquals("路况", talk.getString("ttname"));
        assertEquals(1, talk.getJSONArray("imgs").length());

        String cid = call(cb -> InterfaceFunc.postTalkComment(tid, null, "同感", cb)).getJSONObject("D").getString("cid");
        JSONObject mineFirst = call(cb -> InterfaceFunc.getMyTalk("", "", cb)).getJSONArray("D").getJSONObject(0);
        assertEquals("同感", mineFirst.getJSONArray("comments").getJSONObject(0).getString("content"));
        // The comment is deleted before its talk, and both deletions must answer S true.
        assertTrue(call(cb -> InterfaceFunc.deleteMyComment(cid, cb)).getBoolean("S"));
        assertTrue(call(cb -> InterfaceFunc.deleteMyTalk(tid, cb)).getBoolean("S"));
        // Deleting the same tid a second time fails with C00601.
        assertFails("C00601", call(cb -> InterfaceFunc.deleteMyTalk(tid, cb)));
    }

    @Test
    public void busLocationAndSearch() throws Exception {
        JSONObject stakes = call(cb -> InterfaceFunc.getRouteNodesAndStakes("1001", false, cb)).getJSONObject("D");
        assertEquals(7, stakes.getJSONArray("stakes").length());
        JSONObject first = call(cb -> InterfaceFunc.getBusLocation("1001", cb)).getJSONObject("D");
        JSONObject second = call(cb -> InterfaceFunc.getBusLocation("1001", cb)).getJSONObject("D");
        // Two calls in a row must give different positions, so each call to the server moves the
        // bus.
        assertNotEquals(first.getString("lat") + first.getString("lon"), second.getString("lat") + second.getString("lon"));
        assertFails("C00201", call(cb -> InterfaceFunc.getBusLocation("9999", cb)));

        JSONArray routes = call(cb -> InterfaceFunc.queryRoute("科技园", AppSettings.getCurCityID(), cb)).getJSONArray("D");
        assertEquals(3, routes.length());
        assertEquals("西丽", call(cb -> InterfaceFunc.getQuerySuggestions("西丽", AppSettings.getCurCityID(), cb)).getJSONArray("D").getJSONObject(0).getString("sta_name"));
        assertEquals("大冲", call(cb -> InterfaceFunc.queryStationsByMap(AppSettings.getCurCityID(), "113.9601", "22.5461", cb)).getJSONArray("D").getJSONObject(0).getString("sta_name"));
        // A longitude that is not a number, such as "east", fails with C00403.
        assertFails("C00403", call(cb -> InterfaceFunc.queryStationsByMap(AppSettings.getCurCityID(), "east", "22.5", cb)));
    }

    @Test
    public void uploadsAndVersion() throws Exception {
        File png = File.createTempFile("head", ".png");
        // Seven bytes are written, and the download of the uploaded file must return the same
        // seven.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Map<String, String> params = new HashMap<>();
        params.put("T", AppSettings.getToken());
        Map<String, File> files = new HashMap<>();
        files.put("user_image", png);
        final String[] res = new String[1];
        // res[0] is read right after upload returns, so the test relies on onFinish having run
        // before then.
        HttpHelper.upload(Config.UploadFile, files, params, new HttpHelper.FileUploadListener() {
            public void onProgress(long pro, double precent) {
            }

            public void onFinish(int code, String r, Map<String, List<String>> headers) {
                res[0] = r;
            }
        });
        String url = new JSONObject(res[0]).getJSONObject("D").getString("file_url");
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(7, in.readAllBytes().length);
        }
        // An upload with no files and only the token parameter fails with C00901.
        HttpHelper.upload(Config.UploadFile, new HashMap<>(), params, new HttpHelper.FileUploadListener() {
            public void onProgress(long pro, double precent) {
            }

            public void onFinish(int code, String r, Map<String, List<String>> headers) {
                res[0] = r;
            }
        });
        assertFails("C00901", new JSONObject(res[0]));

        JSONObject version = call(InterfaceFunc::getVersion).getJSONObject("D");
        assertEquals("2", version.getString("version_code"));
        // The download link must serve a non-empty body.
        try (InputStream in = new URL(version.getString("download_url")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
