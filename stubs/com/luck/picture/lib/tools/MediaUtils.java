// Stand-in for PictureSelector (the fork's MediaUtils): video dimensions.
package com.luck.picture.lib.tools;

import android.media.MediaMetadataRetriever;

public class MediaUtils {

    /** @return {width, height} as displayed (rotation applied), {0, 0} when unknown */
    public static int[] getVideoSizeForUrl(String url) {
        int[] size = new int[2];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean swap = rotation == 90 || rotation == 270;
            size[0] = swap ? height : width;
            size[1] = swap ? width : height;
        } catch (RuntimeException e) {
            // unreadable file: size stays unknown
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        return size;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
