/*
 * Lists the message states with explicit numeric codes and converts a code back to its constant.
 */
package com.talvetra.lib_im.model;

import com.talvetra.net.http.utils.LogUtils;

public enum MessageStatus {

    /**
     * 未知
     */
    UNKNOWN (0),

    /**
     * 正常
     */
    NORMAL (1),

    /**
     * 撤回
     */
    RECALL (2),

    /**
     * 删除
     */
    DELETE (3),

    /**
     * 发送中
     */
    SENDING (10),

    /**
     * 发送失败
     */
    FAILED (11),

    /**
     * 正在上传中
     */
    UPLOADING (20),

    //    ============ 阅读标记 ============
    /**
     * 已读
     */
    READED (21),

    /**
     * 未阅读
     */
    NOSENDREAD (22),

    //    ============ 阅后即焚 ============
    /**
     * 阅后即焚
     */
    BURN (23);

    /**
     * The stored code is independent of ordinal(). Message parcels the ordinal, while getValue and
     * status work with these codes.
     */
    private int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a code to its constant through explicit cases rather than the ordinal, so 10 returns
     * SENDING even though its ordinal is 4. An unmatched code such as 5 logs a message and returns
     * null, so callers must handle null.
     */
    public static MessageStatus status(int status) {
        MessageStatus messageStatus = null;
        switch (status) {
            case 0:
                messageStatus = UNKNOWN;
                break;
            case 1:
                messageStatus = NORMAL;
                break;
            case 2:
                messageStatus = RECALL;
                break;
            case 3:
                messageStatus = DELETE;
                break;
            case 10:
                messageStatus = SENDING;
                break;
            case 11:
                messageStatus = FAILED;
                break;
            case 20:
                messageStatus = UPLOADING;
                break;
            case 21:
                messageStatus = READED;
                break;
            case 22:
                messageStatus = NOSENDREAD;
                break;
            case 23:
                messageStatus = BURN;
                break;
            default:
                LogUtils.i("MessageStatus", "转换的status=" + status + "不合法");
                break;
        }
        return messageStatus;
    }
}
