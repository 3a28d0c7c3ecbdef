package com.dorratia.im.ui.contacts;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.contacts.fragment.HomeContactsFragment;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.AddFriendActivity;
import com.dorratia.im.ui.message.activity.NewFriendActivity;
import com.dorratia.im.ui.message.activity.NewFriendDetailActivity;
import com.talvetra.base.mvp.activity.BaseRecyclerViewActivity;
import com.talvetra.custom.widget.TitleBarLayout;

/** Steps a user takes with friends, from the main screen: add by search, log out, accept. */
public final class Friends {
    private Friends() {
    }

    /** A fresh install's start to the login screen. */
    public static LoginActivity start(AppHost host) throws Exception {
        return host.startToLogin();
    }

    /** Opens the contacts tab and returns its fragment. */
    public static HomeContactsFragment contactsTab(AppHost host, MainActivity main) {
        main.findViewById(R.id.rl_contract).performClick();
        host.idle();
        return fragment(main, HomeContactsFragment.class);
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Taps the row at an adapter position (or a view inside it), scrolling it into view first. */
    public static void clickRow(AppHost host, RecyclerView list, int position, int childId)
            throws InterruptedException {
        host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 10000);
        list.scrollToPosition(position);
        host.idle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            layOut(host, list); // a window Robolectric has not laid out
        }
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        host.idle();
    }

    /** Waits for an activity the app starts after a delay of its own (the looper's clock runs on). */
    public static <T extends Activity> T waitForActivityLater(AppHost host, Class<T> cls, long millis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        T found = null;
        while (found == null && System.currentTimeMillis() < end) {
            host.pass(200);
            found = host.waitForActivity(cls, 200);
        }
        return found;
    }

    /** Lays out a list as the screen would show it, so its rows exist as views. */
    public static void layOut(AppHost host, View list) {
        AppHost.layout(list);
        host.idle();
    }

    /**
     * Each peer (registered, password "secret123") logs in, finds me by account and asks; then I log
     * in and accept them all. Returns my main screen, with the chat of the last one accepted open.
     */
    public static MainActivity befriend(AppHost host, LoginActivity login, String me, String... peers)
            throws Exception {
        for (String peer : peers) {
            MainActivity main = host.logIn(login, peer, "secret123");
            ContactInfoActivity info = searchAndOpen(host, main, me);
            if (info == null || !request(host, info)) {
                throw new AssertionError(peer + " could not ask " + me);
            }
            login = Steps.logOut(host, main);
        }
        MainActivity main = host.logIn(login, me, "secret123");
        for (int i = 0; i < peers.length; i++) {
            // each accept returns to the main screen; the list shows the next pending request
            NewFriendActivity list = openNewFriends(host, main);
            int row = 0;
            while (((com.talvetra.net.http.response.FriendRequestListResponse) list.mAdapter.getData().get(row)).status != 0) {
                row++;
            }
            accept(host, list, row);
            waitForActivityLater(host, com.dorratia.im.ui.message.activity.ChatActivity.class, 15000);
        }
        return main;
    }

    /** Contacts tab → add friend → search the keyword; returns the profile found. */
    public static ContactInfoActivity searchAndOpen(AppHost host, MainActivity main, String keyword)
            throws InterruptedException {
        AddFriendActivity add = openAddFriend(host, main);
        search(host, add, keyword);
        return host.waitForActivity(ContactInfoActivity.class, 10000);
    }

    public static AddFriendActivity openAddFriend(AppHost host, MainActivity main) throws InterruptedException {
        clickRow(host, contactsTab(host, main).mRvContacts, 1, 0);
        return host.waitForActivity(AddFriendActivity.class, 5000);
    }

    /** Types the keyword and presses the keyboard's search key. */
    public static void search(AppHost host, AddFriendActivity add, String keyword) {
        EditText field = add.findViewById(R.id.et_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.idle();
    }

    /** On a stranger's profile: "add to contacts", then wait until the request is sent. */
    public static boolean request(AppHost host, ContactInfoActivity info) throws InterruptedException {
        TextView button = info.findViewById(R.id.btn_send_msg);
        String add = info.getString(R.string.add_to_contact);
        if (!host.waitFor(() -> add.contentEquals(button.getText()), 10000)) {
            return false;
        }
        button.performClick();
        return host.waitFor(() -> !button.isEnabled(), 10000);
    }

    /** Contacts tab → new friends; waits until the list shows the requests. */
    public static NewFriendActivity openNewFriends(AppHost host, MainActivity main) throws InterruptedException {
        clickRow(host, contactsTab(host, main).mRvContacts, 0, 0);
        NewFriendActivity list = host.waitForActivity(NewFriendActivity.class, 5000);
        host.waitFor(() -> list.mAdapter.getData().size() > 0, 10000);
        host.pass(1000); // the content layout replaces the loading one after a second
        layOut(host, list.mRecyclerView);
        return list;
    }

    /** On the new-friends list: the row's status button → the request's detail → accept. */
    public static NewFriendDetailActivity accept(AppHost host, NewFriendActivity list, int row)
            throws InterruptedException {
        Thread.sleep(900); // past the app's double-tap guard
        clickRow(host, list.mRecyclerView, row, R.id.tv_status);
        NewFriendDetailActivity detail = host.waitForActivity(NewFriendDetailActivity.class, 5000);
        TextView name = detail.findViewById(R.id.tv_nickname);
        host.waitFor(() -> name.getText().length() > 0, 10000);
        AppHost.find(detail.titleBar, v -> v.getTag() instanceof TitleBarLayout.Action).performClick();
        host.idle();
        return detail;
    }


    /** The visible texts of the activity contain the text. */
    public static boolean shows(Activity activity, String text) {
        return AppHost.texts(activity).stream().anyMatch(t -> t.contains(text));
    }
}
