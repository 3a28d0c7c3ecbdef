/*
 * Gives a sectioned search list one row type. The first constructor makes a header row from a flag
 * and a title, and the second makes a content row holding a Message.
 */
package com.dorratia.im.ui.message.entity;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.talvetra.lib_im.model.Message;

public class SearchMediaEntity extends SectionEntity<Message> {
    public SearchMediaEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SearchMediaEntity( Message message) {
        super(message);
    }
}
