/*
 * Checks that the callee can turn down an incoming call. IncomingSteps.incoming opens the call
 * screen and fills ids. The test then taps the end-call button and runs the main looper past its
 * delay. Last it checks the shared CallStatusController, the call message stored in the chat and
 * the RTC record of joins.
 */
package com.dorratia.im.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.activity.CallActivity;
import com.talvetra.lib_im.call.status.CallStatusController;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 35: B is called by A and rejects the call on the incoming-call screen. */
@RunWith(RobolectricTestRunner.class)
public class RejectCallTest {
    private AppHost host;
    /**
     * A singleton, so it still reflects the call that IncomingSteps set up before this test reads
     * it.
     */
    private final CallStatusController calls = CallStatusController.getInstance();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void rejectIncomingCall() throws Exception {
        host = new AppHost();
        // Filled in by IncomingSteps.incoming: index 0 is the chat the call message is stored
        // under, and index 2 is the channel checked for joins.
        String[] ids = new String[3];
        CallActivity call = IncomingSteps.incoming(host, "callercid", "calleedan", ids);
        // Read before the tap so its msgId is at hand once the controller's status has been
        // cleared.
        Message callMessage = calls.getCallMessage();
        assertEquals(call.getString(R.string.reject), ((android.widget.TextView) call.findViewById(R.id.btn_endcall)).getText().toString());
        call.findViewById(R.id.btn_endcall).performClick();
        // Checked straight after the click with no wait, so the status is cleared on the click
        // itself.
        assertTrue("call ended", calls.getCallStatus() == null);
        // Moves the looper clock on 600 ms so that delayed work posted by the reject, including
        // the screen's finish, gets to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(call.isFinishing());
        Message saved = MessageHelper.getInstance().getMessageByMsgId(host.app, ids[0], callMessage.msgId);
        // A rejected call is stored with status 4; the answered call in VideoCallTest is stored
        // with 2.
        assertEquals(4, ((CallMessageContent) saved.content).status);
        host.idle();
        assertTrue("B never joined", !IncomingSteps.rtcHas(ids[2], ids[0], "\"join\""));
    }

}
