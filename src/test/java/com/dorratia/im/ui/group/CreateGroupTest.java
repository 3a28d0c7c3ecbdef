/*
 * Builds an owner with two friends and opens the group picker from the "+" popup. It checks that
 * confirm stays disabled until a friend is picked, then picks and confirms two. It waits for the
 * group chat, checks that the title carries the owner's nickname and the member count, and reads
 * the local group store for the single new group and its default name.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.StartGroupChatActivity;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 42: create a group from two friends through the "+" popup, and land in its chat. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void twoPickedFriendsMakeAGroupAndItsChatOpens() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("cgowner", "cgbob01", "cgcarol");
        steps.morePopupItem(main, R.id.start_group_chat);
        StartGroupChatActivity pick = host.waitForActivity(StartGroupChatActivity.class, 5000);
        assertNotNull(pick);
        assertFalse("nothing picked yet: no confirm", pick.findViewById(R.id.btn_assure).isEnabled());

        // Nicknames are the account with an N in front, as GroupSteps registers them.
        steps.clickRows(pick, R.id.select_contacts, "Ncgbob01", "Ncgcarol");
        assertTrue(pick.findViewById(R.id.btn_assure).isEnabled());
        pick.findViewById(R.id.btn_assure).performClick();

        // groupChat skips any single chat that opened before the group one.
        ChatActivity chat = steps.groupChat();
        boolean titled = host.waitFor(
                () -> AppHost.texts(chat).stream().anyMatch(t -> t.startsWith("Ncgowner") && t.endsWith("(3)")), 20000);
        assertTrue("title with member count: " + AppHost.texts(chat), titled);
        // The local store must hold exactly this one group, named after the owner and then the two
        // picks.
        List<GroupInfoResponse> groups = GroupHelper.getInstance().getGroupInfoList(chat);
        assertEquals(1, groups.size());
        assertEquals("Ncgowner、Ncgbob01、Ncgcarol", groups.get(0).name);
    }
}
