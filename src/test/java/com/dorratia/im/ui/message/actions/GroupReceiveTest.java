/*
 * Sends two texts as one group member, leaves that chat, and switches to the other member, whose
 * view of the same group must show both texts. It then reads the sequence number of the last
 * message the server holds for the group topic. Finally, it waits for the server's last-read
 * record for the reading member to equal that number.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17, group half: another member receives the texts; reading them is reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupReceiveTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void memberReceivesGroupTextsAndReportsTheLastRead() throws Exception {
        host = new AppHost();
        GroupChat g = new GroupChat(host);
        MainActivity main = g.s.friends("grcv01", "grcv02");
        // Drains the chat screen opened after the friendship is made, so it is not started later
        // under the other account.
        g.dropOpenedChat();
        String gid = g.s.group(main, "Team17");
        ChatFragment chat = g.s.openGroup(gid, "Team17");
        g.s.send(chat, "first");
        g.s.send(chat, "second");
        assertTrue("sent", g.sent(chat, "first") && g.sent(chat, "second"));
        // The sender's chat activity is finished and destroyed before the account switch.
        g.leave(chat.getActivity());

        g.s.switchTo(main, "grcv02");
        ChatFragment member = g.s.openGroup(gid, "Team17");
        assertTrue("both received", host.waitFor(() -> g.s.shows(member, "first") && g.s.shows(member, "second"), 15000));
        String topic = "group/msg/" + gid;
        // The seq of the last entry in the copied topic history is the value the reading member
        // must report as read.
        long last = (long) Steps.field(GroupChat.history(topic).get(GroupChat.history(topic).size() - 1), "seq");
        // The wait's result is ignored; the assertEquals below gives a failure message showing
        // expected and actual values.
        host.waitFor(() -> lastRead(g.s.peerId, topic) == last, 10000);
        assertEquals("last read reported", last, lastRead(g.s.peerId, topic));
    }

    @SuppressWarnings("unchecked")
    private static long lastRead(String uid, String topic) {
        try {
            Object state = Steps.field(AppHost.server(), "state");
            synchronized (state) {
                Long v = ((java.util.Map<String, Long>) Steps.field(state, "lastRead")).get(uid + "|" + topic);
                return v == null ? -1 : v;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
