/*
 * Tests the contacts list after three friends have been added. Rows are grouped under letter
 * headings, with a name starting with a digit placed under "#". The letter side bar scrolls the
 * list so that the chosen heading is on top, and tapping a friend's row opens a profile that
 * offers to send a message.
 */
package com.dorratia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.contacts.fragment.HomeContactsFragment;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.base.bean.UIContacts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 36: the friends list under its letters; the side bar jumps to a letter; a row opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFriendsTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void letterSideBarJumpsAndARowOpensTheProfile() throws Exception {
        host = new AppHost();
        LoginActivity login = Friends.start(host);
        host.register(login, "brwbob", "Bob", "secret123");
        host.register(login, "brwcarol", "Carol", "secret123");
        // A nickname starting with a digit, so it is filed under "#" rather than a letter.
        host.register(login, "brwseven", "7even", "secret123");
        host.register(login, "brwalice", "Alice", "secret123");
        // Alice ends up with Bob, Carol and 7even as friends.
        MainActivity main = Friends.befriend(host, login, "brwalice", "brwbob", "brwcarol", "brwseven");

        HomeContactsFragment contacts = Friends.contactsTab(host, main);
        RecyclerView list = contacts.mRvContacts;
        @SuppressWarnings("unchecked")
        List<UIContacts> rows = ((com.dorratia.im.ui.contacts.adapter.ContactsAdapter) list.getAdapter()).getData();
        // Expects 9 rows: three leading rows, then a heading and a friend each for B, C and #,
        // which gives 3 + 6 = 9.
        boolean full = host.waitFor(() -> rows.size() >= 9, 10000);
        StringBuilder dbg = new StringBuilder();
        // Lists each row's type and nickname so that a failure shows what the list held.
        for (UIContacts r : rows) dbg.append(r.type).append(r.contacts == null ? "" : r.contacts.userInfo.nickName).append(",");
        assertTrue(dbg.toString(), full);
        int carol = -1;
        for (int i = 0; i < rows.size(); i++) {
            // Type 1 rows hold a contact, and type 0 rows are headings.
            if (rows.get(i).type == 1 && "Carol".equals(rows.get(i).contacts.userInfo.nickName)) {
                carol = i;
            }
        }
        // With Carol at 6, the C heading is at 5 and the B heading is at 3, above Bob at 4.
        assertTrue(rows.get(carol - 1).type == 0 && rows.get(carol - 3).type == 0); // B and C headings
        // With 9 rows, the "#" heading is at 7 and 7even at 8.
        assertEquals(0, rows.get(rows.size() - 2).type); // the "#" heading, over "7even"

        // At 60 px only about one row fits, so the first visible position shows exactly where each
        // jump landed.
        list.getLayoutParams().height = 60; // a short screen, so each jump scrolls
        list.requestLayout();
        host.idle();
        // Child 1 of the side bar is the list of letters.
        RecyclerView letters = (RecyclerView) ((ViewGroup) main.findViewById(R.id.contacts_sidebar)).getChildAt(1);
        // Letter positions start at 1 for A, so C is 'C' - 'A' + 1 = 3.
        Friends.clickRow(host, letters, 'C' - 'A' + 1, 0);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The jump puts the C heading at the top of the list.
        assertEquals(carol - 1, layout.findFirstVisibleItemPosition());
        Friends.clickRow(host, letters, 27, 0); // "#"
        assertEquals(rows.size() - 2, layout.findFirstVisibleItemPosition());
        // Jumps back to C so that Carol's row is near the top before it is tapped.
        Friends.clickRow(host, letters, 'C' - 'A' + 1, 0);

        Friends.clickRow(host, list, carol, 0);
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 5000);
        assertNotNull(info);
        TextView name = info.findViewById(R.id.tv_nickname);
        // The nickname is filled in after the profile loads, hence the wait.
        assertTrue(host.waitFor(() -> "Carol".contentEquals(name.getText()), 10000));
        // A friend's profile offers to send a message, where a stranger's offers to add the
        // contact.
        assertEquals(info.getString(R.string.send_msg), ((TextView) info.findViewById(R.id.btn_send_msg)).getText().toString());
    }
}
