/*
 * Runs one end-to-end file and link exchange between two friends who share one device. B picks
 * files through the chat's "+" panel: an empty file is refused, and a real one is uploaded and
 * sent, followed by a text that carries a link. Then A logs in, opens the file screen, downloads
 * the file, checks the saved and opened bytes against the original, and taps the link span to
 * reach the web screen. FileRulesTest reuses the static openPicker and pickFile helpers, and FILE
 * is the message type whose content is cast to FileMessageContent.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.FileDownloadActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.web.WebviewActivity;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.MessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 20 and 21: send a file from the "+" panel; the receiver downloads and opens it, and opens a link. */
@RunWith(RobolectricTestRunner.class)
public class FileMessageTest {
    /**
     * Set by the test body rather than a setup method, and released by close() after each test.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void pickedFileIsSentAndReceiverOpensItAndALink() throws Exception {
        // as on a device, the app's external files lie inside the shared external storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(org.robolectric.RuntimeEnvironment
                .getApplication().getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        // The host is created only after the external storage root has been moved, so everything
        // it sets up sees that root.
        host = new AppHost();
        // friends() registers both accounts, makes them friends and leaves B logged in, so the
        // chat opened next is B's side of the conversation with A.
        MediaChat chat = new MediaChat(host, "f1").friends();
        ChatFragment bob = chat.openChat(chat.uidA);

        // an empty file is refused with a toast
        pickFile(host, bob, "empty.txt", new byte[0]);
        // The refusal is confirmed two ways: by the toast text, and by no file message appearing
        // in the list.
        assertEquals(bob.getString(R.string.select_file_error), ShadowToast.getTextOfLatestToast());
        assertNull(Media.last(bob, FILE));

        // The 17-byte line is repeated 200 times, giving 3400 bytes, which is large enough for a
        // stored copy to be compared meaningfully with the original.
        byte[] report = "quarterly report\n".repeat(200).getBytes(StandardCharsets.UTF_8);
        pickFile(host, bob, "report.txt", report);
        // Waits up to 30 seconds for the newest file message to reach NORMAL status, which the
        // test treats as the upload and send having finished.
        assertTrue("file sent", host.waitFor(() -> Media.last(bob, FILE) != null
                && Media.last(bob, FILE).message.msgStatus == MessageStatus.NORMAL, 30000));
        FileMessageContent sent = (FileMessageContent) Media.last(bob, FILE).message.content;
        assertEquals("report.txt", sent.fileName);
        // The stored object is fetched straight from its URL, outside the app, so these are the
        // bytes a receiver would download.
        byte[] stored = read(com.talvetra.base.alioss.OssUtils.getObjectURL(sent.objectKey));
        // The stored bytes must be non-empty and must differ from the picked bytes, so the object
        // is not a verbatim copy.
        assertTrue("uploaded encrypted", stored.length > 0 && !java.util.Arrays.equals(report, stored));
        ((EditText) bob.getView().findViewById(R.id.editText)).setText("read https://example.org/doc");
        bob.getView().findViewById(R.id.sendButton).performClick();
        // 1001 is the type the link text is sent as; MyCloudTest reads the same type back as
        // TextMessageContent.
        assertTrue("link sent", host.waitFor(() -> Media.last(bob, 1001) != null
                && Media.last(bob, 1001).message.msgStatus == MessageStatus.NORMAL, 20000));

        // the receiver's device has no copy of the sender's picked file
        assertTrue(new java.io.File(sent.fileLocalPath).delete());
        // B logs out and A logs in on the same device, then the chat is opened from A's side using
        // B's id.
        chat.logOut();
        chat.logInAs(chat.a);
        ChatFragment ann = chat.openChat(chat.uidB);
        // Both the file and the link must have arrived before the file row is clicked.
        assertTrue("received", host.waitFor(() -> Media.last(ann, FILE) != null && Media.last(ann, 1001) != null, 20000));
        Media.clickItem(ann, Media.last(ann, FILE), R.id.ll_content_wrap);
        FileDownloadActivity file = host.waitForActivity(FileDownloadActivity.class, 5000);
        assertNotNull("file screen", file);
        assertEquals("report.txt", ((TextView) file.findViewById(R.id.tv_filename)).getText().toString());
        // A visible download button means there is no local copy yet, which relies on the sender's
        // file having been deleted above.
        assertEquals("not yet downloaded", View.VISIBLE, file.findViewById(R.id.btn_download).getVisibility());
        file.findViewById(R.id.btn_download).performClick();
        // The save path is computed from the object key before the download starts, so the test
        // reads the same file the screen writes.
        java.io.File saved = new java.io.File(UserFileManager.getInstance().getFileDownloadPath(file, sent.objectKey));
        // The open container becoming visible marks a finished download.
        assertTrue("downloaded", host.waitFor(() -> file.findViewById(R.id.ll_open_container).getVisibility() == View.VISIBLE, 20000));
        // The saved bytes must match the original picked bytes exactly, even though the stored
        // object differed from them.
        assertArrayEquals("saved decrypted", report, Files.readAllBytes(saved.toPath()));
        file.findViewById(R.id.btn_open).performClick();
        // The hand-off to another app is read from the application's record of started activities.
        Intent view = shadowOf(host.app).getNextStartedActivity(); // handed to another app
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Reading through the content resolver proves that the intent's Uri actually serves the
        // original bytes.
        try (java.io.InputStream in = host.app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals("opened", report, in.readAllBytes());
        }
        // Finishing the file screen and idling brings the chat back to the front before the test
        // looks for the link.
        file.finish();
        host.idle();

        // A layout pass makes the chat rows exist as views, so the text view holding the link can
        // be found.
        AppHost.layout(ann.getActivity().getWindow().getDecorView());
        TextView text = (TextView) AppHost.find(ann.getView(), v -> v.getId() == R.id.text
                && ((TextView) v).getText().toString().contains("example.org"));
        // The span is taken at the first character of the scheme, so it is the link's span even
        // when other text comes before it.
        int at = text.getText().toString().indexOf("https");
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        WebviewActivity web = host.waitForActivity(WebviewActivity.class, 5000);
        assertNotNull("web page", web);
        // The web screen gets the link as its webUrl extra, which is compared with the exact link
        // that was sent.
        assertEquals("https://example.org/doc", web.getIntent().getStringExtra("webUrl"));
    }

    /**
     * Message type of file messages; their content is cast to FileMessageContent.
     */
    static final int FILE = 1007;

