/*
 * Declares the add-friend screen's MVP pair: the presenter takes one search string, and the view
 * receives the result as a SearchUserResponse.
 */
package com.dorratia.im.ui.message.contract;

import com.talvetra.base.mvp.contract.BaseMvpContract;
import com.talvetra.net.http.response.SearchUserResponse;

public class AddFriendContract {
    public interface View extends BaseMvpContract.IVIew {
        void setSearchUserResult(SearchUserResponse response);
    }

    public interface Present extends BaseMvpContract.IPresent {
        void searchUser(String searchCriteria);
    }
}
