package com.talvetra.lib_im.model;

/**
 * Whether a message was sent by the logged-in user or received. Message parcels carry the
 * ordinal, so the order of the constants must not change.
 */
public enum MessageDirection {
    Send,
    Receive
}
