/*
 * Sends a text, a text file and a PNG in one chat. It then opens the chat's record search from the
 * settings screen and checks two things: the file results hold only the file, and the media grid
 * holds only the photo. Tapping each result must open its viewer. sent() scans the chat adapter
 * for a message of a given type in NORMAL status, and the search starts only once both uploads
 * have finished. Each result screen is measured before its texts or view holders are read.
 */
package com.dorratia.im.ui.message.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.FileDownloadActivity;
import com.dorratia.im.ui.message.activity.SearchFileResultActivity;
import com.dorratia.im.ui.message.activity.SearchMediaResultActivity;
import com.dorratia.im.ui.message.activity.SearchMsgRecordActivity;
import com.dorratia.im.ui.message.activity.SingleChatMoreActivity;
import com.dorratia.im.ui.message.entity.SearchMediaEntity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.dorratia.im.ui.message.media.FileMessageTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Job 29: search a chat's history for files and for media (the file and media screens of the search). */
@RunWith(RobolectricTestRunner.class)
public class SearchFilesAndMediaTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void findsFilesAndMedia() throws Exception {
        host = new AppHost();
        ChatSteps s = new ChatSteps(host);
        s.friends("searcher03", "searcher04");
        ChatFragment chat = s.openChat(s.peerId, "searcher04");
        s.send(chat, "plain words");
        FileMessageTest.pickFile(host, chat, "notes.txt", "meeting notes".getBytes());
        // A really encoded image is picked, so it goes out as a photo. Its 64x48 size and fill
        // colour only need to yield valid PNG bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2060C0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        FileMessageTest.pickFile(host, chat, "sky.png", png.toByteArray()); // a picked image goes as a photo
        // The long limit leaves room for two uploads. The failure message reports which of the two
        // types was still unsent.
        boolean both = host.waitFor(() -> sent(chat, 1007) && sent(chat, 1002), 45000);
        assertTrue("sent: file " + sent(chat, 1007) + ", photo " + sent(chat, 1002), both);
        chat.getView().findViewById(R.id.iv_more).performClick();
        SingleChatMoreActivity more = host.waitForActivity(SingleChatMoreActivity.class, 5000);
        more.findViewById(R.id.search_chat_records).performClick();
        SearchMsgRecordActivity search = host.waitForActivity(SearchMsgRecordActivity.class, 5000);
        ChatSteps.measure(search.getWindow().getDecorView());

        search.findViewById(R.id.tv_file).performClick();
        SearchFileResultActivity files = host.waitForActivity(SearchFileResultActivity.class, 5000);
        assertNotNull(files);
        // Results can arrive after the screen opens. The window is measured on every poll so that
        // new rows have views before the texts are collected.
        assertTrue(host.waitFor(() -> {
            ChatSteps.measure(files.getWindow().getDecorView());
            return String.join("|", AppHost.texts(files)).contains("notes.txt");
        }, 8000));
        List<?> found = ((BaseQuickAdapter<?, ?>) files.mRecyclerView.getAdapter()).getData();
        // Neither the plain text nor the photo may appear among the file results.
        assertEquals("only the file", 1, found.size());
        files.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull("opens the file", host.waitForActivity(FileDownloadActivity.class, 5000));

        search.findViewById(R.id.tv_image_video).performClick();
        SearchMediaResultActivity media = host.waitForActivity(SearchMediaResultActivity.class, 5000);
        assertNotNull(media);
        RecyclerView grid = media.mRecyclerView;
        assertTrue(host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 8000));
        // photos counts the non-header cells and at keeps the position of the last one. Every
        // non-header cell must be of type 1002, the photo. For example, the data [header, photo]
        // gives photos 1 and at 1, and at is the cell tapped below.
        int photos = 0, at = -1;
        List<?> cells = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < cells.size(); i++) {
            SearchMediaEntity m = (SearchMediaEntity) cells.get(i);
            if (!m.isHeader) {
                photos++;
                at = i;
                assertEquals(1002, m.t.msgType);
            }
        }
        assertEquals("only the photo", 1, photos);
        ChatSteps.measure(media.getWindow().getDecorView());
        // The dialog that existed before the tap is kept, so that a newly shown viewer can be told
        // apart from it.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        grid.findViewHolderForAdapterPosition(at).itemView.performClick();
        assertTrue("viewer shown", host.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    /**
     * Only NORMAL status counts, so a message that is still sending or has failed keeps the
     * caller's wait running.
     */
    private static boolean sent(ChatFragment chat, int msgType) {
        for (com.talvetra.base.bean.UIMessage m : chat.getPresent().getChatMsgAdapter().getData()) {
            if (m.message != null && m.message.msgType == msgType
                    && m.message.msgStatus == com.talvetra.lib_im.model.MessageStatus.NORMAL) {
                return true;
            }
        }
        return false;
    }
}
