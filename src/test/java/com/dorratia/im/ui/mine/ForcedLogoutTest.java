/*
 * Signs up, waits for the IM connection, then removes the session from the server's login table so
 * that the next request answers code 13. Opening the mine tab makes that request. The app must
 * then show the login screen and finish the main activity.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the forced logout when the server answers code 13. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void code13FromTheServerLogsOut() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("carol02", "Carol", "secret123");
        // The connection must be up first so that the session exists before it is removed.
        assertTrue(host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
        // The session ends on the server (logged in elsewhere); the next request answers code 13.
        Steps.logins().remove(UserInfoUtil.getSessionId());
        // Opening the mine tab sends a request with the removed session, which is answered with
        // code 13.
        Steps.openMineTab(host, main);

        assertNotNull("login screen", host.waitForActivity(LoginActivity.class, 10000));
        // The main activity must be finishing as well, not just covered by the login screen.
        assertTrue(main.isFinishing());
    }
}
