/*
 * Declares a search result screen's types: a generic view that only inherits IRecyclerView<T>, and
 * a presenter with separate file and link loaders, each taking a session id.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.activity.IRecyclerView;
import com.talvetra.base.mvp.contract.BaseMvpContract;

public class SearchResultContract {
    public interface View<T> extends IRecyclerView<T> {

    }

    public interface Presenter extends BaseMvpContract.IPresent {
        void getLocalFileMessageList(String sessionId);
        void getLocalLinkMessageList(String sessionId);
    }
}
