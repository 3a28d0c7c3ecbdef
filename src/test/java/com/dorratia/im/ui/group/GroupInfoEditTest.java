/*
 * Renames a group as its owner. After GroupSteps builds the group and opens group info, the test
 * waits for the member list, opens the edit screen, types a new name and taps the title action to
 * save. Success is checked in three places: the edit screen finishing, the local group store and
 * the info screen's text.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.activity.GroupInfoEditActivity;
import com.talvetra.lib_im.dbhelper.GroupHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 43: group info from the chat, then a new group name saved from the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoEditTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerRenamesTheGroup() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("geowner", "gebob01", "gecarol");
        ChatActivity chat = steps.newGroupChat(main, "Ngebob01", "Ngecarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        // Waiting for a member's name makes sure the info screen has loaded before the edit screen
        // is opened.
        assertTrue("members shown", host.waitFor(() -> AppHost.texts(info).contains("Ngebob01"), 10000));

        info.findViewById(R.id.tvGroupInfoSet).performClick();
        GroupInfoEditActivity edit = host.waitForActivity(GroupInfoEditActivity.class, 5000);
        assertNotNull(edit);
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("Weekend hikers");
        // The first right-hand title action saves the edit.
        GroupSteps.titleAction(edit, 0);

        assertTrue("saved", host.waitFor(edit::isFinishing, 10000));
        String gid = GroupHelper.getInstance().getGroupInfoList(edit).get(0).gid;
        // The local copy may change only after the screen closes, so it gets its own wait.
        assertTrue("local copy renamed", host.waitFor(() -> "Weekend hikers".equals(
                GroupHelper.getInstance().getGroupInfoByGid(edit, gid).name), 5000));
        assertTrue("info screen shows it", host.waitFor(() -> AppHost.texts(info).contains("Weekend hikers"), 5000));
    }
}
