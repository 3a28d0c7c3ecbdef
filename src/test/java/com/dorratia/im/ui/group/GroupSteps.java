package com.dorratia.im.ui.group;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.GroupInfoEditActivity;
import com.dorratia.im.ui.mine.AvatarPick;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.FriendPassResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.talvetra.net.http.response.SearchUserResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Steps the group tests share: users made friends of an owner, logging in and out, the "+" popup. */
class GroupSteps {
    static final String PASSWORD = "secret123";

    final AppHost host;
    LoginActivity login;
    /** User ids by account, as the server gave them. */
    final java.util.Map<String, String> ids = new java.util.HashMap<>();

    GroupSteps(AppHost host) {
        this.host = host;
    }

    /**
     * Registers the owner and the others, has each other user ask the owner for friendship and the
     * owner pass every request (through the app's own API calls), and ends logged in as the owner
     * with the friends in its contacts.
     */
    MainActivity ownerWithFriends(String owner, String... others) throws Exception {
        login = host.startToLogin();
        host.register(login, owner, "N" + owner, PASSWORD);
        for (String other : others) {
            host.register(login, other, "N" + other, PASSWORD);
        }
        for (String other : others) {
            MainActivity main = logIn(other);
            String ownerId = search(main, owner);
            ids.put(owner, ownerId);
            @SuppressWarnings("rawtypes") BaseResponse asked = call((DefaultObserver<BaseResponse> obs) -> ApiUtils.friendRequest(main, "1", "hi", ownerId, obs));
            assertTrue("asked: " + asked.getMsg(), asked.getCode() == 1);
            logOut(main);
        }
        MainActivity asOwner = logIn(owner);
        BaseResponse<List<FriendRequestListResponse>> list = call(obs -> ApiUtils.friendRequestList(asOwner, obs));
        for (FriendRequestListResponse r : list.getData()) {
            if (r.status == 0) {
                ids.put(r.userInfoResponse == null ? r.uid : accountOf(r.userInfoResponse.nickName), r.uid);
                BaseResponse<FriendPassResponse> pass = call(obs -> ApiUtils.friendRequestPass(asOwner, r.id, r.uid, obs));
                assertTrue("passed", pass.getCode() == 1);
            }
        }
        // logging in again syncs the friends, as a second start would
        logOut(asOwner);
        MainActivity main = logIn(owner);
        assertTrue("friends in contacts", host.waitFor(
                () -> ContactsHelper.getInstance().getContacts(main).size() >= others.length, 15000));
        return main;
    }

    private static String accountOf(String nickName) {
        return nickName.startsWith("N") ? nickName.substring(1) : nickName;
    }

    MainActivity logIn(String account) throws Exception {
        MainActivity main = host.logIn(login, account, PASSWORD);
        assertNotNull("main screen of " + account, main);
        return main;
    }

    /** Logs out as the app does (ExitLoginHelper) and waits for the login screen. */
    void logOut(MainActivity main) throws Exception {
        host.startPending(); // screens the app opened before the user logs out
        ExitLoginHelper.exitLogin(main, false);
        login = host.waitForActivity(LoginActivity.class, 15000);
        assertNotNull("login screen", login);
    }

    String search(MainActivity main, String account) throws Exception {
        BaseResponse<SearchUserResponse> r = call(obs -> ApiUtils.searchFriend(main, account, obs));
        return r.getData().userInfoVO.userId;
    }

