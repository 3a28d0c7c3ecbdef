/*
 * Loads the groups saved in the local database and hands them to the view. getGroupInfoData queues
 * the read on the wrapperIO() executor, and the read then posts its result through the
 * mainThread() executor to the view.
 */
package com.dorratia.im.ui.contacts.presenter;

import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.utils.AppExecutors;
import com.dorratia.im.ui.contacts.contract.GroupContactsContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.List;

public class GroupContactsPresenter extends BaseMvpPresent<GroupContactsContract.View> implements GroupContactsContract.Present {

    private RxAppCompatActivity activity;

    /**
     * The activity is kept only as the context given to GroupHelper when the saved groups are
     * read.
     */
    public GroupContactsPresenter(RxAppCompatActivity context, GroupContactsContract.View mvpView) {
        super(mvpView);
        this.activity = context;
    }

    @Override
    public void getGroupInfoData() {
        AppExecutors.getInstance().wrapperIO().execute(() -> loadSavedGroupInfo() );
    }


    /**
     * 加载db里面的群组的信息
     */
    private void loadSavedGroupInfo() {
        // The raw List type means no element type is checked here; the list reaches the view
        // unchanged.
        final List locallist = GroupHelper.getInstance().getSavedGroupInfoList(activity);
        AppExecutors.getInstance().mainThread().execute(() -> updateGroupContacts(locallist));
    }

    /**
     * 更新群组信息
     * @param locallist 群聊信息
     */
    private void updateGroupContacts(List locallist) {
        mvpView.onUpdateGroupContacts(locallist);
    }

}
