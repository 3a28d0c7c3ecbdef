/*
 * Runs a whole incoming voice call on one Robolectric host. IncomingSteps.incoming makes the two
 * users friends, has A ring B, logs B in with the app in the background, and returns B's ringing
 * call screen. The test then answers, minimizes to the floating view, returns from it and hangs
 * up. Along the way it checks the invite notification, the RTC join and leave events on the
 * server, and the saved call message. The CallStatusController singleton is shared with the app
 * and read at each step; its status moves from ringing to accepted and then to null.
 */
package com.dorratia.im.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.activity.CallActivity;
import com.dorratia.im.ui.login.Steps;
import com.talvetra.custom.widget.VoiceFloatingView;
import com.talvetra.lib_im.call.status.AcceptCallStatus;
import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 35: B is called by A; B answers, leaves the call screen for the floating view and hangs up; (RejectCallTest: B rejects). */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * Created inside the test and closed in close() after each run.
     */
    private AppHost host;
    private final CallStatusController calls = CallStatusController.getInstance();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void answerLeaveScreenAndHangUp() throws Exception {
        host = new AppHost();
        // Filled by incoming: [0] is A's (caller's) user id, [1] is B's user id, [2] is the RTC
        // channel A opened.
        String[] ids = new String[3];
        CallActivity call = IncomingSteps.incoming(host, "callerann", "calleebob", ids);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("invite notification", host.waitFor(() -> shadowOf(nm).getNotification(257) != null, 10000));
        Notification invite = shadowOf(nm).getNotification(257);
        // The invite notification must open CallActivity when tapped.
        assertEquals(CallActivity.class.getName(),
                shadowOf(invite.contentIntent).getSavedIntent().getComponent().getClassName());
        Message callMessage = calls.getCallMessage();

        // Type 1104 messages already on the call topic; answering must add at least one more.
        int rtcBefore = IncomingSteps.count(callMessage.topic, 1104);
        call.findViewById(R.id.btn_accept).performClick();
        assertTrue(calls.getCallStatus() instanceof AcceptCallStatus);
        assertTrue("B joins A's channel", host.waitFor(() -> IncomingSteps.rtcHas(ids[2], ids[0], "\"join\""), 10000));
        assertEquals(View.VISIBLE, call.findViewById(R.id.tv_duration).getVisibility());
        assertTrue("answer sent to A", host.waitFor(() -> IncomingSteps.count(callMessage.topic, 1104) > rtcBefore, 10000));

        call.findViewById(R.id.iv_minimize).performClick();
        host.idle();
        // If the host lists several CallService instances, the last one wins.
        CallService service = null;
        for (android.app.Service s : IncomingSteps.services(host)) {
            if (s instanceof CallService) {
                service = (CallService) s;
            }
        }
        assertNotNull("call service", service);
        // Reads the service's private floating view by reflection.
        VoiceFloatingView floating = (VoiceFloatingView) Steps.field(service, "voiceFloatingView");
        assertNotNull("floating view", floating);
        assertTrue("floating view shown", floating.isAttachedToWindow());

        floating.performClick();
        CallActivity back = host.waitForActivity(CallActivity.class, 5000);
        assertNotNull("back on the call screen", back);
        assertTrue("floating view gone", !floating.isAttachedToWindow());
        back.findViewById(R.id.btn_endcall).performClick();
        assertTrue("call ended", host.waitFor(() -> calls.getCallStatus() == null, 5000));
        // Lets the main looper's delayed work run, so the call screen can finish before
        // isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(back.isFinishing());
        host.idle();
        assertTrue("B left the channel", host.waitFor(() -> IncomingSteps.rtcHas(ids[2], ids[0], "\"leave\""), 10000));
        // The call message is looked up in the conversation keyed by A's id.
        Message saved = MessageHelper.getInstance().getMessageByMsgId(host.app, ids[0], callMessage.msgId);
        assertEquals(2, ((CallMessageContent) saved.content).status);
    }
}
