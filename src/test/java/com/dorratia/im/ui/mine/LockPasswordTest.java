/*
 * Walks one account through the whole lock-screen password life cycle from the mine tab: setting
 * it, changing it, setting a destroy password, unlocking after a fresh log-in, and switching it
 * off. Each step opens LockActivity through LockSteps, types six digits on its keypad and waits
 * for the activity to finish. Results are checked against the server's user record and the local
 * flag from UserInfoUtil. Hashes are compared in upper case on both sides, because user()
 * upper-cases server strings and LockSteps.md5 upper-cases the local digest.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.LockActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.DestroyPswSettingActivity;
import com.dorratia.im.ui.mine.activity.LockScreenSettingActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.kyleduo.switchbutton.SwitchButton;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 57: the lock-screen password (set, change, unlock). */
@RunWith(RobolectricTestRunner.class)
public class LockPasswordTest {
    private AppHost host;
    /**
     * Login name that user() looks up on the server; it must match the one passed to
     * signUpAndLogIn.
     */
    private String account;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void lockPasswordSetChangeUnlockClose() throws Exception {
        host = new AppHost();
        account = "lock01";
        MainActivity main = host.signUpAndLogIn("lock01", "Lock", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);

        LockActivity set = LockSteps.openLock(host, mine, R.id.btnLockScreenPsw, R.id.tv_open_lock_psw);
        // Setting takes two entries, and 123456 followed by 111111 do not match, so no password
        // may be saved yet.
        LockSteps.type(host, set, "123456");
        LockSteps.type(host, set, "111111");
        assertNull("two different entries set nothing", user("lockPwd"));
        // A third entry equal to the first completes setting, so the screen finishes and the
        // server holds the upper-case MD5 of 123456.
        LockSteps.type(host, set, "123456");
        assertTrue(host.waitFor(set::isFinishing, 10000));
        assertEquals(LockSteps.md5("123456"), user("lockPwd"));
        assertTrue(UserInfoUtil.getApplyLockPwd());

        // Changing takes the current password first and then the new one twice.
        LockActivity change = LockSteps.openLock(host, mine, R.id.btnLockScreenPsw, R.id.change_lock_screen_psw);
        LockSteps.type(host, change, "123456");
        LockSteps.type(host, change, "222222");
        LockSteps.type(host, change, "222222");
        assertTrue(host.waitFor(change::isFinishing, 10000));
        assertEquals(LockSteps.md5("222222"), user("lockPwd"));
        // The destroy password is set with two matching entries; at the end it must be cleared
        // together with the lock password.
        LockActivity destroy = LockSteps.openLock(host, mine, R.id.btnDestroyPsw, R.id.tv_open_destroy_psw);
        LockSteps.type(host, destroy, "333333");
        LockSteps.type(host, destroy, "333333");
        assertTrue(host.waitFor(destroy::isFinishing, 10000));

        // Unlock on the next log-in: one wrong try is counted, then the right one opens the app.
        LockActivity unlock = LockSteps.logOutAndIn(host, mine, "lock01");
        LockSteps.type(host, unlock, "999999");
        // The wrong-try counter lives in shared preferences under lock_screen_psw_error_count; one
        // wrong try takes it from 0 to 1, and the screen shows that count.
        assertTrue(host.waitFor(() -> SPUtils.getInstance().getInt("lock_screen_psw_error_count", 0) == 1, 10000));
        assertTrue(MineSteps.has(unlock, "Wrong password (1)"));
        LockSteps.type(host, unlock, "222222");
        assertTrue(host.waitFor(unlock::isFinishing, 10000));
        // The default of -1 makes this check fail if the key was removed rather than reset to 0.
        assertEquals(0, SPUtils.getInstance().getInt("lock_screen_psw_error_count", -1));

        // Close, on the main screen of this log-in: the switch asks first, then the current
        // password closes it.
        mine = MineSteps.tab(host, LockSteps.current(host, MainActivity.class), R.id.rl_mine, HomeMineFragment.class);
        // The mine fragment used from here on belongs to the newest MainActivity, the one created
        // by this log-in.
        mine.getView().findViewById(R.id.btnLockScreenPsw).performClick();
        LockScreenSettingActivity setting = host.waitForActivity(LockScreenSettingActivity.class, 5000);
        ((SwitchButton) setting.findViewById(R.id.switch_lock_screen_psw)).setChecked(false);
        // Turning the switch off does not close the password directly: a confirm dialog appears,
        // and its delete button opens the lock screen for the current password.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        LockActivity close = host.waitForActivity(LockActivity.class, 5000);
        LockSteps.type(host, close, "222222");
        assertTrue(host.waitFor(close::isFinishing, 10000));
        assertNull(user("lockPwd"));
        assertNull("the destroy password closes with it", user("destroyPwd"));
        assertFalse(UserInfoUtil.getApplyLockPwd());
    }

    /**
     * Reads a field of this account's server user. String values are upper-cased so that hex
     * digests compare equal to LockSteps.md5; null and non-string values pass through unchanged.
     */
    private Object user(String field) throws Exception {
        Object v = MineSteps.serverUser(account, field);
        return v instanceof String ? ((String) v).toUpperCase() : v;
    }
}
