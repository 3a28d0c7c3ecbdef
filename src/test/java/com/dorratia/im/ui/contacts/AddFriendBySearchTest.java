/*
 * Tests finding a user by account and sending a friend request. A keyword of blanks only shows a
 * toast. The real account opens the profile, where the request is sent and the button label
 * changes. The other user then logs in and finds the requester's entry first in the new-friends
 * list.
 */
package com.dorratia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.AddFriendActivity;
import com.dorratia.im.ui.message.activity.NewFriendActivity;
import org.robolectric.shadows.ShadowToast;
import com.talvetra.net.http.response.FriendRequestListResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: A finds B by account and sends a request; B sees it among the new friends. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendBySearchTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void searchRequestAndTheOtherSeesIt() throws Exception {
        host = new AppHost();
        LoginActivity login = Friends.start(host);
        host.register(login, "srchbob", "Bob", "secret123");
        host.register(login, "srchalice", "Alice", "secret123");
        MainActivity main = host.logIn(login, "srchalice", "secret123");

        AddFriendActivity add = Friends.openAddFriend(host, main);
        // Three spaces count as no keyword, so no search is made and a toast appears instead.
        Friends.search(host, add, "   ");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        Thread.sleep(900); // the search key ignores a second press within 800 ms
        Friends.search(host, add, "srchbob");
        // A match opens the profile screen directly, not a result list.
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 10000);
        assertNotNull(info);
        assertTrue(Friends.request(host, info));
        // After the request, the button that offered to add the contact shows this waiting label.
        assertEquals("等待对方通过", ((TextView) info.findViewById(R.id.btn_send_msg)).getText().toString());

        main = host.logIn(Steps.logOut(host, main), "srchbob", "secret123");
        NewFriendActivity list = Friends.openNewFriends(host, main);
        // Bob has only one request, so row 0 of the adapter data is Alice's.
        FriendRequestListResponse request = (FriendRequestListResponse) list.mAdapter.getData().get(0);
        assertEquals("Alice", request.userInfoResponse.nickName);
        // Checks the rendered rows as well as the adapter data.
        assertTrue(Friends.shows(list, "Alice"));
    }
}
