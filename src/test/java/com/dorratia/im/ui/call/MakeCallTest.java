package com.dorratia.im.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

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
import com.talvetra.lib_im.utils.IMUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: a voice call from a contact's profile, answered by the peer's RTC client, then hung up. */
@RunWith(RobolectricTestRunner.class)
public class MakeCallTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void voiceCallIsAnsweredAndHungUp() throws Exception {
        host = new AppHost();
        CallSteps.grantCallPermissions(host);
        // The device plays the ring tone: the host's media player knows the raw resource.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        String[] ids = CallSteps.friends(host, "carol01", "dave01");
        CallStatusController calls = CallStatusController.getInstance();

        ARouter.getInstance().build("/app/activity/userInfo").withString("userId", ids[1]).navigation();
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 5000);
        info.findViewById(R.id.btn_call).performClick();
        BottomShowPopup.mContentView.findViewById(R.id.voice_call).performClick();
        CallActivity call = host.waitForActivity(CallActivity.class, 5000);
        assertNotNull("call screen", call);
        assertTrue(AppHost.texts(call).toString(), AppHost.texts(call).contains(call.getString(R.string.waiting_for_accept)));
        assertTrue("token, then waiting", host.waitFor(() -> calls.getCallStatus() instanceof WaitDealCallStatus
                && calls.getAgoraRtcBean() != null, 10000));

        String channel = calls.getAgoraRtcBean().channelName;
        assertEquals(Base64.encodeToString(IMUtils.getSingleMsgTopic(ids[1]).getBytes(), Base64.NO_WRAP), channel);
        assertTrue("caller in the channel", host.waitFor(() -> {
            try {
                return CallSteps.rtc("events", channel, ids[1]).contains("\"join\"");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        Thread.sleep(300); // the engine's join callback posts the delay right after the server's reply
        // The main looper's clock moves only when the host lets time pass: the 500 ms delay before
        // the call message goes out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        CallSteps.rtc("join", channel, ids[1]);
        assertTrue("answered", host.waitFor(() -> calls.getCallStatus() instanceof AcceptCallStatus, 10000));
        Message callMessage = calls.getCallMessage();

        call.findViewById(R.id.btn_endcall).performClick();
        // The service stops itself; the RTC leave runs in its onDestroy, which this host does not
        // run for a self-stopped service, so the peer's side is not checked here.
        assertTrue("call ended", host.waitFor(() -> calls.getCallStatus() == null, 5000));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue("call screen closed", call.isFinishing());
        Message saved = MessageHelper.getInstance().getMessageByMsgId(host.app, ids[1], callMessage.msgId);
        assertNotNull("call message in the chat", saved);
        assertEquals(2, ((CallMessageContent) saved.content).status);
    }
}
