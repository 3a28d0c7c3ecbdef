/*
 * Declares the media search screen's types: a generic IRecyclerView view that can also open a
 * viewer from a TransferConfig, and a presenter that loads media by session id.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.activity.IRecyclerView;
import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.hitomi.tilibrary.transfer.TransferConfig;

public class SearchMediaContract {
    public interface View<T> extends IRecyclerView<T> {
        void pictureAndVideoViewer(TransferConfig config);
    }

    /**
     * This interface is named Presenter, not Present as in most sibling contracts.
     */
    public interface Presenter extends BaseMvpContract.IPresent {
        void getLocalMediaMessageList(String sessionId);
    }
}
