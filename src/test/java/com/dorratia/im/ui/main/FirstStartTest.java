/*
 * Drives the app's first launch from the launcher screen. A fresh AppHost launches with no intent,
 * the privacy dialog must show, and the test taps one of its two buttons. Agreeing must end on the
 * login screen with a host chosen and the launcher finishing; declining must only finish the
 * launcher. Each test builds its own host, and close tears it down afterwards.
 */
package com.dorratia.im.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.talvetra.net.http.manager.ApiConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: privacy consent, host discovery, version check, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void agreeingLeadsThroughHostDiscoveryToTheLoginScreen() throws Exception {
        host = new AppHost();
        Activity launcher = host.launch(null);
        assertTrue(AppHost.texts(launcher).contains(launcher.getString(R.string.privacy_guidelines)));

        // The right-hand button agrees; discovery runs before LoginActivity appears, which is why
        // the wait allows 15 seconds.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRight).performClick();
        LoginActivity login = host.waitForActivity(LoginActivity.class, 15000);

        assertNotNull("login screen", login);
        // The host the app settled on must end with port 9527 and a slash; on failure the message
        // shows the actual value.
        assertTrue(ApiConstants.HOST, ApiConstants.HOST.endsWith(":9527/"));
        assertNotNull(login.findViewById(R.id.account));
        assertNotNull(login.findViewById(R.id.password));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void disagreeingCloses() throws Exception {
        host = new AppHost();
        Activity launcher = host.launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left-hand button declines, and idle lets the resulting finish run before the check.
        dialog.findViewById(R.id.tvDialogLeft).performClick();
        host.idle();
        assertTrue(launcher.isFinishing());
    }
}
