/*
 * Drives two accounts through one app host. The first account sends a text. The second account
 * signs in, opens the chat and so produces a receipt on the server. The first account signs back
 * in and waits for the text's status icon to show the read drawable. The waits are bounded at ten
 * seconds.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.lib_im.utils.IMUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the receiver opens the chat; its receipt marks the sender's text read. */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void senderSeesTheTextReadAfterThePeerOpenedTheChat() throws Exception {
        host = new AppHost();
        GroupChat g = new GroupChat(host);
        ChatSteps s = g.s;
        MainActivity main = s.friends("rcpt01", "rcpt02");
        g.dropOpenedChat();
        ChatFragment chat = s.openChat(s.peerId, "rcpt02");
        s.send(chat, "read me");
        assertTrue("sent", g.sent(chat, "read me"));
        // The topic is keyed by the peer's id. It names this one-to-one conversation in the server
        // history that is checked after the peer has read it.
        String topic = IMUtils.getSingleMsgTopic(s.peerId);
        g.leave(chat.getActivity());

        MainActivity peer = s.switchTo(main, "rcpt02");
        ChatFragment peerChat = s.openChat(s.myId, "rcpt01");
        assertTrue(host.waitFor(() -> s.shows(peerChat, "read me"), 10000));
        // Waiting until the server history holds an entry of type 1014 under the topic, which the
        // assertion names the receipt, makes sure the receipt exists before the sender switches
        // back.
        assertTrue("receipt sent", host.waitFor(() -> !g.stored(topic, 1014).isEmpty(), 10000));
        g.leave(peerChat.getActivity());

        s.switchTo(peer, "rcpt01");
        ChatFragment again = s.openChat(s.peerId, "rcpt02");
        assertTrue(host.waitFor(() -> readIcon(s, again), 10000));
    }

    /**
     * Returns false while the row is not rendered yet, so the wait keeps polling. Otherwise the
     * icon must be visible and built from the read drawable resource, which is checked through
     * Robolectric's record of the drawable's source id.
     */
    private static boolean readIcon(ChatSteps s, ChatFragment chat) {
        View row = s.row(chat, "read me");
        if (row == null) {
            return false;
        }
        ImageView status = row.findViewById(R.id.iv_msg_status);
        return status.getVisibility() == View.VISIBLE && status.getDrawable() != null
                && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.icon_readed;
    }
}
