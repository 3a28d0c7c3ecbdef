package com.dorratia.im.ui.message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.AddFriendActivity;
import com.talvetra.lib_im.manager.IMManager;
import com.dorratia.im.ui.message.activity.ChatActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the chat tests share: accounts, logging out and in, making two users friends. */
final class ChatSteps {
    private ChatSteps() {
    }

    /** Logs out through the app's own exit and returns the login screen. */
    static LoginActivity logOut(AppHost host, MainActivity main) throws InterruptedException {
        // time passes before the user logs out: the app's delayed posts of this session run
        host.pass(1000);
        host.startPending(); // screens the app opened before the user logs out
        ExitLoginHelper.exitLogin(main, false);
        LoginActivity login = host.waitForActivity(LoginActivity.class, 15000);
        assertNotNull("login screen after logout", login);
        return login;
    }

    static MainActivity logIn(AppHost host, LoginActivity login, String account) throws InterruptedException {
        MainActivity main = host.logIn(login, account, "secret123");
        assertNotNull("main screen for " + account, main);
        assertTrue("MQTT connected", host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
        // a filled conversation list shows a second after its first load
        host.pass(1000);
        return main;
    }

    /** Searches an account on the add-friend screen and presses the profile's main button. */
    static void requestOrAccept(AppHost host, String account) throws InterruptedException {
        ARouter.getInstance().build("/app/activity/addFriend").navigation();
        AddFriendActivity add = host.waitForActivity(AddFriendActivity.class, 5000);
        EditText search = add.findViewById(R.id.et_search);
        search.setText(account);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 10000);
        assertNotNull("profile of " + account, info);
        assertTrue("profile loaded", host.profileLoaded(info));
        info.findViewById(R.id.btn_send_msg).performClick();
        host.waitFor(() -> false, 1500);
        // an accepted friend's chat opens half a second later
        host.pass(1000);
    }

    /**
     * Two new accounts made friends through the app: the second requests, the first accepts.
     * Ends logged in as the first (accounts[0]).
     */
    static MainActivity friends(AppHost host, String a, String b) throws Exception {
        LoginActivity login = host.startToLogin();
        host.register(login, a, a.toUpperCase(), "secret123");
        host.register(login, b, b.toUpperCase(), "secret123");
        MainActivity main = logIn(host, login, b);
        requestOrAccept(host, a);
        login = logOut(host, main);
        main = logIn(host, login, a);
        requestOrAccept(host, b);
        return main;
    }

    /** Opens the one-to-one chat from the friend's profile (found by search). */
    static ChatActivity openChat(AppHost host, String account) throws InterruptedException {
        requestOrAccept(host, account);
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 10000);
        assertNotNull("chat with " + account, chat);
        host.waitFor(() -> false, 1000);
        return chat;
    }

    /** Types a text in the chat's input bar and presses send. */
    static void send(AppHost host, ChatActivity chat, String text) throws InterruptedException {
        EditText input = chat.findViewById(R.id.editText);
        input.setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        host.waitFor(() -> false, 1000);
    }

    /** The server's stored history of a topic (the stand-in's state). */
    @SuppressWarnings("unchecked")
    static List<Object> serverHistory(String topic) throws Exception {
        Object state = field(AppHost.server(), "state");
        Map<String, List<Object>> history = (Map<String, List<Object>>) field(state, "history");
        synchronized (state) {
            List<Object> list = history.get(topic);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = (o instanceof AppHost ? AppHost.class : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