    /**
     * Reads a whole object by URL with plain Java networking; try-with-resources closes the
     * stream.
     */
    private static byte[] read(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Picks a file through the "+" panel's file entry; the picker hands back a document Uri. */
    public static void pickFile(AppHost host, ChatFragment chat, String name, byte[] bytes) throws Exception {
        // openPicker has to come first: it returns the exact intent the chat screen asked a result
        // for, and receiveResult needs that intent to route the result back.
        Intent picker = openPicker(host, chat);
        // The Uri has the form of an external-storage document under Download, with the given name
        // at the end of the document id.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name);
        // Each call registers a fresh in-memory stream for the Uri, and that stream can be read
        // only once.
        shadowOf(host.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // RESULT_OK with the Uri as its data is what the chat screen gets when the user picks this
        // document.
        shadowOf(chat.getActivity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling lets the chat screen handle the result before the caller checks toasts or
        // messages.
        host.idle();
    }

    /** Taps the "+" panel's file entry and returns the system picker's intent the chat screen started. */
    static Intent openPicker(AppHost host, ChatFragment chat) {
        // Both storage permissions are granted before the tap, so the tap is not held up by a
        // permission request.
        shadowOf(host.app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // Opens the "+" panel; its entries can be searched only after idling and a layout pass.
        chat.getView().findViewById(R.id.extImageView).performClick();
        host.idle();
        Activity screen = chat.getActivity();
        AppHost.layout(screen.getWindow().getDecorView());
        // The file entry is found by its label text, and the click goes to the label's parent, not
        // to the label itself.
        View entry = AppHost.find(screen.getWindow().getDecorView(), v -> v instanceof TextView
                && chat.getString(R.string.file).contentEquals(((TextView) v).getText()));
        ((View) entry.getParent()).performClick();
        host.idle();
        // the picker the chat screen asked a result of (the host's record keeps older asks too)
        Intent picker = null;
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Drains every start-for-result the screen recorded and keeps the first GET_CONTENT with
        // request code 100, so the record is empty for later calls.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (picker == null && Intent.ACTION_GET_CONTENT.equals(next.intent.getAction()) && next.requestCode == 100) {
                picker = next.intent;
            }
        }
        assertNotNull("file picker", picker);
        // the host shows the system picker; the app's own screens stay due to the host
        java.util.List<Intent> others = new java.util.ArrayList<>();
        boolean shown = false;
        // Drains the application's started activities, matching the picker by identity and keeping
        // every other intent.
        for (Intent i; (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            if (i == picker) {
                shown = true;
            } else {
                others.add(i);
            }
        }
        // The picker must also have been recorded as started on the application.
        assertTrue(shown);
        for (Intent i : others) {
            // The other intents are restarted so the app's own screens still open; NEW_TASK is
            // required when an activity is started from the application context.
            host.app.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return picker;
    }
}
