package com.dorratia.im.ui.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.FriendRequestListResponse;
import com.talvetra.net.http.manager.ApiConstants;

import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/** Steps the call and link tests share: logging out, two users made friends, the peer's RTC side. */
public final class CallSteps {
    private CallSteps() {
    }

    /** The permissions a call asks for, granted as the user does at the system's prompt. */
    static void grantCallPermissions(AppHost host) {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);
    }

    /** Logs out as a user does from the mine tab's exit button, back on the login screen. */
    public static LoginActivity logOut(AppHost host, MainActivity main) throws InterruptedException {
        host.startPending(); // screens the app opened before the user logs out
        ExitLoginHelper.exitLogin(main, false);
        return host.waitForActivity(LoginActivity.class, 15000);
    }

    /**
     * Registers the peer and the user; the peer asks, the user passes (through the app's own
     * ApiUtils), and the user is left logged in with the peer in contacts. Returns {userId, peerId}.
     */
    public static String[] friends(AppHost host, String user, String peer) throws Exception {
        MainActivity main = host.signUpAndLogIn(user, user, "secret123");
        String userId = UserInfoUtil.getUserId();
        LoginActivity login = logOut(host, main);
        host.register(login, peer, peer, "secret123");
        main = host.logIn(login, peer, "secret123");
        String peerId = UserInfoUtil.getUserId();
        AtomicReference<Object> done = new AtomicReference<>();
        ApiUtils.friendRequest(main, "1", "", userId, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                done.set(response);
            }
        });
        assertTrue("request sent", host.waitFor(() -> done.get() != null, 10000));
        login = logOut(host, main);
        MainActivity mine = host.logIn(login, user, "secret123");
        AtomicReference<List<FriendRequestListResponse>> list = new AtomicReference<>();
        ApiUtils.friendRequestList(mine, new DefaultObserver<BaseResponse<List<FriendRequestListResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<FriendRequestListResponse>> response) {
                list.set(response.getData());
            }
        });
        assertTrue("requests", host.waitFor(() -> list.get() != null, 10000));
        passOnProfile(host, peerId, list.get().get(0).id);
        return new String[]{userId, peerId};
    }

    /** Passes a request on the requester's page, opened from the new-friends list; the peer is then in contacts. */
    public static void passOnProfile(AppHost host, String peerId, String requestId) throws InterruptedException {
        ARouter.getInstance().build("/app/activity/userInfo").withString("userId", peerId)
                .withString("requestId", requestId).navigation();
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 5000);
        host.waitFor(() -> AppHost.texts(info).contains(info.getString(R.string.add_to_contact)), 10000);
        info.findViewById(R.id.btn_send_msg).performClick();
        assertTrue("friend in contacts", host.waitFor(
                () -> ContactsHelper.getInstance().getContactByUserId(host.app, peerId) != null, 15000));
    }

    /** The peer's RTC client in a channel, through the stand-in server's RTC signalling. */
    public static String rtc(String action, String channel, String uid) throws Exception {
        URL url = new URL(ApiConstants.HOST + "rtc-stub/" + action + "?channel="
                + java.net.URLEncoder.encode(channel, "UTF-8") + "&uid=" + uid + "&since=0");
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
