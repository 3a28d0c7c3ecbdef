/*
 * Checks the @mention flow of a group chat's input box, followed by a quote reply. Appending "@"
 * opens SelectMentionPersonActivity. The first time, the picker is left with back, and the text
 * must stay a bare "@". The second time, the one other member is picked, and the input must become
 * "@ment02 ". GroupChat.deliver hands each picker's result back to the chat activity. The last
 * step decodes the server's stored group history and expects the mention, notifying the peer,
 * followed by the quote reply.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.SelectMentionPersonActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import protobuf.IMMessage;

/** Job 16, group half: an @mention picked in SelectMentionPersonActivity, then a quote reply. */
@RunWith(RobolectricTestRunner.class)
public class GroupMentionTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void mentionPickedAndQuoteReplySentInGroup() throws Exception {
        host = new AppHost();
        GroupChat g = new GroupChat(host);
        MainActivity main = g.s.friends("ment01", "ment02");
        String gid = g.s.group(main, "Team16");
        ChatFragment chat = g.s.openGroup(gid, "Team16");
        EditText input = chat.getView().findViewById(R.id.editText);

        // typing "@" opens the picker; leaving it with back adds no mention
        input.getText().append("@");
        SelectMentionPersonActivity picker = host.waitForActivity(SelectMentionPersonActivity.class, 10000);
        assertNotNull("picker opened by @", picker);
        picker.onBackPressed();
        g.deliver(chat, picker);
        assertEquals("@", input.getText().toString());
        // The input is emptied so the next "@" starts from a blank field.
        input.setText("");

        input.getText().append("@");
        picker = host.waitForActivity(SelectMentionPersonActivity.class, 10000);
        RecyclerView members = picker.findViewById(R.id.recyclerview);
        // A count of 1 is the peer alone, so the list must not hold the sending owner.
        assertTrue("members listed", host.waitFor(() -> members.getAdapter().getItemCount() == 1, 10000));
        g.pick(members, "ment02");
        g.deliver(chat, picker);
        // The picked name is inserted after the "@" with a trailing space, so appending "hello"
        // gives "@ment02 hello".
        assertEquals("@ment02 ", input.getText().toString());
        input.getText().append("hello");
        chat.getView().findViewById(R.id.sendButton).performClick();
        host.idle();
        assertTrue(g.s.shows(chat, "@ment02 hello"));

        // Tapping quote makes the next send a reply to this message.
        g.s.longPress(chat, "@ment02 hello", R.id.text).findViewById(R.id.tv_quote).performClick();
        host.idle();
        g.s.send(chat, "quoted reply");
        assertTrue(g.s.shows(chat, "quoted reply"));

        // stored filters the topic's decoded history down to message types 1001 and 1015, so this
        // waits until exactly the mention and the reply are there.
        assertTrue("both on the server", host.waitFor(() -> g.stored("group/msg/" + gid, 1001, 1015).size() == 2, 10000));
        List<IMMessage.Message> sent = g.stored("group/msg/" + gid, 1001, 1015);
        // Index 0 must be the mention and index 1 the quote reply, matching the order in which
        // they were sent.
        assertEquals(1001, sent.get(0).getMsgTypeValue());
        assertEquals(List.of(g.s.peerId), sent.get(0).getNotifyUsersList());
        assertEquals(1015, sent.get(1).getMsgTypeValue());
    }
}
