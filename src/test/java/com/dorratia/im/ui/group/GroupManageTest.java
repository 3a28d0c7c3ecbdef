/*
 * Exercises the owner's group settings against the server. The mute-all, protection and
 * save-to-contacts switches on group info are each tapped, and the server's group info is polled
 * until the matching field changes. The test then sets a word filter from the management screen,
 * checks that completing an empty edit saves nothing, and sends a chat message to see the filtered
 * word masked. The server helper turns each group info request into its data, so each poll reads
 * one field.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.EditGroupWordActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.activity.GroupManageActivity;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 50: mute all, protection mode, save to contacts, and a word filter that catches a sent word. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerSetsTheGroupsRulesAndAFilteredWordIsCaught() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gwowner", "gwbob01", "gwcarol");
        ChatActivity chat = steps.newGroupChat(main, "Ngwbob01", "Ngwcarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;

        info.findViewById(R.id.switch_disable_talk).performClick();
        // Any nonzero status counts as muted; the exact value is not pinned.
        assertTrue("all muted", host.waitFor(() -> server(steps, main, gid).status != 0, 10000));
        info.findViewById(R.id.switch_protect).performClick();
        assertTrue("protected", host.waitFor(() -> server(steps, main, gid).protectionMode == 1, 10000));
        // The starting flag is read rather than assumed, so the flip check holds from either
        // starting value.
        int saved = server(steps, main, gid).saveflag; // a new group is in its creator's contacts
        info.findViewById(R.id.switch_save_group).performClick();
        // 1 - saved turns 0 into 1 and 1 into 0, so this only works while the flag is 0 or 1.
        assertTrue("save flipped", host.waitFor(() -> server(steps, main, gid).saveflag == 1 - saved, 10000));
        host.idle();
        // After the flip, the switch must be checked exactly when the flag started at 0, that is,
        // when the server now holds 1.
        assertEquals(saved == 0, ((android.widget.CompoundButton) info.findViewById(R.id.switch_save_group)).isChecked());

        info.findViewById(R.id.tvGroupManage).performClick();
        GroupManageActivity manage = host.waitForActivity(GroupManageActivity.class, 5000);
        assertNotNull(manage);
        manage.findViewById(R.id.llGroupFlitter).performClick();
        EditGroupWordActivity words = host.waitForActivity(EditGroupWordActivity.class, 5000);
        assertNotNull(words);
        GroupSteps.titleAction(words, 0); // edit
        host.idle();
        GroupSteps.titleAction(words, 0); // complete with nothing typed: nothing is sent
        host.idle();
        // The screen staying open shows that the empty complete did not save.
        assertFalse(words.isFinishing());
        ((EditText) words.findViewById(R.id.editText)).setText("badword，spam");
        GroupSteps.titleAction(words, 0);
        assertTrue("saved words", host.waitFor(words::isFinishing, 10000));
        assertEquals("badword，spam", steps.<BaseResponse<com.talvetra.net.http.response.GroupSensitiveWordsResponse>>call(
                obs -> ApiUtils.sensitiveWord(main, gid, obs)).getData().sensitiveWord);
        host.idle();
        assertTrue(AppHost.texts(manage).contains("badword，spam"));

        EditText input = chat.findViewById(R.id.editText);
        input.setText("no badword here");
        chat.findViewById(R.id.sendButton).performClick();
        // A condition that never holds turns this into a one second pause for the message to be
        // sent and shown.
        host.waitFor(() -> false, 1000);
        String texts = AppHost.texts(chat).toString();
        // badword has seven letters and becomes seven asterisks; the word itself must be gone from
        // every text on the chat screen.
        assertTrue(texts, texts.contains("******* here") && !texts.contains("badword"));
    }

    /**
     * Wraps the checked exceptions of call so this can be used inside the lambdas passed to
     * waitFor.
     */
    private static GroupInfoResponse server(GroupSteps steps, MainActivity main, String gid) {
        try {
            BaseResponse<GroupInfoResponse> r = steps.call(obs -> ApiUtils.groupInfo(main, gid, obs));
            return r.getData();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
