/*
 * Follows the owner through member moderation. The full member list opens from group info. One
 * member is muted and seen muted on the server. A removal is first cancelled, then confirmed. The
 * muted member is then unmuted from the forbidden list under group management. shutUpOf reads a
 * member's shutUp value from the group's user list on the server, returning -1 once the member is
 * gone; row finds a member's row by nickname.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.ForbidListActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.activity.GroupManageActivity;
import com.dorratia.im.ui.message.activity.GroupMemberActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupMemberResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 45: the owner lists the members, mutes one, unmutes them from the forbidden list, removes another. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerMutesUnmutesAndRemovesMembers() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gsowner", "gsbob01", "gscarol");
        ChatActivity chat = steps.newGroupChat(main, "Ngsbob01", "Ngscarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;
        // These ids were stored while the owner passed the friend requests, keyed by account.
        String bob = steps.ids.get("gsbob01");
        String carol = steps.ids.get("gscarol");

        info.findViewById(R.id.tvLookAllMember).performClick();
        GroupMemberActivity members = host.waitForActivity(GroupMemberActivity.class, 5000);
        assertNotNull(members);
        steps.clickRows(members, R.id.rvMember, "Ngsowner", "Ngsbob01", "Ngscarol"); // all listed (rows ignore taps)

        // Every tap on a row button waits first, so the double-tap guard of the tap before has
        // cleared.
        Thread.sleep(900); // past the double-tap guard
        row(members, "Ngsbob01").findViewById(R.id.tvForbid).performClick();
        // 2 is the shutUp value this flow expects after a mute; the unmute further on expects 1.
        assertTrue("muted", host.waitFor(() -> shutUpOf(steps, main, gid, bob) == 2, 10000));
        host.idle();
        // After the mute, the row's button shows the cancel-mute text.
        assertEquals(members.getString(R.string.cancel_forbid),
                ((TextView) row(members, "Ngsbob01").findViewById(R.id.tvForbid)).getText().toString());

        Thread.sleep(900);
        row(members, "Ngscarol").findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // changed mind
        host.idle();
        // Three rows remain after the cancelled removal: the owner and both members.
        assertEquals(3, GroupSteps.list(members.findViewById(R.id.rvMember)).getAdapter().getItemCount());
        Thread.sleep(900);
        row(members, "Ngscarol").findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // -1 means the member no longer appears in the server's list.
        assertTrue("removed", host.waitFor(() -> shutUpOf(steps, main, gid, carol) == -1, 10000));
        // The list shrinks to two rows: the owner and the remaining member.
        assertTrue(host.waitFor(() -> GroupSteps.list(members.findViewById(R.id.rvMember)).getAdapter().getItemCount() == 2, 5000));

        // Closing the member screen returns to group info, where the manage entry is tapped next.
        members.finish();
        host.idle();
        info.findViewById(R.id.tvGroupManage).performClick();
        GroupManageActivity manage = host.waitForActivity(GroupManageActivity.class, 5000);
        assertNotNull(manage);
        manage.findViewById(R.id.tvForbidList).performClick();
        ForbidListActivity forbid = host.waitForActivity(ForbidListActivity.class, 5000);
        assertNotNull(forbid);
        // clickRows waits until the muted member's row appears, and taps it once.
        steps.clickRows(forbid, R.id.rvMember, "Ngsbob01");
        Thread.sleep(900);
        // On the forbidden list, the row's tvDelete button is what unmutes.
        row(forbid, "Ngsbob01").findViewById(R.id.tvDelete).performClick();
        assertTrue("unmuted", host.waitFor(() -> shutUpOf(steps, main, gid, bob) == 1, 10000));
        // rowsNamed returns an empty list once the name is gone, so the wait ends when the row
        // disappears.
        assertTrue(host.waitFor(() -> GroupSteps.rowsNamed(GroupSteps.list(forbid.findViewById(R.id.rvMember)), "Ngsbob01").isEmpty(), 5000));
    }

    /**
     * Always searches the rvMember list and takes the first matching row; if no row matches,
     * get(0) throws IndexOutOfBoundsException.
     */
    private static View row(android.app.Activity activity, String name) {
        return GroupSteps.rowsNamed(GroupSteps.list(activity.findViewById(R.id.rvMember)), name).get(0);
    }

    private static int shutUpOf(GroupSteps steps, MainActivity main, String gid, String uid) {
        try {
            // The whole member list is fetched on every lookup, so each poll costs one server
            // round trip.
            BaseResponse<List<GroupMemberResponse>> r = steps.call(obs -> ApiUtils.groupUserList(main, gid, "1", obs));
            for (GroupMemberResponse m : r.getData()) {
                if (uid.equals(m.userid)) {
                    return m.shutUp;
                }
            }
            // -1 marks a member who was not found.
            return -1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
