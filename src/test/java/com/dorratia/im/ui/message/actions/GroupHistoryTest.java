package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.helper.ExitLoginHelper;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.SearchUserResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15, group half: a member with nothing stored locally loads the group's texts from the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupHistoryTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void groupTextsLoadedFromServerHistory() throws Exception {
        host = new AppHost();
        GroupChat g = new GroupChat(host);
        MainActivity main = g.s.friends("ghis01", "ghis02");
        g.dropOpenedChat();
        // a third member who has never logged in: no broker session, nothing stored locally
        host.startPending(); // screens the app opened before the user logs out
        ExitLoginHelper.exitLogin(main, false);
        LoginActivity login = host.waitForActivity(LoginActivity.class, 10000);
        host.register(login, "ghis03", "ghis03", ChatSteps.PSW);
        MainActivity owner = host.logIn(login, "ghis01", ChatSteps.PSW);
        SearchUserResponse third = g.s.call(o -> ApiUtils.searchFriend(owner, "ghis03", o));
        GroupListResponse group = g.s.call(o -> ApiUtils.createGroup(owner,
                new String[]{g.s.peerId, third.userInfoVO.userId}, "Team15", 0, o));
        String gid = group.groupInfo.groupId;
        ChatFragment chat = g.s.openGroup(gid, "Team15");
        // more than the 20 newest the conversation list brings along
        for (int i = 1; i <= 23; i++) {
            g.s.send(chat, "m" + i);
        }
        assertTrue("sent", g.sent(chat, "m1") && g.sent(chat, "m23"));
        g.leave(chat.getActivity());

        MainActivity member = g.s.switchTo(owner, "ghis03");
        // the user opens the group once the conversation list has it, its newest texts stored before it
        assertTrue("group listed", host.waitFor(() -> ConversationsHelper.getInstance()
                .querySessionBySessionId(member, IMUtils.getGroupMsgSessionId(gid)) != null, 20000));
        ChatFragment history = g.s.openGroup(gid, "Team15");
        assertTrue("newest texts from the conversation list", host.waitFor(() -> g.s.shows(history, "m23"), 15000));
        // pulling down at the top loads the older ones from the server's history
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) history.getView()
                .findViewById(com.dorratia.im.R.id.swipeRefreshLayout)).autoRefresh();
        assertTrue("older texts loaded from the server", host.waitFor(() -> g.s.shows(history, "m1"), 15000));
        assertEquals(23, texts(g, history));
    }

    /** Rows of the chat list that hold one of the sent texts. */
    private static int texts(GroupChat g, ChatFragment chat) {
        androidx.recyclerview.widget.RecyclerView list = g.s.list(chat);
        int n = 0;
        for (int i = 1; i <= 23; i++) {
            n += g.s.shows(chat, "m" + i) ? 1 : 0;
        }
        return n;
    }
}
