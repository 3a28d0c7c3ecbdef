/*
 * Registers an account, taps the bind link on the register-success screen, and expects the app to
 * enter the main screen and then open account and security.
 */
package com.dorratia.im.ui.login;

import static org.junit.Assert.assertNotNull;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.login.activity.RegisterSuccessActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.AccountAndSecurityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: from the register-success screen, go to bind a phone or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSuccessBindTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void goToBindOpensAccountAndSecurity() throws Exception {
        host = new AppHost();
        LoginActivity login = host.startToLogin();
        RegisterSuccessActivity success = host.register(login, "irene01", "Irene", "secret123");

        success.findViewById(R.id.tv_bind_phone_or_email).performClick();
        // The main screen is awaited first, with the longer timeout; account and security must
        // then appear within five seconds after it.
        assertNotNull("main screen", host.waitForActivity(MainActivity.class, 20000));
        assertNotNull("account and security", host.waitForActivity(AccountAndSecurityActivity.class, 5000));
    }
}
