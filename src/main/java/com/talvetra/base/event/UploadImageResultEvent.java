/*
 * Upload outcome flag with an optional image address.
 */
package com.talvetra.base.event;

/**
 * 上传图片
 */

public class UploadImageResultEvent {
    public boolean uploadResult; //上传结果
    public String imgUrl; //上传成功的图片地址

    /**
     * Leaves imgUrl null; only the two-argument constructor fills it.
     */
    public UploadImageResultEvent(boolean uploadResult) {
        this.uploadResult = uploadResult;
    }

    public UploadImageResultEvent(boolean uploadResult, String imgUrl) {
        this.uploadResult = uploadResult;
        this.imgUrl = imgUrl;
    }
}
