/*
 * Goes through the actions on a friend's profile. Alice and Bob are made friends, and Bob's
 * profile is opened from the contacts list. Through the title bar's popup the test sets a remark,
 * opens the recommend picker, and starts a voice call and a chat from the profile's buttons. It
 * then reopens the profile under its new name and deletes the friend, checking the toast and the
 * local contacts store.
 */
package com.dorratia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.activity.CallActivity;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.contacts.activity.SelectChatActivity;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.talvetra.custom.widget.TitleBarLayout;
import com.talvetra.lib_im.dbhelper.ContactsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 40: a friend's profile: remark, recommend, call, chat, and delete. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void remarkRecommendCallChatAndDelete() throws Exception {
        host = new AppHost();
        LoginActivity login = Friends.start(host);
        host.register(login, "prfbob1", "Bob", "secret123");
        host.register(login, "prfalice", "Alice", "secret123");
        // befriend returns Alice's main screen, with the chat of the last friend accepted open.
        MainActivity main = Friends.befriend(host, login, "prfalice", "prfbob1");
        ContactInfoActivity info = openFriend(main, "Bob");

        more(info).getContentView().findViewById(R.id.tv_remark_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_nickname)).setText("Bobby");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_assure).performClick();
        TextView name = info.findViewById(R.id.tv_nickname);
        // The remark replaces the nickname in the name field.
        assertTrue(host.waitFor(() -> "Bobby".contentEquals(name.getText()), 10000));
        // The original nickname is still shown somewhere on the profile.
        assertTrue(Friends.shows(info, "Bob"));

        more(info).getContentView().findViewById(R.id.recomment_friend).performClick();
        assertNotNull(host.waitForActivity(SelectChatActivity.class, 5000));

        info.findViewById(R.id.btn_call).performClick();
        host.idle();
        // The call button opens a popup whose voice-call entry starts the call screen.
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.voice_call).performClick();
        assertNotNull(host.waitForActivity(CallActivity.class, 10000));

        info.findViewById(R.id.btn_send_msg).performClick();
        assertNotNull(host.waitForActivity(ChatActivity.class, 5000));

        // Row 4 is now shown under the remark "Bobby".
        info = openFriend(main, "Bobby");
        // The user id the profile was opened with, used to check the local store after the delete.
        String bob = info.getIntent().getStringExtra("userId");
        more(info).getContentView().findViewById(R.id.delete_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertTrue(host.waitFor(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Deleting the friend must also remove the contact from the local store, not just show the
        // toast.
        assertTrue(host.waitFor(() -> ContactsHelper.getInstance().getContactByUserId(host.app, bob) == null, 10000));
    }

    /**
     * Row 4 is Bob's: it comes after the three leading rows and the B heading at 3, and Bob is the
     * only friend. The method waits until the name field shows the expected text.
     */
    private ContactInfoActivity openFriend(MainActivity main, String name) throws Exception {
        Friends.clickRow(host, Friends.contactsTab(host, main).mRvContacts, 4, 0);
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 5000);
        TextView shown = info.findViewById(R.id.tv_nickname);
        assertTrue(host.waitFor(() -> name.contentEquals(shown.getText()), 10000));
        return info;
    }

    /** The title bar's "more" popup. */
    private PopupWindow more(ContactInfoActivity info) {
        // The title bar's action view is found by its tag type and not by an id.
        AppHost.find(info.titleBar, v -> v.getTag() instanceof TitleBarLayout.Action).performClick();
        host.idle();
        return shadowOf(host.app).getLatestPopupWindow();
    }
}
