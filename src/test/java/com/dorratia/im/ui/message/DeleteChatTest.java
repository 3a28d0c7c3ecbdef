/*
 * Checks deleting a conversation from the list's long-press popup. A cancelled delete must leave
 * the row, and a confirmed delete with the records box ticked must empty the list and leave
 * entries in the server's state. The setup sends one text, then logs out and in again. serverMap
 * copies one of the server state's maps while holding the state's lock, so the assertions read a
 * snapshot.
 */
package com.dorratia.im.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Job 14: delete a conversation from the list's long-press, its records with it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteChatTest {
    /**
     * Key of this conversation in the server's cleared and lastRead maps.
     */
    private static final String KEY = "10001|im/single/10001_10002";
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void deleteWithRecordsEmptiesTheListAndClearsTheServerHistory() throws Exception {
        host = new AppHost();
        MainActivity main = ChatSteps.friends(host, "alice14", "bobby14");
        ChatActivity chat = ChatSteps.openChat(host, "bobby14");
        ChatSteps.send(host, chat, "bye");
        chat.finish();
        MainActivity again = ChatSteps.logIn(host, ChatSteps.logOut(host, main), "alice14");
        assertTrue("conversation listed", host.waitFor(() -> ListSteps.rows(again).size() == 1, 10000));

        // cancelled first: nothing is deleted
        ListSteps.longPress(host, again, 0).getContentView().findViewById(R.id.delete_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        host.idle();
        assertEquals(1, ListSteps.rows(again).size());

        // The second attempt goes through: the first dialog asks, and a second warning dialog must
        // also be confirmed.
        ListSteps.longPress(host, again, 0).getContentView().findViewById(R.id.delete_chat).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.checkbox)).setChecked(true);   // clear the records too
        ask.findViewById(R.id.btn_delete).performClick();
        Dialog warn = ShadowDialog.getLatestDialog();
        warn.findViewById(R.id.btn_delete).performClick();
        // The clearing is polled for up to 10 s; the session entry is then checked without
        // waiting.
        assertTrue("records cleared on the server", host.waitFor(() -> serverMap("cleared").containsKey(KEY), 10000));
        assertTrue("session deleted on the server", serverMap("lastRead").containsKey(KEY));
        assertEquals("list empty", 0, ListSteps.rows(again).size());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> serverMap(String name) {
        try {
            Object state = ChatSteps.field(AppHost.server(), "state");
            synchronized (state) {
                return new java.util.HashMap<>((Map<String, Object>) ChatSteps.field(state, name));
            }
        } catch (Exception e) {
            // Reflection failures become unchecked so that serverMap can be called inside
            // waitFor's lambda.
            throw new IllegalStateException(e);
        }
    }
}
