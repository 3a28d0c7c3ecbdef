/*
 * Scripts two accounts on one device for the media tests. It registers both, makes them friends
 * through direct API calls, and switches the signed-in user by logging out and back in. The login
 * field must hold a login screen before logInAs, and logOut needs the main screen that logInAs
 * stored, so the two calls alternate. openChat and chatScreen return the ChatFragment that the
 * tests drive.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorratia.im.AppHost;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.dorratia.im.R;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.base.api.DefaultObserver;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Two friends in one run: the sender B and the receiver A take turns on one device. */
class MediaChat {
    final AppHost host;
    /**
     * The login screen the next logInAs types into; friends() sets it and every logOut replaces
     * it.
     */
    LoginActivity login;
    /**
     * Main screen of the account logged in last, used as the context for API calls and by logOut.
     */
    MainActivity main;
    /**
     * Each id is read right after that account's first login.
     */
    String uidA, uidB;
    final String a, b;

    MediaChat(AppHost host, String tag) {
        this.host = host;
        // The tag keeps account names distinct across tests: tag f1 gives annief1 and bobbyf1.
        a = "annie" + tag;
        b = "bobby" + tag;
    }

    /** Registers A and B, makes them friends (B asks, A passes), ends logged in as B. */
    MediaChat friends() throws Exception {
        login = host.startToLogin();
        assertNotNull(host.register(login, a, "Ann", "secret123"));
        assertNotNull(host.register(login, b, "Bob", "secret123"));
        logInAs(a);
        uidA = UserInfoUtil.getUserId();
        logOut();
        logInAs(b);
        uidB = UserInfoUtil.getUserId();
        AtomicReference<BaseResponse> sent = new AtomicReference<>();
        com.talvetra.base.api.ApiUtils.friendRequest(main, "1", "hi", uidA, observer(sent));
        // Any response counts here, because observer stores failures as well as successes.
        assertTrue(host.waitFor(() -> sent.get() != null, 10000));
        logOut();
        logInAs(a);
        AtomicReference<BaseResponse> list = new AtomicReference<>();
        com.talvetra.base.api.ApiUtils.friendRequestList(main, (DefaultObserver) observer(list));
        assertTrue(host.waitFor(() -> list.get() != null, 10000));
        // The first pending request is taken as B's, and its id is read by reflection through a
        // public field named id.
        Object request = ((List<?>) list.get().getData()).get(0);
        String requestId = String.valueOf(request.getClass().getField("id").get(request));
        AtomicReference<BaseResponse> passed = new AtomicReference<>();
        com.talvetra.base.api.ApiUtils.friendRequestPass(main, requestId, uidB, (DefaultObserver) observer(passed));
        // Unlike the request, the pass must succeed: a response code of 1 is required.
        assertTrue(host.waitFor(() -> passed.get() != null && passed.get().getCode() == 1, 10000));
        logOut();
        logInAs(b);
        return this;
    }

    void logInAs(String account) throws Exception {
        main = host.logIn(login, account, "secret123");
        assertNotNull("main screen of " + account, main);
        // Login counts as done only once the IM client reports it is connected.
        assertTrue("MQTT connected", host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
    }

    void logOut() throws Exception {
        host.startPending(); // screens the app opened before the user logs out
        // Logs out from the current main screen; the login screen that follows is kept for the
        // next logInAs.
        com.dorratia.im.helper.ExitLoginHelper.exitLogin(main, false);
        login = host.waitForActivity(LoginActivity.class, 10000);
        assertNotNull("login screen", login);
    }

    /** Opens the chat with a friend from the friend's profile, as the contacts list does. */
    ChatFragment openChat(String uid) throws Exception {
        // Navigates by route with the friend's id, as the contacts list does.
        ARouter.getInstance().build("/app/activity/userInfo").withString("userId", uid).navigation();
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 5000);
        // The profile must have loaded and must show the send-message text before its send button
        // is used.
        boolean friend = host.profileLoaded(info) && AppHost.texts(info).contains(info.getString(R.string.send_msg));
        assertTrue("a friend's profile: " + AppHost.texts(info), friend);
        info.findViewById(R.id.btn_send_msg).performClick();
        return chatScreen();
    }

    /** The chat screen the app has just opened. */
    ChatFragment chatScreen() throws Exception {
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 15000);
        assertNotNull("chat screen", chat);
        return host.chatScreen(chat);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static DefaultObserver observer(AtomicReference<BaseResponse> out) {
        return new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                out.set(response);
            }

            @Override
            public void onFail(BaseResponse response) {
                out.set(response == null ? new BaseResponse() : response);
            }
        };
    }
}
