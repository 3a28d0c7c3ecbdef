/*
 * Sends four texts, one holding a URL, and opens the chat-record search from the settings screen.
 * It checks three things: an empty keyword shows nothing, the keyword apple finds both apple texts
 * and not the banana one, and the link screen finds the URL. Before each read of on-screen text
 * the window is measured, so results that arrived since the last layout are included.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.SearchLinkResultActivity;
import com.dorratia.im.ui.message.activity.SearchMsgRecordActivity;
import com.dorratia.im.ui.message.activity.SingleChatMoreActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 29: search a chat's history for text and for links. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void findsTextAndLinks() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("searcher01", "searcher02");
        ChatFragment chat = s.openChat(s.peerId, "searcher02");
        s.send(chat, "apple pie");
        s.send(chat, "banana bread");
        s.send(chat, "apple juice");
        s.send(chat, "see https://example.org/page");
        chat.getView().findViewById(R.id.iv_more).performClick();
        SingleChatMoreActivity more = host.waitForActivity(SingleChatMoreActivity.class, 5000);
        more.findViewById(R.id.search_chat_records).performClick();
        SearchMsgRecordActivity search = host.waitForActivity(SearchMsgRecordActivity.class, 5000);
        assertNotNull(search);
        EditText box = search.findViewById(R.id.et_search);

        // an empty keyword searches nothing
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.idle();
        ChatSteps.measure(search.getWindow().getDecorView());
        assertFalse(AppHost.texts(search).contains("banana bread"));

        box.setText("apple");
        Thread.sleep(1100); // not a double tap
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both apple texts have to show before the wait ends; the failure message lists every text
        // that was on screen.
        boolean found = host.waitFor(() -> {
            ChatSteps.measure(search.getWindow().getDecorView());
            String all = String.join("|", AppHost.texts(search));
            return all.contains("pie") && all.contains("juice");
        }, 8000);
        assertTrue(AppHost.texts(search).toString(), found);
        // Banana is checked after the wait, so its absence is tested against the final result set.
        assertFalse(String.join("|", AppHost.texts(search)).contains("banana"));
        // the result list, added hidden behind the default one, is set up once it is shown
        assertTrue(((BaseLazyFragment<?>) search.getSupportFragmentManager().findFragmentByTag("fragment_result")).isLoaded());

        // links
        box.setText("");
        host.idle();
        ChatSteps.measure(search.getWindow().getDecorView());
        // The link screen is opened from the search screen itself and searches the same chat
        // without a keyword.
        search.findViewById(R.id.tv_link).performClick();
        SearchLinkResultActivity links = host.waitForActivity(SearchLinkResultActivity.class, 5000);
        assertNotNull(links);
        assertTrue(host.waitFor(() -> {
            ChatSteps.measure(links.getWindow().getDecorView());
            return String.join("|", AppHost.texts(links)).contains("example.org");
        }, 8000));
        // Only messages holding a link belong in this list, so the banana text must be absent.
        assertFalse(String.join("|", AppHost.texts(links)).contains("banana"));
    }
}
