package com.talvetra.base.web.dsbridge;

/**
 * Receives what a JavaScript handler called from the app returned.
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
