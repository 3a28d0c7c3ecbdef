/*
 * Runs the app under Robolectric through two ways of joining a group. First the owner makes a
 * group with two friends, reads the invite link from the info screen and the card link from the
 * group-info API, then logs out. Dave scans a card whose validate value is rewritten, which must
 * open nothing, then scans the real card and joins from the card screen; after that, scanning
 * again offers only the enter button. Erin then scans the invite link and goes straight into the
 * chat. Every step shares the one AppHost built in the test and closed after it.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.InviteToGroupActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.GroupCardActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.activity.ScanActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 48: one user joins by scanning the group card's QR code, another by the invite link. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {
    private AppHost host;

    /**
     * Runs after the test and shuts down the app host the test built.
     */
    @After
    public void close() {
        host.close();
    }

    @Test
    public void usersJoinByGroupCardAndByInviteLink() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gjowner", "gjbob01", "gjcarol", "gjdave1", "gjerin1");
        ChatActivity chat = steps.newGroupChat(main, "Ngjbob01", "Ngjcarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        // The group id comes from the GroupInfoResponse the info screen was started with under
        // "group_info". Every later API call and chat lookup keys on it.
        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;
        // Waits up to 10 s for a shown text containing "inviteToGroup", so the link view read on
        // the next line has been filled in.
        assertTrue(host.waitFor(() -> AppHost.texts(info).stream().anyMatch(t -> t.contains("inviteToGroup")), 10000));
        String invite = ((android.widget.TextView) info.findViewById(R.id.tv_group_link)).getText().toString();
        // The card link is fetched as the owner through ApiUtils.groupInfo; its grouplink field is
        // what the card scans below feed to the scanner.
        String card = steps.<BaseResponse<GroupInfoResponse>>call(obs -> ApiUtils.groupInfo(main, gid, obs)).getData().grouplink;
        // Logging the owner out lets the other users log in on the same host.
        steps.logOut(main);
        // Grants CAMERA to the app before any scanner screen is opened.
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA);

        // dave scans the group card: an expired one first, which opens nothing
        MainActivity dave = steps.logIn("gjdave1");
        // Replaces the digits after validate= with 1000, so "validate=987654" becomes
        // "validate=1000". No GroupCardActivity may start within 2 s for this card.
        scan(steps, dave, card.replaceAll("validate=\\d+", "validate=1000"));
        assertNull(host.waitForActivity(GroupCardActivity.class, 2000));
        scan(steps, dave, card);
        GroupCardActivity cardScreen = host.waitForActivity(GroupCardActivity.class, 10000);
        assertNotNull("group card", cardScreen);
        // The count before dave joins is the owner plus the two invited friends, hence 3.
        assertTrue(host.waitFor(() -> AppHost.texts(cardScreen).contains("3位成员"), 10000));
        assertEquals(View.VISIBLE, cardScreen.findViewById(R.id.btn_join_group).getVisibility());
        cardScreen.findViewById(R.id.btn_join_group).performClick();
        // groupChat passes any other chat screens and returns only the one whose receiveId is this
        // group's id.
        assertNotNull("group chat", groupChat(gid));
        // Membership is checked on the server, through memberflag as seen by dave.
        assertTrue("dave a member", steps.<BaseResponse<GroupInfoResponse>>call(obs -> ApiUtils.groupInfo(dave, gid, obs)).getData().memberflag);
        // scanned again by a member, the card offers the chat alone
        assertTrue("dave's copy of the group", host.waitFor(() -> GroupHelper.getInstance().checkIsMyGroup(dave, gid), 10000));
        scan(steps, dave, card);
        GroupCardActivity memberCard = host.waitForActivity(GroupCardActivity.class, 10000);
        assertEquals(View.GONE, memberCard.findViewById(R.id.btn_join_group).getVisibility());
        assertEquals(View.VISIBLE, memberCard.findViewById(R.id.btn_enter_group).getVisibility());
        steps.logOut(dave);

        // erin opens the invite link and is let in at once
        MainActivity erin = steps.logIn("gjerin1");
        // The invite link goes through the same scanner path as the card.
        scan(steps, erin, invite);
        assertNotNull(host.waitForActivity(InviteToGroupActivity.class, 10000));
        assertNotNull("group chat", groupChat(gid));
        GroupInfoResponse g = steps.<BaseResponse<GroupInfoResponse>>call(obs -> ApiUtils.groupInfo(erin, gid, obs)).getData();
        assertTrue("erin a member", g.memberflag);
        // Five members: the owner, bob, carol, dave who joined by the card, and erin.
        assertEquals(5, g.membercount);
        assertTrue("erin's copy of the group", host.waitFor(() -> GroupHelper.getInstance().checkIsMyGroup(erin, gid), 10000));
    }

    /** The group's chat screen, once the app has opened it (other chats it opens on the way are passed). */
    private ChatActivity groupChat(String gid) throws Exception {
        // One 10 s deadline covers the whole loop. Each wait gets only the time left, and at least
        // 1 ms so it is never zero or negative. It returns null if the deadline passes with no
        // match.
        long end = System.currentTimeMillis() + 10000;
        ChatActivity chat;
        while ((chat = host.waitForActivity(ChatActivity.class, Math.max(1, end - System.currentTimeMillis()))) != null) {
            com.talvetra.net.http.response.SessionListResponse s = chat.getIntent().getParcelableExtra("parcelableData");
            // Chats with no SessionListResponse under "parcelableData", or with another receiveId,
            // are skipped and the loop waits again.
            if (s != null && gid.equals(s.receiveId)) {
                return chat;
            }
        }
        return null;
    }

    /** Opens the scanner from the "+" popup and hands it a decoded code, as the camera would. */
    private void scan(GroupSteps steps, MainActivity main, String code) throws Exception {
        Thread.sleep(900); // past the double-tap guard
        steps.morePopupItem(main, R.id.scan);
        ScanActivity scan = host.waitForActivity(ScanActivity.class, 5000);
        assertNotNull("scanner", scan);
        // Feeds the decoded text straight to the scanner's result callback.
        scan.onResultCallback(code);
        // Runs pending main-thread work so the screen the result leads to can start.
        host.idle();
    }
}
