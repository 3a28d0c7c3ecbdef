/*
 * Works the settings screen of a one-to-one chat. Turning notifications off mutes the chat. A burn
 * time picked in a bottom popup is carried by the next sent message. The security code can be
 * shown and marked verified. The mute survives signing in again. more() opens the settings screen
 * from the chat's toolbar. It is called a second time because back leaves the screen after the
 * burn time is set. The chat fragment is read directly throughout, for its views and its adapter.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.SecurityCodeActivity;
import com.dorratia.im.ui.message.activity.SingleChatMoreActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.dorratia.im.widget.BottomShowPopup;
import com.talvetra.custom.widget.PickerScrollView;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.base.bean.UIMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 27, 26, 31: a one-to-one chat's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatSettingsTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    private SingleChatMoreActivity more(ChatFragment chat) throws Exception {
        chat.getView().findViewById(R.id.iv_more).performClick();
        return host.waitForActivity(SingleChatMoreActivity.class, 5000);
    }

    @Test
    public void muteBurnAndSecurityCode() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        com.dorratia.im.ui.main.activity.MainActivity main = s.friends("setting01", "setting02");
        ChatFragment chat = s.openChat(s.peerId, "setting02");
        SingleChatMoreActivity more = more(chat);

        // Job 27: notifications off mutes the chat
        View notify = more.findViewById(R.id.switch_info_notify);
        notify.performClick();
        assertTrue(host.waitFor(() -> chat.getView().findViewById(R.id.iv_silence).getVisibility() == View.VISIBLE, 8000));
        // The mute is checked in two places: on screen through the chat's silence icon, and in the
        // local user-info store, where the peer's flag reads 2.
        assertEquals(2, UserInfoHelper.getInstance().getUserInfoByUserId(host.app, s.peerId).messageFlag);

        // Job 26: burn after 30 s
        more.findViewById(R.id.burning).performClick();
        // The popup's content view is a static field. It is polled until the burn-time picker has
        // been inflated into it.
        assertTrue(host.waitFor(() -> BottomShowPopup.mContentView != null
                && BottomShowPopup.mContentView.findViewById(R.id.picker_burning_time) != null, 8000));
        ((PickerScrollView) BottomShowPopup.mContentView.findViewById(R.id.picker_burning_time)).setSelected("30秒");
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure).performClick();
        TextView burning = more.findViewById(R.id.tv_burning_time);
        assertTrue(host.waitFor(() -> "30秒".equals(burning.getText().toString()), 8000));
        // Back returns to the chat, so the next send happens after the new burn time is set.
        more.onBackPressed();
        host.idle();
        s.send(chat, "burns soon");
        List<UIMessage> rows = chat.getPresent().getChatMsgAdapter().getData();
        // The newest row is last in the adapter. Its content must carry 30 as snapChatTime for the
        // label chosen above.
        Message sent = rows.get(rows.size() - 1).message;
        assertEquals(30, sent.content.snapChatTime);

        // Job 31: view the security code and mark it verified
        more = more(chat);
        more.findViewById(R.id.rl_safety_code).performClick();
        SecurityCodeActivity code = host.waitForActivity(SecurityCodeActivity.class, 5000);
        TextView text = code.findViewById(R.id.tv_security_code);
        assertTrue(host.waitFor(() -> !text.getText().toString().isEmpty(), 8000));
        // Before marking, the mark button is shown. After marking, the cancel button shows and the
        // store reports the peer's code as verified.
        assertEquals(View.VISIBLE, code.findViewById(R.id.btn_mark_verified).getVisibility());
        code.findViewById(R.id.btn_mark_verified).performClick();
        assertEquals(View.VISIBLE, code.findViewById(R.id.btn_cancel_verified).getVisibility());
        assertTrue(UserInfoHelper.getInstance().getUserVerifySafeCode(host.app, s.peerId));

        // Job 27 again: the chat stays muted after logging in again
        s.switchTo(main, "setting01");
        // After switching accounts and back, the stored flag for the peer still reads 2.
        assertEquals(2, UserInfoHelper.getInstance().getUserInfoByUserId(host.app, s.peerId).messageFlag);
    }
}
