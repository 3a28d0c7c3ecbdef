package com.dorratia.im.ui.call;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.app.Service;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.activity.CallActivity;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.call.status.ReceivedCallStatus;
import com.talvetra.lib_im.call.status.WaitDealCallStatus;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Steps of the incoming-call test: the caller's ring, the host's end of services, the server's state. */
final class IncomingSteps {
    private IncomingSteps() {
    }

    /**
     * The logged-in caller calls the peer (voice) from the peer's profile, until the call's RTC
     * message is out; then the caller's phone drops out of the call without a word (its call
     * service and screen end as the host ends them) and its RTC client on another device stays in
     * the channel. Returns the channel.
     */
    static String ring(AppHost host, String peerId, String callerId) throws Exception {
        CallStatusController calls = CallStatusController.getInstance();
        String topic = com.talvetra.lib_im.utils.IMUtils.getSingleMsgTopic(peerId);
        int before = count(topic, 1104);
        ARouter.getInstance().build("/app/activity/userInfo").withString("userId", peerId).navigation();
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 5000);
        info.findViewById(R.id.btn_call).performClick();
        BottomShowPopup.mContentView.findViewById(R.id.voice_call).performClick();
        CallActivity call = host.waitForActivity(CallActivity.class, 5000);
        assertNotNull("caller's call screen", call);
        assertTrue("caller waits", host.waitFor(() -> calls.getCallStatus() instanceof WaitDealCallStatus
                && calls.getAgoraRtcBean() != null, 10000));
        String channel = calls.getAgoraRtcBean().channelName;
        assertTrue("caller in the channel", host.waitFor(() -> rtcHas(channel, peerId, "\"join\""), 10000));
        // the engine's join callback posts a 500 ms delay before the invitation: time passes
        long end = System.currentTimeMillis() + 15000;
        while (count(topic, 1104) == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.waitFor(() -> false, 100);
        }
        assertTrue("call invitation sent " + calls.getCallStatus(), count(topic, 1104) > before);
        for (Service s : services(host)) {
            if (s instanceof CallService) {
                s.onDestroy();
            }
        }
        call.finish();
        host.idle();
        CallSteps.rtc("join", channel, callerId);
        return channel;
    }

    static boolean rtcHas(String channel, String uid, String text) {
        try {
            return CallSteps.rtc("events", channel, uid).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /** The newest main screen that is still up. */
    static MainActivity main(AppHost host) throws Exception {
        MainActivity found = null;
        for (ActivityController<? extends Activity> c : controllers(host)) {
            if (c.get() instanceof MainActivity && !c.get().isFinishing()) {
                found = (MainActivity) c.get();
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<ActivityController<? extends Activity>> controllers(AppHost host) throws Exception {
        return new ArrayList<>((List<ActivityController<? extends Activity>>) field(host, AppHost.class, "activities"));
    }

    @SuppressWarnings("unchecked")
    static List<Service> services(AppHost host) throws Exception {
        return (List<Service>) field(host, AppHost.class, "services");
    }

    /** How many messages of a type the server holds on a topic. */
    @SuppressWarnings("unchecked")
    static int count(String topic, int msgType) {
        try {
            Object state = field(AppHost.server(), AppHost.server().getClass(), "state");
            synchronized (state) {
                List<Object> list = ((Map<String, List<Object>>) field(state, state.getClass(), "history")).get(topic);
                int n = 0;
                for (Object m : list == null ? new ArrayList<>() : list) {
                    if ((int) field(m, m.getClass(), "msgType") == msgType) {
                        n++;
                    }
                }
                return n;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A calls B while B is away; B logs in with the app in the background: the call screen and its notification. */
    static CallActivity incoming(AppHost host, String a, String b, String[] ids) throws Exception {
        CallSteps.grantCallPermissions(host);
        ShadowSettings.setCanDrawOverlays(true);
        String[] made = CallSteps.friends(host, a, b);
        ids[0] = made[0];
        ids[1] = made[1];
        ids[2] = IncomingSteps.ring(host, ids[1], ids[0]);
        LoginActivity login = CallSteps.logOut(host, IncomingSteps.main(host));
        // B's phone: the app runs in the background when the call comes
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                host.app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        host.logIn(login, b, "secret123");
        // B's phone syncs its contacts after the login (the call screen shows the caller from them)
        assertTrue("B's contacts synced", host.waitFor(() -> com.talvetra.lib_im.dbhelper.UserInfoHelper.getInstance()
                .getUserInfoByUserId(host.app, made[0]) != null, 15000));
        // the app holds an incoming RTC message a moment (a call message with its id may cancel
        // it) and hands it on from a check on the main looper: time passes while waiting
        CallActivity call = com.dorratia.im.ui.links.LinkSteps.reach(host, CallActivity.class, 20000);
        assertNotNull("incoming call screen", call);
        assertTrue("ringing", host.waitFor(() -> CallStatusController.getInstance().getCallStatus() instanceof ReceivedCallStatus
                && CallStatusController.getInstance().getAgoraRtcBean() != null, 10000));
        assertTrue(AppHost.texts(call).toString(), AppHost.texts(call).contains(call.getString(R.string.invite_you_voice)));
        assertTrue(AppHost.texts(call).toString(), AppHost.texts(call).contains(a));
        return call;
    }

}
