/*
 * From one account, sends a video chosen in the picture selector's album and a photo from a camera
 * activity that the test registers. It checks that each upload reached storage with the expected
 * metadata, then signs in as the other account and checks that both arrive with the same URLs.
 * video() writes an MP4 and gives Robolectric's retriever its size, length and first frame.
 * openEntry opens the selector from the chat's "+" panel. Robolectric only records activity starts
 * and results, so drainStarted and handBack deliver them by hand. On the photo path the output Uri
 * must be fed with JPEG bytes before the camera's result is returned.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.luck.picture.lib.PictureSelectorActivity;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.VideoMessageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

/** Job 19: a video picked from the album and a photo taken with the camera are uploaded, sent, received. */
@RunWith(RobolectricTestRunner.class)
public class CameraAndVideoTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void albumVideoAndCameraPhotoAreUploadedSentAndReceived() throws Exception {
        host = new AppHost();
        MediaChat chat = new MediaChat(host, "c1").friends();
        File clip = video(new File(host.app.getExternalFilesDir(null), "Movies/clip.mp4"));
        // Both media-read permissions are granted before the album opens, so the selector can list
        // images and videos.
        shadowOf(host.app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        ChatFragment bob = chat.openChat(chat.uidA);

        PictureSelectorActivity album = (PictureSelectorActivity) openEntry(bob, bob.getString(R.string.album));
        RecyclerView grid = (RecyclerView) AppHost.find(album.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // The tap below goes to child 1 of the grid, so at least two items are needed. The layout
        // that follows gives the grid children to click.
        assertTrue("the album lists the video", host.waitFor(() -> grid.getAdapter().getItemCount() >= 2, 5000));
        AppHost.layout(album.getWindow().getDecorView());
        grid.getChildAt(1).performClick();
        AppHost.find(album.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("完成")).performClick();
        handBack(bob, album);
        // Type 1010 is the video row. Its upload and send are given 30 s to reach NORMAL status.
        assertTrue("video sent", host.waitFor(() -> Media.last(bob, 1010) != null
                && Media.last(bob, 1010).message.msgStatus == MessageStatus.NORMAL, 30000));
        VideoMessageContent video = (VideoMessageContent) Media.last(bob, 1010).message.content;
        assertTrue("video uploaded", Media.stored(video.oriUrl));
        // Width 320 and duration 2000 match the metadata that video() handed to the retriever.
        assertEquals(320, video.width);
        assertEquals(2000, video.duration);
        assertTrue("preview uploaded", Media.stored(com.talvetra.base.alioss.OssUtils.getObjectURL(video.previewKey)));

        // the camera app the device has: it writes the photo where the picker asks
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Shoot");
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // selector finds a camera to start.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter takes = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(camera, takes);
        PictureSelectorActivity shooter = (PictureSelectorActivity) openEntry(bob, "拍照");
        Intent capture = null; // the camera app the picker asked a result of (the record keeps older asks too)
        // Drains every recorded request for a result, and the last capture intent among them wins.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
                (next = shadowOf(shooter).getNextStartedActivityForResult()) != null; ) {
            capture = MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()) ? next.intent : capture;
        }
        assertNotNull("camera app asked", capture);
        drainStarted(capture);
        // The selector picked where the photo goes. Registering an 80x60 JPEG at that Uri is what
        // makes the width check of 80 below hold.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFFC03050);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(host.app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
        // The result is delivered to the selector as if the camera finished with OK. The data
        // intent is empty because the photo sits at the output Uri.
        shadowOf(shooter).receiveResult(capture, Activity.RESULT_OK, new Intent());
        handBack(bob, shooter);
        assertTrue("photo sent", host.waitFor(() -> Media.last(bob, 1002) != null
                && Media.last(bob, 1002).message.msgStatus == MessageStatus.NORMAL, 30000));
        ImageMessageContent photo = (ImageMessageContent) Media.last(bob, 1002).message.content;
        assertTrue("photo uploaded", Media.stored(photo.oriUrl));
        assertEquals("the camera's photo", 80, photo.width);

        // Receipt is checked by signing in as the other account on the same host and opening its
        // chat with the sender.
        chat.logOut();
        chat.logInAs(chat.a);
        ChatFragment ann = chat.openChat(chat.uidB);
        assertTrue("received", host.waitFor(() -> Media.last(ann, 1010) != null && Media.last(ann, 1002) != null, 20000));
        assertEquals(video.oriUrl, ((VideoMessageContent) Media.last(ann, 1010).message.content).oriUrl);
        assertEquals(photo.oriUrl, ((ImageMessageContent) Media.last(ann, 1002).message.content).oriUrl);
        // Laying out the window lets isShown reflect whether the video preview row is really
        // displayed.
        AppHost.layout(ann.getActivity().getWindow().getDecorView());
        assertNotNull("video row shown", AppHost.find(ann.getView(), v -> v.getId() == R.id.iv_video_preview
                && v.isShown()));
    }

    /** A 2 s 320x240 clip written by Android's muxer; the host's retriever is told what it holds. */
    private static File video(File file) throws Exception {
        // On a fresh host the Movies directory may not exist yet.
        file.getParentFile().mkdirs();
        MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240));
        muxer.start();
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Twenty samples at 100 ms steps give timestamps from 0 to 1.9 s, and only the first
        // sample is flagged as a key frame. Width, height and length reach the app through the
        // retriever metadata set below.
        for (int i = 0; i < 20; i++) {
            // The colour changes with i. i*12 is at most 228 for i=19, so the shifted value stays
            // inside the green byte.
            frame.eraseColor(0xFF000000 | (i * 12 << 8));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, bytes.size(), i * 100_000L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(bytes.toByteArray()), info);
        }
        muxer.stop();
        muxer.release();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        frame.eraseColor(0xFF2060A0);
        // A frame at time 0 is registered, so a retriever asked for that time has an image to
        // return.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, frame);
        return file;
    }

    /** Taps an entry of the chat's "+" panel that opens the picture selector. */
    private Activity openEntry(ChatFragment chat, String title) throws Exception {
        // Opens the "+" panel and lays it out, so the entry can be found by its label. The
        // clickable item is the label's parent.
        chat.getView().findViewById(R.id.extImageView).performClick();
        host.idle();
        AppHost.layout(chat.getActivity().getWindow().getDecorView());
        View entry = AppHost.find(chat.getActivity().getWindow().getDecorView(), v -> v instanceof TextView
                && title.contentEquals(((TextView) v).getText()));
        ((View) entry.getParent()).performClick();
        PictureSelectorActivity picker = host.waitForActivity(PictureSelectorActivity.class, 5000);
        assertNotNull("picture selector", picker);
        return picker;
    }

    /** The camera app is shown by the device; the app's own screens started meanwhile stay due to the host. */
    private void drainStarted(Intent capture) {
        java.util.List<Intent> others = new java.util.ArrayList<>();
        // Every queued start is taken off the record. Only explicit intents that are not the
        // capture intent itself are kept, and the identity test drops that capture intent.
        for (Intent i; (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i != capture) {
                others.add(i);
            }
        }
        for (Intent i : others) {
            // The kept screens are started from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            host.app.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The picker answers; its result goes to the chat screen that asked. */
    private void handBack(ChatFragment chat, Activity picker) throws Exception {
        // The selector finishing is the sign that its result code and result intent have been set.
        assertTrue("picked", host.waitFor(picker::isFinishing, 10000));
        // The result goes to the chat activity under the selector's own starting intent, so the
        // chat's pending request for a result is matched.
        shadowOf(chat.getActivity()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }
}
