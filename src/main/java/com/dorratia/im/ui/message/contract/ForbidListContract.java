/*
 * Declares the forbid-list screen's view and presenter types; the view adds nothing to the base
 * view type.
 */
package com.dorratia.im.ui.message.contract;

import androidx.recyclerview.widget.RecyclerView;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class ForbidListContract {
    public interface IView extends BaseMvpContract.IVIew {
    }


    /**
     * IPresent does not extend BaseMvpContract.IPresent, so it carries only the four methods
     * declared here.
     */
    public interface IPresent {
        /**
         * 初始化R
         *
         * @param rv
         */
        void initRv(RecyclerView rv);

        void getList();

        /**
         * 解禁用户
         *
         * @param userId
         */
        void unForbid(String userId, int position);

        /**
         * 搜索用户
         *
         * @param word
         */
        void searchMember(String word);

    }
}
