package com.dorratia.im.ui.links;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.CallSteps;
import com.dorratia.im.ui.contacts.activity.SelectChatActivity;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.TextMessageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 66: text shared from another app goes through the launcher to the chosen chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoChatTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void sharedTextArrivesInTheChosenChat() throws Exception {
        host = new AppHost();
        String[] ids = CallSteps.friends(host, "gina01", "hank01");

        host.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared from a browser"));
        SelectChatActivity select = host.waitForActivity(SelectChatActivity.class, 20000);
        assertNotNull("select chat", select);
        ((EditText) select.findViewById(R.id.et_search)).setText("hank01");
        RecyclerView list = select.findViewById(R.id.rv_session_list);
        assertTrue("the friend is found", host.waitFor(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0 && AppHost.texts(select).contains("hank01");
        }, 5000));
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item.isClickable() || item.hasOnClickListeners()) {
                item.performClick();
                break;
            }
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_delete).performClick();
        assertTrue("in the chat", host.waitFor(() -> {
            List<Message> messages = MessageHelper.getInstance().getMessageListByUserId(host.app, ids[1], "0", "20");
            for (Message m : messages) {
                if (m.content instanceof TextMessageContent && "shared from a browser".equals(((TextMessageContent) m.content).text)) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }
}
