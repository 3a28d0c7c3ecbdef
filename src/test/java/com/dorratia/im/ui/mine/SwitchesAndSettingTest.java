package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.AccountAndSecurityActivity;
import com.dorratia.im.ui.mine.activity.MsgNotifyActivity;
import com.dorratia.im.ui.mine.activity.PrivacySettingActivity;
import com.dorratia.im.ui.mine.activity.SettingActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 61 and 62: the multi-device and safety-code switches of the mine tab; the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesAndSettingTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void mineSwitchesAndSettingScreen() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("swit01", "Swit", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        SwitchButton multi = mine.getView().findViewById(R.id.switch_allow_multiple_logins);
        SwitchButton safety = mine.getView().findViewById(R.id.switch_safety_code);
        // the switches show the server's values once the tab has loaded the user's info
        assertTrue(MineSteps.loaded(host, mine));
        host.idle();
        assertEquals("multi-device shows the setting", user("moreDevice"), multi.isChecked() ? 1 : 0);

        // Job 61: each tap goes to the server, and the switch shows what it answered.
        Object multiBefore = user("moreDevice");
        multi.setChecked(!multi.isChecked());
        assertTrue(answered(multi, "moreDevice"));
        assertNotEquals(multiBefore, user("moreDevice"));
        safety.setChecked(true);
        assertTrue(answered(safety, "safeCode"));
        assertEquals(Integer.valueOf(1), user("safeCode"));
        assertEquals(Integer.valueOf(multi.isChecked() ? 1 : 0), user("moreDevice"));
        assertEquals(true, safety.isChecked());

        // Job 62: the settings screen shows the same values and opens the other screens.
        mine.getView().findViewById(R.id.setting).performClick();
        SettingActivity setting = host.waitForActivity(SettingActivity.class, 5000);
        assertNotNull(setting);
        SwitchButton settingSafety = setting.findViewById(R.id.setting_switch_safety_code);
        Object before = user("safeCode");
        settingSafety.setChecked(!settingSafety.isChecked());
        assertTrue(answered(settingSafety, "safeCode"));
        assertNotEquals(before, user("safeCode"));
        assertEquals(Integer.valueOf(settingSafety.isChecked() ? 1 : 0), user("safeCode"));
        setting.findViewById(R.id.setting_account_security).performClick();
        assertNotNull(host.waitForActivity(AccountAndSecurityActivity.class, 5000));
        host.idle();
        setting.findViewById(R.id.setting_privacy).performClick();
        assertNotNull(host.waitForActivity(PrivacySettingActivity.class, 5000));
        host.idle();
        setting.findViewById(R.id.setting_msg_notify).performClick();
        assertNotNull(host.waitForActivity(MsgNotifyActivity.class, 5000));
    }

    /**
     * Waits until the screen has taken the server's answer to a tap: the loading dialog the tap
     * opened is closed (both screens close it after setting the switch) and the switch shows the
     * server's value.
     */
    private boolean answered(SwitchButton button, String field) throws InterruptedException {
        Dialog loading = ShadowDialog.getLatestDialog();
        return host.waitFor(() -> !loading.isShowing()
                && Integer.valueOf(button.isChecked() ? 1 : 0).equals(user(field)), 10000);
    }

    private static Object user(String field) {
        try {
            return MineSteps.serverUser("swit01", field);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
