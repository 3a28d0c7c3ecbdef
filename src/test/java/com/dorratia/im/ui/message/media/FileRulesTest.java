/*
 * Covers two failure paths of file messages. A cancelled pick leaves the chat without a file
 * message. A file whose stored object and local copy are both deleted after sending shows the
 * failed state on the receiver's download screen, with the open controls hidden. It reuses
 * FileMessageTest's picker helpers and MediaChat's account switching.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.FileDownloadActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.alioss.OssConfig;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.MessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 20 and 21, their error paths: a cancelled picker sends nothing; a file gone from storage shows as failed. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void cancelledPickSendsNothingAndAFileGoneFromStorageShowsFailed() throws Exception {
        host = new AppHost();
        // The tag "f2" differs from the other tests' tags, so this run registers its own accounts.
        MediaChat chat = new MediaChat(host, "f2").friends();
        ChatFragment bob = chat.openChat(chat.uidA);

        // the user backs out of the system picker
        android.content.Intent picker = FileMessageTest.openPicker(host, bob);
        // A cancel carries no data intent, and the chat must add no file message for it.
        shadowOf(bob.getActivity()).receiveResult(picker, Activity.RESULT_CANCELED, null);
        host.idle();
        assertNull(Media.last(bob, FileMessageTest.FILE));

        FileMessageTest.pickFile(host, bob, "gone.txt", "soon deleted".getBytes());
        assertTrue("file sent", host.waitFor(() -> Media.last(bob, FileMessageTest.FILE) != null
                && Media.last(bob, FileMessageTest.FILE).message.msgStatus == MessageStatus.NORMAL, 30000));
        FileMessageContent sent = (FileMessageContent) Media.last(bob, FileMessageTest.FILE).message.content;
        // The delete is awaited before the HEAD check, so the check sees its effect.
        OssUtils.deleteFile(OssConfig.BUCKET_NAME, sent.objectKey).waitUntilFinished();
        assertFalse("removed from storage", Media.stored(OssUtils.getObjectURL(sent.objectKey)));
        // The local copy is removed as well, so the receiver has nothing left to fall back on and
        // the download has to fail.
        assertTrue(new java.io.File(sent.fileLocalPath).delete());

        chat.logOut();
        chat.logInAs(chat.a);
        ChatFragment ann = chat.openChat(chat.uidB);
        assertTrue("received", host.waitFor(() -> Media.last(ann, FileMessageTest.FILE) != null, 20000));
        Media.clickItem(ann, Media.last(ann, FileMessageTest.FILE), R.id.ll_content_wrap);
        FileDownloadActivity file = host.waitForActivity(FileDownloadActivity.class, 5000);
        assertNotNull("file screen", file);
        file.findViewById(R.id.btn_download).performClick();
        // A download of a missing object has to end on the failure panel, and the open container
        // must stay GONE.
        assertTrue("shown as failed", host.waitFor(() -> file.findViewById(R.id.cl_file_fail).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, file.findViewById(R.id.ll_open_container).getVisibility());
    }
}
