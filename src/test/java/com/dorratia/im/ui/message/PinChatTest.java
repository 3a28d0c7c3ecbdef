/*
 * Checks pinning and unpinning a conversation from the list's long-press popup, both on screen and
 * in the server's friends state. ListSteps.twoChats leaves two conversations with the later one
 * first. The test pins the older one and expects it first and flagged top, then unpins it and
 * expects newest-first order again. serverTop reads the pin flag by reflection under the state's
 * lock.
 */
package com.dorratia.im.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Job 13: pin a conversation from the list's long-press, then unpin it. */
@RunWith(RobolectricTestRunner.class)
public class PinChatTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void pinMovesTheRowToTheTopAndUnpinMovesItBack() throws Exception {
        host = new AppHost();
        MainActivity main = ListSteps.twoChats(host, "alice13", "bobby13", "carol13");
        // The wait allows up to 30 s for both rows to load after the fresh login.
        assertTrue("both conversations listed", host.waitFor(() -> ListSteps.rows(main).size() == 2, 30000));
        assertEquals("the newest first", "10003", ListSteps.rows(main).get(0).receiveId);

        // Picks the row whose receive id is 10002: index 1 if it is second, otherwise 0.
        PopupWindow popup = ListSteps.longPress(host, main, "10002".equals(ListSteps.rows(main).get(1).receiveId) ? 1 : 0);
        TextView top = popup.getContentView().findViewById(R.id.top_option);
        assertEquals(main.getString(R.string.top_chat), top.getText().toString());
        top.performClick();
        assertTrue("pinned row first", host.waitFor(() -> ListSteps.rows(main).get(0).isTop, 20000));
        assertEquals("10002", ListSteps.rows(main).get(0).receiveId);
        assertTrue("server keeps the pin", serverTop("10002"));

        // The pinned row is now first, so index 0 is the one to unpin, and its option label has
        // switched to untop.
        popup = ListSteps.longPress(host, main, 0);
        top = popup.getContentView().findViewById(R.id.top_option);
        assertEquals(main.getString(R.string.untop_chat), top.getText().toString());
        top.performClick();
        // Both rows must drop the flag before the server is checked.
        assertTrue("unpinned", host.waitFor(() -> !ListSteps.rows(main).get(1).isTop
                && !ListSteps.rows(main).get(0).isTop, 10000));
        assertFalse("server dropped the pin", serverTop("10002"));
        assertEquals("the newest first again", "10003", ListSteps.rows(main).get(0).receiveId);
    }

    @SuppressWarnings("unchecked")
    private static boolean serverTop(String friendId) throws Exception {
        Object state = ChatSteps.field(AppHost.server(), "state");
        Map<String, Map<String, Object>> friends = (Map<String, Map<String, Object>>) ChatSteps.field(state, "friends");
        synchronized (state) {
            // Reads the top flag of friendId in the friend map stored under 10001.
            return (boolean) ChatSteps.field(friends.get("10001").get(friendId), "top");
        }
    }
}
