/*
 * Sets a group's burn-after-reading time from GroupInfoActivity and checks it in three places: the
 * info screen's label, the group info the server returns, and the snapChatTime of the next text
 * sent in the group. The picker popup is reached through BottomShowPopup's static mContentView.
 * The test waits until that view exists and holds the picker before selecting a value.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.dorratia.im.widget.BottomShowPopup;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.custom.widget.PickerScrollView;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 26 (group): the burn-after-reading timer set from a group chat's info screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupBurnTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void groupBurnTimerIsSavedAndCarried() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        MainActivity main = s.friends("burnowner", "burnpeer");
        String gid = s.group(main, "burners");
        ChatFragment chat = s.openGroup(gid, "burners");
        chat.getView().findViewById(R.id.iv_more).performClick();
        GroupInfoActivity info = host.waitForActivity(GroupInfoActivity.class, 5000);

        info.findViewById(R.id.burning).performClick();
        // The popup content may not exist right after the tap, so both the static view and the
        // picker inside it are polled rather than read at once.
        assertTrue(host.waitFor(() -> BottomShowPopup.mContentView != null
                && BottomShowPopup.mContentView.findViewById(R.id.picker_burning_time) != null, 8000));
        ((PickerScrollView) BottomShowPopup.mContentView.findViewById(R.id.picker_burning_time)).setSelected("30秒");
        BottomShowPopup.mContentView.findViewById(R.id.tv_assure).performClick();
        TextView burning = info.findViewById(R.id.tv_burning_time);
        assertTrue(host.waitFor(() -> "30秒".equals(burning.getText().toString()), 8000));
        // The setting is read back through the API, so the check covers what was stored and not
        // only what the label shows.
        GroupInfoResponse saved = s.call(o -> ApiUtils.groupInfo(info, gid, o));
        assertEquals(30, saved.snapchatSecond);

        // Backing out of the info screen leads back to the same chat fragment object, which is
        // reused for the send below.
        info.onBackPressed();
        host.idle();
        s.send(chat, "group burns soon");
        List<UIMessage> rows = chat.getPresent().getChatMsgAdapter().getData();
        // The newest row is last in the adapter list, so the message just sent is read at index
        // size - 1.
        Message sent = rows.get(rows.size() - 1).message;
        assertEquals(30, sent.content.snapChatTime);
    }
}
