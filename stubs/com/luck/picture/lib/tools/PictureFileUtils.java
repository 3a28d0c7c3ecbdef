// Stand-in for PictureSelector (the fork's PictureFileUtils): EXIF rotation of an image file.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.media.ExifInterface;

import java.io.IOException;

public class PictureFileUtils {

    /** @return 0, 90, 180 or 270 */
    public static int readPictureDegree(Context context, String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
