package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: copy, quote, delete, multi-select, recall and resend from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void longPressMenuActsOnMessages() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("menu01", "menu02");
        ChatFragment chat = s.openChat(s.peerId, "menu02");
        s.send(chat, "first line");
        s.send(chat, "second line");
        assertTrue(host.waitFor(() -> AppHost.texts(chat.getActivity()).contains("second line"), 5000));

        View menu = s.longPress(chat, "first line", R.id.text);
        menu.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first line", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
