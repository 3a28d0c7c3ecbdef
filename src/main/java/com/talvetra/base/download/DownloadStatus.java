/*
 * Lifecycle states of a file download: none, running, paused, completed.
 */
package com.talvetra.base.download;

public enum DownloadStatus {
    /**
     * 无下载
     */
    NONE,
    /**
     * 下载中
     */
    DOWNLOADING,
    /**
     * 下载暂停
     */
    PAUSE,
    /**
     * 下载完成
     */
    DOWNLOAD_COMPLETED;
}
