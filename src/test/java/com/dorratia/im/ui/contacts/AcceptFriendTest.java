/*
 * Tests accepting a friend request from both sides. Alice sends Bob a request. Bob then logs in,
 * accepts it from the new-friends list, and the chat opens. Alice is stored as his contact and he
 * is subscribed to her single-chat topic. When Alice logs back in, Bob arrives as her contact
 * through the add-friend message.
 */
package com.dorratia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.NewFriendActivity;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.manager.MqttTopicManager;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 39: B accepts A's request from the list's detail; both get the add-friend message. */
@RunWith(RobolectricTestRunner.class)
public class AcceptFriendTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void passOpensTheChatAndBothBecomeFriends() throws Exception {
        host = new AppHost();
        LoginActivity login = Friends.start(host);
        // Both accounts are registered from one login screen before either logs in.
        host.register(login, "accbob", "Bob", "secret123");
        host.register(login, "accalice", "Alice", "secret123");
        MainActivity main = host.logIn(login, "accalice", "secret123");
        String alice = UserInfoUtil.getUserId();
        // Alice searches for Bob's account and sends the request; true means the add button became
        // disabled.
        assertTrue(Friends.request(host, Friends.searchAndOpen(host, main, "accbob")));

        // Logging out returns to the login screen, which is reused to log in as Bob.
        main = host.logIn(Steps.logOut(host, main), "accbob", "secret123");
        String bob = UserInfoUtil.getUserId();
        NewFriendActivity list = Friends.openNewFriends(host, main);
        // Row 0 is the only request Bob has, the one from Alice.
        Friends.accept(host, list, 0);
        // The chat opens after a delay that the app posts itself, so the looper clock has to keep
        // running while waiting.
        ChatActivity chat = Friends.waitForActivityLater(host, ChatActivity.class, 15000);
        assertNotNull("the add-friend message opens the chat", chat);
        assertNotNull(ContactsHelper.getInstance().getContactByUserId(host.app, alice));
        // Accepting must also subscribe to Alice's single-chat topic, or her messages would not
        // reach this client.
        assertTrue(MqttTopicManager.getInstance().getTopicMap().containsKey(IMUtils.getSingleMsgTopic(alice)));

        main = host.logIn(Steps.logOut(host, main), "accalice", "secret123");
        assertTrue("A gets the add-friend message too",
                host.waitFor(() -> ContactsHelper.getInstance().getContactByUserId(host.app, bob) != null, 15000));
        // The stored nickname is the one Bob registered with.
        assertEquals("Bob", ContactsHelper.getInstance().getContactByUserId(host.app, bob).userInfo.nickName);
    }
}
