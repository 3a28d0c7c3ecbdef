package com.talvetra.base.chat.ait;

/**
 * Edits AitManager asks the input field to make, and its requests to the chat screen.
 */
public interface AitTextChangeListener {

    /**
     * Insert text at start (length is text.length()).
     */
    void onTextAdd(String text, int start, int length);

    /**
     * Remove the rest of a mention that lost one character: the length - 1 characters from start.
     */
    void onTextDelete(int start, int length);

    /**
     * The picked member is already mentioned; the "@" just typed should go.
     */
    void onSameAitMember();

    /**
     * An "@" was typed; let the user pick the member to mention.
     */
    void openSelectMentionPerson();
}
