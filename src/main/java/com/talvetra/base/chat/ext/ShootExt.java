/*
 * Adds a take-photo entry to the chat extension panel. shoot opens PictureSelector straight into
 * the camera for still images only, with the system camera rather than the library's own. The
 * capture comes back to the host Activity under request code 188, the same code ImageExt uses. The
 * hard-coded title, the take-photo icon and a priority of 100 describe the entry, and
 * ConversationExtManager registers it second.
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
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

public class ShootExt extends ConversationExt {

    /**
     * The annotation title and title() return the same literal text, unlike ImageExt, which reads
     * its label from a resource.
     */
    @ExtContextMenuItem(title = "拍照")
    public void shoot(View v, Activity viewContext) {
        // The style and animation objects are built the same way as in ImageExt, so both entries
        // open and close the selector alike.
        PictureSelectorUIStyle selectorUIStyle = PictureSelectorUIStyle.ofNewStyle();
        PictureWindowAnimationStyle animationStyle = PictureWindowAnimationStyle
                .ofCustomWindowAnimationStyle(R.anim.picture_anim_up_in,
                        R.anim.picture_anim_down_out);
        // openCamera(PictureMimeType.ofImage()) skips the gallery grid and captures photos only.
        // isUseCustomCamera(false) hands capture to the system camera, and isDoodle(false) turns
        // off the doodle editor that ImageExt enables. Because both entries use request code 188,
        // the host Activity cannot tell from the code alone which entry started the request.
        PictureSelector.create(viewContext)
                .openCamera(PictureMimeType.ofImage())// 单独拍照
                .theme(R.style.picture_WeChat_style)//主题样式
                .setPictureUIStyle(selectorUIStyle)
                .setPictureWindowAnimationStyle(animationStyle)// 自定义相册启动退出动画
                .maxSelectNum(9)// 最大图片选择数量
                .isUseCustomCamera(false)// 是否使用自定义相机
                .isGif(true)// 是否显示gif图片
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .isDoodle(false)// 是否支持涂鸦
                .minSelectNum(0)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选
                .isPreviewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isEnableCrop(false)//裁剪
                .isCompress(false)// 是否压缩
                .isOriginalImageControl(true)// 是否显示原图控制按钮
                .synOrAsy(false)//同步true或异步false 压缩
                .queryMaxFileSize(20)// 只查多少M以内的图片、视频、音频  单位M
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(100)// 小于多少kb的图片不压缩
                .withAspectRatio(1,1)//裁剪比例
                .freeStyleCropEnabled(true)//裁剪框支持拖拽
                .circleDimmedLayer(true)//设置圆形裁剪框
                .isWithVideoImage(true)//图片和视频是否可以同选
                .maxVideoSelectNum(9) //视频最大选择数
                .forResult(188);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }



    @Override
    public String title(Context context) {
        return "拍照";
    }

    @Override
    public int iconResId() {
        // The drawable shown for this entry in the panel.
        return R.drawable.icon_take_photo;
    }

    @Override
    public int priority() {
        // This is equal to ImageExt's priority of 100.
        return 100;
    }
}
