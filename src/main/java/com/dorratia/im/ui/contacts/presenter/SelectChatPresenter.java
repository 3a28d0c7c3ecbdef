/*
 * Supplies the chat-picker view with recent conversations, a name search over contacts and groups,
 * and a refreshed user profile. getRecentChat reads every stored session on an IO thread and sorts
 * it there with IMUtils.sortDescSessionList. On the main thread it trims the list to
 * RECENT_SESSION_LIMIT and wraps it in SelectChatBean rows under a title row.
 * getFriendsAndGroupsSession runs the two name queries in parallel, converts them, and zips them
 * into one list, cancelling any earlier search through searchDisposable. updateUserInfo fetches a
 * profile through ApiUtils, stores it with UserInfoHelper, and then passes it to the view, or
 * passes null on failure.
 */
package com.dorratia.im.ui.contacts.presenter;

import android.text.TextUtils;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.SelectChatBean;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.contract.SelectChatContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectChatPresenter extends BaseMvpPresent<SelectChatContract.View> implements SelectChatContract.Present {

    /**
     * Serves as the context for the database and API calls and as the source of the section title
     * strings.
     */
    private RxAppCompatActivity activity;
    /**
     * Only the friends-and-groups search uses this. getRecentChat keeps no handle for cancelling.
     */
    private Disposable searchDisposable;

    /**
     * Caps the recent list at 30 sessions, so the view receives at most 31 rows counting the title
     * row.
     */
    public static final int RECENT_SESSION_LIMIT = 30;

    public SelectChatPresenter(RxAppCompatActivity activity, SelectChatContract.View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void getRecentChat() {
        // doOnNext sits before observeOn, so the sort runs on the IO thread and reorders the list
        // in place before it reaches the main thread.
        ConversationsHelper.getInstance()
                .getAllSessionList(activity)
                .subscribeOn(Schedulers.io())
                .doOnNext(SelectChatPresenter::sortSessionsDesc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<List<SessionListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<SessionListResponse> value) {
                        deliverRecentChat(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void deliverRecentChat(List<SessionListResponse> value) {
                        // An empty or null result returns without calling the view, so whatever
                        // the view already shows stays unchanged.
                        if (CollectionUtils.isEmpty(value)) {
                            return;
                        }

                        // Trimming happens after sorting, so with 45 sessions the first 30 in
                        // sorted order are kept. subList is a view over the sorted list, not a
                        // copy.
                        if (value.size() > RECENT_SESSION_LIMIT) {
                            value = value.subList(0, RECENT_SESSION_LIMIT);
                        }

                        // The extra slot is for the "recent chat" title row added first.
                        List<SelectChatBean> result = new ArrayList<>(value.size() + 1);
                        result.add(new SelectChatBean(activity.getString(R.string.recent_chat)));
                        for (SessionListResponse session : value) {
                            SelectChatBean bean = new SelectChatBean();
                            // Overwrites topic with sessionKey on the very objects returned by the
                            // helper, so each session passed on carries its key in topic.
                            session.topic = session.sessionKey;
                            bean.session = session;
                            bean.remarkname = session.sessionName;
                            result.add(bean);
                        }

                        if (mvpView != null) {
                            mvpView.getRecentChatSuccess(result);
                        }
                    }
                });
    }

    /**
     * Wraps the sort as a method reference for doOnNext. doOnNext ignores return values, so the
     * sort has to work in place.
     */
    private static void sortSessionsDesc(List<SessionListResponse> sessions) throws Exception {
        IMUtils.sortDescSessionList(sessions);
    }

    @Override
    public void getFriendsAndGroupsSession(String session) {
        // An empty query clears the view with an empty list and runs no database query.
        if (TextUtils.isEmpty(session)) {
            if (mvpView != null) {
                mvpView.getFriendsAndGroupsSessionSuccess(Collections.emptyList());
            }
            return;
        }

        // Disposes a search still in flight, so its late result cannot replace the rows of the
        // newer query.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
           searchDisposable.dispose();
        }
        // zip waits for one list from each source and passes the pair to mergeSessionLists.
        // Contacts therefore always precede groups in the delivered list.
        Observable.zip(
                ContactsHelper.getInstance()
                        .getContactsMatchName(activity, session)
                        .subscribeOn(Schedulers.io())
                        .map(this::convertContacts),
                GroupHelper.getInstance()
                        .getGroupsMathName(activity, session)
                        .subscribeOn(Schedulers.io())
                        .map(this::convertGroups),
                SelectChatPresenter::mergeSessionLists
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<List<SelectChatBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the next search can dispose it, and also handed to the base
                        // presenter's addDisposable.
                        searchDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(List<SelectChatBean> value) {
                        deliverFriendsAndGroups(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void deliverFriendsAndGroups(List<SelectChatBean> value) {
                        if (mvpView != null) {
                            mvpView.getFriendsAndGroupsSessionSuccess(value);
                        }
                    }
                });

    }

    /**
     * Null or empty input yields an empty list. Otherwise it yields a new ArrayList with a
     * "contacts" title row and then one row per contact. A contact whose userId is "999999" gets
     * session type 5, and the rest get 2.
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
                sessionListResponse.sessionKey = IMUtils.getSessionId(userInfoBean.userId);
                // Remark name first, nickname as the fallback. The same choice decides remarkname
                // and nickname below.
                sessionListResponse.sessionName = TextUtils.isEmpty(userInfoBean.remarkname) ? userInfoBean.nickName : userInfoBean.remarkname;
                sessionListResponse.portrait = userInfoBean.portrait;
                sessionListResponse.receiveId = userInfoBean.userId;
                sessionListResponse.sessionType = userInfoBean.userId.equals("999999") ?
                        5 : 2;

                // Without a remark, the nickname becomes remarkname and nickname is blanked. With
                // a remark, the two are kept apart.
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
     * Yields an empty list when there are no groups. Otherwise it yields a "group" title row plus
     * one type-3 row per group, with topic and session key built from groupId by IMUtils.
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
                sessionListResponse.sessionKey = IMUtils.getGroupMsgSessionId(groupInfoBean.groupId);
                sessionListResponse.sessionName = groupInfoBean.groupName;
                sessionListResponse.portrait = groupInfoBean.portrait;
                sessionListResponse.receiveId = groupInfoBean.groupId;
                sessionListResponse.sessionType = 3;
                chatBean.remarkname = groupInfoBean.groupName;
                chatBean.session = sessionListResponse;
                list.add(chatBean);
            }
        }
        return list;
    }

    /**
     * Both inputs come from the convert methods, so a non-empty one is a mutable ArrayList and
     * addAll on sessionOne is allowed. Empty inputs resolve to emptyList or to the other list
     * without any mutation.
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

    /**
     * The view receives either the fetched profile or null, so it is updated in both outcomes.
     */
    @Override
    public void updateUserInfo(String userId) {
        ApiUtils.getUserInfo(activity, userId, new DefaultObserver<BaseResponse<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseResponse<UserInfoResponse> response) {
                // A success response with no data stores nothing and leaves the view untouched.
                if (response.getData() == null) {
                    return;
                }
                // Saves the profile locally with UserInfoHelper before notifying the view, so the
                // stored copy is current when the view reacts.
                UserInfoHelper.getInstance().insertContact(Utils.getApp(), response.getData());
                if (mvpView != null) {
                    mvpView.setUserInfo(response.getData());
                }
            }

            @Override
            public void onFail(BaseResponse<UserInfoResponse> response) {
                // Keeps DefaultObserver's own failure handling, then passes null so the view
                // learns the fetch failed.
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.setUserInfo(null);
                }
            }
        });
    }
}
