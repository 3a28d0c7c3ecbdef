/*
 * Searches the text messages stored locally for one chat by keyword and lists them in a paged
 * list. A tapped result either opens the chat at that message or, in select mode, forwards it to
 * the session given in the arguments. searchText sets up the list on first use, clears old results
 * and asks the presenter for the first page; later pages are keyed by the last row's received
 * timestamp, and every batch comes back through setLocalTextMessageList. Forwarding keeps the
 * message in pendingMessage, shows a loading dialog and waits for IMManager send callbacks whose
 * msgId matches. The send listener is registered in onCreate and removed in onDestroy.
 */
package com.dorratia.im.ui.message.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.event.ShareMessageEvent;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.SearchTextResultAdapter;
import com.dorratia.im.ui.message.contract.SearchMsgRecordContract;
import com.dorratia.im.ui.message.presenter.SearchMsgRecordPresenter;
import com.dorratia.im.ui.message.view.SearchKeywordEmptyStatus;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.kingja.loadsir.callback.Callback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 在页面搜索消息
 */
public class SearchMsgResultFragment extends BaseLazyFragment<SearchMsgRecordPresenter>
        implements
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, OnSendMessageListener,SearchMsgRecordContract.View {

    private RecyclerView recyclerView;
    /**
     * When true, tapping a result forwards it to sessionData instead of opening the chat.
     */
    private boolean selectMode;
    private SearchTextResultAdapter adapter;
    /**
     * Chat id used in every presenter query: the group gid for session type 3, the user id for
     * types 2 and 5.
     */
    private String targetId;
    private int sessionType;
    private UserInfoResponse userInfo;
    private GroupInfoResponse groupInfo;
    /**
     * Destination session for forwarding; when it is null, taps in select mode do nothing.
     */
    private SessionListResponse sessionData;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private DeleteDialog deleteDialog;
    /**
     * Message being forwarded; it is replaced by the copy that IMUtils.sendShareMessage returns,
     * and that copy's msgId is what the send callbacks compare against.
     */
    private Message pendingMessage;

    public static SearchMsgResultFragment newInstance(int sessionType, UserInfoResponse userInfo,
                                                      GroupInfoResponse groupInfo,boolean selectMode, SessionListResponse sessionData) {
        SearchMsgResultFragment fragment = new SearchMsgResultFragment();
        // Each value goes in under the same key that initIntentData reads back, so a renamed key
        // must change in both places.
        Bundle bundle = new Bundle();
        bundle.putInt("sessionType",sessionType);
        bundle.putParcelable("userInfo", userInfo);
        bundle.putParcelable("group_info", groupInfo);
        bundle.putBoolean("select",selectMode);
        bundle.putParcelable("parcelableData",sessionData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so send results arrive while this fragment exists.
        IMManager.getInstance().addOnSendMessageListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected SearchMsgRecordPresenter createPresenter() {
        return new   SearchMsgRecordPresenter(this);
    }


    @Override
    public void initIntentData() {
        super.initIntentData();

        Bundle bundle = getArguments();
        if(bundle!=null) {
            this.selectMode = bundle.getBoolean("select", false);
            this.sessionData = bundle.getParcelable("parcelableData");
            this.sessionType = bundle.getInt("sessionType");
            this.userInfo = bundle.getParcelable("userInfo");
            this.groupInfo = bundle.getParcelable("group_info");

            // 3: group session; 2 and 5: sessions with a single user
            switch (sessionType) {
                case 3:
                    targetId = groupInfo.gid;
                    break;
                case 5:
                case 2:
                    targetId = userInfo.userId;
                    break;
            }
        }
    }

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_search_msg_result;
    }

    @Override
    public void initView() {

    }

    @Override
    public Callback getEmptyStatus() {
        return new SearchKeywordEmptyStatus();
    }

    @Override
    public void lazyInit() {

    }

    public void searchText(String keyword) {
        // The list and its adapter are built on the first search only, and getView() must already
        // exist, so this must not run before the view is created.
        if(recyclerView==null) {
            recyclerView = getView().findViewById(R.id.recyclerview);
            if(adapter ==null) {
                adapter = new SearchTextResultAdapter(getContext());
                adapter.setOnItemClickListener(this);
                adapter.setEnableLoadMore(true);
                adapter.setOnLoadMoreListener(this, recyclerView);
            }
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        }
        adapter.setKeyword(keyword);
        // Old results are cleared first, and the null timestamp asks the presenter for the first
        // page.
        adapter.setNewData(null);
        getPresent().getLocalTextMessageList(targetId,keyword,null);
    }

    @Override
    public void setLocalTextMessageList(List<Message> messages,boolean enterAnim) {
        if(messages!=null){
            adapter.addData(messages);
            // A batch smaller than 50 is taken as the last page: 50 rows keep load-more enabled,
            // while 37 rows, or a null batch, end paging.
            if(messages.size()<50) {
                adapter.loadMoreEnd(true);
            }else{
                adapter.loadMoreComplete();
            }
        }else{
            adapter.loadMoreEnd(true);
        }

        // The empty layout shows when the list holds nothing after this batch; the content layout
        // is switched on only when enterAnim is set.
        if(adapter.getData().size()==0){
            showEmptyLayout();
        }else{
            if(enterAnim){
                showContentLayout();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes both dialogs and drops the send listener so that no later send callback reaches
        // this fragment.
        if(deleteDialog!=null){
            deleteDialog.cancel();
            deleteDialog = null;
        }
        hideLoadingDialog();
        IMManager.getInstance().removeSendMessageListener(this);

        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Negative positions are ignored.
        if(position<0){
            return;
        }

        Message message = this.adapter.getItem(position);
        SessionListResponse sessionData = new SessionListResponse();
        if(selectMode){
            showDeleteDialog(message);
        }else{
            // The chat screen's session is rebuilt from the arguments; types 2 and 5 fill the same
            // fields apart from sessionType, and any other type leaves it unfilled.
            if(sessionType ==3){
                sessionData.sessionName = groupInfo.name;
                sessionData.sessionType = 3;
                sessionData.sessionKey = IMUtils.getGroupMsgSessionId(groupInfo.gid);
                sessionData.topic = IMUtils.getGroupMsgTopic(groupInfo.gid);
                sessionData.receiveId = groupInfo.gid;
            }else if(sessionType == 2){
                sessionData.sessionName =userInfo.nickName;
                sessionData.sessionType = 2;
                sessionData.topic = IMUtils.getSingleMsgTopic(userInfo.userId);
                sessionData.sessionKey = IMUtils.getSessionId(userInfo.userId);
                sessionData.receiveId = userInfo.userId;
            }else if(sessionType ==5){
                sessionData.sessionName =userInfo.nickName;
                sessionData.sessionType = 5;
                sessionData.topic = IMUtils.getSingleMsgTopic(userInfo.userId);
                sessionData.sessionKey = IMUtils.getSessionId(userInfo.userId);
                sessionData.receiveId = userInfo.userId;
            }
            // Opens the route with the rebuilt session and the tapped message as parcelable
            // extras.
            ARouter.getInstance().build("/app/activity/searchChat").
                    withParcelable("parcelableData",sessionData)
                    .withParcelable("recordMessage",message)
                    .navigation();

        }

    }

    private void showDeleteDialog(Message message) {
        if(sessionData ==null){
            return;
        }
        pendingMessage = message;
        // The dialog is built once and reused; its onDelete action starts the forward, and the
        // session name it shows is set again on each opening.
        if(deleteDialog ==null){
            deleteDialog = new DeleteDialog(activity, R.layout.dialog_select_chat,R.style.DeleteDialogTheme);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    shareMessage();
                }

                @Override
                public void onCancel() {

                }
            });

        }
        deleteDialog.setContent(sessionData.sessionName);
        deleteDialog.show();
    }
    private void shareMessage() {
        showLoadingDialog2();
        // Keeping the returned message means its msgId is the one the send callbacks match.
        pendingMessage = IMUtils.sendShareMessage(activity,pendingMessage,sessionData);
    }

    @Override
    public void onSendSuccess(Message message,boolean cache) {
        if (this.pendingMessage == null) {
            return;
        }
        // Callbacks about other messages, or arriving before the pending message has a msgId, are
        // ignored.
        if (message == null || TextUtils.isEmpty(this.pendingMessage.msgId)) {
            return;
        }

        // For a matching msgId, cache true counts as a successful forward and cache false is
        // reported as a failure.
        if (this.pendingMessage != null && !TextUtils.isEmpty(this.pendingMessage.msgId) && this.pendingMessage.msgId.equals(message.msgId) && cache) {
            notifyShareSuccess();
        } else if (this.pendingMessage != null && this.pendingMessage.msgId.equals(message.msgId) && !cache) {
            notifyShareFailed();
        }
    }

    @Override
    public void onSendFailed(Message message,int errorCode) {
        if (this.pendingMessage == null) {
            return;
        }
        if (message == null || TextUtils.isEmpty(this.pendingMessage.msgId)) {
            return;
        }

        // Any failure for the pending message hides the loading dialog and shows the failure
        // toast.
        if (this.pendingMessage != null && !TextUtils.isEmpty(this.pendingMessage.msgId) && this.pendingMessage.msgId.equals(message.msgId)) {
            notifyShareFailed();
        }
    }

    private void showLoadingDialog2() {
        // The loading dialog and its text are set up once and reused for later forwards.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setLoadingText(getString(R.string.shareing));
        }
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void notifyShareSuccess() {
        // Posts the destination topic and the sent message on EventBus, then hides the dialog and
        // shows the success toast.
        ShareMessageEvent event =new ShareMessageEvent();
        event.topic = sessionData.topic;
        event.message = pendingMessage;

        EventBus.getDefault().post(event);
        hideLoadingDialog();
        ToastUtils.show(getString(R.string.share_success));
    }


    private void notifyShareFailed() {
        hideLoadingDialog();
        ToastUtils.show( getString(R.string.share_fail));
    }

    @Override
    public void onUploadSuccess(Message message) {

    }

    @Override
    public void onLoadMoreRequested() {
        // The next page uses the keyword held by the adapter and the last row's received
        // timestamp.
        getPresent().getLocalTextMessageList(targetId,adapter.getKeyword(),getLastReceivedTimestamp());
    }

    private String getLastReceivedTimestamp() {
        // Returns the last row's receivedTimestamp as a string, or null when that row is null.
        return adapter.getItem(adapter.getData().size() - 1) == null ? null : String.valueOf(adapter.getItem(adapter.getData().size() - 1).receivedTimestamp);
    }
}
