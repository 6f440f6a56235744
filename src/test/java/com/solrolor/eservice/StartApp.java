package com.solrolor.eservice;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (mvn -B -q test -Pstart): starts the stand-in servers, the app from its
 * launcher, and optionally an activity over it (-Dactivity=CLASS -Dextras=key=value,...); prints the
 * screen's visible texts and saves it as target/screen.png (the build directory's screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Servers.startAll();
        Activity shown = AppRun.startLauncher();
        String activity = System.getProperty("activity", "");
        // An empty value, or one starting with "$", counts as unset: only the launcher's screen is
        // shown.
        if (activity.length() > 0 && !activity.startsWith("$")) {
            Intent intent = new Intent(shown, Class.forName(activity));
            String extras = System.getProperty("extras", "");
            if (!extras.startsWith("$")) {
                // Only the first '=' splits a pair, so values may contain '='. Pairs without '='
                // or with an empty key are skipped: "sid=201,x,=y" puts only sid -> "201".
                for (String pair : extras.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
            shown.startActivity(intent);
            // The activity shown and captured is the one this intent opened, not the launcher's.
            shown = AppRun.startNext(shown);
        }
        System.out.println("== " + shown.getClass().getName());
        for (String text : AppRun.visibleTexts(shown.getWindow().getDecorView())) {
            System.out.println(text);
        }
        // -Dscreen overrides where the picture goes.
        File png = new File(System.getProperty("screen", "target/screen.png"));
        AppRun.screenshot(shown, png.getPath());
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
