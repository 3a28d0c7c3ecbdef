/*
 * Signs up, opens the password change screen through account and security, and first submits a
 * wrong old password. The server must then still hold the MD5 of the old password, and the last
 * toast must be the server's message. With the right old password the app must go back to the
 * login screen. The server must store the new password's MD5, and that password must log in.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.AccountAndSecurityActivity;
import com.dorratia.im.ui.mine.activity.ChangePasswordActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.talvetra.net.http.utils.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 56: change the password; the app logs out and the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void changedPasswordLogsOutAndLogsInAgain() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("pass01", "Pass", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        mine.getView().findViewById(R.id.btnAccountAndSecurity).performClick();
        AccountAndSecurityActivity overview = host.waitForActivity(AccountAndSecurityActivity.class, 5000);
        overview.findViewById(R.id.edit_pwd).performClick();
        ChangePasswordActivity change = host.waitForActivity(ChangePasswordActivity.class, 5000);

        ((EditText) change.findViewById(R.id.et_input_old_psw)).setText("wrong1234");
        ((EditText) change.findViewById(R.id.et_input_new_psw_again)).setText("better456");
        ((EditText) change.findViewById(R.id.et_input_new_psw)).setText("better456");
        assertTrue("confirm typed first still enables", change.findViewById(R.id.btn_complete).isEnabled());
        change.findViewById(R.id.btn_complete).performClick();
        // A condition that never holds makes waitFor pause a fixed 1.5 s for the rejected request
        // to be answered.
        host.waitFor(() -> false, 1500);
        // The server keeps an MD5 hex digest; ignoring case lets upper or lower case hex digits
        // match.
        assertTrue("wrong old password keeps it", MD5Util.encryptMD5ToString("secret123")
                .equalsIgnoreCase((String) MineSteps.serverUser("pass01", "password")));
        assertEquals("the server's message as it reads", "密码错误", com.dorratia.im.ui.login.Steps.lastToast());

        ((EditText) change.findViewById(R.id.et_input_old_psw)).setText("secret123");
        // Idling lets the screen take in the corrected old password before the button is tapped.
        host.idle();
        change.findViewById(R.id.btn_complete).performClick();
        LoginActivity login = host.waitForActivity(LoginActivity.class, 10000);
        assertNotNull("logged out", login);
        assertTrue(MD5Util.encryptMD5ToString("better456")
                .equalsIgnoreCase((String) MineSteps.serverUser("pass01", "password")));
        // Logging in again with the new password finishes the check that the change took effect.
        assertNotNull("new password logs in", host.logIn(login, "pass01", "better456"));
    }
}
