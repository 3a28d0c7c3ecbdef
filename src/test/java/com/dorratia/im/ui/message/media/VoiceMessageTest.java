/*
 * Records a 2000 ms WAV clip through Media.record and waits for the voice message (type 1004) to
 * reach NORMAL status. It checks that the clip's oriUrl points to a stored object. Then it logs in
 * as the other user and checks that the received message has the same objectKey. Tapping that
 * message must start playback and leave a local file named by the object key whose bytes equal the
 * recorded clip, which proves the download and decryption.
 */
package com.dorratia.im.ui.message.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.im.AppHost;
import com.talvetra.base.bean.UIMessage;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.VoiceMessageContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: record a voice message, upload it, send it; the receiver plays it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void recordedVoiceIsUploadedSentAndPlayed() throws Exception {
        host = new AppHost();
        MediaChat chat = new MediaChat(host, "v1").friends();
        ChatFragment bob = chat.openChat(chat.uidA);
        // The clip's bytes are read before recording so the final comparison has the original
        // content.
        java.io.File wav = Media.wav(host.app, 2000);
        byte[] recorded = java.nio.file.Files.readAllBytes(wav.toPath());
        Media.record(bob, wav, 2000);
        assertTrue("voice sent", host.waitFor(() -> Media.last(bob, 1004) != null
                && Media.last(bob, 1004).message.msgStatus == MessageStatus.NORMAL, 20000));
        VoiceMessageContent sent = (VoiceMessageContent) Media.last(bob, 1004).message.content;
        assertTrue("uploaded", Media.stored(sent.oriUrl));
        chat.logOut();
        chat.logInAs(chat.a);
        ChatFragment ann = chat.openChat(chat.uidB);
        assertTrue("voice received", host.waitFor(() -> Media.last(ann, 1004) != null, 20000));
        assertEquals(sent.objectKey, ((VoiceMessageContent) Media.last(ann, 1004).message.content).objectKey);
        // the host's player decodes the clip: the shadow player is told its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The same message object is kept because its isPlaying flag is polled after the tap.
        UIMessage voice = Media.last(ann, 1004);
        Media.clickItem(ann, voice, com.dorratia.im.R.id.ll_voice_root);
        assertTrue("playing", host.waitFor(() -> voice.isPlaying, 10000));
        // The played file is found by its object key under the external files directory.
        java.io.File played = Media.find(host.app.getExternalFilesDir(null), sent.objectKey);
        assertArrayEquals("downloaded and decrypted", recorded, java.nio.file.Files.readAllBytes(played.toPath()));
    }
}
