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
        ChatSteps.send(host, chat, "hello \uD83D\uDE00");
        ChatSteps.send(host, chat, "second");
        assertTrue("both texts stored on the server",
                host.waitFor(() -> serverCount() == 2, 10000));
        String stored = new Gson().toJson(ChatSteps.serverHistory(TOPIC));
        assertFalse("content travels encrypted", stored.contains("second"));
        assertTrue(AppHost.texts(chat).contains("hello \uD83D\uDE00"));

        LoginActivity login = ChatSteps.logOut(host, main);
        MainActivity mainB = ChatSteps.logIn(host, login, "bobby01");
        assertTrue("conversation listed with the last text: " + AppHost.texts(mainB),
                host.waitFor(() -> AppHost.texts(mainB).contains("second"), 10000));
        TextView badge = mainB.findViewById(R.id.msg_unread);
        assertTrue("two unread on the row", host.waitFor(() -> "2".equals(badge.getText().toString()), 10000));
    }

    private static int serverCount() {
        try {
            int n = 0;
            for (Object m : ChatSteps.serverHistory(TOPIC)) {
                n += (int) ChatSteps.field(m, "msgType") == 1001 ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
