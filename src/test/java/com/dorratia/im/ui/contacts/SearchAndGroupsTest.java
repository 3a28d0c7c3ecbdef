/*
 * Drives the app under Robolectric as one user with two friends: it starts a group chat from the
 * "+" popup, checks that the contacts screen's groups entry lists the new group by its member
 * names, then types into the search screen and waits for friend and group results. The single host
 * field is shared between the test body, which creates it, and the @After method, which closes it.
 */
package com.dorratia.im.ui.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.GroupContactsActivity;
import com.dorratia.im.ui.contacts.activity.SearchActivity;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.StartGroupChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Job 41: search contacts and groups from the main screen; browse my groups. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndGroupsTest {
    private AppHost host;

    /**
     * Runs after each test, whether it passed or failed, and closes the host the test body made.
     */
    @After
    public void close() {
        host.close();
    }

    @Test
    public void searchFindsFriendsAndGroupsAndMyGroupsAreListed() throws Exception {
        host = new AppHost();
        LoginActivity login = Friends.start(host);
        host.register(login, "grpbob1", "Bob", "secret123");
        host.register(login, "grpcarol", "Carol", "secret123");
        host.register(login, "grpalice", "Alice", "secret123");
        // Ends logged in as grpalice, with grpbob1 and grpcarol as friends; the returned main
        // screen is reused later for both the "+" popup and the search button.
        MainActivity main = Friends.befriend(host, login, "grpalice", "grpbob1", "grpcarol");

        // "+" → start a group chat with both friends
        view(main, "moreActionView").performClick();
        host.idle();
        // The "+" menu is found through the Robolectric shadow of the application, as the latest
        // popup window shown.
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.start_group_chat).performClick();
        StartGroupChatActivity start = host.waitForActivity(StartGroupChatActivity.class, 5000);
        RecyclerView picks = start.findViewById(R.id.rv_contacts);
        // Contacts are picked by position, not by name, so positions 1 and 3 must stay the two
        // friends' rows in the picker.
        Friends.clickRow(host, picks, 1, 0);
        Friends.clickRow(host, picks, 3, 0);
        start.findViewById(R.id.btn_assure).performClick();
        // The chat screen opening is taken as the sign that the group was created; the 15 second
        // limit covers the server round trip.
        assertNotNull(Friends.waitForActivityLater(host, ChatActivity.class, 15000));

        // contacts → groups
        Friends.clickRow(host, Friends.contactsTab(host, main).mRvContacts, 2, 0);
        GroupContactsActivity groups = host.waitForActivity(GroupContactsActivity.class, 5000);
        // Layout is redone on every poll so rows bound after the first pass are measured before
        // their texts are checked; the expected group name is the three nicknames joined by 、.
        assertTrue(host.waitFor(() -> {
            Friends.layOut(host, groups.getWindow().getDecorView());
            return Friends.shows(groups, "Alice、Bob、Carol");
        }, 10000));

        // search
        view(main, "searchActionView").performClick();
        SearchActivity search = host.waitForActivity(SearchActivity.class, 5000);
        EditText field = search.findViewById(R.id.et_search);
        // Searching for Carol must bring up both the group, whose name contains Carol, and Carol
        // herself.
        field.setText("Carol");
        assertTrue(found(search, "Alice、Bob、Carol"));
        assertTrue(Friends.shows(search, "Carol"));
        field.setText("Bob");
        assertTrue(found(search, "Bob"));
    }

    /** Waits (past the field's delay and the content layout's) until the results show the text. */
    private boolean found(SearchActivity search, String text) throws InterruptedException {
        return host.waitFor(() -> {
            // Each poll first moves time on by 400 ms so delayed search work can run; with the 10
            // second limit this gives the results many tries to show.
            host.pass(400);
            Friends.layOut(host, search.getWindow().getDecorView());
            return Friends.shows(search, text);
        }, 10000);
    }

    /**
     * Reads a private view field of MainActivity by name through reflection; if the field is
     * renamed, NoSuchFieldException fails the test.
     */
    private static View view(MainActivity main, String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (View) f.get(main);
    }
}
