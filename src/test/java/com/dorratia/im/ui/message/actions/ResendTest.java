/*
 * Makes a send fail by disconnecting. It then checks the failed icon, a resend tapped while still
 * offline that fails again, and a resend after the app restarts online. failedIcon and message
 * find the row whose text is the offline message. resendConfirm taps the confirm button of the
 * latest dialog. stored counts copies of a message id in the server's topic history by reflection.
 * After the restart the test accepts either outcome: the message may already have reached the
 * server on its own, or it may still be waiting for a tap.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.utils.IMUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Job 22: a message whose send failed shows the failed icon; tapping it and confirming resends it. */
@RunWith(RobolectricTestRunner.class)
public class ResendTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void failedMessageIsResentFromItsIcon() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("resend01", "resend02");
        ChatFragment chat = s.openChat(s.peerId, "resend02");

        // the connection is gone (the app's own disconnect; nothing reconnects it)
        IMManager.getInstance().disconnect();
        // The send must come only after the disconnect has taken effect; otherwise it could go
        // through and no failed icon would appear.
        assertTrue(host.waitFor(() -> !IMManager.getInstance().isConnected(), 10000));
        s.send(chat, "sent offline");
        assertTrue("failed icon", host.waitFor(() -> failedIcon(s, chat).getVisibility() == View.VISIBLE, 10000));
        // tapped while still offline: asked, tried again, failed again
        failedIcon(s, chat).performClick();
        resendConfirm(s);
        // While offline, the retry has to end in FAILED again, with the icon still shown.
        assertTrue(host.waitFor(() -> message(s, chat).getMessageStatus() == MessageStatus.FAILED, 10000));
        assertEquals(View.VISIBLE, failedIcon(s, chat).getVisibility());

        // the app is closed and opened again later, online: the message stays failed until tapped,
        // unless the connection came up before the main screen dropped the last run's waiting messages
        host.close();
        host.launch(null);
        assertNotNull(host.waitForActivity(MainActivity.class, 20000));
        assertTrue(host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
        ChatFragment again = s.openChat(s.peerId, "resend02");
        // The id is read from the list rebuilt after the restart. That makes it the id of the same
        // stored message, which is then counted on the server.
        String msgId = message(s, again).message.msgId;
        String topic = IMUtils.getSingleMsgTopic(s.peerId);
        assertTrue("failed icon after restart", host.waitFor(() -> failedIcon(s, again).getVisibility() == View.VISIBLE
                || stored(topic, msgId) == 1, 10000));
        // The final check wants exactly one copy on the server, so the icon is tapped only when no
        // copy has arrived yet.
        if (stored(topic, msgId) == 0) {
            failedIcon(s, again).performClick();
            resendConfirm(s);
        }
        // A successful resend must do both things: set the status to NORMAL and hide the icon.
        assertTrue("sent", host.waitFor(() -> message(s, again).getMessageStatus() == MessageStatus.NORMAL
                && failedIcon(s, again).getVisibility() == View.GONE, 15000));
        assertTrue(host.waitFor(() -> stored(topic, msgId) == 1, 10000));
    }

    private static View failedIcon(ChatSteps s, ChatFragment chat) {
        return s.row(chat, "sent offline").findViewById(R.id.iv_msg_status);
    }

    private static UIMessage message(ChatSteps s, ChatFragment chat) {
        for (UIMessage m : ((ChatMsgAdapter) s.list(chat).getAdapter()).getData()) {
            if (m.message.content instanceof TextMessageContent
                    && "sent offline".equals(((TextMessageContent) m.message.content).text)) {
                return m;
            }
        }
        throw new AssertionError("no message");
    }

    /** The resend dialog's confirm button. */
    private void resendConfirm(ChatSteps s) {
        // Idling first lets the tap's dialog be created before getLatestDialog is read. The idle
        // after the click runs the resend that the click starts.
        host.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        host.idle();
    }

    /** How many copies of the message the server's history of the topic holds. */
    @SuppressWarnings("unchecked")
    private static int stored(String topic, String msgId) {
        try {
            // The history map is read while holding the monitor of the server's state object. A
            // topic with no list counts as zero copies, and any reflection failure is rethrown as
            // an IllegalStateException.
            Object state = Steps.field(AppHost.server(), "state");
            synchronized (state) {
                List<Object> list = ((Map<String, List<Object>>) Steps.field(state, "history")).get(topic);
                int n = 0;
                for (Object m : list == null ? List.of() : list) {
                    if (msgId.equals(Steps.field(m, "msgId"))) n++;
                }
                return n;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
