/*
 * Signs up, opens account and security from the mine tab, and checks that the e-mail line starts
 * empty. It then binds an e-mail twice. The first try uses a wrong code and must leave the server
 * record without an e-mail. The second uses the real code read through Steps.checkCode and must
 * reach the success screen and store the address. Back on the overview, the address must show
 * masked. code() turns a failed lookup into null so waitFor can poll it.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.AccountAndSecurityActivity;
import com.dorratia.im.ui.mine.activity.BindEncryptEmailActivity;
import com.dorratia.im.ui.mine.activity.BindSuccessActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 53 and 54: the account and security overview; bind an e-mail with a check code. */
@RunWith(RobolectricTestRunner.class)
public class BindEmailTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void bindsEmailAndOverviewShowsIt() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("mail01", "Mail", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        mine.getView().findViewById(R.id.btnAccountAndSecurity).performClick();
        AccountAndSecurityActivity overview = host.waitForActivity(AccountAndSecurityActivity.class, 5000);
        TextView email = overview.findViewById(R.id.tv_encrypted_email);
        // A condition that never holds makes waitFor simply pause 1.5 s, giving the screen time to
        // load before it is checked as empty.
        host.waitFor(() -> false, 1500);
        assertEquals("", email.getText().toString());

        overview.findViewById(R.id.encrypted_email).performClick();
        BindEncryptEmailActivity bind = host.waitForActivity(BindEncryptEmailActivity.class, 5000);
        ((EditText) bind.findViewById(R.id.et_input_email)).setText("mail01@example.org");
        bind.findViewById(R.id.send_check_code).performClick();
        assertTrue(host.waitFor(() -> code() != null, 10000));
        ((EditText) bind.findViewById(R.id.et_check_code)).setText("000000".equals(code()) ? "111111" : "000000");
        bind.findViewById(R.id.btn_next).performClick();
        // The button becoming enabled again shows that the rejected request has finished before
        // the server record is checked.
        host.waitFor(() -> bind.findViewById(R.id.btn_next).isEnabled(), 10000);
        assertNull("wrong code binds nothing", MineSteps.serverUser("mail01", "email"));

        ((EditText) bind.findViewById(R.id.et_check_code)).setText(code());
        // Idling lets the screen process the new code before the button is tapped.
        host.idle();
        bind.findViewById(R.id.btn_next).performClick();
        BindSuccessActivity success = host.waitForActivity(BindSuccessActivity.class, 10000);
        assertNotNull(success);
        assertEquals("mail01@example.org", MineSteps.serverUser("mail01", "email"));
        assertTrue(((TextView) success.findViewById(R.id.bind_success_tip)).getText().length() > 0);

        success.findViewById(R.id.enter_app).performClick();
        AccountAndSecurityActivity again = host.waitForActivity(AccountAndSecurityActivity.class, 5000);
        TextView shown = again.findViewById(R.id.tv_encrypted_email);
        assertTrue(host.waitFor(() -> shown.getText().toString().equals("mai******@example.org"), 10000));
    }

    /**
     * Returns null while no code has been issued or the lookup throws, so the wait keeps polling.
     */
    private static String code() {
        try {
            return Steps.checkCode("mail01@example.org");
        } catch (Exception e) {
            return null;
        }
    }
}
