/*
 * Tests the phone-contacts screen with a fake device address book. Phones stands in as the
 * contacts provider and always returns two people. One of them matches a user whose server record
 * is given that mobile number by reflection; the test taps add on that row and expects a request
 * to be sent. The other gets an invite, which must start an SMS activity carrying the number and
 * the sender's nickname.
 */
package com.dorratia.im.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.AddFriendActivity;
import com.dorratia.im.ui.message.activity.PhoneContactsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** Job 38: the phone's contacts: one is a user (add), one is not (invite by SMS). */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    private AppHost host;

    /** The device's contacts, as the run puts them in. */
    public static class Phones extends ContentProvider {
        /**
         * Phones answers every query with the same two people, ignoring the Uri, selection and
         * order.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row has two values, so the projection must have exactly two columns, or addRow
            // throws.
            MatrixCursor c = new MatrixCursor(projection);
            // The test expects this spaced number to match Bob's server mobile, which is stored
            // without spaces.
            for (String[] row : new String[][]{{"Bob Mobile", "138 0000 0001"}, {"Dan", "13900000002"}}) {
                // Puts the number first when the projection asks for NUMBER first, and otherwise
                // puts the name first.
                c.addRow(projection[0].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        ? new Object[]{row[1], row[0]} : new Object[]{row[0], row[1]});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void addsTheUserAndInvitesTheOther() throws Exception {
        host = new AppHost();
        // Registers Phones under the contacts authority, so that resolver queries for device
        // contacts reach it.
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        // The screen reads contacts and sends SMS, so both permissions are granted first.
        shadowOf(host.app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.SEND_SMS");
        LoginActivity login = Friends.start(host);
        host.register(login, "phnbob1", "Bob", "secret123");
        host.register(login, "phnalice", "Alice", "secret123");
        mobile("Bob", "13800000001"); // Bob has bound this phone (the bind-phone job)
        MainActivity main = host.logIn(login, "phnalice", "secret123");

        AddFriendActivity add = Friends.openAddFriend(host, main);
        add.findViewById(R.id.phone_contact).performClick();
        PhoneContactsActivity phones = host.waitForActivity(PhoneContactsActivity.class, 5000);
        assertNotNull(phones);
        RecyclerView list = phones.findViewById(R.id.rv_phone_contacts);
        // Each check moves the clock 300 ms and lays out the whole window, so that rows loaded in
        // the meantime become views whose texts can be read.
        assertTrue(host.waitFor(() -> {
            host.pass(300);
            Friends.layOut(host, phones.getWindow().getDecorView());
            return Friends.shows(phones, "Bob Mobile") && Friends.shows(phones, "Dan");
        }, 10000));

        // Each name follows its letter heading, so B is at 0 with Bob at 1, and D is at 2 with Dan
        // at 3.
        int bob = 1, dan = 3; // under the letters B and D
        // Waits until rows exist and some add button is visible, which shows that matching against
        // users has finished.
        host.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && AppHost.find(list, v -> v.getId() == R.id.add && v.isShown()) != null, 10000);
        Friends.clickRow(host, list, bob, R.id.add);
        // Accepts either outcome of a sent request: the toast, or the row switching to its sent
        // view.
        assertTrue(host.waitFor(() -> "好友请求已经发送！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                || AppHost.find(list, v -> v.getId() == R.id.sent && v.isShown()) != null, 10000));

        Friends.clickRow(host, list, dan, R.id.invite);
        assertTrue(host.waitFor(() -> {
            // Peeking leaves the intent in the queue, so it can be taken and read again below.
            Intent sms = shadowOf(host.app).peekNextStartedActivity();
            // The intent's data Uri carries Dan's number.
            return sms != null && String.valueOf(sms.getData()).contains("13900000002");
        }, 10000));
        Intent sms = shadowOf(host.app).getNextStartedActivity();
        // The invite text includes the sender's nickname.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Alice"));
    }

    @SuppressWarnings("unchecked")
    private static void mobile(String account, String phone) throws Exception {
        Object state = Steps.field(AppHost.server(), "state");
        for (Object user : ((Map<String, Object>) Steps.field(state, "users")).values()) {
            if (account.equals(Steps.field(user, "nickName"))) {
                Field f = user.getClass().getDeclaredField("mobile");
                f.setAccessible(true);
                f.set(user, phone);
            }
        }
    }
}
