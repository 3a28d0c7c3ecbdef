/*
 * Runs the My cloud flow as B. B sends a text to A, saves it through the message's long-press menu
 * and the two dialogs that follow, opens My cloud from the mine tab, and finds the saved text
 * there. Then B deletes the cloud conversation from the message list and reopens My cloud,
 * expecting it to be empty. My cloud opens as a ChatFragment, so the same Media helpers read its
 * messages.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.dorratia.im.ui.message.fragment.HomeMessageFragment;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.TextMessageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: save a chat message to My cloud, browse it from the mine tab, clear it. */
@RunWith(RobolectricTestRunner.class)
public class MyCloudTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void savedMessageIsBrowsedThenCleared() throws Exception {
        host = new AppHost();
        MediaChat chat = new MediaChat(host, "c1").friends();
        ChatFragment bob = chat.openChat(chat.uidA);
        ((EditText) bob.getView().findViewById(R.id.editText)).setText("keep this note");
        bob.getView().findViewById(R.id.sendButton).performClick();
        assertTrue("text sent", host.waitFor(() -> Media.last(bob, 1001) != null
                && Media.last(bob, 1001).message.msgStatus == MessageStatus.NORMAL, 20000));

        // LP → Save → confirm → the one-time notice
        Media.longClickItem(bob, Media.last(bob, 1001), R.id.text);
        // The long-press menu is held in a private field of the chat's presenter and is read
        // reflectively to reach its save entry.
        PopupWindow menu = (PopupWindow) Steps.field(bob.getPresent(), "popupWindow");
        menu.getContentView().findViewById(R.id.tv_save).performClick();
        // The first dialog confirms the save; the second is the notice, closed by its own button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_assure).performClick();
        host.idle();

        // browse: the mine tab's My cloud
        bob.getActivity().finish();
        chat.main.findViewById(R.id.rl_mine).performClick();
        chat.main.findViewById(R.id.btnMyCloud).performClick();
        ChatFragment cloud = chat.chatScreen();
        // Waits for a text message whose content equals the saved note, not just for any text.
        assertTrue("saved message in the cloud", host.waitFor(() -> Media.last(cloud, 1001) != null
                && "keep this note".equals(((TextMessageContent) Media.last(cloud, 1001).message.content).text), 20000));
        String toast = com.dorratia.im.ui.links.LinkSteps.toast();
        // Passes when there is no toast at all; only a toast containing that exact text fails the
        // check.
        assertTrue("no error on opening: " + toast, toast == null || !toast.contains("用户不存在"));
        cloud.getActivity().finish();
        // Switching to the message tab brings up the session list that is searched below.
        chat.main.findViewById(R.id.rl_message).performClick();

        // clear: the cloud conversation's LP → delete → delete and clear the cloud
        HomeMessageFragment list = null;
        // The last HomeMessageFragment in the list is used, because the loop does not stop at the
        // first one it finds.
        for (androidx.fragment.app.Fragment f : chat.main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMessageFragment) {
                list = (HomeMessageFragment) f;
            }
        }
        RecyclerView sessions = list.getView().findViewById(R.id.rv_msg);
        // The cloud conversation is found by a session key that contains "999999".
        assertTrue("cloud conversation listed", host.waitFor(() -> Media.row(sessions, "999999") != null, 10000));
        // The down event is dispatched before the long click, so the screen holds a press position
        // as it would after a real finger press.
        Media.press(chat.main, Media.row(sessions, "999999"));
        Media.row(sessions, "999999").performLongClick();
        ((PopupWindow) Steps.field(list, "popupWindow")).getContentView().findViewById(R.id.delete_chat).performClick();
        // The bottom popup's content is reached through a static field, and the option that
        // deletes the conversation and clears the cloud is chosen.
        com.dorratia.im.widget.BottomShowPopup.mContentView.findViewById(R.id.delete_conversation_and_clear_cloud).performClick();
        host.idle();
        chat.main.findViewById(R.id.rl_mine).performClick();
        chat.main.findViewById(R.id.btnMyCloud).performClick();
        ChatFragment cleared = chat.chatScreen();
        // The condition never holds, so this always waits the full 3 seconds and gives the cleared
        // cloud time to load before the check.
        host.waitFor(() -> false, 3000);
        assertNull("cloud is empty", Media.last(cleared, 1001));
    }
}
