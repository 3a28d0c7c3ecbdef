/*
 * Logs a user out from the mine tab once the IM connection is up and the tab has loaded the user's
 * info. The logout button is tapped, the confirm dialog is cancelled once, and then the button is
 * tapped again and confirmed. The test checks that the login screen appears and that the server no
 * longer lists the old session. It also checks that the local session id is empty and the main
 * screen is finishing.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: log out from the mine tab (the forced logout: ForcedLogoutTest). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void logOutFromTheMineTab() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("carol01", "Carol", "secret123");
        // Waits up to 15 s for the IM connection, then keeps the session id so it can be looked up
        // on the server after logout.
        assertTrue(host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
        String session = UserInfoUtil.getSessionId();
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        // the user logs out once the tab has filled in (its answer would write the session back)
        assertTrue(MineSteps.loaded(host, mine));

        main.findViewById(R.id.btnExitLogin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();   // changed her mind: still logged in
        // Runs queued work so that a logout wrongly started by cancel would show up in
        // isFinishing.
        host.idle();
        assertFalse(main.isFinishing());
        main.findViewById(R.id.btnExitLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();

        assertNotNull("login screen", host.waitForActivity(LoginActivity.class, 10000));
        // Steps.logins() is keyed by live session ids on the server, and the old id must be gone
        // from it.
        assertFalse("session ended on the server", Steps.logins().containsKey(session));
        assertTrue(UserInfoUtil.getSessionId().isEmpty());
        assertTrue(main.isFinishing());
    }
}
