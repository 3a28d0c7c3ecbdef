/*
 * Registers and logs in two accounts in turn, so the login screen remembers both. It then uses the
 * account popup to pick the older account and to delete the newer one. The remembered list is
 * checked both in the popup's adapter and in the list stored through AccountHelper.
 */
package com.dorratia.im.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.talvetra.lib_im.bean.AccountBean;
import com.talvetra.lib_im.dbhelper.AccountHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 4: pick or delete a remembered account in the login screen's account popup. */
@RunWith(RobolectricTestRunner.class)
public class RememberedAccountsTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * True once the login screen has filled in the last account to log in.
     */
    private static boolean login2Ready(EditText account) {
        return "frank01".equals(account.getText().toString());
    }

    @Test
    public void pickOneAccountAndDeleteAnother() throws Exception {
        host = new AppHost();
        LoginActivity login = host.startToLogin();
        host.register(login, "erin01", "Erin", "secret123");
        login = Steps.logOut(host, host.logIn(login, "erin01", "secret123"));
        host.register(login, "frank01", "Frank", "secret123");
        login = Steps.logOut(host, host.logIn(login, "frank01", "secret123"));
        EditText account = login.findViewById(R.id.account);
        host.waitFor(() -> login2Ready(account), 5000);
        assertEquals("the newest account is filled in", "frank01", account.getText().toString());

        login.findViewById(R.id.iv_account).performClick();
        // Advances the main looper 200 ms so the popup is shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        assertNotNull(popup);
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerview);
        // A manual measure and layout creates the view holders; without them
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 800, 600);
        assertEquals(2, list.getAdapter().getItemCount());

        // frank01 logged in last, so finding erin01 at position 1 means the list shows the newest
        // account first.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();   // pick erin01
        assertEquals("erin01", account.getText().toString());

        login.findViewById(R.id.iv_account).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list.measure(0, 0);
        list.layout(0, 0, 800, 600);
        // Position 0 is frank01; its delete icon opens a confirm dialog, which btn_delete
        // confirms.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        host.idle();

        List<List<AccountBean>> stored = new ArrayList<>();
        // The first emission is read straight after subscribe, so the check needs the list to be
        // delivered at once.
        AccountHelper.getInstance().getObservableAccountList(login).subscribe(stored::add);
        assertEquals(1, stored.get(0).size());
        assertEquals("erin01", stored.get(0).get(0).userAccount);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
