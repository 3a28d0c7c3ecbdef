/*
 * Searches the local store for one conversation's text messages, optionally filtered by a keyword,
 * and hands the results to the view on the main thread.
 */
package com.dorratia.im.ui.message.presenter;

import android.text.TextUtils;

import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.ui.message.contract.SearchMsgRecordContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SearchMsgRecordPresenter extends BaseMvpPresent<SearchMsgRecordContract.View> implements SearchMsgRecordContract.Presenter {

    public SearchMsgRecordPresenter(SearchMsgRecordContract.View view) {
        super(view);
    }

    /**
     * The loading layout is shown only for an empty keyword. Every result carries that same
     * empty-keyword flag, so the view can tell a full listing from a keyword search.
     */
    @Override
    public void getLocalTextMessageList(String userId, String targetId,String keyWord) {
        if(TextUtils.isEmpty(keyWord)){
            mvpView.showLoadingLayout();
        }
        // The query runs on an IO thread, and both results and errors are delivered on the main
        // thread.
        addDisposable(MessageHelper.getInstance()
                .getObservableTextMessageListByUserId(userId,targetId,keyWord)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Message>>() {
                    @Override
                    public void accept(List<Message> list) throws Exception {
                        mvpView.dismissLoadingDialog();
                        if(list!=null){
                            LogUtils.i("zjz","本地数据size="+list.size());
                            // A non-empty list is passed as it is. An empty list is passed as
                            // null, and a failed query also passes null, so the view sees a single
                            // no-results case.
                            if (list.size() != 0) {
                                if(mvpView!=null){
                                    mvpView.setLocalTextMessageList(list,TextUtils.isEmpty(keyWord));
                                }
                            } else {
                                if(mvpView!=null){
                                    mvpView.setLocalTextMessageList(null,TextUtils.isEmpty(keyWord));
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(mvpView!=null){
                            mvpView.setLocalTextMessageList(null,TextUtils.isEmpty(keyWord));
                        }
                    }
                }));
    }

}
