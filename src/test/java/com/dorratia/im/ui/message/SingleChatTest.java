/*
 * Checks a one-to-one text exchange from end to end. The sender's texts, including one with an
 * emoji, must reach the server's history for TOPIC without their plain words. The peer's
 * conversation row must show the latest text and the server's unread count. The test runs through
 * two peer logins, expecting counts of 12 and then 13, and finally opens and closes the chat from
 * the list to see the row keep its preview and time. serverCount counts the history entries whose
 * msgType is 1001.
 */
package com.dorratia.im.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16, 17 and 12 one-to-one: send encrypted text with emoji; the peer gets it, unread. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest {
    private static final String TOPIC = "im/single/10001_10002";
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void textWithEmojiTravelsEncryptedAndArrivesUnread() throws Exception {
        host = new AppHost();
        MainActivity main = ChatSteps.friends(host, "alice01", "bobby01");
        ChatActivity chat = ChatSteps.openChat(host, "bobby01");

        ChatSteps.send(host, chat, "");   // an empty input sends nothing
        for (int i = 1; i <= 10; i++) {    // more than the row keeps for its preview
            ChatSteps.send(host, chat, "early " + i);
        }
        ChatSteps.send(host, chat, "hello \uD83D\uDE00");
        ChatSteps.send(host, chat, "second");
        // Ten early texts plus the emoji text and "second" make 12 entries of type 1001; the empty
        // send adds none.
        assertTrue("the texts stored on the server",
                host.waitFor(() -> serverCount() == 12, 10000));
        // The history is turned into JSON so that a plain search can show the word "second" is
        // absent.
        String stored = new Gson().toJson(ChatSteps.serverHistory(TOPIC));
        assertFalse("content travels encrypted", stored.contains("second"));
        assertTrue(AppHost.texts(chat).contains("hello \uD83D\uDE00"));

        // a conversation new to the device: the server's count, each text counted once
        LoginActivity login = ChatSteps.logOut(host, main);
        MainActivity mainB = ChatSteps.logIn(host, login, "bobby01");
        assertTrue("conversation listed with the last text: " + AppHost.texts(mainB),
                host.waitFor(() -> AppHost.texts(mainB).contains("second"), 10000));
        // The row's badge must show all 12, not only the texts its preview keeps.
        assertEquals("12 unread on the row", "12", unread(mainB));

        // a conversation already on the device: the server's count again
        login = ChatSteps.logOut(host, mainB);
        main = ChatSteps.logIn(host, login, "alice01");
        chat = ChatSteps.openChat(host, "bobby01");
        ChatSteps.send(host, chat, "third");
        // One more send makes 13 on the server.
        assertTrue(host.waitFor(() -> serverCount() == 13, 10000));
        login = ChatSteps.logOut(host, main);
        MainActivity again = ChatSteps.logIn(host, login, "bobby01");
        assertTrue(host.waitFor(() -> AppHost.texts(again).contains("third"), 10000));
        assertEquals("13 unread on the row", "13", unread(again));

        // the row keeps its preview and time after its chat was opened from the list
        android.view.View row = ListSteps.row(again, 0);
        // The time is read before the chat opens so it can be compared after the chat closes.
        String time = ((TextView) row.findViewById(R.id.msg_time)).getText().toString();
        row.performClick();
        ChatActivity opened = host.waitForActivity(ChatActivity.class, 10000);
        // pass lets a second of app time run after opening and again after finishing, so delayed
        // list updates land before the row is read again.
        host.pass(1000);
        opened.finish();
        host.pass(1000);
        android.view.View back = ListSteps.row(again, 0);
        assertEquals("third", ((TextView) back.findViewById(R.id.msg_content)).getText().toString());
        assertEquals(time, ((TextView) back.findViewById(R.id.msg_time)).getText().toString());
    }

    private static String unread(MainActivity main) {
        TextView badge = ListSteps.row(main, 0).findViewById(R.id.msg_unread);
        // A hidden badge counts as no unread and yields an empty string.
        return badge.getVisibility() == android.view.View.VISIBLE ? badge.getText().toString() : "";
    }

    private static int serverCount() {
        try {
            int n = 0;
            for (Object m : ChatSteps.serverHistory(TOPIC)) {
                // Each history entry is read by reflection; any failure becomes unchecked so the
                // helper works inside waitFor's lambda.
                n += (int) ChatSteps.field(m, "msgType") == 1001 ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
