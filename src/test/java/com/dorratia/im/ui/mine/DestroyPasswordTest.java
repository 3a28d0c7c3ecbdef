package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;

import java.io.File;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.LockActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.activity.DestroyPswSettingActivity;
import com.dorratia.im.ui.mine.activity.LockScreenSettingActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.provider.AccountProvider;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 58: the destroy password typed at the unlock screen wipes the account and logs out. */
@RunWith(RobolectricTestRunner.class)
public class DestroyPasswordTest {
    private AppHost host;
    private String account;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void destroyPasswordAtUnlockWipesTheAccount() throws Exception {
        host = new AppHost();
        account = "lock02";
        LoginActivity login = host.startToLogin();
        host.register(login, "lock02", "Lock", "secret123");
        MainActivity main = host.logIn(login, "lock02", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        LockActivity set = openLock(mine, R.id.btnLockScreenPsw, R.id.tv_open_lock_psw);
        type(set, "123456");
        type(set, "123456");
        assertTrue(host.waitFor(set::isFinishing, 10000));

        // The same password as the lock one is refused; the set flow starts again.
        LockActivity destroy = openLock(mine, R.id.btnDestroyPsw, R.id.tv_open_destroy_psw);
        type(destroy, "123456");
        type(destroy, "123456");
        assertFalse(destroy.isFinishing());
        assertNull(user("destroyPwd"));
        type(destroy, "654321");
        type(destroy, "654321");
        assertTrue(host.waitFor(destroy::isFinishing, 10000));
        assertEquals(md5("654321"), user("destroyPwd"));

        LockActivity unlock = logOutAndIn(mine, "lock02");
        File db = host.app.getDatabasePath((String) MineSteps.get(IMDBHelper.getInstance(host.app), "encryptDbName"));
        assertTrue(db.exists());
        type(unlock, "654321");
        assertNotNull("logged out", host.waitForActivity(LoginActivity.class, 10000));
        assertTrue("signed-in user cleared", UserInfoUtil.getUserId() == null || UserInfoUtil.getUserId().isEmpty());
        assertFalse("message database deleted", db.exists());
        try (Cursor saved = host.app.getContentResolver().query(AccountProvider.ACCOUNT_INFO_URI, null, null, null, null)) {
            assertEquals("account gone from the saved list", 0, saved.getCount());
        }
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
