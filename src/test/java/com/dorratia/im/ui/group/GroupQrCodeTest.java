/*
 * Checks the group QR code and invite link as the owner. readCode opens the QR screen from group
 * info, waits for the code image, decodes its pixels with ZXing, and checks that the URL-decoded
 * text names the group card and the group id. The code is read once before and once after a group
 * avatar is set, and the second QR screen must show the group's name. Finally, the link bar's
 * popup replaces the invite link after a dialog, and the shown link must change.
 */
package com.dorratia.im.ui.group;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.activity.GroupInfoActivity;
import com.dorratia.im.ui.message.activity.GroupInfoEditActivity;
import com.dorratia.im.ui.message.activity.QrCodeActivity;
import com.dorratia.im.widget.BottomShowPopup;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.king.zxing.util.CodeUtils;
import com.talvetra.net.http.response.GroupInfoResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

/** Job 47: the group's QR code (around the placeholder, then around the group's photo) opens from group info and reads; its invite link shows and can be replaced. */
@RunWith(RobolectricTestRunner.class)
public class GroupQrCodeTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void ownerSeesTheQrCodeAndReplacesTheLink() throws Exception {
        host = new AppHost();
        GroupSteps steps = new GroupSteps(host);
        MainActivity main = steps.ownerWithFriends("gqowner", "gqbob01", "gqcarol");
        ChatActivity chat = steps.newGroupChat(main, "Ngqbob01", "Ngqcarol");
        GroupInfoActivity info = steps.groupInfo(chat);
        String gid = info.getIntent().<GroupInfoResponse>getParcelableExtra("group_info").gid;
        // without a group photo the code is drawn around the placeholder, then around the photo
        readCode(info, gid).finish();
        // The first QR screen is closed at once, so setting the avatar starts from group info.
        GroupInfoEditActivity edit = steps.setAvatar(info, 0xFF30A050, "green.png");
        assertTrue("avatar saved", host.waitFor(edit::isFinishing, 20000));
        TextView link = info.findViewById(R.id.tv_group_link);
        // The link counts as loaded only once it contains inviteToGroup; only then is its text
        // kept.
        assertTrue("invite link shown", host.waitFor(() -> link.getText().toString().contains("inviteToGroup"), 10000));
        // The old link is kept for comparison after the replacement.
        String before = link.getText().toString();
        QrCodeActivity qr = readCode(info, gid);
        // The QR screen must show the same group name as the info screen.
        assertTrue(AppHost.texts(qr).contains(((TextView) info.findViewById(R.id.tv_group_name)).getText().toString()));

        // Tapping the link bar opens a bottom popup, whose content is reached through
        // BottomShowPopup's static mContentView.
        info.findViewById(R.id.group_link_bar).performClick();
        host.idle();
        BottomShowPopup.mContentView.findViewById(R.id.tv_replace_link).performClick();
        host.idle();
        // btn_delete confirms the replacement in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertTrue("link replaced", host.waitFor(() -> !before.equals(link.getText().toString()), 10000));
        assertNotEquals(before, link.getText().toString());
    }

    /** Opens the group's QR code from group info and reads it as the group's card link. */
    private QrCodeActivity readCode(GroupInfoActivity info, String gid) throws Exception {
        info.findViewById(R.id.group_info_bar).performClick();
        QrCodeActivity qr = host.waitForActivity(QrCodeActivity.class, 5000);
        assertNotNull(qr);
        ImageView code = qr.findViewById(R.id.iv_qr_code);
        assertTrue("code drawn", host.waitFor(() -> code.getDrawable() != null, 15000));
        Bitmap drawn = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The array holds one int per pixel; a 500 by 500 code, for example, needs 250000 entries,
        // filled row by row with a stride equal to the width.
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // The ARGB pixels feed ZXing's luminance source; if nothing decodes, the next check fails.
        Result read = CodeUtils.decode(new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), pixels));
        assertNotNull("the code reads", read);
        // The decoded text is URL-decoded first, so a percent-encoded group id or path still
        // matches.
        String text = URLDecoder.decode(read.getText(), "UTF-8");
        assertTrue(text, text.contains("groupCard") && text.contains(gid));
        return qr;
    }
}
