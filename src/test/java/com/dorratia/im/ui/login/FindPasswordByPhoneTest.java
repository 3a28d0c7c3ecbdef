/*
 * Runs phone-number password recovery end to end. An account is created, given a bound phone with
 * country code 86 through direct API calls, then logged out, and the find-account screen is driven
 * as a user would. Each check code is read back from the server's checkcodes.txt, a wrong code is
 * tried before the right one, and after a new password is set the test logs in with it. page() and
 * quiet() are package-level helpers that the e-mail test reuses.
 */
package com.dorratia.im.ui.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.FindAccountActivity;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.login.activity.SetNewPswActivity;
import com.dorratia.im.ui.login.fragment.PhoneFindFragment;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.net.http.BaseResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: recover the password by phone: check code from the server, new password, log in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordByPhoneTest {
    private static final String PHONE = "13800138000";
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** The page of the find-account screen that this fragment shows. */
    static View page(FindAccountActivity find, Class<? extends Fragment> cls) {
        // Returns the view of the first attached fragment that is an instance of the class, or
        // null when none is attached.
        for (Fragment f : find.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * An observer that ignores success responses, for API calls whose results the tests check on
     * the server instead.
     */
    static DefaultObserver<BaseResponse<String>> quiet() {
        return new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
            }
        };
    }

    @Test
    public void recoverByPhoneThenLogInWithTheNewPassword() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("jack01", "Jack", "secret123");
        // The account has a phone bound (as the bind-phone screen does it).
        ApiUtils.getCheckCode(main, PHONE, 0, 0, "86", quiet());
        // Waits for the server's first code for this number, then binds the phone with it; the
        // wait on the mobile field confirms the bind reached the server.
        assertTrue(host.waitFor(() -> code() != null, 5000));
        ApiUtils.bindPhone(main, PHONE, code(), "86", quiet());
        assertTrue(host.waitFor(() -> PHONE.equals(field("mobile")), 5000));
        LoginActivity login = Steps.logOut(host, main);

        login.findViewById(R.id.forget_account_or_pw).performClick();
        FindAccountActivity find = host.waitForActivity(FindAccountActivity.class, 5000);
        // The phone page is read without a tab click, unlike the e-mail test, which selects its
        // tab first.
        View phonePage = page(find, PhoneFindFragment.class);
        ((EditText) phonePage.findViewById(R.id.et_phone)).setText(PHONE);
        // Remembers the binding code, so the wait below needs a newer code from the screen's own
        // request.
        String before = code();
        phonePage.findViewById(R.id.send_check_code).performClick();
        assertTrue(host.waitFor(() -> code() != null && !code().equals(before), 5000));
        String code = code();

        EditText codeField = phonePage.findViewById(R.id.et_check_code);
        // Chooses a code sure to differ: 222222 when the real code is 111111, else 111111.
        codeField.setText(code.equals("111111") ? "222222" : "111111");   // a wrong code first
        phonePage.findViewById(R.id.btn_next).performClick();
        assertTrue(host.waitFor(() -> "手机验证码错误".equals(Steps.lastToast()), 5000));
        // The wrong code must keep the user on this screen: no new-password screen within 500 ms.
        assertNull(host.waitForActivity(SetNewPswActivity.class, 500));

        codeField.setText(code);
        phonePage.findViewById(R.id.btn_next).performClick();
        SetNewPswActivity set = host.waitForActivity(SetNewPswActivity.class, 5000);
        assertNotNull("set new password", set);
        ((EditText) set.findViewById(R.id.et_password)).setText("newpass123");
        ((EditText) set.findViewById(R.id.et_password_again)).setText("newpass123");
        set.findViewById(R.id.btn_complete).performClick();
        assertTrue("new password on the server", host.waitFor(FindPasswordByPhoneTest::isNew, 5000));

        // Completing returns to the login screen; logging in there with the new password proves
        // the change end to end.
        LoginActivity again = host.waitForActivity(LoginActivity.class, 10000);
        assertNotNull("back on the login screen", again);
        assertNotNull("logged in with the new password", host.logIn(again, "jack01", "newpass123"));
    }

    private static boolean isNew() {
        return com.talvetra.net.http.utils.MD5Util.encryptMD5ToString("newpass123").equalsIgnoreCase(field("password"));
    }

    private static String field(String name) {
        try {
            return (String) Steps.field(Steps.user("jack01"), name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String code() {
        try {
            return Steps.checkCode(PHONE);
        } catch (java.nio.file.NoSuchFileException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
