/*
 * Tests sending album photos from start to finish. Two solid-colour PNGs are written to a Pictures
 * folder under the app's external files dir, and B opens the album entry of the "+" panel. In the
 * picture selector, pressing the finish control with nothing chosen leaves it open, then two grid
 * items are picked. The selector's result is handed back to the chat screen by hand, the upload is
 * confirmed with a HEAD request on the stored URL, and after the switch to A both image messages
 * arrive with the same original URL.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.luck.picture.lib.PictureSelectorActivity;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.MessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 19: pick photos from the album through the chat's "+" panel; uploaded, sent, received. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMessageTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void albumPhotosAreUploadedSentAndReceived() throws Exception {
        host = new AppHost();
        MediaChat chat = new MediaChat(host, "p1").friends();
        // Each file is one solid ARGB colour, so the two photos differ.
        png(0xFF2080F0, "blue.png");
        png(0xFFF08020, "orange.png");
        // the user lets the app read the photos when the picker asks
        shadowOf(host.app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        ChatFragment bob = chat.openChat(chat.uidA);
        bob.getView().findViewById(R.id.extImageView).performClick();
        host.idle();
        AppHost.layout(bob.getActivity().getWindow().getDecorView());
        View album = AppHost.find(bob.getActivity().getWindow().getDecorView(), v -> v instanceof TextView
                && bob.getString(R.string.album).contentEquals(((TextView) v).getText()));
        ((View) album.getParent()).performClick();
        PictureSelectorActivity picker = host.waitForActivity(PictureSelectorActivity.class, 5000);
        assertNotNull("picture selector", picker);
        RecyclerView grid = (RecyclerView) AppHost.find(picker.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // At least three grid items are awaited; the test then clicks the children at positions 1
        // and 2.
        assertTrue("the album lists the photos", host.waitFor(() -> grid.getAdapter().getItemCount() >= 3, 5000));
        TextView done = (TextView) AppHost.find(picker.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("完成"));
        done.performClick(); // nothing picked yet: the picker asks for a pick and stays
        assertTrue(!picker.isFinishing());
        AppHost.layout(picker.getWindow().getDecorView());
        // A layout pass before each click makes the grid's child views exist and reflect the
        // previous pick.
        grid.getChildAt(1).performClick();
        AppHost.layout(picker.getWindow().getDecorView());
        grid.getChildAt(2).performClick();
        done.performClick();
        assertTrue("picked", host.waitFor(picker::isFinishing, 5000));
        Activity chatScreen = bob.getActivity();
        // The selector's result code and intent are fed to the chat screen against the selector's
        // own starting intent, since Robolectric leaves delivering a finished activity's result to
        // the test.
        shadowOf(chatScreen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Only image messages in NORMAL status are counted, so the wait ends once both sends have
        // finished.
        assertTrue("two photos sent", host.waitFor(() -> sent(bob) == 2, 30000));
        ImageMessageContent photo = (ImageMessageContent) Media.last(bob, 1002).message.content;
        // The newest image's original URL must answer a HEAD request with 200.
        assertTrue("uploaded", Media.stored(photo.oriUrl));

        chat.logOut();
        chat.logInAs(chat.a);
        ChatFragment ann = chat.openChat(chat.uidB);
        assertTrue("photos received", host.waitFor(() -> count(ann) == 2, 20000));
        // The receiver's newest image points at the same stored object as the sender's newest.
        assertEquals(photo.oriUrl, ((ImageMessageContent) Media.last(ann, 1002).message.content).oriUrl);
    }

    /**
     * Writes a 64 by 48 bitmap filled with one colour as a PNG; the quality value has no effect on
     * PNG output. The Pictures folder is created if it does not exist.
     */
    private File png(int color, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File dir = new File(host.app.getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Counts sent images: messages of type 1002 in NORMAL status, skipping rows that have no
     * message.
     */
    private static int sent(ChatFragment chat) {
        int n = 0;
        for (com.talvetra.base.bean.UIMessage m : chat.getPresent().getChatMsgAdapter().getData()) {
            if (m.message != null && m.message.msgType == 1002 && m.message.msgStatus == MessageStatus.NORMAL) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts type-1002 messages in any status, because the receiver's images are checked only for
     * having arrived.
     */
    private static int count(ChatFragment chat) {
        int n = 0;
        List<com.talvetra.base.bean.UIMessage> data = chat.getPresent().getChatMsgAdapter().getData();
        for (com.talvetra.base.bean.UIMessage m : data) {
            if (m.message != null && m.message.msgType == 1002) {
                n++;
            }
        }
        return n;
    }
}
