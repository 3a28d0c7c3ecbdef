/*
 * Drives a one-to-one chat through clearing its history. Two texts are sent, then the chat's
 * delete button and the confirm dialog's delete button are tapped, and the app must land back on
 * MainActivity. The chat is reopened to check that neither old text comes back and that a new one
 * still sends. Finally the test switches to the peer account, which must see only the new text.
 * The host field is shared with the @After hook, which closes it.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 28: clear a chat's history on this device and in the cloud (the chat's delete button). */
@RunWith(RobolectricTestRunner.class)
public class ClearHistoryTest {
    private AppHost host;

    /**
     * Runs after the test whether it passed or failed, so the host is closed each time.
     */
    @After
    public void close() {
        host.close();
    }

    @Test
    public void clearedHistoryStaysGoneWhenTheChatIsOpenedAgain() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("clearing01", "clearing02");
        ChatFragment chat = s.openChat(s.peerId, "clearing02");
        s.send(chat, "old one");
        s.send(chat, "old two");
        assertTrue(host.waitFor(() -> s.shows(chat, "old two"), 5000));

        chat.getView().findViewById(R.id.deleteImageView).performClick();
        host.idle();
        // The confirm dialog is taken as the latest dialog shown, so it must be the one the delete
        // tap opened; the idle call above lets it appear first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        MainActivity main = host.waitForActivity(MainActivity.class, 8000);
        assertNotNull(main);
        // Real time passes here as well as queued main-thread work before the chat is opened
        // again.
        Thread.sleep(1000);
        host.idle();

        ChatFragment again = s.openChat(s.peerId, "clearing02");
        // The condition never holds, so this only lets three seconds pass. Without it, the absence
        // checks below could pass on a list that simply has not filled yet.
        host.waitFor(() -> false, 3000);
        assertFalse(s.shows(again, "old one"));
        assertFalse(s.shows(again, "old two"));
        s.send(again, "new one");
        assertTrue(s.shows(again, "new one"));

        // the clear reached the peer's side too
        s.switchTo(main, "clearing02");
        ChatFragment peer = s.openChat(s.myId, "clearing01");
        assertTrue("peer sees the new one", host.waitFor(() -> s.shows(peer, "new one"), 8000));
        assertFalse(s.shows(peer, "old one"));
        assertFalse(s.shows(peer, "old two"));
    }
}
