/*
 * Exercises the long-press menu of one-to-one text messages in a single sequence. Copy puts the
 * text on the clipboard, and quote shows a quote bar that hides again after a reply is sent.
 * Delete and recall each remove a row after confirming, and multi-select deletes the pressed row
 * plus one more tapped row. Each step acts on a different text, so earlier removals do not disturb
 * later lookups. Sending an empty text first must leave the row count unchanged.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: copy, quote, delete, multi-select, recall and resend from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void longPressMenuActsOnMessages() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("menu01", "menu02");
        ChatFragment chat = s.openChat(s.peerId, "menu02");
        s.send(chat, "first line");
        s.send(chat, "second line");
        s.send(chat, "third line");
        s.send(chat, "fourth line");
        // The row count is taken just before the empty send, so an equal count afterwards shows
        // that no row was added.
        int rows = s.list(chat).getAdapter().getItemCount();
        s.send(chat, "");
        assertEquals("empty text is not sent", rows, s.list(chat).getAdapter().getItemCount());

        View menu = s.longPress(chat, "first line", R.id.text);
        menu.findViewById(R.id.tv_copy).performClick();
        // The clip is read back from the application's clipboard service, whose first item must
        // hold the copied text.
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first line", clip.getPrimaryClip().getItemAt(0).getText().toString());

        s.longPress(chat, "first line", R.id.text).findViewById(R.id.tv_quote).performClick();
        host.idle();
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.ll_quote_root).getVisibility());
        s.send(chat, "a reply");
        assertTrue(s.shows(chat, "a reply"));
        // The quote bar closes once the reply is sent, so a quote applies to a single reply.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.ll_quote_root).getVisibility());

        s.longPress(chat, "second line", R.id.text).findViewById(R.id.tv_delete).performClick();
        s.confirm();
        assertFalse(s.shows(chat, "second line"));

        s.longPress(chat, "third line", R.id.text).findViewById(R.id.tv_recall).performClick();
        s.confirm();
        // Recall is polled for up to eight seconds, while delete above is checked right after
        // confirming.
        assertTrue(host.waitFor(() -> !s.shows(chat, "third line"), 8000));

        s.longPress(chat, "fourth line", R.id.text).findViewById(R.id.tv_selectMulti).performClick();
        host.idle();
        // the pressed row starts selected; tap one more
        s.row(chat, "a reply").findViewById(R.id.text).performClick();
        host.idle();
        // tvDelete is the chat's multi-select delete button, a separate view from the menu's
        // tv_delete.
        chat.getView().findViewById(R.id.tvDelete).performClick();
        s.confirm();
        assertFalse(s.shows(chat, "fourth line"));
        assertFalse(s.shows(chat, "a reply"));
        // The first text was only copied and quoted, so it must survive every removal above.
        assertTrue(s.shows(chat, "first line"));
    }
}
