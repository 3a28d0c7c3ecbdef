/*
 * Checks the owner's add-member flow. GroupSteps makes an owner with four friends and a group
 * holding two of them. The add entry in group info's member list opens the picker, where two more
 * friends are picked and confirmed, and the server's member count is polled until it reaches five.
 * The invite link screen is then opened from the same picker, and its link text is checked.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.AddGroupMemberActivity;
import com.dorratia.im.ui.contacts.activity.InviteLinkActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 46: the owner adds two friends from group info, and opens the group's invite link. */
@RunWith(RobolectricTestRunner.class)
public class AddGroupMemberTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerAddsFriendsAndSeesTheInviteLink() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gaddown", "gadbob1", "gadcaro", "gaddave", "gaderin");
        ChatActivity chat = steps.newGroupChat(main, "Ngadbob1", "Ngadcaro");
        GroupInfoActivity info = steps.groupInfo(chat);
        // The group id comes from the extra the info screen was started with, so the later server
        // query targets this group.
        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;

        // The add entry is found among the member rows by its label, the localized add string.
        steps.clickRows(info, R.id.rvGroupMember, info.getString(R.string.add));
        AddGroupMemberActivity add = host.waitForActivity(AddGroupMemberActivity.class, 5000);
        assertNotNull(add);
        assertFalse("nothing picked: no confirm", add.findViewById(R.id.btn_assure).isEnabled());
        assertEquals(View.VISIBLE, add.findViewById(R.id.invite_link).getVisibility());
        steps.clickRows(add, R.id.select_contacts, "Ngaddave", "Ngaderin");
        add.findViewById(R.id.btn_assure).performClick();
        // Five is the owner, plus the two first members, plus the two just added.
        assertTrue("added on the server", host.waitFor(() -> {
            // The lambda cannot throw checked exceptions, so a failing call is rethrown unchecked
            // and ends the wait with an error.
            try {
                return steps.<BaseResponse<GroupInfoResponse>>call(obs -> ApiUtils.groupInfo(main, gid, obs)).getData().membercount == 5;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));

        // The invite link tap follows the confirm tap on the same screen; without this pause the
        // guard could drop it.
        Thread.sleep(900); // past the double-tap guard
        add.findViewById(R.id.invite_link).performClick();
        InviteLinkActivity link = host.waitForActivity(InviteLinkActivity.class, 5000);
        assertNotNull(link);
        // Only the inviteToGroup part of the link is checked, not the whole address.
        assertTrue(((TextView) link.findViewById(R.id.tv_link)).getText().toString().contains("inviteToGroup"));
    }
}
