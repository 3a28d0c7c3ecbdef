/*
 * Single callback with no arguments or result; the implementer does the ACL request itself.
 */
package com.talvetra.lib_im.listener;

/**
 * 重连时重新获取ACL
 **/
public interface OnReconnectGetACLListener {
    void reconnectGetACL();
}
