/*
 * Gives the scanner three album images and checks where each leads. With ann logged in, it
 * captures her own QR from QrCodeActivity, the security-code QR she shares with bob, and a plain
 * coloured square. After switching to bob, each bitmap is saved as the album's only photo and
 * chosen through the picker. The plain image gives the scan-fail toast and the scanner stays open.
 * Ann's QR opens her contact page. The security QR opens a screen showing the same code, and after
 * bob marks it verified a second scan shows success. Helpers reach private state by reflection:
 * MainActivity's moreActionView and AppHost's activities list.
 */
package com.dorratia.im.ui.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.call.CallSteps;
import com.dorratia.im.ui.contacts.activity.ContactInfoActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.QrCodeActivity;
import com.dorratia.im.ui.message.activity.ScanActivity;
import com.dorratia.im.ui.message.activity.SecurityCodeActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 65: the scanner decodes an album image: a picture with no code, a user's QR code (opens the
 * user's page) and a security code's QR (the security-code screen compares it). The group QR is
 * JoinGroupTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void scanUserAndSecurityCodeFromAlbum() throws Exception {
        host = new AppHost();
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA,
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        // ids[0] is ann's user id and ids[1] is bob's, as the later checks on userId show.
        String[] ids = CallSteps.friends(host, "scanann", "scanbob"); // ann logged in, bob her friend
        MainActivity ann = current(MainActivity.class);

        // ann's own QR code, from the scanner's "my code" button, and her security code with bob
        ScanActivity scan = openScanner(ann);
        scan.findViewById(R.id.iv_qrcode).performClick();
        QrCodeActivity mine = host.waitForActivity(QrCodeActivity.class, 5000);
        Bitmap userQr = shown(mine.findViewById(R.id.iv_qr_code));
        // Opens the security-code screen through its ARouter route, with bob's id as userId, so
        // the code belongs to the pair ann and bob.
        ARouter.getInstance().build("/app/activity/securityCode").withString("userId", ids[1]).navigation();
        SecurityCodeActivity annSafe = host.waitForActivity(SecurityCodeActivity.class, 5000);
        Bitmap safeQr = shown(annSafe.findViewById(R.id.iv_qr_code));
        String code = ((TextView) annSafe.findViewById(R.id.tv_security_code)).getText().toString();
        // The code must be at least 60 digits and spaces. The same string must later appear on
        // bob's screen.
        assertTrue(code, code.matches("[\\d\\s]{60,}"));
        // A 200×200 image in one opaque colour, holding no code.
        Bitmap plain = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xFF3070C0);
        // Closes the three screens, newest first, and idles so they finish before the logout.
        annSafe.finish();
        mine.finish();
        scan.finish();
        host.idle();

        CallSteps.logOut(host, ann);
        // current finds the LoginActivity left after the logout, and bob logs in from it.
        MainActivity bob = host.logIn(current(com.dorratia.im.ui.login.activity.LoginActivity.class), "scanbob", "secret123");

        // a picture with no code in it: the scanner says so and stays
        scan = openScanner(bob);
        pick(scan, plain);
        // LinkSteps.toast reads the newest toast, including the app's own text view inside it.
        assertEquals(scan.getString(R.string.toast_scan_fail), LinkSteps.toast());
        assertTrue(!scan.isFinishing());

        // ann's QR code opens her page
        pick(scan, userQr);
        ContactInfoActivity page = host.waitForActivity(ContactInfoActivity.class, 15000);
        assertNotNull("ann's page", page);
        assertEquals(ids[0], page.getIntent().getStringExtra("userId"));
        // A successful user scan also closes the scanner.
        assertTrue(host.waitFor(scan::isFinishing, 5000));
        page.finish();
        host.idle();

        // the security code's QR opens the screen that compares it: the same code as ann's;
        // bob marks it verified, and the next scan matches
        scan = openScanner(bob);
        pick(scan, safeQr);
        SecurityCodeActivity bobSafe = host.waitForActivity(SecurityCodeActivity.class, 10000);
        assertNotNull("security code screen", bobSafe);
        assertEquals(ids[0], bobSafe.getIntent().getStringExtra("userId"));
        TextView shownCode = bobSafe.findViewById(R.id.tv_security_code);
        // Polls until bob's screen shows exactly the string ann saw, which shows the code is the
        // same from both sides.
        assertTrue(host.waitFor(() -> code.equals(shownCode.getText().toString()), 10000));
        bobSafe.findViewById(R.id.btn_mark_verified).performClick();
        // Marking the code verified stores a flag under ann's id in the local user store, read
        // back here.
        assertTrue(UserInfoHelper.getInstance().getUserVerifySafeCode(host.app, ids[0]));
        bobSafe.finish();
        host.idle();
        scan = openScanner(bob);
        pick(scan, safeQr);
        SecurityCodeActivity again = host.waitForActivity(SecurityCodeActivity.class, 10000);
        assertNotNull(again);
        // After verifying, scanning the same QR again must show the success string.
        assertTrue("codes match", host.waitFor(() -> AppHost.texts(again).contains(again.getString(R.string.safe_code_verify_success)), 10000));
    }

    /** Opens the scanner from the main screen's "+" popup. */
    private ScanActivity openScanner(MainActivity main) throws Exception {
        Thread.sleep(900); // past the double-tap guard
        // moreActionView is private, so it is read by reflection and clicked to open the "+"
        // popup. The latest popup window is then taken to be that popup.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("moreActionView");
        f.setAccessible(true);
        ((View) f.get(main)).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.scan).performClick();
        ScanActivity scan = host.waitForActivity(ScanActivity.class, 5000);
        assertNotNull("scanner", scan);
        return scan;
    }

    /** Saves the image as the album's only photo and picks it from the scanner's album button. */
    private void pick(ScanActivity scan, Bitmap image) throws Exception {
        // The album is the app's external Pictures folder. listFiles gives null when the folder
        // does not exist yet, so the first call deletes nothing.
        File dir = new File(host.app.getExternalFilesDir(null), "Pictures");
        File[] old = dir.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        dir.mkdirs();
        // A nanoTime file name gives each pick a new name.
        try (FileOutputStream out = new FileOutputStream(new File(dir, System.nanoTime() + ".png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Thread.sleep(900); // past the double-tap guard
        scan.findViewById(R.id.iv_picture).performClick();
        PictureSelectorActivity picker = host.waitForActivity(PictureSelectorActivity.class, 5000);
        assertNotNull("album", picker);
        RecyclerView grid = (RecyclerView) AppHost.find(picker.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // The grid must list two items with the photo at position 1, the item tapped below.
        assertTrue("the album lists the photo", host.waitFor(() -> grid.getAdapter().getItemCount() == 2, 5000));
        // Lays out the decor view so the grid has child views to click.
        AppHost.layout(picker.getWindow().getDecorView());
        grid.getChildAt(1).performClick();
        host.idle();
        // If tapping the photo did not close the picker, the button whose text starts with "完成"
        // confirms the choice.
        if (!picker.isFinishing()) {
            ((TextView) AppHost.find(picker.getWindow().getDecorView(), v -> v instanceof TextView
                    && ((TextView) v).getText().toString().startsWith("完成"))).performClick();
        }
        assertTrue("picked", host.waitFor(picker::isFinishing, 5000));
        // Idles twice: work posted while the first pass runs is run by the second.
        host.idle();
        host.idle();
    }

    /** The bitmap an image view shows once its screen has made it. */
    private Bitmap shown(ImageView view) throws InterruptedException {
        // The code image is set some time after the screen starts, so this waits until a
        // BitmapDrawable is shown.
        assertTrue("code shown", host.waitFor(() -> view.getDrawable() instanceof BitmapDrawable, 10000));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> T current(Class<T> cls) throws Exception {
        // Reads AppHost's private list of ActivityControllers. It keeps the last match that is of
        // the class and not finishing, so the newest live one wins, and gives null if none
        // matches.
        java.lang.reflect.Field field = AppHost.class.getDeclaredField("activities");
        field.setAccessible(true);
        T found = null;
        for (org.robolectric.android.controller.ActivityController<? extends android.app.Activity> c
                : (java.util.List<org.robolectric.android.controller.ActivityController<? extends android.app.Activity>>) field.get(host)) {
            if (cls.isInstance(c.get()) && !c.get().isFinishing()) {
                found = (T) c.get();
            }
        }
        return found;
    }
}
