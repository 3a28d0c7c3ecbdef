/*
 * Checks that an account without a login name is asked for one on the main screen, and that the
 * chosen name is validated, saved in the app and stored on the server. The account is made
 * straight through the API and logged in with the user name from the response. The dialog checked
 * is the latest one shown after login.
 */
package com.dorratia.im.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: an account without a login name sets one in the dialog the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LoginNameDialogTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void mainScreenAsksForTheMissingLoginName() throws Exception {
        host = new AppHost();
        LoginActivity login = host.startToLogin();
        // An older account, made by the first register call, has only its user name.
        String[] userName = new String[1];
        // The two empty arguments leave the account without a login name. The one-element array
        // lets the anonymous observer hand back the user name, which waitFor polls for up to 10 s.
        ApiUtils.register(login, "Grace", "secret123", "", "", new DefaultObserver<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                userName[0] = response.getData();
            }
        });
        assertTrue(host.waitFor(() -> userName[0] != null, 10000));

        MainActivity main = host.logIn(login, userName[0], "secret123");
        assertNotNull(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("login name dialog", dialog.isShowing());
        EditText name = dialog.findViewById(R.id.et_account);
        // Three characters are too few: the click must raise the length toast, read through
        // Steps.lastToast.
        name.setText("gra");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(main.getString(R.string.toast_account_setup_length), Steps.lastToast());

        // Idle lets the first click's work finish before the second attempt.
        host.idle();
        name.setText("grace01");
        dialog.findViewById(R.id.tv_ok).performClick();
        // Seven characters pass. The dialog closing marks the save, after which the app's stored
        // login name and the server's user record must both hold it, and the main screen stays
        // open.
        assertTrue(host.waitFor(() -> !dialog.isShowing(), 10000));
        assertEquals("grace01", UserInfoUtil.getLoginName());
        assertEquals("grace01", Steps.field(Steps.user(userName[0]), "loginName"));
        assertFalse(main.isFinishing());
    }
}
