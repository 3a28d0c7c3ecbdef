/*
 * Drives the mine tab's upgrade button twice against the test server that AppHost runs. The first
 * click happens before the test changes the server, so it must only toast that the app is up to
 * date. The test then writes a 9.9.9 APK into the server's object storage folder and rewrites the
 * server's version record in place. After that, the same button must show the upgrade dialog, ask
 * again because the device is not on Wi-Fi, and save a byte-identical file. close() releases the
 * host that the test assigns first.
 */
package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.base.constants.FileConstants;
import com.talvetra.lib_im.utils.UserInfoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 11: check for an update from the mine tab; the upgrade dialog and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void newerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        host = new AppHost();
        MainActivity main = host.signUpAndLogIn("leo001", "Leo", "secret123");
        Steps.openMineTab(host, main);
        main.findViewById(R.id.btnUpgradeVersion).performClick();
        // The server state is still untouched here, so the only valid outcome is the
        // latest-version toast; the wait polls for up to 5 seconds.
        assertTrue("no newer version yet", host.waitFor(
                () -> main.getString(R.string.upgrade_latest_version).equals(Steps.lastToast()), 5000));

        // The server offers 9.9.9, its file kept in the object storage it serves.
        byte[] apk = "PK new version 9.9.9".getBytes("UTF-8");
        // Steps.field reads the server's fields by reflection, so the edits below change the live
        // state that the next check reads, with no server API involved.
        Object state = Steps.field(AppHost.server(), "state");
        // Laid out as oss/objects/<bucket>/<key>, where the key app/im-9.9.9.apk must equal the
        // tail of downloadUrl set below.
        File file = new File(Steps.dataDir(), "oss/objects/" + Steps.field(state, "bucket") + "/app/im-9.9.9.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        Object version = Steps.field(state, "version");
        Steps.setField(version, "curVersion", "9.9.9");
        Steps.setField(version, "notifyContent", "New features");
        // The download URL starts with the app's picture domain, so the app fetches the APK from
        // the object storage the file was just written into.
        Steps.setField(version, "downloadUrl", UserInfoUtil.getPictureDomain() + "app/im-9.9.9.apk");

        main.findViewById(R.id.btnUpgradeVersion).performClick();
        assertTrue(host.waitFor(() -> AppHost.texts(main).contains("New features"), 5000));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.upgrade_title, "9.9.9")));
        // host.idle() after the click lets the dialog's work run before the Wi-Fi prompt is looked
        // for.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRight).performClick();   // upgrade now
        host.idle();
        // Not on Wi-Fi: the app asks before downloading.
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.apk_download_title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRight).performClick();
        File saved = new File(FileConstants.FILE_DOWNLOAD_DIR, "im-9.9.9.apk");
        // A matching length only shows the write has reached full size; the byte comparison below
        // checks the content.
        assertTrue("downloaded", host.waitFor(() -> saved.length() == apk.length, 10000));
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(apk.length, saved.length());
    }
}
