/*
 * Signs up and logs in once, then restarts the app twice with launch(null). The first restart must
 * reach the main screen on the same stored session id and reconnect. After a lock password is
 * written to the server's user record, the second restart must also show the unlock screen.
 */
package com.dorratia.im.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.LockActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a later start logs in with the stored session; with a lock password, the unlock screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void storedSessionLogsInAgainAndLockPasswordAsksToUnlock() throws Exception {
        host = new AppHost();
        host.signUpAndLogIn("dave01", "Dave", "secret123");
        assertTrue(host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
        String session = UserInfoUtil.getSessionId();
        // Closing and launching again acts as a later start of the app.
        host.close();

        host.launch(null);
        MainActivity main = host.waitForActivity(MainActivity.class, 20000);
        assertNotNull("main screen from the stored session", main);
        assertEquals(session, UserInfoUtil.getSessionId());
        assertTrue(host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
        host.close();

        // A lock password set (on another device): the next start opens the unlock screen.
        Steps.setField(Steps.user("dave01"), "lockPwd", "e10adc3949ba59abbe56e057f20f883e");
        // This start reads the lockPwd hash that was written by reflection into the server's user
        // record just above.
        host.launch(null);
        assertNotNull("main screen", host.waitForActivity(MainActivity.class, 20000));
        assertNotNull("unlock screen", host.waitForActivity(LockActivity.class, 5000));
        // The app's flag that a lock password applies must be set after this start.
        assertTrue(UserInfoUtil.getApplyLockPwd());
    }
}
