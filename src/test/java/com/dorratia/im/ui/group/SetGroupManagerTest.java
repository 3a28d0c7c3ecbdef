package com.dorratia.im.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.activity.SetGroupManagerActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupMemberResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 49: the owner appoints a member as manager, then revokes it. */
@RunWith(RobolectricTestRunner.class)
public class SetGroupManagerTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerAppointsAndRevokesAManager() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gmowner", "gmbob01", "gmcarol");
        ChatActivity chat = steps.newGroupChat(main, "Ngmbob01", "Ngmcarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;
        String bob = steps.ids.get("gmbob01");

        info.findViewById(R.id.tvGroupAdminSet).performClick();
        SetGroupManagerActivity set = host.waitForActivity(SetGroupManagerActivity.class, 5000);
        assertNotNull(set);
        steps.clickRows(set, R.id.rvMember, "Ngmbob01");
        assertTrue("appointed", host.waitFor(() -> typeOf(steps, main, gid, bob) == 1, 10000));
        CheckBox box = GroupSteps.rowsNamed(GroupSteps.list(set.findViewById(R.id.rvMember)), "Ngmbob01")
                .get(0).findViewById(R.id.checkbox);
        assertTrue(box.isChecked());

        Thread.sleep(900); // past the double-tap guard
        steps.clickRows(set, R.id.rvMember, "Ngmbob01");
        assertTrue("revoked", host.waitFor(() -> typeOf(steps, main, gid, bob) == 0, 10000));
        assertEquals(false, box.isChecked());
    }

    private static int typeOf(GroupSteps steps, MainActivity main, String gid, String uid) {
        try {
            BaseResponse<List<GroupMemberResponse>> r = steps.call(obs -> ApiUtils.groupUserList(main, gid, "1", obs));
            for (GroupMemberResponse m : r.getData()) {
                if (uid.equals(m.userid)) {
                    return m.type;
                }
            }
            return -1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
