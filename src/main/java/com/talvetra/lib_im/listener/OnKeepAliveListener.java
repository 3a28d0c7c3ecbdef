/*
 * Single no-argument callback; the implementer performs the actual keep-alive send.
 */
package com.talvetra.lib_im.listener;

/**
 * 发送保活事件
 **/
public interface OnKeepAliveListener {
    void onSendKeepAlive();
}
