/*
 * Shows media search results as a sectioned grid. Header rows carry a time label, and item rows
 * show a square cover for an image message (msgType 1002) or a video message (msgType 1010). Each
 * cover is looked up as a chat file under the message's session. If a local file exists it is
 * loaded directly; otherwise the OSS object URL and the target path go to the shared file-encrypt
 * helper, whose callback loads the result or a placeholder. That callback is asynchronous and
 * views are recycled, so each bind tags the cover view with the path it expects, and any callback
 * that no longer matches the tag does nothing.
 */
package com.dorratia.im.ui.message.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.entity.SearchMediaEntity;

import java.util.ArrayList;

public class SearchMediaResultAdapter extends BaseSectionQuickAdapter<SearchMediaEntity, BaseViewHolder> {


    /**
     * One decrypt helper, shared by every row of this adapter.
     */
    private IFileEncrypt fileEncrypt = AESFileEncrypt.getInstance();

    public SearchMediaResultAdapter() {
        // Passes the item layout, the section-header layout and an empty starting list.
        super(R.layout.item_search_media, R.layout.item_search_media_section, new ArrayList<>());
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SearchMediaEntity item) {
        helper.setText(R.id.tv_time, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchMediaEntity item) {
        ImageView ivCover = helper.getView(R.id.iv_cover);
        // Fits four square cells per row after removing 54dp from the screen width. Example: a
        // 1080 px screen at density 3 loses 162 px, which leaves 918 / 4 = 229 px per side after
        // integer division.
        int widthAndHeight = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(54f)) / 4;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivCover.getLayoutParams();
        layoutParams.width = widthAndHeight;
        layoutParams.height = widthAndHeight;
        // Any other msgType only gets the resized cell.
        switch (item.t.msgType) {
            case 1002:
                // With BaseViewHolder, setGone(id, false) hides the video badge for images, and
                // case 1010 passes true to show it.
                helper.setGone(R.id.iv_video, false);
                bindImageCover(helper, item.t);
                break;
            case 1010:
                helper.setGone(R.id.iv_video, true);
                bindVideoCover(helper, item.t);
                break;
        }

    }

    private void bindVideoCover(BaseViewHolder holder, Message msg) {
        if (!(msg.content instanceof VideoMessageContent)) {
            return;
        }
        VideoMessageContent videoMessageContent = (VideoMessageContent) msg.content;
        ImageView coverView = holder.getView(R.id.iv_cover);
        String videoPreviewPath = videoMessageContent.previewKey;
        // The local cache location for the preview, built from the session id and the preview key.
        String videoFilePath = UserFileManager.getInstance().getChatFilePathByTopic(mContext, msg.sessionId, videoPreviewPath);
        // The tag records which path this view now expects. Both decrypt callbacks compare against
        // it to discard results meant for a view that has since been bound to another message.
        coverView.setTag(R.id.iv_cover, videoFilePath);
        if (!TextUtils.isEmpty(videoFilePath) && FileUtils.isFileExists(videoFilePath)) {
            ImageLoaderUtil.loadNoCache(videoFilePath, coverView, R.drawable.drawable_search_video_placeholder_default);
        } else if (!TextUtils.isEmpty(videoFilePath)) {
            String previewCover = OssUtils.getObjectURL(videoPreviewPath);
            fileEncrypt.decrypt(mContext, msg, previewCover, videoFilePath, new IFileEncrypt.IDecryptCallback() {
                @Override
                public void decryptSuccess(String filePath) {
                    // The view was rebound while decrypting, so this result belongs to another row
                    // and is ignored.
                    if (!TextUtils.equals(videoFilePath, (String) coverView.getTag(R.id.iv_cover))) {
                        return;
                    }
                    ImageLoaderUtil.loadNoCache(filePath, coverView, R.drawable.drawable_search_video_placeholder_default);
                }

                @Override
                public void decryptFailure(String filePath) {
                    if (!TextUtils.equals(videoFilePath, (String) coverView.getTag(R.id.iv_cover))) {
                        return;
                    }
                    // On failure the default video placeholder is shown in place of a cover.
                    ImageLoaderUtil.loadLocalResource(R.drawable.drawable_search_video_placeholder_default, coverView);
                }
            });
        }
    }

    private void bindImageCover(BaseViewHolder holder, Message msg) {
        if (!(msg.content instanceof ImageMessageContent)) {
            return;
        }
        ImageMessageContent imageMessageContent = (ImageMessageContent) msg.content;
        ImageView coverView = holder.getView(R.id.iv_cover);
        String imagePreviewKey = imageMessageContent.previewKey;
        // For a GIF, the full object key replaces the preview key, so both the local path and the
        // download use the original GIF object.
        if (!TextUtils.isEmpty(imageMessageContent.objectKey) && imageMessageContent.objectKey.endsWith(".gif")) {
            imagePreviewKey = imageMessageContent.objectKey;
        }
        String localPath = UserFileManager.getInstance().getChatFilePathByTopic(mContext, msg.sessionId, imagePreviewKey);
        // Same tag check as for video: the callbacks below act only while this path is still the
        // view's tag.
        coverView.setTag(R.id.iv_cover, localPath);
        if (!TextUtils.isEmpty(localPath) && FileUtils.isFileExists(localPath)) {
            ImageLoaderUtil.loadNoCache(localPath, coverView, R.drawable.drawable_search_image_placeholder_default);
        } else if (!TextUtils.isEmpty(localPath)) {
            String previewImage = OssUtils.getObjectURL(imagePreviewKey);
            fileEncrypt.decrypt(mContext, msg, previewImage, localPath, new IFileEncrypt.IDecryptCallback() {
                @Override
                public void decryptSuccess(String filePath) {
                    if (!TextUtils.equals(localPath, (String) coverView.getTag(R.id.iv_cover))) {
                        return;
                    }
                    ImageLoaderUtil.loadNoCache(filePath, coverView, R.drawable.drawable_search_image_placeholder_default);
                }

                @Override
                public void decryptFailure(String filePath) {
                    if (!TextUtils.equals(localPath, (String) coverView.getTag(R.id.iv_cover))) {
                        return;
                    }
                    ImageLoaderUtil.loadLocalResource(R.drawable.drawable_search_image_placeholder_default, coverView);
                }
            });
        }
    }
}
