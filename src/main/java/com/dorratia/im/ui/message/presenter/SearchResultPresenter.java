/*
 * Loads the link messages or the file messages of one conversation from the local message store
 * and moves the view through its loading, content and empty states. Each public method first shows
 * the loading layout. It then runs the store query on the IO scheduler and delivers the result on
 * the Android main thread. The subscription is registered with addDisposable, leaving its disposal
 * to the base presenter. For either kind of message, a non-empty list becomes content, while an
 * empty list or an error becomes the empty layout.
 */
package com.dorratia.im.ui.message.presenter;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.ui.message.contract.SearchResultContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SearchResultPresenter extends BaseMvpPresent<SearchResultContract.View<Message>> implements SearchResultContract.Presenter {

    public SearchResultPresenter(SearchResultContract.View<Message> mvpView) {
        super(mvpView);
    }


    @Override
    public void getLocalLinkMessageList(String conversationId) {
        mvpView.showLoadingLayout();
        Disposable disposable = MessageHelper.getInstance().getObservableLinkMessageListByUserId(conversationId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLocalLinkListLoaded, this::ignoreLinkError);
        addDisposable(disposable);
    }

    /**
     * A null list returns at once, so the loading layout stays as it was. Otherwise the size and
     * the JSON form of the list are logged before the loading state is dismissed.
     */
    private void onLocalLinkListLoaded(List messageList) throws Exception {
        if (messageList == null)
            return;

        LogUtils.i("devlog", "本地link数据size=" + messageList.size() + ",==" + GsonUtils.toJson(messageList));
        mvpView.dismissLoadingDialog();
        if (messageList.size() != 0) {
            mvpView.showContentLayout();
            mvpView.refreshUI(messageList);
        } else {
            mvpView.showEmptyLayout();
        }
    }

    /**
     * Errors end the loading state and show the empty layout.
     */
    private void ignoreLinkError(Throwable throwable) throws Exception {
        mvpView.dismissLoadingDialog();
        mvpView.showEmptyLayout();
    }

    @Override
    public void getLocalFileMessageList(String conversationId) {
        mvpView.showLoadingLayout();
        Disposable disposable = MessageHelper.getInstance().getObservableFileMessageListByUserId(conversationId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLocalFileListLoaded, this::ignoreFileError);
        addDisposable(disposable);
    }

    private void onLocalFileListLoaded(List messageList) throws Exception {
        if (messageList == null)
            return;

        LogUtils.i("devlog", "本地file数据size=" + messageList.size() + ",==" + GsonUtils.toJson(messageList));
        mvpView.dismissLoadingDialog();
        if (messageList.size() != 0) {
            mvpView.showContentLayout();
            mvpView.refreshUI(messageList);
        } else {
            mvpView.showEmptyLayout();
        }
    }

    /**
     * Same handling as the link error handler, applied to the file query.
     */
    private void ignoreFileError(Throwable throwable) throws Exception {
        mvpView.dismissLoadingDialog();
        mvpView.showEmptyLayout();
    }
}
