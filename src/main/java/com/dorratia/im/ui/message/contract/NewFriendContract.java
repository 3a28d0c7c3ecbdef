/*
 * Declares the new-friend list screen's types: a generic view that only inherits IRecyclerView<T>,
 * and a presenter with one fetch that takes no arguments.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.activity.IRecyclerView;
import com.talvetra.base.mvp.contract.BaseMvpContract;

public class NewFriendContract {
    public interface View<T> extends IRecyclerView<T> {

    }

    public interface Present extends BaseMvpContract.IPresent {
        void getNewFriendList();
    }
}
