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
import com.dorratia.im.ui.login.activity.LoginActivity;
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
    private String account;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void lockPasswordSetChangeUnlockClose() throws Exception {
        host = new AppHost();
        account = "lock01";
        LoginActivity login = host.startToLogin();
        host.register(login, "lock01", "Lock", "secret123");
        MainActivity main = host.logIn(login, "lock01", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);

        LockActivity set = openLock(mine, R.id.btnLockScreenPsw, R.id.tv_open_lock_psw);
        type(set, "123456");
        type(set, "111111");
        assertNull("two different entries set nothing", user("lockPwd"));
        type(set, "123456");
        assertTrue(host.waitFor(set::isFinishing, 10000));
        assertEquals(md5("123456"), user("lockPwd"));
        assertTrue(UserInfoUtil.getApplyLockPwd());

        LockActivity change = openLock(mine, R.id.btnLockScreenPsw, R.id.change_lock_screen_psw);
        type(change, "123456");
        type(change, "222222");
        type(change, "222222");
        assertTrue(host.waitFor(change::isFinishing, 10000));
        assertEquals(md5("222222"), user("lockPwd"));

        // Unlock on the next log-in: one wrong try is counted, then the right one opens the app.
        LockActivity unlock = logOutAndIn(mine, "lock01");
        type(unlock, "999999");
        assertTrue(host.waitFor(() -> SPUtils.getInstance().getInt("lock_screen_psw_error_count", 0) == 1, 10000));
        assertTrue(MineSteps.has(unlock, "Wrong password (1)"));
        type(unlock, "222222");
        assertTrue(host.waitFor(unlock::isFinishing, 10000));
        assertEquals(0, SPUtils.getInstance().getInt("lock_screen_psw_error_count", -1));

        // Close: the switch asks first, then the current password closes it.
        mine.getView().findViewById(R.id.btnLockScreenPsw).performClick();
        LockScreenSettingActivity setting = host.waitForActivity(LockScreenSettingActivity.class, 5000);
        ((SwitchButton) setting.findViewById(R.id.switch_lock_screen_psw)).setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        LockActivity close = host.waitForActivity(LockActivity.class, 5000);
        type(close, "222222");
        assertTrue(host.waitFor(close::isFinishing, 10000));
        assertNull(user("lockPwd"));
        assertFalse(UserInfoUtil.getApplyLockPwd());
    }

    /** Opens a password setting screen from the mine tab and taps one of its entries. */
    private LockActivity openLock(HomeMineFragment mine, int entry, int action) throws Exception {
        host.idle();
        mine.getView().findViewById(entry).performClick();
        android.app.Activity screen = entry == R.id.btnDestroyPsw
                ? host.waitForActivity(DestroyPswSettingActivity.class, 5000)
                : host.waitForActivity(LockScreenSettingActivity.class, 5000);
        screen.findViewById(action).performClick();
        return host.waitForActivity(LockActivity.class, 5000);
    }

    private LockActivity logOutAndIn(HomeMineFragment mine, String account) throws Exception {
        host.idle();
        mine.getView().findViewById(R.id.btnExitLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        LoginActivity login = host.waitForActivity(LoginActivity.class, 10000);
        host.logIn(login, account, "secret123");
        // The host creates the lock screen on the way to the main screen it waits for.
        LockActivity lock = null;
        for (Object c : (java.util.List<?>) MineSteps.get(host, "activities")) {
            Object a = ((org.robolectric.android.controller.ActivityController<?>) c).get();
            lock = a instanceof LockActivity ? (LockActivity) a : lock;
        }
        return lock;
    }

    /** Presses the digits on the lock screen's keypad. */
    private void type(LockActivity lock, String digits) throws Exception {
        View panel = lock.findViewById(R.id.lock_screen_panel);
        for (char c : digits.toCharArray()) {
            TextView key = key(panel, String.valueOf(c));
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        host.waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        }, 10000);
    }

    private static TextView key(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = key(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String md5(String s) {
        return MD5Util.encryptMD5ToString(s).toUpperCase();
    }

    private Object user(String field) throws Exception {
        Object v = MineSteps.serverUser(account, field);
        return v instanceof String ? ((String) v).toUpperCase() : v;
    }
}
