/*
 * Pins a group text as the owner and checks the pinned bar in the open chat. It then opens the
 * pinned list from the bar and clears it. The owner must see the pin entry in the long-press menu.
 * After confirming, the bar must become visible with the text, without reopening the chat. After
 * clearing all pins, the bar must go away.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 32: pin a group message from the long-press menu, list the pinned ones, clear them. */
@RunWith(RobolectricTestRunner.class)
public class GroupPinTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void pinListAndClear() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        MainActivity main = s.friends("pinowner01", "pinmember01");
        String gid = s.group(main, "Pins");
        ChatFragment chat = s.openGroup(gid, "Pins");
        host.waitFor(() -> false, 2000);
        s.send(chat, "remember this");
        s.send(chat, "small talk");
        assertTrue(host.waitFor(() -> s.shows(chat, "small talk"), 5000));

        View menu = s.longPress(chat, "remember this", R.id.text);
        assertEquals("owner may pin", View.VISIBLE, menu.findViewById(R.id.tv_top).getVisibility());
        menu.findViewById(R.id.tv_top).performClick();
        s.confirm();

        // the group's pin tip shows the bar without reopening the chat (it is handed on after 500 ms)
        host.waitFor(() -> false, 1000);
        host.pass(1000);
        // The bar view is fetched once and then polled, so the chat must show and hide this same
        // view instance.
        View bar = chat.getView().findViewById(R.id.llTopMsg);
        assertTrue("pinned bar", host.waitFor(() -> bar.getVisibility() == View.VISIBLE, 8000));
        assertTrue(((TextView) chat.getView().findViewById(R.id.tvTopContent)).getText().toString().contains("remember this"));

        bar.performClick();
        host.idle();
        // The pinned list is taken as the latest dialog, which the bar tap just opened.
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(chat.getActivity()).contains("remember this"));
        // Real time, not looper time, passes here before the clear-all tap.
        Thread.sleep(900);
        list.findViewById(R.id.tvClearAllMsg).performClick();
        s.confirm();
        // The bar must reach GONE, not merely INVISIBLE, once no pins remain.
        assertTrue("cleared", host.waitFor(() -> bar.getVisibility() == View.GONE, 8000));
    }
}
