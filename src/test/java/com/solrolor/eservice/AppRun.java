package com.solrolor.eservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrotra.busservice.model.dao.DataManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Starts the app the way a launcher does, under Robolectric, and reads what it shows. */
public final class AppRun {

    private AppRun() {
    }

    /** The launcher activity of the manifest, started from the package's launch intent, with the empty bus data and home flag of a new process. */
    public static Activity startLauncher() {
        DataManager.clear();
        BaseMainApp.getInstance().isHome = true;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // This is null when the manifest has no launcher activity, and start then fails on
        // getComponent().
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        return start(launch);
    }

    /** Starts the activity that the intent names and lets the main looper settle. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component. A class that is not an Activity makes asSubclass
            // throw ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(1500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The activity that the given one asked to start last, started in turn; null when none was asked. */
    public static Activity startNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the one
        // before it or null.
        Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** The system's return to a screen from the one over it: pause, resume, and the looper settles. */
    public static void resume(Activity activity) {
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        // Only pause and resume are called; onStop and onRestart never run.
        inst.callActivityOnPause(activity);
        inst.callActivityOnResume(activity);
        settle(1000);
    }

    /** Logs in from the main screen's user-centre tab (its head picture opens the login screen) and returns to it. */
    public static void loginFromUserTab(Activity main, String account, String password) {
        // The settle lets the tab's content appear before its head picture is clicked.
        main.findViewById(R.id.tab_user).performClick();
        settle(300);
        main.findViewById(R.id.head_portrait).performClick();
        Activity login = startNext(main);
        if (!(login instanceof LoginActivity)) {
            throw new AssertionError("login opened: " + login);
        }
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
        // A finishing login screen counts as success. On timeout the latest toast text goes into
        // the error.
        if (!waitFor(login::isFinishing, 10000)) {
            throw new AssertionError("login: " + ShadowToast.getTextOfLatestToast());
        }
        // This clears what login started, so later startNext calls do not pick it up.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        resume(main);
    }

    /** Runs the main looper for about the given time, so that callbacks and posted work arrive. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /**
     * Runs the main looper until the condition holds or the time is up; gives the condition's last value.
     * The looper's clock moves with the real time that passes, so posted delayed work runs as on a device.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // Each round advances the looper by the real time that has passed. If 12 ms elapsed,
        // idleFor(12 ms) runs the tasks due in that window.
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // The condition is checked at least once, even when millis is 0.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before giving up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The first shown view with that id under the view (a screen may hold several of one id, hidden but one); null when none. */
    public static View shownView(View v, int id) {
        return shownView(v, view -> view.getId() == id);
    }

    /** The first shown view under the view that matches; null when none. */
    public static View shownView(View v, Predicate<View> match) {
        // A hidden view hides its whole subtree. isShown is also false when an ancestor is hidden
        // or the view is not attached.
        if (!v.isShown()) {
            return null;
        }
        // The search is depth first, parent before children, so the first match in layout order
        // wins.
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownView(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews (buttons included) under the view that lie on screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // getGlobalVisibleRect is false when the view lies wholly outside the visible area, so
        // such texts are left out.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and the kept texts are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, which an unlaid-out window has, so 1 is
        // the minimum.
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
