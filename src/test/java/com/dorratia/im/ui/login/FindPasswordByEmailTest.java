/*
 * Runs e-mail password recovery end to end against the app's server. An account is created, given
 * a bound e-mail through direct API calls, then logged out. The find-account screen is then driven
 * as a user would: each check code is read back from the server's checkcodes.txt, a wrong code is
 * tried, then the right one, a new password is set and used to log in. code() gives the newest
 * code for the address, field() a user-record field, and isNew() whether the stored password hash
 * matches the new password.
 */
package com.dorratia.im.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.FindAccountActivity;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.login.activity.SetNewPswActivity;
import com.dorratia.im.ui.login.fragment.EmailFindFragment;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.base.api.ApiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 8: recover the password by e-mail: check code from the server, new password, log in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordByEmailTest {
    private static final String EMAIL = "kate01@mail.example";
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void recoverByEmailThenLogInWithTheNewPassword() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("kate01", "Kate", "secret123");
        // The account has an e-mail bound (as the bind-e-mail screen does it).
        ApiUtils.getCheckCode(main, EMAIL, 1, 0, null, FindPasswordByPhoneTest.quiet());
        // code() stays null until the server has written its code file, so this waits for the
        // first code before binding with it.
        assertTrue(host.waitFor(() -> code() != null, 5000));
        ApiUtils.bindEmail(main, EMAIL, code(), FindPasswordByPhoneTest.quiet());
        assertTrue(host.waitFor(() -> EMAIL.equals(field("email")), 5000));
        LoginActivity login = Steps.logOut(host, main);

        login.findViewById(R.id.forget_account_or_pw).performClick();
        FindAccountActivity find = host.waitForActivity(FindAccountActivity.class, 5000);
        find.findViewById(R.id.find_tab_email).performClick();
        // Lets the e-mail tab's fragment attach, since page() returns null until it is there.
        host.idle();
        View emailPage = FindPasswordByPhoneTest.page(find, EmailFindFragment.class);
        ((EditText) emailPage.findViewById(R.id.et_input_email)).setText(EMAIL);
        // The code left over from binding is kept, so the wait below passes only once the screen's
        // own request has made a newer one.
        String before = code();
        emailPage.findViewById(R.id.send_check_code).performClick();
        assertTrue(host.waitFor(() -> code() != null && !code().equals(before), 5000));
        String code = code();

        EditText codeField = emailPage.findViewById(R.id.et_check_code);
        // Picks a code that cannot match: if the real code is 111111 it types 222222, otherwise
        // 111111.
        codeField.setText(code.equals("111111") ? "222222" : "111111");   // a wrong code first
        emailPage.findViewById(R.id.btn_next).performClick();
        assertTrue(host.waitFor(() -> "邮箱验证码错误".equals(Steps.lastToast()), 5000));
        // A rejected code must not open the new-password screen; waitForActivity yields null after
        // its half-second wait.
        assertNull(host.waitForActivity(SetNewPswActivity.class, 500));

        codeField.setText(code);
        emailPage.findViewById(R.id.btn_next).performClick();
        SetNewPswActivity set = host.waitForActivity(SetNewPswActivity.class, 5000);
        assertNotNull("set new password", set);
        ((EditText) set.findViewById(R.id.et_password)).setText("newpass123");
        ((EditText) set.findViewById(R.id.et_password_again)).setText("newpass123");
        set.findViewById(R.id.btn_complete).performClick();
        assertTrue("new password on the server", host.waitFor(FindPasswordByEmailTest::isNew, 5000));

        LoginActivity again = host.waitForActivity(LoginActivity.class, 10000);
        assertNotNull("back on the login screen", again);
        assertNotNull("logged in with the new password", host.logIn(again, "kate01", "newpass123"));
    }

    private static boolean isNew() {
        // The server keeps the MD5 hex of the password; the comparison ignores case, so upper- or
        // lower-case hex both match.
        return com.talvetra.net.http.utils.MD5Util.encryptMD5ToString("newpass123").equalsIgnoreCase(field("password"));
    }

    private static String field(String name) {
        try {
            return (String) Steps.field(Steps.user("kate01"), name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String code() {
        try {
            return Steps.checkCode(EMAIL);
        } catch (java.nio.file.NoSuchFileException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
