/*
 * Drives the lock and destroy password screens as a user would. It opens a setting screen from the
 * mine tab, taps an entry that starts LockActivity, and presses keypad digits with touch events.
 * It can also log out and back in to reach the unlock screen. The tapping helpers call host.idle()
 * first so that queued main-looper work has run. current() reads the host's list of created
 * activities by reflection, and tests also use it to find the newest main screen.
 */
package com.dorratia.im.ui.mine;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.LockActivity;
import com.dorratia.im.ui.mine.activity.DestroyPswSettingActivity;
import com.dorratia.im.ui.mine.activity.LockScreenSettingActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.talvetra.net.http.utils.MD5Util;

import org.robolectric.shadows.ShadowDialog;

/** Steps on the lock and destroy password screens, shared by their tests. */
final class LockSteps {
    private LockSteps() {
    }

    /** Opens a password setting screen from the mine tab and taps one of its entries. */
    static LockActivity openLock(AppHost host, HomeMineFragment mine, int entry, int action) throws Exception {
        // Lets queued main-looper work finish before the tap, so the click lands on a settled
        // fragment.
        host.idle();
        mine.getView().findViewById(entry).performClick();
        // Only the destroy entry opens DestroyPswSettingActivity; any other entry id is taken to
        // open the lock screen settings.
        android.app.Activity screen = entry == R.id.btnDestroyPsw
                ? host.waitForActivity(DestroyPswSettingActivity.class, 5000)
                : host.waitForActivity(LockScreenSettingActivity.class, 5000);
        screen.findViewById(action).performClick();
        return host.waitForActivity(LockActivity.class, 5000);
    }

    static LockActivity logOutAndIn(AppHost host, HomeMineFragment mine, String account) throws Exception {
        host.idle();
        // Logging out takes a tap on the confirm dialog's delete button after the exit button.
        mine.getView().findViewById(R.id.btnExitLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        LoginActivity login = host.waitForActivity(LoginActivity.class, 10000);
        host.logIn(login, account, "secret123");
        // The host creates the lock screen on the way to the main screen it waits for.
        return current(host, LockActivity.class);
    }

    /** The newest activity of the class that the host has created. */
    static <T> T current(AppHost host, Class<T> cls) throws Exception {
        T found = null;
        // Scans the host's private activities list in order and keeps the last match, so the most
        // recently created instance wins; the result is null if nothing matches.
        for (Object c : (java.util.List<?>) Steps.field(host, "activities")) {
            Object a = ((org.robolectric.android.controller.ActivityController<?>) c).get();
            found = cls.isInstance(a) ? cls.cast(a) : found;
        }
        return found;
    }

    /** Presses the digits on the lock screen's keypad. */
    static void type(AppHost host, LockActivity lock, String digits) throws Exception {
        View panel = lock.findViewById(R.id.lock_screen_panel);
        for (char c : digits.toCharArray()) {
            TextView key = key(panel, String.valueOf(c));
            // Each key gets a down and an up event with the same timestamp at (0,0), the pair a
            // finger tap produces.
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // After the digits, it waits until the latest dialog is gone or hidden. The wait's result
        // is not checked, so a dialog still open after 10 s does not fail here.
        host.waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        }, 10000);
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly; it returns
     * null when no view matches.
     */
    private static TextView key(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = key(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Upper-cased to match the upper-cased server values that the tests read.
     */
    static String md5(String s) {
        return MD5Util.encryptMD5ToString(s).toUpperCase();
    }
}
