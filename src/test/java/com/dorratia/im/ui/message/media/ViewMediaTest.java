/*
 * Bob sends a one-colour 64x48 photo and a long text. The test then logs in as the other user,
 * taps the received image, and checks that the viewer dialog shows a bitmap near that colour. The
 * last clickable span of the text must open the detail screen with the full text. sendPhoto writes
 * the picture where the picker looks, drives the "+" panel, album and picture selector, then hands
 * the picker's result back to the chat activity; ScanImageTest reuses it.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.activity.QuoteTextDetailActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.luck.picture.lib.PictureSelectorActivity;
import com.talvetra.lib_im.model.MessageStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Job 21: a received image opens decrypted in the viewer; a long text opens in the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewMediaTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void receivedImageOpensInViewerAndLongTextInDetail() throws Exception {
        host = new AppHost();
        MediaChat chat = new MediaChat(host, "v1").friends();
        ChatFragment bob = chat.openChat(chat.uidA);
        Bitmap green = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF30C060);
        sendPhoto(host, bob, green);
        // 300 null characters, each replaced by "long quote ", give that phrase 300 times: 3300
        // characters.
        String longText = new String(new char[300]).replace("\0", "long quote ");
        ((EditText) bob.getView().findViewById(R.id.editText)).setText(longText);
        bob.getView().findViewById(R.id.sendButton).performClick();
        // The wait ends only when the newest 1001 message has status NORMAL, so the text has been
        // sent and not just queued.
        assertTrue("sent", host.waitFor(() -> Media.last(bob, 1001) != null
                && Media.last(bob, 1001).message.msgStatus == MessageStatus.NORMAL, 30000));

        chat.logOut();
        chat.logInAs(chat.a);
        ChatFragment ann = chat.openChat(chat.uidB);
        // Both the image and the text must have arrived before either is checked.
        assertTrue("received", host.waitFor(() -> Media.last(ann, 1002) != null && Media.last(ann, 1001) != null, 20000));
        Media.clickItem(ann, Media.last(ann, 1002), R.id.img);
        assertTrue("viewer shown", host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog viewer = ShadowDialog.getLatestDialog();
        // The image is shown after it is fetched and decrypted in the background, so the check is
        // polled rather than made once.
        assertTrue("decrypted image shown", host.waitFor(() -> shows(viewer, 0xFF30C060), 20000));
        viewer.dismiss();

        TextView text = (TextView) itemView(ann, R.id.text);
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ClickableSpan.class);
        // The last ClickableSpan in the text is the one tapped to open the detail screen.
        spans[spans.length - 1].onClick(text);
        QuoteTextDetailActivity detail = host.waitForActivity(QuoteTextDetailActivity.class, 5000);
        assertNotNull("detail screen", detail);
        // The detail screen must hold the whole 3300-character text, not a shortened one.
        assertEquals(longText, ((TextView) detail.findViewById(R.id.tv_text)).getText().toString());
    }

    /** Whether the viewer's pages show a picture of that colour (laid out as the screen draws it). */
    static boolean shows(Dialog viewer, int color) {
        // Layout runs first so the viewer's image views are measured and hold their drawables
        // before the search.
        AppHost.layout(viewer.getWindow().getDecorView());
        // The colour check compares the whole ARGB ints. With colour 0xFF30C060, a pixel
        // 0xFF31C060 differs by 0x10000 and passes, but 0xFF38C060 differs by 0x80000 and fails.
        // Width above 1 keeps x = 1 inside the bitmap.
        return AppHost.find(viewer.getWindow().getDecorView(), v -> v instanceof ImageView
                && ((ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() > 1
                && Math.abs(((android.graphics.drawable.BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()
                        .getPixel(1, 1) - color) < 0x80000) != null;
    }

    private static View itemView(ChatFragment chat, int id) throws Exception {
        // Media.itemView is private, so it is called by reflection, with the newest 1001 message
        // as the item.
        java.lang.reflect.Method m = Media.class.getDeclaredMethod("itemView", ChatFragment.class,
                com.talvetra.base.bean.UIMessage.class, int.class);
        m.setAccessible(true);
        return (View) m.invoke(null, chat, Media.last(chat, 1001), id);
    }

    /** Picks one album photo through the "+" panel and the picture selector. */
    static void sendPhoto(AppHost host, ChatFragment bob, Bitmap bitmap) throws Exception {
        // The PNG goes into the Pictures folder of the app's external files directory, where the
        // picker is expected to list it.
        File dir = new File(host.app.getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "p.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Without these media permissions the picker would not list the picture.
        shadowOf(host.app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        bob.getView().findViewById(R.id.extImageView).performClick();
        host.idle();
        // The panel opened by the "+" button must be laid out before its album label can be found.
        AppHost.layout(bob.getActivity().getWindow().getDecorView());
        View album = AppHost.find(bob.getActivity().getWindow().getDecorView(), v -> v instanceof TextView
                && bob.getString(R.string.album).contentEquals(((TextView) v).getText()));
        ((View) album.getParent()).performClick();
        PictureSelectorActivity picker = host.waitForActivity(PictureSelectorActivity.class, 5000);
        RecyclerView grid = (RecyclerView) AppHost.find(picker.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // At least two grid items are needed because child 1 is tapped; the first tile is the
        // camera, then the picture.
        assertTrue(host.waitFor(() -> grid.getAdapter().getItemCount() >= 2, 5000));
        AppHost.layout(picker.getWindow().getDecorView());
        grid.getChildAt(1).performClick();
        AppHost.find(picker.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("完成")).performClick();
        assertTrue(host.waitFor(picker::isFinishing, 5000));
        // The picker's recorded result code and data are passed to the chat activity as the result
        // of the call it started.
        shadowOf(bob.getActivity()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Sending uploads the image first, so up to 30 s is allowed for the 1002 message to reach
        // NORMAL status.
        assertTrue("photo sent", host.waitFor(() -> Media.last(bob, 1002) != null
                && Media.last(bob, 1002).message.msgStatus == MessageStatus.NORMAL, 30000));
    }

}
