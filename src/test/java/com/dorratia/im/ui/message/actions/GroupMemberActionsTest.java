/*
 * Has a group owner act on a member through the long-press menu on the member's avatar in the
 * group chat. The member account first posts a text so that a row with the member's avatar exists.
 * The owner account then opens the chat, mutes the member, and later removes them after a confirm
 * dialog. Each action is verified by polling the group's forbid list and member list through the
 * API.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.net.http.response.GroupMemberResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 33: the group owner mutes, then removes, a member from the member's avatar in the chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActionsTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * True when any entry in the list has this user id; an empty list gives false.
     */
    private static boolean has(List<GroupMemberResponse> list, String uid) {
        return list.stream().anyMatch(m -> uid.equals(m.userid));
    }

    @Test
    public void ownerMutesAndRemovesAMember() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        MainActivity main = s.friends("grpowner01", "grpmember01");
        String gid = s.group(main, "Crew");
        // Both ids are taken while the owner account is current, and they are kept for the checks
        // made after the account switches.
        String owner = s.myId;
        String member = s.peerId;

        MainActivity asMember = s.switchTo(main, "grpmember01");
        ChatFragment memberChat = s.openGroup(gid, "Crew");
        // These calls wait on a condition that never holds, so they only let time pass around the
        // member's send.
        host.waitFor(() -> false, 2000);
        s.send(memberChat, "hello all");
        assertTrue(host.waitFor(() -> s.shows(memberChat, "hello all"), 5000));
        host.waitFor(() -> false, 1000);

        MainActivity asOwner = s.switchTo(asMember, "grpowner01");
        ChatFragment chat = s.openGroup(gid, "Crew");
        assertTrue("member's message", host.waitFor(() -> s.shows(chat, "hello all"), 10000));
        host.waitFor(() -> false, 1000);

        s.longPress(chat, "hello all", R.id.avatar).findViewById(R.id.tv_forbid).performClick();
        assertTrue("muted", host.waitFor(() -> {
            // A failed API call counts as not yet, so polling goes on until the timeout instead of
            // ending the test with an exception.
            try {
                List<GroupMemberResponse> muted = s.call(o -> ApiUtils.groupForbidList(asOwner, gid, o));
                return has(muted, member);
            } catch (Exception e) {
                return false;
            }
        }, 8000));

        s.longPress(chat, "hello all", R.id.avatar).findViewById(R.id.tv_tick).performClick();
        host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // Removal must keep the owner in the list while dropping the member. The argument "1" is
        // passed to groupUserList as it stands.
        assertTrue("removed", host.waitFor(() -> {
            try {
                List<GroupMemberResponse> members = s.call(o -> ApiUtils.groupUserList(asOwner, gid, "1", o));
                return has(members, owner) && !has(members, member);
            } catch (Exception e) {
                return false;
            }
        }, 8000));
    }
}
