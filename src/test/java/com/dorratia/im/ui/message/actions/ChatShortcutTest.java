/*
 * Checks that the single chat's add-to-home-screen option pins a shortcut whose intent reopens
 * that chat. The actions ChatSteps makes two friends, remembering the peer's id, and opens the
 * chat fragment. The test then goes through the chat's more screen, reads the pinned shortcut from
 * the system ShortcutManager, checks its extras against IMUtils and relaunches the app with the
 * shortcut's intent.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.SingleChatMoreActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.lib_im.utils.IMUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: a chat shortcut on the home screen opens that chat through LaunchActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChatShortcutTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void shortcutOpensTheChat() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("shortcut01", "shortcut02");
        ChatFragment chat = s.openChat(s.peerId, "shortcut02");
        chat.getView().findViewById(R.id.iv_more).performClick();
        SingleChatMoreActivity more = host.waitForActivity(SingleChatMoreActivity.class, 5000);
        more.findViewById(R.id.add_desktop_shortcuts).performClick();
        ShortcutManager shortcuts = host.app.getSystemService(ShortcutManager.class);
        // The pinned list is polled for up to 8 s until it is no longer empty.
        assertTrue(host.waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty(), 8000));
        ShortcutInfo info = shortcuts.getPinnedShortcuts().get(0);
        Intent intent = info.getIntent();
        assertTrue(intent.getBooleanExtra("isFromDeskTop", false));
        // a friend's shortcut carries the single chat's topic and session, not a group's
        assertEquals(IMUtils.getSingleMsgTopic(s.peerId), intent.getStringExtra("topic"));
        assertEquals(IMUtils.getSessionId(s.peerId), intent.getStringExtra("sessionKey"));

        // Launching with the shortcut's intent goes through the launch screen, so the wait for the
        // chat allows up to 30 s.
        host.launch(intent);
        ChatActivity opened = host.waitForActivity(ChatActivity.class, 30000);
        assertNotNull("the shortcut opens the chat", opened);
        // The peer registered with its account as its display name, so the opened chat shows
        // shortcut02.
        assertTrue(AppHost.texts(opened).contains("shortcut02"));
    }
}
