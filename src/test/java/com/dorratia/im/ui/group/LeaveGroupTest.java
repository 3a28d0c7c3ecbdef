/*
 * The owner makes a group with two friends, opens its info screen and taps delete-and-exit twice.
 * The first time the dialog is cancelled and the group must still be in the local store. The
 * second time it is confirmed, and the app must return to MainActivity and drop the local group.
 * The server must then report the owner as no longer a member and bob as the new owner.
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
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 51: leave a group from its info screen; the group passes to a remaining member. */
@RunWith(RobolectricTestRunner.class)
public class LeaveGroupTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerLeavesAndTheGroupGoesOnWithoutThem() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("glowner", "glbob01", "glcarol");
        ChatActivity chat = steps.newGroupChat(main, "Nglbob01", "Nglcarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;

        info.findViewById(R.id.delete_and_exit).performClick();
        // The latest dialog is the confirmation just opened by the tap; cancelling it must leave
        // the group in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // changed mind
        // Lets any work posted by the cancel run before the local store is checked.
        host.idle();
        assertTrue(GroupHelper.getInstance().checkIsMyGroup(info, gid));

        info.findViewById(R.id.delete_and_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertNotNull("back to the main screen", host.waitForActivity(MainActivity.class, 10000));
        assertFalse("local group gone", GroupHelper.getInstance().checkIsMyGroup(info, gid));

        // The query still goes through the owner's main screen after leaving, so memberflag is
        // false for the former owner.
        BaseResponse<GroupInfoResponse> after = steps.call(obs -> ApiUtils.groupInfo(main, gid, obs));
        assertFalse("no longer a member", after.getData().memberflag);
        // steps.ids maps login names to user ids. Bob, the first friend named when the group was
        // made, is expected to receive ownership.
        assertEquals("owner passed on", steps.ids.get("glbob01"), after.getData().owner);
    }
}
