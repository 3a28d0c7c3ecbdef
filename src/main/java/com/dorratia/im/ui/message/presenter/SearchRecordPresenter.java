/*
 * Pages through a user's locally stored messages, anchored on the receive time of a given message,
 * and hands each page to the view on the main thread.
 */
package com.dorratia.im.ui.message.presenter;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.ui.message.contract.SearchRecordContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SearchRecordPresenter extends BaseMvpPresent<SearchRecordContract.View> implements SearchRecordContract.Presenter {
    /**
     * Passed to MessageHelper with each page query.
     */
    private RxAppCompatActivity activity;

    public SearchRecordPresenter(RxAppCompatActivity activity, SearchRecordContract.View view) {
        super(view);
        this.activity = activity;
    }

    /**
     * 本地根据receivedTime取数据
     *
     * @param firstMessage
     * @param targetId
     * @param userId
     * @param pageSize
     * @param isFirstPage
     */
    @Override()
    public void getMessageList(Message firstMessage, String targetId, String userId, int pageSize,boolean isFirstPage) {
        // Anchor for the page: the first message's receivedTimestamp as a string, or null when no
        // message is given, because the query takes string arguments.
        String receivedTime = null;
        if (firstMessage != null) {
            receivedTime = String.valueOf(firstMessage.receivedTimestamp);
        }
        // Asks for pageSize messages in the "ahead" direction from the anchor on an IO thread.
        // pageSize is sent as a string, so 20 becomes "20".
        addDisposable(MessageHelper.getInstance()
                .getObservableMessageListByUserId(activity, userId, receivedTime, "ahead", String.valueOf(pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Message>>() {
                    @Override
                    public void accept(List<Message> messageList) throws Exception {
                        if(messageList!=null){
                            LogUtils.i("zjz","本地数据size="+messageList.size()+",=="+GsonUtils.toJson(messageList));
                            // isFirstPage is passed back unchanged with every outcome, including
                            // empty pages and errors.
                            if (messageList.size() != 0 ) {
                                if(mvpView!=null){
                                    mvpView.setMessageList(messageList, isFirstPage);
                                }
                            } else {
                                // An empty page is reported as null, the same as a failed query.
                                if(mvpView!=null){
                                    mvpView.setMessageList(null, isFirstPage);
                                }
                            }
                        }
                    }
                }, throwable -> {
                    if(mvpView!=null){
                        mvpView.setMessageList(null, isFirstPage);
                    }
                }));
    }
}
