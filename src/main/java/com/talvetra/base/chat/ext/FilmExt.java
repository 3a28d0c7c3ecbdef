/*
 * Contributes a video-recording entry to the conversation panel. Tapping it opens the
 * PictureSelector camera in video mode with a WeChat-style theme, a custom up/down window
 * animation and Glide as the image engine, and requests the result with code 188. This class's
 * onActivityResult is empty, so the recorded video is not handled here.
 */
package com.talvetra.base.chat.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talvetra.base.chat.annotation.ExtContextMenuItem;
import com.talvetra.base.chat.ext.core.ConversationExt;
import com.talvetra.lib_im.R;
import com.talvetra.lib_im.picselector.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

/**
 * 录像
 */
public class FilmExt extends ConversationExt {
    @Override
    public int iconResId() {
        return R.drawable.icon_take_film;
    }

    @Override
    public String title(Context context) {
        return "录像";
    }

    @Override
    public int priority() {
        return 100;
    }

    @ExtContextMenuItem(title = "录像")
    public void film(View itemView, Activity activity) {
        PictureSelectorUIStyle selectorUIStyle = PictureSelectorUIStyle.ofNewStyle();//选择器风格样式
        PictureWindowAnimationStyle animationStyle = PictureWindowAnimationStyle.ofCustomWindowAnimationStyle(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);//动画效果
        // openCamera with ofVideo limits capture to video. In multiple mode, selection runs from 0
        // to 9 items and up to 9 videos. isEnableCrop(false) and isCompress(false) leave cropping
        // and compression off, whatever the crop ratio and quality values say.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofVideo())
                .theme(R.style.picture_WeChat_style)
                .setPictureUIStyle(selectorUIStyle)
                .setPictureWindowAnimationStyle(animationStyle)
                .maxSelectNum(9)
                .isUseCustomCamera(false)
                .isGif(true)
                .isWeChatStyle(true)
                .isDoodle(false)
                .minSelectNum(0)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .isPreviewImage(true)
                .isCamera(true)
                .isEnableCrop(false)
                .isCompress(false)
                .isOriginalImageControl(true)
                .synOrAsy(false)
                .queryMaxFileSize(20)
                .imageEngine(GlideEngine.createGlideEngine())
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .isWithVideoImage(true)
                .maxVideoSelectNum(9)
                .forResult(188);
    }

    /**
     * Request code 188 from film() is not checked here, so nothing in this class sends or stores
     * the recorded clip.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
