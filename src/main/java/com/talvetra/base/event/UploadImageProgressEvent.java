/*
 * Mutable progress record: an optional message plus the bytes done and the total bytes, all
 * readable and replaceable through getters and setters.
 */
package com.talvetra.base.event;

import com.talvetra.lib_im.model.Message;

/**
 * Description : 更新图片上传进度事件
 */

public class UploadImageProgressEvent {
    private Message message;
    /**
     * Sizes are stored as given, without range checks; for example, currentSize 50 with totalSize
     * 200 means a quarter is done.
     */
    private long currentSize;
    private long totalSize;

    public UploadImageProgressEvent(Message message, long currentSize, long totalSize) {
        this.message = message;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    /**
     * Leaves message null, so getMessage returns null until setMessage is called.
     */
    public UploadImageProgressEvent(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
