/*
 * Has a group owner open the announcement screen from group info, enter edit mode, and confirm
 * that completing with no change opens no dialog. It then types a notice, confirms the dialog, and
 * polls the server's group info until the notice text appears there.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.GroupAnnounceActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 44: the owner publishes an announcement; the group's info (what members load) carries it. */
@RunWith(RobolectricTestRunner.class)
public class GroupAnnounceTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerPublishesAnAnnouncement() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gaowner", "gabob01", "gacarol");
        ChatActivity chat = steps.newGroupChat(main, "Ngabob01", "Ngacarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        info.findViewById(R.id.rlGroupAnnounce).performClick();
        GroupAnnounceActivity announce = host.waitForActivity(GroupAnnounceActivity.class, 5000);
        assertNotNull(announce);

        // The same first right-hand title action serves as both edit and complete, so these two
        // taps enter and then leave edit mode.
        GroupSteps.titleAction(announce, 0); // edit
        // The latest dialog before the tap is kept, so any new dialog would show up as a different
        // object.
        Dialog before = ShadowDialog.getLatestDialog();
        GroupSteps.titleAction(announce, 0); // complete with nothing changed: no dialog
        assertSame(before, ShadowDialog.getLatestDialog());

        ((EditText) announce.findViewById(R.id.tvAnnounceContent)).setText("Meet at 9 on Saturday");
        // Without this pause, the complete tap could fall inside the guard window of the previous
        // tap and be ignored.
        Thread.sleep(900); // past the double-tap guard
        GroupSteps.titleAction(announce, 0); // complete
        // Clicking the dialog's right button is the step that sends the announcement; the server
        // check below depends on it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRight).performClick();

        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;
        assertTrue("server keeps it", host.waitFor(() -> {
            try {
                BaseResponse<GroupInfoResponse> r = steps.call(obs -> ApiUtils.groupInfo(main, gid, obs));
                // The check uses contains rather than equals, so text around the notice still
                // passes; a null notice means it is not saved yet.
                return r.getData().groupnotice != null && r.getData().groupnotice.contains("Meet at 9 on Saturday");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
    }
}
