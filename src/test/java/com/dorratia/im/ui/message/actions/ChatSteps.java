package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.call.CallSteps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.SearchUserResponse;

import com.talvetra.lib_im.dbhelper.UserInfoHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Steps shared by the message-action tests: two friends, a chat, the long-press menu. */
final class ChatSteps {
    static final String PSW = "secret123";
    final AppHost host;
    LoginActivity login;
    String peerId;
    String myId;

    ChatSteps(AppHost host) {
        this.host = host;
    }

    /** Registers {@code me} and {@code peer}; they become friends; ends logged in as {@code me}. */
    MainActivity friends(String me, String peer) throws Exception {
        login = host.startToLogin();
        host.register(login, me, me, PSW);
        host.register(login, peer, peer, PSW);
        MainActivity main = host.logIn(login, peer, PSW);
        SearchUserResponse found = call(o -> ApiUtils.searchFriend(main, me, o));
        myId = found.userInfoVO.userId;
        call(o -> ApiUtils.friendRequest(main, "1", "hi", myId, o));
        peerId = com.talvetra.lib_im.utils.UserInfoUtil.getUserId();
        MainActivity mine = switchTo(main, me);
        List<FriendRequestListResponse> requests = call(o -> ApiUtils.friendRequestList(mine, o));
        CallSteps.passOnProfile(host, peerId, requests.get(0).id);
        assertTrue("friend stored", UserInfoHelper.getInstance().getUserInfoByUserId(host.app, peerId) != null);
        host.waitForActivity(MainActivity.class, 5000); // the app goes back to its main screen
        return mine;
    }

    /** Logs out through the app and logs in as another account. */
    MainActivity switchTo(MainActivity main, String account) throws Exception {
        host.startPending(); // screens the app opened before the user logs out
        ExitLoginHelper.exitLogin(main, false);
        LoginActivity again = host.waitForActivity(LoginActivity.class, 10000);
        MainActivity main2 = host.logIn(again, account, PSW);
        host.waitFor(() -> com.talvetra.lib_im.manager.IMManager.getInstance().isConnected(), 15000);
        return main2;
    }

    /** Opens the one-to-one chat as the friend profile's send button does. */
    ChatFragment openChat(String peerId, String name) throws Exception {
        SessionListResponse s = new SessionListResponse();
        s.sessionName = name;
        s.sessionType = 2;
        s.topic = IMUtils.getSingleMsgTopic(peerId);
        s.sessionKey = IMUtils.getSessionId(peerId);
        s.receiveId = peerId;
        ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", s).navigation();
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 10000);
        return host.chatScreen(chat);
    }

    /** Creates a group with the peer (as the create-group screen does) and returns its id. */
    String group(MainActivity main, String name) throws Exception {
        com.talvetra.net.http.response.GroupListResponse g =
                call(o -> ApiUtils.createGroup(main, new String[]{peerId}, name, 0, o));
        return g.groupInfo.groupId;
    }

    /** Opens a group chat as the group list does. */
    ChatFragment openGroup(String gid, String name) throws Exception {
        SessionListResponse s = new SessionListResponse();
        s.sessionName = name;
        s.sessionType = 3;
        s.topic = IMUtils.getGroupMsgTopic(gid);
        s.sessionKey = IMUtils.getGroupMsgSessionId(gid);
        s.receiveId = gid;
        ARouter.getInstance().build("/app/activity/chat").withParcelable("parcelableData", s).navigation();
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 10000);
        return host.chatScreen(chat);
    }

    void send(ChatFragment chat, String text) {
        ((EditText) chat.getView().findViewById(R.id.editText)).setText(text);
        chat.getView().findViewById(R.id.sendButton).performClick();
        host.idle();
    }

    /** Lays a window's root out as a tall phone screen, after letting 300 ms pass on the main looper
     *  (a search's result layout shows after a delay). */
    static void measure(View root) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppHost.layout(root, 2400);
    }

    RecyclerView list(ChatFragment chat) {
        RecyclerView list = chat.getView().findViewById(R.id.msgRecyclerView);
        AppHost.layout(list, 4000);
        return list;
    }

    /** Long-presses the row showing {@code text} and returns the menu that opens. */
    View longPress(ChatFragment chat, String text, int childId) {
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (contains(row, text)) {
                // the finger goes down on the row first (the activity keeps that down event)
                long t = android.os.SystemClock.uptimeMillis();
                android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t,
                        android.view.MotionEvent.ACTION_DOWN, 200, row.getTop() + 10, 0);
                chat.getActivity().dispatchTouchEvent(down);
                row.findViewById(childId).performLongClick();
                host.idle();
                PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
                return popup.getContentView();
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.texts(chat.getActivity()) + " rows " + list.getChildCount());
    }

    /** The row that shows {@code text}, or null. */
    View row(ChatFragment chat, String text) {
        RecyclerView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    boolean shows(ChatFragment chat, String text) {
        host.idle();
        return row(chat, text) != null;
    }

    /** Taps the right-hand (confirm) button of the newest dialog. */
    void confirm() {
        host.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRight).performClick();
        host.idle();
    }

    static boolean contains(View v, String text) {
        List<String> t = new java.util.ArrayList<>();
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (contains(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    interface Call {
        void run(DefaultObserver observer);
    }

    /** Runs one of the app's own API calls and waits for its data. */
    @SuppressWarnings("unchecked")
    <D> D call(Call call) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        AtomicReference<BaseResponse> fail = new AtomicReference<>();
        call.run(new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                out.set(response.getData() == null ? Boolean.TRUE : response.getData());
            }

            @Override
            public void onFail(BaseResponse response) {
                fail.set(response);
            }
        });
        host.waitFor(() -> out.get() != null || fail.get() != null, 10000);
        if (out.get() == null) {
            throw new AssertionError("call failed: " + (fail.get() == null ? "timeout" : fail.get().getMsg()));
        }
        return (D) out.get();
    }
}
