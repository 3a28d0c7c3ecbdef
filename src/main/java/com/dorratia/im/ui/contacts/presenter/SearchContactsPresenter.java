/*
 * Searches the local contacts and groups whose names match a query and gives the view one combined
 * list. The contact query and the group query each run on an IO thread. Each result is mapped into
 * SelectChatBean rows that start with a section title row, and zip joins the two lists through
 * mergeSessionLists so contacts come before groups. The merged list reaches the view on the main
 * thread. searchDisposable keeps only the latest search: each new query disposes the previous
 * subscription before it starts.
 */
package com.dorratia.im.ui.contacts.presenter;

import android.text.TextUtils;

import com.blankj.utilcode.util.CollectionUtils;
import com.talvetra.base.bean.SelectChatBean;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.contract.SearchContactsContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchContactsPresenter extends BaseMvpPresent<SearchContactsContract.View>
        implements SearchContactsContract.Present {

    /**
     * Serves as the context for both database queries and as the source of the section title
     * strings.
     */
    private RxAppCompatActivity activity;
    /**
     * Holds the subscription of the latest search so the next call can cancel it.
     */
    private Disposable searchDisposable;

    public SearchContactsPresenter(RxAppCompatActivity activity, SearchContactsContract.View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void getContactsSession(String session) {
        // An empty query skips the database entirely and clears the view with an empty list.
        if (TextUtils.isEmpty(session)) {
            if (mvpView != null) {
                mvpView.getContactsSessionSuccess(Collections.emptyList());
            }
            return;
        }

        // Cancels a still-running earlier search, so a slower old query cannot deliver its rows
        // after a newer one.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
       // zip emits only once both sources have emitted, pairing their first lists. If either
       // source completes without emitting, no result reaches the view.
       Observable.zip(
                ContactsHelper.getInstance()
                        .getContactsMatchName(activity, session)
                        .subscribeOn(Schedulers.io())
                        .map(this::convertContacts),
                GroupHelper.getInstance()
                        .getGroupsMathName(activity, session)
                        .subscribeOn(Schedulers.io())
                        .map(this::convertGroups),
               SearchContactsPresenter::mergeSessionLists
        )
               .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<List<SelectChatBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored here, rather than from the return value, so a later call can
                        // dispose it. It is also passed to the base presenter's addDisposable.
                        searchDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<SelectChatBean> value) {
                        deliverResults(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void deliverResults(List<SelectChatBean> value) {
                        if (mvpView != null) {
                            mvpView.getContactsSessionSuccess(value);
                        }
                    }
                });


    }

    /**
     * Returns an empty list when the input is null or empty. Otherwise it returns a new ArrayList
     * with a "contacts" title row followed by one row per contact, so three contacts give four
     * rows.
     */
    private List<SelectChatBean> convertContacts(List<Contacts> beans) throws Exception {
        List<SelectChatBean> list;
        if (CollectionUtils.isEmpty(beans)) {
            return Collections.emptyList();
        } else {
            list = new ArrayList<>(beans.size());
            list.add(new SelectChatBean(activity.getString(R.string.contacts)));
            for (Contacts contacts : beans) {
                SelectChatBean chatBean = new SelectChatBean();
                SessionListResponse sessionListResponse = new SessionListResponse();
                UserInfoResponse userInfoBean = contacts.userInfo;
                sessionListResponse.topic = contacts.topic;
                // The session name prefers the remark name and falls back to the nickname.
                sessionListResponse.sessionName = TextUtils.isEmpty(userInfoBean.remarkname) ? userInfoBean.nickName : userInfoBean.remarkname;
                sessionListResponse.portrait = userInfoBean.portrait;
                sessionListResponse.receiveId = userInfoBean.userId;
                // A userId equal to the literal "999999" gets session type 5, and every other user
                // gets 2. userId must be non-null because equals is called on it.
                sessionListResponse.sessionType = userInfoBean.userId.equals("999999") ?
                        5 : 2;
                sessionListResponse.sessionKey = IMUtils.getSessionId(userInfoBean.userId);

                // remarkname always holds the same name as sessionName. nickname is filled only
                // when a separate remark exists, and is blank otherwise.
                if (TextUtils.isEmpty(userInfoBean.remarkname)) {
                    chatBean.remarkname = userInfoBean.nickName;
                    chatBean.nickname = "";
                } else {
                    chatBean.remarkname = userInfoBean.remarkname;
                    chatBean.nickname = userInfoBean.nickName;
                }
                chatBean.session = sessionListResponse;
                list.add(chatBean);
            }
        }
        return list;
    }

    /**
     * Returns an empty list when there are no groups. Otherwise it returns a "group" title row
     * followed by one row per group. Each row gets session type 3, and its topic and session key
     * are derived from groupId through IMUtils.
     */
    private List<SelectChatBean> convertGroups(List<GroupListResponse> groupListBeans)
            throws Exception {
        List<SelectChatBean> list;
        if (CollectionUtils.isEmpty(groupListBeans)) {
            return Collections.emptyList();
        } else {
            list = new ArrayList<>(groupListBeans.size());
            list.add(new SelectChatBean(activity.getString(R.string.group)));
            for (GroupListResponse groupListResponse : groupListBeans) {
                GroupListResponse.GroupInfoBean groupInfoBean = groupListResponse.groupInfo;
                SelectChatBean chatBean = new SelectChatBean();
                SessionListResponse sessionListResponse = new SessionListResponse();
                sessionListResponse.topic = IMUtils.getGroupMsgTopic(groupInfoBean.groupId);
                sessionListResponse.sessionName = groupInfoBean.groupName;
                sessionListResponse.portrait = groupInfoBean.portrait;
                sessionListResponse.receiveId = groupInfoBean.groupId;
                sessionListResponse.sessionType = 3;
                sessionListResponse.sessionKey = IMUtils.getGroupMsgSessionId(groupInfoBean.groupId);
                chatBean.remarkname = groupInfoBean.groupName;
                chatBean.session = sessionListResponse;
                list.add(chatBean);
            }
        }
        return list;
    }

    /**
     * Appends the groups to the contacts list in place. This works because a non-empty list from
     * the convert methods is a fresh ArrayList, and the immutable emptyList is returned directly
     * rather than added to. For example, two contacts and one group give five rows: the contacts
     * title, c1, c2, the group title, and g1.
     */
    private static List<SelectChatBean> mergeSessionLists(List<SelectChatBean> sessionOne,
                                          List<SelectChatBean> sessionTwo) throws Exception {
        if (CollectionUtils.isEmpty(sessionOne) && CollectionUtils.isEmpty(sessionTwo)) {
            return Collections.emptyList();
        } else if (CollectionUtils.isEmpty(sessionOne)) {
            return sessionTwo;
        } else if (CollectionUtils.isEmpty(sessionTwo)) {
           return sessionOne;
        } else {
            sessionOne.addAll(sessionTwo);
            return sessionOne;
        }
    }
}
