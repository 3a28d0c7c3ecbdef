package com.dorratia.im.ui.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.CallSteps;
import com.dorratia.im.ui.contacts.activity.SelectChatActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.TextMessageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 66: text and files shared from other apps go through the launcher to the chosen chat. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoChatTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void sharedTextAndFilesArriveInTheChosenChat() throws Exception {
        host = new AppHost();
        String[] ids = CallSteps.friends(host, "gina01", "hank01");

        host.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared from a browser"));
        SelectChatActivity select = LinkSteps.reach(host, SelectChatActivity.class, 20000);
        assertNotNull("select chat", select);
        pick(select, "hank01");
        assertTrue("in the chat", host.waitFor(() -> texts(ids[1]).contains("shared from a browser"), 15000));
        SelectChatActivity first = select;
        assertTrue("closes once sent", host.waitFor(first::isFinishing, 15000));

        // Ten files are more than a share takes: a toast, nothing stored.
        ArrayList<Uri> files = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            files.add(Uri.fromFile(file("f" + i + ".txt", "file " + i)));
        }
        Object before = client();
        host.launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putExtra(Intent.EXTRA_STREAM, files));
        assertEquals(host.app.getString(R.string.toast_share_file_fail), LinkSteps.toast());
        assertNotNull("on to the main screen", LinkSteps.reach(host, MainActivity.class, 20000));

        // Two files from a file manager arrive as file messages, uploaded to the object storage.
        ArrayList<Uri> two = new ArrayList<>(files.subList(0, 2));
        host.launch(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putExtra(Intent.EXTRA_STREAM, two));
        select = LinkSteps.reach(host, SelectChatActivity.class, 20000);
        assertNotNull("select chat for files", select);
        // the launches logged in again and the app connects anew: a send in flight then would be lost
        assertTrue("connected anew", host.waitFor(() -> client() != before && IMManager.getInstance().isConnected(), 15000));
        pick(select, "hank01");
        assertTrue("files in the chat", host.waitFor(
                () -> fileNames(ids[1]).containsAll(List.of("f0.txt", "f1.txt")), 20000));
        // The screen closes only when every upload is done and its message sent.
        SelectChatActivity second = select;
        boolean finished = host.waitFor(second::isFinishing, 30000);
        assertTrue("uploaded and sent: " + LinkSteps.toast(), finished);
    }

    /** The app's MQTT client: each connect makes a new one. */
    private static Object client() {
        return org.robolectric.util.ReflectionHelpers.getField(com.talvetra.lib_im.mqtt.MqttManager.getInstance(), "mqttClient");
    }

    private File file(String name, String text) throws Exception {
        File file = new File(host.app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private List<String> fileNames(String peerId) {
        List<String> names = new ArrayList<>();
        for (Message m : MessageHelper.getInstance().getMessageListByUserId(host.app, peerId, "0", "20")) {
            if (m.content instanceof FileMessageContent) {
                names.add(((FileMessageContent) m.content).fileName);
            }
        }
        return names;
    }

    /** Searches the chat by name and picks it, then confirms. */
    private void pick(SelectChatActivity select, String name) throws InterruptedException {
        // The launch logs in again: the user waits until the app is connected.
        assertTrue("connected", host.waitFor(() -> IMManager.getInstance().isConnected(), 15000));
        ((EditText) select.findViewById(R.id.et_search)).setText(name);
        RecyclerView list = select.findViewById(R.id.rv_session_list);
        assertTrue("the chat is found", host.waitFor(() -> {
            LinkSteps.pass(100);
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0 && AppHost.texts(select).contains(name);
        }, 5000));
        list.findViewHolderForAdapterPosition(firstContent(list)).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
    }

    private static int firstContent(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 2) { // a chat row, not a section title
                return i;
            }
        }
        return 0;
    }

    private List<String> texts(String peerId) {
        List<String> texts = new ArrayList<>();
        for (Message m : MessageHelper.getInstance().getMessageListByUserId(host.app, peerId, "0", "20")) {
            if (m.content instanceof TextMessageContent) {
                texts.add(((TextMessageContent) m.content).text);
            }
        }
        return texts;
    }
}