    /** Opens the main screen's "+" popup and clicks one of its items. */
    void morePopupItem(MainActivity main, int id) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("moreActionView");
        f.setAccessible(true);
        ((View) f.get(main)).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        host.idle();
    }

    /** Clicks each row of the first list under the given view whose texts include one of the names. */
    void clickRows(android.app.Activity activity, int containerId, String... names) throws Exception {
        host.waitFor(() -> rowsNamed(list(activity.findViewById(containerId)), names).size() == names.length, 10000);
        List<View> rows = rowsNamed(list(activity.findViewById(containerId)), names);
        assertTrue("rows " + java.util.Arrays.toString(names), rows.size() == names.length);
        for (String name : names) {
            Thread.sleep(900); // past the double-tap guard (DoubleUtils) of the tap before
            // found again each time: a tap may rebind the rows
            rowsNamed(list(activity.findViewById(containerId)), name).get(0).performClick();
            host.idle();
        }
    }

    static androidx.recyclerview.widget.RecyclerView list(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = list(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<View> rowsNamed(androidx.recyclerview.widget.RecyclerView rv, String... names) {
        List<View> rows = new ArrayList<>();
        if (rv == null) {
            return rows;
        }
        AppHost.layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            for (String name : names) {
                if (texts.contains(name)) {
                    rows.add(row);
                    break;
                }
            }
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    /** Starts a group chat with the named friends through the "+" popup and returns its chat. */
    com.dorratia.im.ui.message.activity.ChatActivity newGroupChat(MainActivity main, String... names) throws Exception {
        morePopupItem(main, R.id.start_group_chat);
        com.dorratia.im.ui.message.activity.StartGroupChatActivity pick =
                host.waitForActivity(com.dorratia.im.ui.message.activity.StartGroupChatActivity.class, 5000);
        clickRows(pick, R.id.select_contacts, names);
        pick.findViewById(R.id.btn_assure).performClick();
        return groupChat();
    }

    /** The next group chat the app opens; a friend's pass may have queued that friend's single chat first: skip it. */
    com.dorratia.im.ui.message.activity.ChatActivity groupChat() throws Exception {
        com.dorratia.im.ui.message.activity.ChatActivity chat;
        do {
            chat = host.waitForActivity(com.dorratia.im.ui.message.activity.ChatActivity.class, 15000);
            assertNotNull("group chat", chat);
        } while (chat.getIntent().<com.talvetra.net.http.response.SessionListResponse>getParcelableExtra("parcelableData").sessionType != 3);
        return chat;
    }

    /** Opens the group info screen from a group chat's "more" button. */
    com.dorratia.im.ui.message.activity.GroupInfoActivity groupInfo(android.app.Activity chat) throws Exception {
        // "more" opens the group info once the chat has loaded it; tap until it does
        com.dorratia.im.ui.message.activity.GroupInfoActivity[] info = new com.dorratia.im.ui.message.activity.GroupInfoActivity[1];
        host.waitFor(() -> {
            chat.findViewById(R.id.iv_more).performClick();
            try {
                info[0] = host.waitForActivity(com.dorratia.im.ui.message.activity.GroupInfoActivity.class, 500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return info[0] != null;
        }, 30000);
        assertNotNull("group info", info[0]);
        return info[0];
    }

    /** Picks a new group avatar of this colour on group info's edit screen and saves it; returns that screen. */
    GroupInfoEditActivity setAvatar(com.dorratia.im.ui.message.activity.GroupInfoActivity info, int color, String name)
            throws Exception {
        info.findViewById(R.id.tvGroupInfoSet).performClick();
        GroupInfoEditActivity edit = host.waitForActivity(GroupInfoEditActivity.class, 5000);
        assertNotNull(edit);
        AvatarPick.png(host, color, name);
        AvatarPick.pick(host, edit.findViewById(R.id.iv_portrait));
        titleAction(edit, 0);
        return edit;
    }

    /** Clicks the i-th action on the right of a screen's title bar. */
    static void titleAction(com.talvetra.base.mvp.activity.BaseUIActivity<?> activity, int i) throws Exception {
        java.lang.reflect.Field f = com.talvetra.custom.widget.TitleBarLayout.class.getDeclaredField("rightLayout");
        f.setAccessible(true);
        ((android.view.ViewGroup) f.get(activity.titleBar)).getChildAt(i).performClick();
    }

    interface Call<T extends BaseResponse> {
        void run(DefaultObserver<T> observer);
    }

    /** Runs one of the app's API calls and waits for its reply (success or not). */
    <T extends BaseResponse> T call(Call<T> call) throws Exception {
        AtomicReference<T> reply = new AtomicReference<>();
        List<Throwable> errors = new ArrayList<>();
        call.run(new DefaultObserver<T>() {
            @Override
            public void onSuccess(T response) {
                reply.set(response);
            }

            @Override
            public void onFail(T response) {
                reply.set(response);
            }

            @Override
            public void onError(Throwable e) {
                errors.add(e);
            }
        });
        host.waitFor(() -> reply.get() != null || !errors.isEmpty(), 15000);
        if (!errors.isEmpty()) {
            throw new AssertionError("API call failed", errors.get(0));
        }
        assertNotNull("API reply", reply.get());
        return reply.get();
    }
}
