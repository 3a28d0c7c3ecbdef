/*
 * Signs up, switches to the find tab, and checks two entries. My groups must open the group
 * contacts screen. My cloud must open a chat whose session parcel names receiver 999999, with a
 * single-chat topic built from the signed-in user id and that receiver.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.GroupContactsActivity;
import com.dorratia.im.ui.find.fragment.HomeFindFragment;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.SessionListResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 64: the find tab opens my groups and my cloud. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void findTabOpensGroupsAndCloud() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("find01", "Find", "secret123");
        HomeFindFragment find = MineSteps.tab(host, main, R.id.rl_find, HomeFindFragment.class);
        find.getView().findViewById(R.id.find_my_groups).performClick();
        assertNotNull(host.waitForActivity(GroupContactsActivity.class, 5000));
        // Idling between the two taps lets the first screen's start settle before the second entry
        // is tapped.
        host.idle();
        find.getView().findViewById(R.id.find_my_cloud).performClick();
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 5000);
        assertNotNull(chat);
        // The chat screen gets its session as a parcel under "parcelableData"; the topic has the
        // form "im/single/<own id>_<receiver id>".
        SessionListResponse session = chat.getIntent().getParcelableExtra("parcelableData");
        assertEquals("999999", session.receiveId);
        assertEquals("im/single/" + UserInfoUtil.getUserId() + "_999999", session.topic);
    }
}
