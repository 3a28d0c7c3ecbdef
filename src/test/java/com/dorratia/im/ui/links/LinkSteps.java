package com.dorratia.im.ui.links;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorratia.im.AppHost;

import java.time.Duration;

/** Steps the link tests share: time passing on the main looper while the app works. */
public final class LinkSteps {
    private LinkSteps() {
    }

    /** Lets the main looper's clock move (the app's delayed posts run) until the activity starts. */
    public static <T extends Activity> T reach(AppHost host, Class<T> cls, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        T found = null;
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            found = host.waitForActivity(cls, 100);
        }
        return found;
    }

    /** Lets the given time pass on the main looper. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
