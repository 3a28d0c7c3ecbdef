// Stand-in for transferee (the app's fork): a video page; the file comes from the config's
// IDecrypt (or the loader) and plays in the page's ExoVideoView.
package com.hitomi.tilibrary.transfer;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.view.image.TransferImage;
import com.hitomi.tilibrary.view.video.ExoVideoView;

import java.io.File;

public class VideoThumbState extends TransferState {

    public VideoThumbState(TransferLayout transfer) {
        super(transfer);
    }

    @Override
    public void prepareTransfer(TransferImage transImage, int position) {
    }

    /**
     * Returns null with no enter animation. Transferee's transferIn returns a TransferImage that
     * animates in from the thumbnail.
     */
    @Override
    public TransferImage transferIn(int position) {
        transfer.displayTransfer();
        return null;
    }

    @Override
    public void transferLoad(final int position) {
        final TransferConfig config = transfer.getTransConfig();
        final ExoVideoView videoView = transfer.transAdapter.getVideoItem(position);
        if (videoView == null) {
            return;
        }
        if (config.getDecrypt() != null) {
            config.getDecrypt().decrypt(position, new IDecryptCallback() {
                @Override
                public void onDecryptSuccess(String filePath) {
                    play(videoView, filePath, position);
                }
            });
        } else if (config.getImageLoader() != null && position < config.getSourceUrlList().size()) {
            config.getImageLoader().loadSource(config.getSourceUrlList().get(position), new ImageLoader.SourceCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onDelivered(int status, File source) {
                    if (status == ImageLoader.STATUS_DISPLAY_SUCCESS && source != null) {
                        play(videoView, source.getAbsolutePath(), position);
                    }
                }
            });
        }
    }

    private void play(final ExoVideoView videoView, final String path, final int position) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                videoView.setSource(path, position == transfer.getTransConfig().getNowThumbnailIndex());
            }
        });
    }

    /**
     * Only pauses the video and returns null. Transferee returns an image that animates back to
     * the thumbnail.
     */
    @Override
    public TransferImage transferOut(int position) {
        ExoVideoView videoView = transfer.transAdapter.getVideoItem(position);
        if (videoView != null) {
            videoView.pause();
        }
        return null;
    }
}
