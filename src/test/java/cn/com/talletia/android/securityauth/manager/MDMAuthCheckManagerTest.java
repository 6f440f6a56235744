/*
 * Runs MDMAuthCheckManager's device check twice for one new device id against a local SsoServer
 * and checks the rmc value reported each time. startServer starts the server, or uses one that
 * already holds the port, and sends HTTP through it by setting proxy system properties. stopServer
 * clears those properties and resets a static flag of the manager. After each check, awaitResult
 * runs the main looper until a callback writes result.
 */
package cn.com.talletia.android.securityauth.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.com.talletia.android.securityauth.interfaces.MDMAuthCheckCallBack;

import com.solrolor.eservice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;

import stubserver.sso.SsoServer;

/** An MDM device check (configured environment) against the SSO/MDM stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MDMAuthCheckManagerTest {

    private SsoServer server;
    private String result;

    @Before
    public void startServer() throws Exception {
        try {
            server = SsoServer.start(SsoServer.DEFAULT_PORT);
        } catch (BindException alreadyRunning) {
            // A bind failure is taken to mean a server is already listening; the test then uses
            // that server and leaves it running.
            server = null;
        }
        // the global-access domain list goes to the regional host by name; route it to the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SsoServer.DEFAULT_PORT));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Static state outlives the test, so it is set back to false for later tests in the same
        // JVM.
        MDMAuthCheckManager.IS_CONFIGURATION_ENVIRONMENT = false;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void deviceCheckEnrolsDeviceThenFindsItEnrolled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MDMAuthCheckCallBack callBack = new MDMAuthCheckCallBack() {
            @Override
            public void onMDMCheckSuccess(String rmc) {
                result = "success " + rmc;
            }

            @Override
            public void onMdmCheckFail(String errCode, String errMsg) {
                result = "fail " + errCode + " " + errMsg;
            }

            @Override
            public void onMOANotInstalled() {
                result = "moa not installed";
            }

            @Override
            public void onHttpError(String strCode, String strMsg) {
                result = "http error " + strCode;
            }
        };
        MDMAuthCheckManager manager = new MDMAuthCheckManager(activity, "A00228", callBack);
        manager.config(R.xml.map_sso_config);
        manager.setMdmAuthIsConfigurationEnvironment(true);
        // nanoTime makes the id new to the server, so the first check starts from a device the
        // server has not seen.
        String deviceId = "device-" + System.nanoTime();

        manager.globalAccessCheckDeviceStatus(deviceId, "moaportal.talletia.com.cn");
        assertEquals("success 1", awaitResult());

        manager.globalAccessCheckDeviceStatus(deviceId, "moaportal.talletia.com.cn");
        assertEquals("success 0", awaitResult());
    }

    /**
     * Clears result, then idles the main looper every 10 ms until a callback sets it or 15 s pass;
     * on timeout it returns null, which fails the assertion.
     */
    private String awaitResult() throws InterruptedException {
        result = null;
        long end = System.currentTimeMillis() + 15000;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }
}
