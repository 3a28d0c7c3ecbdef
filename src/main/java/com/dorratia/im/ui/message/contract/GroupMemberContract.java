/*
 * Declares the group member screen's view and presenter types; the view adds nothing to the base
 * view type.
 */
package com.dorratia.im.ui.message.contract;

import androidx.recyclerview.widget.RecyclerView;

import com.talvetra.base.mvp.contract.BaseMvpContract;

public class GroupMemberContract {
    public interface IView extends BaseMvpContract.IVIew {
    }

    /**
     * IPresent does not extend BaseMvpContract.IPresent. Its per-member calls take a position
     * alongside the user id or id array.
     */
    public interface IPresent {
        /**
         * 初始化R
         *
         * @param rv
         */
        void initRv(RecyclerView rv);

        /**
         * No group id is passed here, so the presenter has to hold the group identity before this
         * is called.
         */
        void getMemberList();

        /**
         * 设置禁言
         *
         * @param userId
         */
        void forbidUser(String userId, int position);

        /**
         * 解禁用户
         *
         * @param userId
         */
        void unForbidUser(String userId, int position);

        /**
         * 搜索用户
         *
         * @param word
         */
        void searchMember(String word);

        /**
         * 剔除用户
         * @param ids
         * @param position
         */
        void delMember(String[] ids, int position);

    }
}
