// Stand-in for PictureSelector: settings of the picker run being set up / shown (one at a time,
// as in the library), and the result listener of forResult(listener).
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

public final class PictureSelectionConfig {

    private static PictureSelectionConfig instance = new PictureSelectionConfig();

    /** Set by forResult(listener); cleared once the picker has answered. */
    public static OnResultCallbackListener<LocalMedia> listener;

    public int chooseMode = PictureConfig.TYPE_ALL;
    /** openCamera: take a photo / video instead of browsing. */
    public boolean camera;
    public int themeStyleId;
    public PictureSelectorUIStyle uiStyle = PictureSelectorUIStyle.ofNewStyle();
    public PictureWindowAnimationStyle windowAnimationStyle;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int minSelectNum = 0;
    public int maxVideoSelectNum = 1;
    public int imageSpanCount = 4;
    /** Show the take-a-picture tile in the grid. */
    public boolean isCamera = true;
    public boolean isGif;
    public boolean isWithVideoImage;
    public boolean isCompress;
    public int minimumCompressSize = 100;
    /** Largest file listed, in MB; 0 lists all. */
    public float queryMaxFileSize;
    public ImageEngine imageEngine;

    public static PictureSelectionConfig getInstance() {
        return instance;
    }

    public static PictureSelectionConfig getCleanInstance() {
        instance = new PictureSelectionConfig();
        listener = null;
        return instance;
    }
}
