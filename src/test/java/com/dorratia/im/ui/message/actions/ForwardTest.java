/*
 * Forwards a sent text back into the chat it came from. The long-press menu's share entry opens
 * SelectChatActivity, and the session row naming the peer is found and tapped. After a confirm
 * dialog is accepted, success is read off the original chat's adapter, which must then hold two
 * copies of the text while the picker is finishing.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.SelectChatActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.lib_im.model.TextMessageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 23: forward a message from the long-press menu through SelectChatActivity. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Counts adapter rows whose content is a TextMessageContent with exactly this text. Rows with
     * a null message map to null and fail the instanceof test, so they are skipped. One send gives
     * 1, and a forward into the same chat gives 2.
     */
    private static long copies(ChatFragment chat, String text) {
        return chat.getPresent().getChatMsgAdapter().getData().stream()
                .map((UIMessage m) -> m.message == null ? null : m.message.content)
                .filter(c -> c instanceof TextMessageContent && text.equals(((TextMessageContent) c).text))
                .count();
    }

    @Test
    public void forwardedMessageIsSentToThePickedChat() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("forward01", "forward02");
        ChatFragment chat = s.openChat(s.peerId, "forward02");
        s.send(chat, "pass it on");
        assertTrue(host.waitFor(() -> s.shows(chat, "pass it on"), 5000));

        s.longPress(chat, "pass it on", R.id.text).findViewById(R.id.tv_share).performClick();
        SelectChatActivity select = host.waitForActivity(SelectChatActivity.class, 5000);
        assertNotNull(select);
        RecyclerView list = select.findViewById(R.id.rv_session_list);
        // The session list may not be filled when the activity starts, so the peer's name is
        // awaited on screen before the list is laid out and scanned.
        assertTrue(host.waitFor(() -> AppHost.texts(select).contains("forward02"), 8000));
        AppHost.layout(list, 2000);
        View row = null;
        // Only laid-out children are scanned, and the last matching child wins. If none matches,
        // row stays null and the test fails with a NullPointerException at the click.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatSteps.contains(list.getChildAt(i), "forward02")) row = list.getChildAt(i);
        }
        row.performClick();
        host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // Both conditions are polled together: the picker must be finishing, and the forwarded
        // copy must already be in the original chat, which is the picked one.
        assertTrue("forwarded", host.waitFor(() -> select.isFinishing() && copies(chat, "pass it on") == 2, 10000));
    }
}
