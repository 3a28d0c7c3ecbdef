/*
 * Registers an account and checks that the register-success card shows the account name. It saves
 * the card image with storage permissions granted and expects the saved toast. Entering the app
 * must then reach the main screen with the IM connection up and close the success screen.
 */
package com.dorratia.im.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.login.activity.RegisterSuccessActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.lib_im.manager.IMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: from the register-success screen, save the ID card image, then enter the app. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSuccessTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void saveTheCardThenEnterTheApp() throws Exception {
        host = new AppHost();
        LoginActivity login = host.startToLogin();
        RegisterSuccessActivity success = host.register(login, "henry01", "Henry", "secret123");
        assertEquals("henry01", ((TextView) success.findViewById(R.id.t_card_account)).getText().toString());

        // Both storage permissions are granted before the save click, so the save runs with them
        // held.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        success.findViewById(R.id.btn_save).performClick();
        // idle() runs the queued save work so its toast exists when it is read.
        host.idle();
        assertEquals("已保存到相册", Steps.lastToast());

        success.findViewById(R.id.btn_enter_app).performClick();
        MainActivity main = host.waitForActivity(MainActivity.class, 20000);
        assertNotNull("main screen", main);
        // Checked at once, with no wait: the connection must already be up when the main screen
        // appears.
        assertTrue(IMManager.getInstance().isConnected());
        assertTrue(success.isFinishing());
    }
}
