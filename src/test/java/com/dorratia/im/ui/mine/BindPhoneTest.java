/*
 * Signs up, opens account and security from the mine tab, and binds the phone number with the code
 * read through Steps.checkCode. The server user must then hold the number and nation code 86, and
 * the overview must show the number masked.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.AccountAndSecurityActivity;
import com.dorratia.im.ui.mine.activity.BindEncryptPhoneActivity;
import com.dorratia.im.ui.mine.activity.BindSuccessActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 55: bind a phone with a check code, then the overview shows it masked. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
    /**
     * An 11-digit number; masked, it keeps the first three and last four digits: "138****5678".
     */
    private static final String PHONE = "13812345678";
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void bindsPhone() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("phone01", "Phone", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        mine.getView().findViewById(R.id.btnAccountAndSecurity).performClick();
        AccountAndSecurityActivity overview = host.waitForActivity(AccountAndSecurityActivity.class, 5000);
        overview.findViewById(R.id.encrypted_phone).performClick();
        BindEncryptPhoneActivity bind = host.waitForActivity(BindEncryptPhoneActivity.class, 5000);
        ((EditText) bind.findViewById(R.id.et_phone)).setText(PHONE);
        bind.findViewById(R.id.send_check_code).performClick();
        assertTrue(host.waitFor(() -> code() != null, 10000));
        ((EditText) bind.findViewById(R.id.et_check_code)).setText(code());
        // Idling lets the screen take in the typed code before the button is tapped.
        host.idle();
        bind.findViewById(R.id.btn_next).performClick();
        BindSuccessActivity success = host.waitForActivity(BindSuccessActivity.class, 10000);
        assertNotNull(success);
        assertEquals(PHONE, MineSteps.serverUser("phone01", "mobile"));
        // Only the number is typed, so "86" is the nation code the screen sends by default.
        assertEquals("86", MineSteps.serverUser("phone01", "nationCode"));

        success.findViewById(R.id.enter_app).performClick();
        AccountAndSecurityActivity again = host.waitForActivity(AccountAndSecurityActivity.class, 5000);
        TextView shown = again.findViewById(R.id.tv_encrypted_phone);
        // endsWith allows any text the line shows before the masked number.
        assertTrue(host.waitFor(() -> shown.getText().toString().endsWith("138****5678"), 10000));
    }

    /**
     * Returns null while no code exists for the number or the lookup throws, so waitFor keeps
     * polling.
     */
    private static String code() {
        try {
            return Steps.checkCode(PHONE);
        } catch (Exception e) {
            return null;
        }
    }
}
