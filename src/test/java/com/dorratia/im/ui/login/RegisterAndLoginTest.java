package com.dorratia.im.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.lib_im.manager.IMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 3: register with keys made on the device, then log in to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndLoginTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void registeredAccountLogsInAndConnects() throws Exception {
        host = new AppHost();
        LoginActivity login = host.startToLogin();
        assertNotNull(host.register(login, "alice01", "Alice", "secret123"));
        MainActivity main = host.logIn(login, "alice01", "secret123");
        assertNotNull("main screen", main);
        assertTrue("MQTT connected", host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
    }
}
