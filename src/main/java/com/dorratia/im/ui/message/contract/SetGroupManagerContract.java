/*
 * Declares the group manager screen's MVP pair. The view only toggles a loading dialog, while the
 * presenter sets up the list and grants or revokes manager status.
 */
package com.dorratia.im.ui.message.contract;

import androidx.recyclerview.widget.RecyclerView;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class SetGroupManagerContract {
    public interface View extends BaseMvpContract.IVIew {
        /**
         * The single view method takes a boolean, so one callback both shows and hides the dialog.
         */
        void showLoadingDialog(boolean isShow);
    }

    public interface Present extends BaseMvpContract.IPresent {
        /**
         * 设置成功或者取消管理员
         * @param roomId
         * @param isSetUp
         * @param userId
         */
        void setManager(String roomId, boolean isSetUp, String userId, boolean isShowloading, int position);
        /**
         * 初始化R
         *
         * @param rv
         */
        void initRv(RecyclerView rv);
    }
}
