/*
 * Has no constructor, so callers assign the public message and topic fields directly.
 */
package com.talvetra.base.event;

import com.talvetra.lib_im.model.Message;

/**
 * Description : 分享图片前往转发
 */
public class ShareMessageEvent {
    public Message message;
    public String topic;

}
