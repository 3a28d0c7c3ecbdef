/*
 * Callbacks for sharing, storing and deleting selected messages, and for changes in selection
 * state.
 */
package com.talvetra.lib_im.select;

public interface SelectViewListener {
    void shareSelectMessage();

    void storeSelectMessage();

    void deleteSelectMessage();

    void isSelectMessage(boolean isSelect);
}
