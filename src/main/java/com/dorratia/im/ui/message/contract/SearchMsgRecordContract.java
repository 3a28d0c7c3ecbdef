/*
 * Declares the message-record search MVP pair: the presenter loads local text messages by session
 * id, direction and source id, and the view takes the list together with a next-page flag.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.lib_im.model.Message;

import java.util.List;

public class SearchMsgRecordContract {
    public interface View extends BaseMvpContract.IVIew {
        void setLocalTextMessageList(List<Message>list, boolean isnextPage);
    }

    public interface Presenter extends BaseMvpContract.IPresent {
        void getLocalTextMessageList(String sessionId, String direct, String sourceId);
    }
}
