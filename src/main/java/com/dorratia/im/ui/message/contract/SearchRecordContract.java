/*
 * Declares a record search MVP pair whose presenter pages messages from an anchor Message, a
 * direction string, a message id, a page size and a sync flag. The view takes the list and a
 * next-page flag.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.lib_im.model.Message;

import java.util.List;

public class SearchRecordContract {
    public interface View extends BaseMvpContract.IVIew {
        void setMessageList(List<Message>list, boolean isnextPage);
    }

    public interface Presenter extends BaseMvpContract.IPresent {
        void getMessageList(Message createTime, String direct, String svrMsgId, int pageSize, boolean isAutoSync);
    }
}
