/*
 * Sets a lock password and then a destroy password from the mine tab, through LockSteps. A destroy
 * password equal to the lock one must be refused, and the server must keep no destroy password. A
 * different one is stored as its MD5. After logging out and in, typing the destroy password at the
 * unlock screen must end on the login screen, clear the signed-in user id, delete the message
 * database file and leave no saved account rows.
 */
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
import com.dorratia.im.ui.login.Steps;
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
    /**
     * The account name lets user() look up this test's server record.
     */
    private String account;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void destroyPasswordAtUnlockWipesTheAccount() throws Exception {
        host = new AppHost();
        account = "lock02";
        MainActivity main = host.signUpAndLogIn("lock02", "Lock", "secret123");
        HomeMineFragment mine = MineSteps.tab(host, main, R.id.rl_mine, HomeMineFragment.class);
        LockActivity set = LockSteps.openLock(host, mine, R.id.btnLockScreenPsw, R.id.tv_open_lock_psw);
        // Each password is typed twice, once to enter it and once to confirm it.
        LockSteps.type(host, set, "123456");
        LockSteps.type(host, set, "123456");
        assertTrue(host.waitFor(set::isFinishing, 10000));

        // The same password as the lock one is refused; the set flow starts again.
        LockActivity destroy = LockSteps.openLock(host, mine, R.id.btnDestroyPsw, R.id.tv_open_destroy_psw);
        LockSteps.type(host, destroy, "123456");
        LockSteps.type(host, destroy, "123456");
        // The screen stays open after the refused password, so a second password can be entered.
        assertFalse(destroy.isFinishing());
        assertNull(user("destroyPwd"));
        LockSteps.type(host, destroy, "654321");
        LockSteps.type(host, destroy, "654321");
        assertTrue(host.waitFor(destroy::isFinishing, 10000));
        assertEquals(LockSteps.md5("654321"), user("destroyPwd"));

        // Logging out and in again brings up the unlock screen where the destroy password is
        // typed.
        LockActivity unlock = LockSteps.logOutAndIn(host, mine, "lock02");
        // The database file name is read by reflection from the helper's encryptDbName field. The
        // file's existence is checked first so that its deletion can be observed afterwards.
        File db = host.app.getDatabasePath((String) Steps.field(IMDBHelper.getInstance(host.app), "encryptDbName"));
        assertTrue(db.exists());
        LockSteps.type(host, unlock, "654321");
        assertNotNull("logged out", host.waitForActivity(LoginActivity.class, 10000));
        assertTrue("signed-in user cleared", UserInfoUtil.getUserId() == null || UserInfoUtil.getUserId().isEmpty());
        assertFalse("message database deleted", db.exists());
        // The account provider is queried with no filter, so any saved account row would make the
        // count non-zero.
        try (Cursor saved = host.app.getContentResolver().query(AccountProvider.ACCOUNT_INFO_URI, null, null, null, null)) {
            assertEquals("account gone from the saved list", 0, saved.getCount());
        }
    }

    private Object user(String field) throws Exception {
        Object v = MineSteps.serverUser(account, field);
        // String values are upper-cased so a stored hex digest compares with the LockSteps.md5
        // value whatever case it was saved in; null and non-string values pass through unchanged.
        return v instanceof String ? ((String) v).toUpperCase() : v;
    }
}
