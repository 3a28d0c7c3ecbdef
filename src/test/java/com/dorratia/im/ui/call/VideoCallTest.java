/*
 * Runs a video call from the caller's side. It opens a friend's profile, picks video call, and
 * waits for the controller to hold a waiting status and RTC details. The looper clock is then
 * moved on until the invitation is published. The peer's join is simulated so the call moves to
 * accepted, after which the end-call button hangs up. The test then checks the message saved in
 * the chat. All call state is read from the CallStatusController singleton.
 */
package com.dorratia.im.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.activity.CallActivity;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.widget.BottomShowPopup;
import com.talvetra.lib_im.call.status.AcceptCallStatus;
import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.call.status.WaitDealCallStatus;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 34 (video): a video call from a contact's profile, answered by the peer's RTC client, then hung up. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void videoCallIsAnsweredAndHungUp() throws Exception {
        host = new AppHost();
        CallSteps.grantCallPermissions(host);
        // ids[1] is the callee; it is both the profile opened and the chat the call message is
        // saved under.
        String[] ids = CallSteps.friends(host, "vidcaller", "vidcallee");
        CallStatusController calls = CallStatusController.getInstance();

        // Opens the contact's profile through its router path, the way the app does.
        ARouter.getInstance().build("/app/activity/userInfo").withString("userId", ids[1]).navigation();
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 5000);
        info.findViewById(R.id.btn_call).performClick();
        // The call-type popup is reached through BottomShowPopup's static content view, not
        // through a window lookup.
        BottomShowPopup.mContentView.findViewById(R.id.video_call).performClick();
        CallActivity call = host.waitForActivity(CallActivity.class, 5000);
        assertNotNull("call screen", call);
        assertTrue(calls.isVideoCall);
        assertEquals(View.VISIBLE, call.findViewById(R.id.video_user_info_container).getVisibility());
        assertTrue(AppHost.texts(call).toString(), AppHost.texts(call).contains("vidcallee"));
        // Both conditions are needed: the channel name on the next line comes from the RTC bean,
        // which is only set once the token has arrived.
        assertTrue("token, then waiting", host.waitFor(() -> calls.getCallStatus() instanceof WaitDealCallStatus
                && calls.getAgoraRtcBean() != null, 10000));
        String channel = calls.getAgoraRtcBean().channelName;
        assertTrue("caller in the channel", host.waitFor(() -> IncomingSteps.rtcHas(channel, ids[1], "\"join\""), 10000));
        ViewGroup remote = call.findViewById(R.id.remote_video_view_container);
        // The only view in the remote container is the local preview, filling the screen until
        // someone answers.
        assertTrue("local preview shown full screen", remote.getChildCount() > 0);

        // the engine's join callback posts a 500 ms delay before the invitation: time passes
        String topic = calls.getSession().topic;
        // Uses a real-time deadline of 15 s. Each pass moves the looper 100 ms and also waits 100
        // ms of real time, so that both posted delays and background threads move on. The loop
        // ends as soon as one message with code 1104 is counted on the session topic.
        long end = System.currentTimeMillis() + 15000;
        while (IncomingSteps.count(topic, 1104) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.waitFor(() -> false, 100);
        }
        assertTrue("video invitation sent over MQTT", IncomingSteps.count(topic, 1104) > 0);

        // Simulates the peer's RTC client joining the channel as ids[1]; that join is what moves
        // the status to accepted.
        CallSteps.rtc("join", channel, ids[1]);
        assertTrue("answered", host.waitFor(() -> calls.getCallStatus() instanceof AcceptCallStatus, 10000));
        host.idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.local_video_view_container).getVisibility());
        // Captured while the call is live so that its msgId can look up the saved message after
        // hang-up.
        Message callMessage = calls.getCallMessage();

        call.findViewById(R.id.btn_endcall).performClick();
        // Unlike the reject case, clearing the status here is waited for, for up to 5 s.
        assertTrue("call ended", host.waitFor(() -> calls.getCallStatus() == null, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("call screen closed", call.isFinishing());
        Message saved = MessageHelper.getInstance().getMessageByMsgId(host.app, ids[1], callMessage.msgId);
        assertNotNull("call message in the chat", saved);
        // An answered and hung-up call is saved with status 2, where a rejected one gets 4.
        assertEquals(2, ((CallMessageContent) saved.content).status);
        assertTrue("video call message", saved.content instanceof com.talvetra.lib_im.model.VideoCallMessageContent);
    }
}
