/*
 * Runs SSOAuthCheckManager.check with no MOA app on the Robolectric device, then checks which
 * callbacks fired and in what order, and the SSOAuthConfig values that the XML resource set.
 */
package cn.com.talletia.android.securityauth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.interfaces.SSOAuthCheckCallBack;

import com.solrolor.eservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SSO check as SplashActivity / AppIntroActivity start it; MOA is not installed here, so its own path runs. */
@RunWith(RobolectricTestRunner.class)
public class SSOAuthCheckManagerTest {

    @Test
    public void checkWithoutMoaReportsItAndClosesApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends its name, so the list shows both which ones fired and their order.
        final List<String> events = new ArrayList<String>();
        SSOAuthCheckCallBack callBack = new SSOAuthCheckCallBack() {
            @Override
            public void onAppClosePre() {
                events.add("onAppClosePre");
            }

            @Override
            public void onMOANotInstalled() {
                events.add("onMOANotInstalled");
            }

            @Override
            public void onAuthSuccess() {
                events.add("onAuthSuccess");
            }

            @Override
            public void onHttpError(String strCode, String strMsg) {
                events.add("onHttpError " + strCode);
            }
        };

        SSOAuthCheckManager acm = new SSOAuthCheckManager(activity, "A00228", callBack, false);
        acm.config(R.xml.map_sso_config);
        // configToInnerNet comes after config, and the test later expects isInnerNet to return
        // true.
        acm.configToInnerNet();
        acm.check();

        // Runs the main looper until the closing callback arrives or 5 s pass; the list is checked
        // afterwards in either case.
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("onAppClosePre") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The list must match exactly: an auth success, an HTTP error or a missing step fails
        // here.
        assertEquals(Arrays.asList("onMOANotInstalled", "onAppClosePre"), events);
        // the config resource pointed the library at the local stand-in server
        assertTrue(SSOAuthConfig.isInnerNet());
        assertEquals("127.0.0.1:18070", SSOAuthConfig.getIp() + ":" + SSOAuthConfig.getPort());
    }
}
