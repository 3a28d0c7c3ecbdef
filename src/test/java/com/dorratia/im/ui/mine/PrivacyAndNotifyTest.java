/*
 * Checks that privacy and notification switches are stored on the server and read back. Four
 * privacy switches start on and are turned off one at a time. Each time, the test waits until the
 * switch stays off and no dialog shows. The server record then holds 0 for those four fields and 1
 * for group adding, and a reopened privacy screen shows the same. On the notification screen,
 * turning off all notices disables the private chat switch, and reset empties the server's notice
 * map and turns the switches back on.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.MsgNotifyActivity;
import com.dorratia.im.ui.mine.activity.PrivacySettingActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Jobs 59 and 60: privacy settings and notification settings, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndNotifyTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void privacyAndNotifySwitchesAreSaved() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("priv01", "Priv", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);

        // Job 59: read receipts, online status, and two of the ways friends may add me.
        mine.getView().findViewById(R.id.btnPrivacySetting).performClick();
        PrivacySettingActivity privacy = host.waitForActivity(PrivacySettingActivity.class, 5000);
        // Only these four are turned off; the group-add switch stays on and is checked as a
        // control.
        int[] ids = {R.id.switch_message_read_back, R.id.switch_online_status, R.id.switch_way_id, R.id.switch_way_qrcode};
        for (int id : ids) {
            SwitchButton sw = privacy.findViewById(id);
            assertTrue(sw.isChecked());
            sw.setChecked(false);
            // The next switch is touched only after this one stays off and no dialog is showing.
            assertTrue(host.waitFor(() -> !sw.isChecked() && !privacyDialogShowing(), 10000));
        }
        assertEquals(0, user("messageReadBack"));
        assertEquals(0, user("onlineShow"));
        assertEquals(0, user("applyById"));
        assertEquals(0, user("applyByQr"));
        assertEquals(1, user("applyByGroup"));
        host.idle();
        // The privacy screen is opened again so the switches must be filled from the saved values.
        mine.getView().findViewById(R.id.btnPrivacySetting).performClick();
        PrivacySettingActivity again = host.waitForActivity(PrivacySettingActivity.class, 5000);
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_online_status)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_way_group)).isChecked());

        // Job 60: notification settings; turning all notices off, then one more, then reset.
        host.idle();
        mine.getView().findViewById(R.id.btnMessageNotification).performClick();
        MsgNotifyActivity notify = host.waitForActivity(MsgNotifyActivity.class, 5000);
        SwitchButton all = notify.findViewById(R.id.switch_allow_receive_notify);
        SwitchButton tone = notify.findViewById(R.id.switch_call_invite_tone);
        assertTrue(host.waitFor(all::isChecked, 10000));
        tone.setChecked(false);
        // Changed notice values appear as entries in the server's notice map. An unset key reads
        // null, so Integer 0 is compared with equals rather than unboxed.
        assertTrue(host.waitFor(() -> Integer.valueOf(0).equals(notice().get("talkInviteVoice")), 10000));
        all.setChecked(false);
        assertTrue(host.waitFor(() -> Integer.valueOf(0).equals(notice().get("allNotice")), 10000));
        // With all notices off, the private chat switch must become disabled.
        assertTrue(host.waitFor(() -> !notify.findViewById(R.id.switch_private_chat).isEnabled(), 10000));
        notify.findViewById(R.id.reset_all_notify_set).performClick();
        // Reset removes every entry from the notice map, after which the switches show their
        // defaults again.
        assertTrue(host.waitFor(() -> notice().isEmpty(), 10000));
        assertTrue(host.waitFor(all::isChecked, 10000));
        assertTrue(host.waitFor(() -> tone.isChecked() && notify.findViewById(R.id.switch_private_chat).isEnabled(), 10000));
    }

    /**
     * True only while the most recent dialog exists and is showing.
     */
    private boolean privacyDialogShowing() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static Object user(String field) throws Exception {
        return MineSteps.serverUser("priv01", field);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> notice() {
        try {
            return (Map<String, Integer>) user("notice");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
