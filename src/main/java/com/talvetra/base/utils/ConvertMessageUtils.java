/*
 * Turns a list of IM messages into UI message wrappers. It skips null items, optionally skips
 * messages with null content, and drops messages by display type and, for one session type, by
 * message type.
 */
package com.talvetra.base.utils;

import com.talvetra.base.bean.UIMessage;
import com.talvetra.lib_im.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ConvertMessageUtils {
    public static List<UIMessage> getUIMessage(int sessionType, List<Message> messageList, boolean clearHasContent) {
        if (messageList == null || messageList.size() == 0) {
            // Null or empty input returns null, not an empty list. A non-empty list whose items
            // are all skipped returns an empty list.
            return null;
        }
        List<UIMessage> uiMessages = new ArrayList<>(messageList.size());
        for (int i = 0; i < messageList.size(); i++) {
            Message item = messageList.get(i);
            // With clearHasContent false, messages with null content are still wrapped.
            if (item == null || (clearHasContent && item.content == null)) {
                continue;
            }
            // displayType 2 is dropped for every session type. Session type 5 also drops msgType 1011.
            if (sessionType == 5) {
                if (item.displayType != 2 && item.msgType != 1011) {
                    uiMessages.add(new UIMessage(item));
                }
            } else {
                if (item.displayType != 2) {
                    uiMessages.add(new UIMessage(item));
                }
            }
        }
        return uiMessages;
    }
}
