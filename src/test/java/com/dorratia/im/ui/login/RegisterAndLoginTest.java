/*
 * Registers an account through the register screen and chooses a sex in the bottom popup's picker
 * by synthetic touch. It checks that the server stored the choice, then confirms that a second
 * registration with the same name shows the server's error. Last, it logs in with the first
 * account and waits for the MQTT connection.
 */
package com.dorratia.im.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.login.activity.RegisterActivity;
import com.dorratia.im.ui.login.activity.RegisterSuccessActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.widget.BottomShowPopup;
import com.talvetra.custom.widget.PickerScrollView;
import com.talvetra.lib_im.manager.IMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
        RegisterActivity register = host.fillRegister(login, "alice01", "Alice", "secret123");
        // the sex picker, scrolled down one row to 男
        register.findViewById(R.id.set_more).performClick();
        // The sex field is tapped after set_more, and idle() lets the bottom popup build before
        // its content view is read.
        register.findViewById(R.id.sex_selection).performClick();
        host.idle();
        PickerScrollView picker = BottomShowPopup.mContentView.findViewById(R.id.picker_sex);
        // One row's height, derived from the picker's own MARGIN_ALPHA and its private minTextSize
        // field.
        float row = PickerScrollView.MARGIN_ALPHA * (float) ReflectionHelpers.getField(picker, "minTextSize");
        long t = SystemClock.uptimeMillis();
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Down, move and up at x 10 drag three quarters of a row from y 100 over 100 ms of event
        // time; the assertion below shows this lands on 男.
        picker.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + row * 0.75f, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + row * 0.75f, 0));
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure).performClick();
        assertEquals("男", ((TextView) register.findViewById(R.id.sex_selection)).getText().toString());
        register.findViewById(R.id.btn_register).performClick();
        assertNotNull(host.waitForActivity(RegisterSuccessActivity.class, 15000));
        // The server records the choice as MALE, read by reflection from its user record.
        assertEquals("MALE", Steps.field(Steps.user("alice01"), "sex"));

        // a taken account name: the server's message shows as it reads
        RegisterActivity again = host.fillRegister(login, "alice01", "Alice", "secret123");
        again.findViewById(R.id.btn_register).performClick();
        TextView error = again.findViewById(R.id.tv_account_error);
        assertTrue(host.waitFor(() -> error.getVisibility() == android.view.View.VISIBLE, 10000));
        assertEquals("*用户名已被使用", error.getText().toString());
        // Closes the second register screen so the login screen below is the one used to log in.
        again.finish();

        MainActivity main = host.logIn(login, "alice01", "secret123");
        assertNotNull("main screen", main);
        assertTrue("MQTT connected", host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
    }
}
