/*
 * Checks that texts sent in a one-to-one chat come back when the conversation is reopened after
 * logging out and in. ChatSteps makes the two friends and drives the chat, and ListSteps reads the
 * conversation list. The test asserts only on what the reopened chat shows.
 */
package com.dorratia.im.ui.message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: a one-to-one chat opened from the list after logging in again shows the texts sent before. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void earlierTextsShownWhenTheChatIsOpenedAgain() throws Exception {
        host = new AppHost();
        MainActivity main = ChatSteps.friends(host, "alice15", "bobby15");
        ChatActivity chat = ChatSteps.openChat(host, "bobby15");
        ChatSteps.send(host, chat, "one");
        ChatSteps.send(host, chat, "two");
        // Closing the chat first leaves the main screen on top for the logout.
        chat.finish();

        LoginActivity login = ChatSteps.logOut(host, main);
        MainActivity again = ChatSteps.logIn(host, login, "alice15");
        assertTrue("conversation listed", host.waitFor(() -> ListSteps.rows(again).size() == 1, 10000));
        ListSteps.row(again, 0).performClick();
        ChatActivity history = host.waitForActivity(ChatActivity.class, 10000);
        assertNotNull(history);
        // Both texts must appear within 10 s; the failure message lists what the screen does show.
        boolean ok = host.waitFor(
                () -> AppHost.texts(history).contains("one") && AppHost.texts(history).contains("two"), 10000);
        assertTrue("both texts loaded: " + AppHost.texts(history), ok);
    }
}
