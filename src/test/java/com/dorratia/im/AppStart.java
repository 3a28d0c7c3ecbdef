package com.dorratia.im;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start, as its host runs it: `mvn test -Dtest=AppStart` (left out of the suite).
 * Prints the visible texts of the launcher's window and dialogs and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity launcher = host.launch(null);
        host.waitFor(() -> false, Long.getLong("start.wait", 3000L));
        System.out.println("== " + launcher.getClass().getSimpleName());
        for (String text : AppHost.texts(launcher)) {
            System.out.println(text);
        }
        File png = new File("target/start.png");
        AppHost.screenshot(launcher, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
