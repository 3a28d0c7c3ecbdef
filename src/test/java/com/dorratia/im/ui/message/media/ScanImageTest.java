/*
 * Builds a 400x400 QR bitmap whose link carries the chat partner's user id, sends it as a photo in
 * a chat between two befriended users, then long-presses that image message and taps the scan
 * entry in its popup menu. The test passes when a contact page opens whose intent holds that same
 * user id. A fresh host is made inside the test and closed after it.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: long-press an image message holding a QR code, "scan": the app opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class ScanImageTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void qrCodeInImageOpensTheUserItNames() throws Exception {
        host = new AppHost();
        MediaChat chat = new MediaChat(host, "s1").friends();
        ChatFragment bob = chat.openChat(chat.uidA);
        String link = "http://" + com.talvetra.base.alioss.OssUtils.getObjectURL("").split("/")[2]
                + "/qr?schemeName=userInfoDetail&userid=" + chat.uidA;
        BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap qr = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // Set modules become opaque black and all others opaque white, giving the decoder
                // full contrast.
                qr.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The photo is sent with the same steps as in ViewMediaTest, which wait until a 1002
        // message reaches NORMAL status.
        ViewMediaTest.sendPhoto(host, bob, qr);

        Media.longClickItem(bob, Media.last(bob, 1002), R.id.img);
        // The popup is not reachable from the view tree, so it is read by reflection from the
        // presenter's popupWindow field.
        PopupWindow menu = (PopupWindow) Steps.field(bob.getPresent(), "popupWindow");
        menu.getContentView().findViewById(R.id.tv_scan).performClick();
        // The long timeout covers decoding the image and loading the named user.
        ContactInfoActivity info = host.waitForActivity(ContactInfoActivity.class, 20000);
        assertNotNull("the scanned user's page", info);
        assertEquals(chat.uidA, info.getIntent().getStringExtra("userId"));
    }
}
