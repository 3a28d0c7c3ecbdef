/*
 * From one account, sends a friend's card through the "+" panel and the card picker. It then signs
 * in as the other account and checks that the received card carries the picked friend's id and
 * nickname. row() finds the friend's index in the picker's contact data. card() finds the newest
 * card row of a chat. The test delivers the picker's result to the chat activity itself, because
 * Robolectric only records it.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.SelectCardActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.MessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 20: send a friend's card through the "+" panel and SelectCardActivity; the peer receives it. */
@RunWith(RobolectricTestRunner.class)
public class CardMessageTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void pickedFriendCardIsSentAndReceived() throws Exception {
        host = new AppHost();
        MediaChat chat = new MediaChat(host, "k1").friends();
        ChatFragment bob = chat.openChat(chat.uidA);
        bob.getView().findViewById(R.id.extImageView).performClick();
        host.idle();
        AppHost.layout(bob.getActivity().getWindow().getDecorView());
        // The card entry is found by its label text; the clickable item is the label's parent.
        View card = AppHost.find(bob.getActivity().getWindow().getDecorView(), v -> v instanceof TextView
                && bob.getString(R.string.card).contentEquals(((TextView) v).getText()));
        ((View) card.getParent()).performClick();
        SelectCardActivity picker = host.waitForActivity(SelectCardActivity.class, 5000);
        assertNotNull("card picker", picker);
        RecyclerView list = picker.findViewById(R.id.rv_contacts);
        assertTrue("friend listed", host.waitFor(() -> row(list, chat.uidA) >= 0, 10000));
        // row returns an index into the data, while view holders sit at adapter positions that
        // count header views first. For example, data index 3 with one header gives position 4.
        int at = row(list, chat.uidA) + ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        // Scrolling and laying out make the holder at that position exist before it is fetched and
        // clicked.
        list.scrollToPosition(at);
        AppHost.layout(picker.getWindow().getDecorView());
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        assertTrue("picked", host.waitFor(picker::isFinishing, 5000));
        shadowOf(bob.getActivity()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertTrue("card sent", host.waitFor(() -> card(bob) != null
                && card(bob).message.msgStatus == MessageStatus.NORMAL, 20000));

        chat.logOut();
        chat.logInAs(chat.a);
        ChatFragment ann = chat.openChat(chat.uidB);
        assertTrue("card received", host.waitFor(() -> card(ann) != null, 20000));
        CardMessageContent got = (CardMessageContent) card(ann).message.content;
        // The picked contact is uidA, so the card must carry that id and the nickname Ann.
        assertEquals(chat.uidA, got.userid);
        assertEquals("Ann", got.nickName);
    }

    private static int row(RecyclerView list, String uid) {
        List<?> data = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            com.talvetra.base.bean.UIContacts c = (com.talvetra.base.bean.UIContacts) data.get(i);
            // Entries of type 0 are skipped, as are entries missing contact or user info. A result
            // of -1 means the friend is not listed yet, which keeps the wait polling.
            if (c.type != 0 && c.contacts != null && c.contacts.userInfo != null && uid.equals(c.contacts.userInfo.userId)) {
                return i;
            }
        }
        return -1;
    }

    private static UIMessage card(ChatFragment chat) {
        List<UIMessage> data = chat.getPresent().getChatMsgAdapter().getData();
        // Scans from the end, so the newest card wins. Returns null while no card row is in the
        // list.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).message != null && data.get(i).message.content instanceof CardMessageContent) {
                return data.get(i);
            }
        }
        return null;
    }
}
