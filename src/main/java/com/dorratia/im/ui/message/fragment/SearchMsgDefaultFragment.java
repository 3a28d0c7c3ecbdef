/*
 * Shows the default page of a chat-record search for one session: a header with buttons that open
 * image/video, file and link searches, and a paged list of local messages that can be tapped to
 * share into a target session. newInstance packs the arguments, and initIntentData unpacks them
 * and derives sessionKey. The presenter delivers pages to setMessageList. A tap stores
 * pendingMessage and sends it through IMUtils. The global IMManager send callbacks then match it
 * by msgId to report success or failure.
 */
package com.dorratia.im.ui.message.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.event.ShareMessageEvent;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.base.utils.ConvertMessageUtils;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.SearchDefaultAdapter;
import com.dorratia.im.ui.message.contract.SearchRecordContract;
import com.dorratia.im.ui.message.presenter.SearchRecordPresenter;
import com.dorratia.im.widget.dialog.AssureDialog;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索聊天内容
 */
public class SearchMsgDefaultFragment extends BaseLazyFragment<SearchRecordPresenter> implements BaseQuickAdapter.RequestLoadMoreListener, OnSendMessageListener, SearchRecordContract.View {
    private SearchDefaultAdapter adapter;
    private RxAppCompatActivity activity;
    /**
     * Peer user id for session types 2 and 5, group id for type 3, and null for any other type; it
     * goes to the presenter and to all three search routes.
     */
    private String sessionKey;
    private UserInfoResponse userInfo;
    private GroupInfoResponse groupInfo;
    /**
     * Set through setOnSearchDefaultListener; while it is null the search button does nothing.
     */
    private OnSearchDefaultListener listener;
    private int sessionType;


    @BindView(R.id.tv_search_btn)
    TextView tvSearchBtn;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.ll_search_root)
    LinearLayout llSearchRoot;

    private String searchHint;
    private TextView imageVideoView;
    private TextView fileView;
    private TextView linkView;
    private View headerView;
    //打开其它的聊天框才需要用到
    private boolean select;
    //默认的数据
    private LinearLayout emptyLayout;
    private LoadingDialog loadingDialog;
    private DeleteDialog deleteDialog;
    /**
     * Target session to share into; while it is null, taps never open the share dialog.
     */
    private SessionListResponse sessionData;
    /**
     * Message chosen for sharing; after sendShare it holds the message returned by IMUtils, and
     * the send callbacks compare their msgId against it.
     */
    private Message pendingMessage;

    /**
     * Keys here must match those read in initIntentData; session types 2 and 5 need userInfo and
     * type 3 needs groupInfo, because initIntentData dereferences them.
     */
    public static SearchMsgDefaultFragment newInstance(int sessionType, UserInfoResponse userInfo,
                                                GroupInfoResponse groupInfo, boolean select, SessionListResponse parcelableData) {
        Bundle args = new Bundle();
        args.putInt("sessionType",sessionType);
        args.putParcelable("userInfo", userInfo);
        args.putParcelable("group_info", groupInfo);
        args.putBoolean("select", select);
        args.putParcelable("parcelableData",parcelableData);
        SearchMsgDefaultFragment gridSelectDialog = new SearchMsgDefaultFragment();
        gridSelectDialog.setArguments(args);
        return gridSelectDialog;
    }

    public void setOnSearchDefaultListener(OnSearchDefaultListener listener){
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an RxAppCompatActivity; createPresenter
        // builds the presenter with this field.
        activity = (RxAppCompatActivity)context;
    }

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_search_msg_default;
    }

    @Override
    protected SearchRecordPresenter createPresenter() {
        return new SearchRecordPresenter(activity,this);
    }

    @Override
    public void lazyInit() {
    }

    @Override
    public void initView() {
        //初始化列表
        setupRecyclerView();
        // Must come after setupRecyclerView, because emptyLayout is looked up in the header view
        // that setup inflates.
        loadInitialData();
        // 监听消息发送状态
        IMManager.getInstance().addOnSendMessageListener(this);
    }

    /**
     * 加载初始数据（仅在需要时）
     */
    private void loadInitialData() {
        // Only session type 5 in select mode fetches a first page: no anchor message, 20 items,
        // needRefresh false, so setMessageList replaces the list.
        if (sessionType == 5 && select) {
            emptyLayout.setVisibility(View.VISIBLE);
            mPresent.getMessageList(null, UserInfoUtil.getUserId(),sessionKey, 20, false);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 RecyclerView 及适配器
     */
    private void setupRecyclerView() {
        initHeaderView();

        List<UIMessage> list = new ArrayList<>();
        adapter = new SearchDefaultAdapter(list);
        adapter.setHeaderView(headerView);

        recyclerview.setAdapter(adapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setOnItemClickListener(this::onItemClicked);
        // Load-more requests come back to onLoadMoreRequested, which pages on from the last loaded
        // message.
        adapter.setOnLoadMoreListener(this, recyclerview);
    }

    /**
     * 处理 RecyclerView 中单个 Item 的点击事件
     * @param adapter 当前 Adapter
     * @param view    被点击的 View
     * @param i       位置索引
     */
    private void onItemClicked(BaseQuickAdapter adapter, View view, int i) {
        handleItemClick(i);
    }
    /**
     * 根据点击位置做不同处理
     * @param position RecyclerView 中的位置索引
     */
    private void handleItemClick(int position) {
        // The checks run in order: items without a message are ignored, voice is refused, a failed
        // file gets a prompt, and anything else opens the share dialog.
        UIMessage uiMessage = (UIMessage) adapter.getData().get(position);
        Message message = uiMessage.message;
        if (message == null) {
            return;
        }

        // 语音消息不允许分享
        if (message.msgType == 1004) {
            ToastUtils.show(activity.getString(R.string.toast_refuse_share_voice));
            return;
        }
        // 文件发送失败的
        if (UserFileManager.getInstance().checkFileIsFail(message)) {
            // A failed file is not shared; the user only sees an informational dialog.
            showCloudSendDialog();
            return;
        }
        // 弹出分享对话框
        showDeleteDialog(message);
    }

    /**
     * 提示文件需要云端发送
     */
    private void showCloudSendDialog() {
        AssureDialog dialog = new AssureDialog(activity);
        dialog.setContentText(getString(R.string.dialog_cloud_send));
        dialog.show();
    }

    /**
     * 分享的弹出框
     */
    private void showDeleteDialog(Message message) {
        if (sessionData == null) {
            return;
        }
        this.pendingMessage = message;
        // The dialog is built once and reused; its confirm callback onDelete shares whatever
        // pendingMessage holds at that moment.
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(activity, R.layout.dialog_select_chat, R.style.DeleteDialogTheme);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onDelete() {
                    sendShare();
                }
                @Override
                public void onCancel() {
                }
            });
        }
        deleteDialog.setContent(sessionData.sessionName);
        deleteDialog.show();
    }

    /**
     * 发消息给会话对象
     */
    private void sendShare() {
        showLoading();
        // The loading dialog stays up until onSendSuccess or onSendFailed sees this message's
        // msgId.
        pendingMessage = IMUtils.sendShareMessage(activity, pendingMessage, sessionData);
    }


    @Override
    public void onSendSuccess(Message message, boolean is2Server) {
        if (pendingMessage == null) {
            return;
        }
        if (message == null || TextUtils.isEmpty(pendingMessage.msgId)) {
            return;
        }
        // Same msgId with is2Server true counts as success, and with is2Server false as failure;
        // any other id is ignored. Example: pending id A and a callback for id B leave the loading
        // dialog showing.
        if (pendingMessage != null && !TextUtils.isEmpty(pendingMessage.msgId) && pendingMessage.msgId.equals(message.msgId) && is2Server) {
            onShareSuccess();
        } else if(pendingMessage != null && pendingMessage.msgId.equals(message.msgId) && !is2Server) {
            onShareFailed();
        }
    }

    @Override
    public void onUploadSuccess(Message message) {

    }

    @Override
    public void onSendFailed(Message message, int code) {
        if (pendingMessage == null) {
            return;
        }
        if (message == null || TextUtils.isEmpty(pendingMessage.msgId)) {
            return;
        }
        // Any failure code for the pending msgId ends the share as failed.
        if (pendingMessage != null && pendingMessage.msgId.equals(message.msgId)) {
            onShareFailed();
        }
    }


    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            // The text is set only when the dialog is first created.
            loadingDialog.setLoadingText(getString(R.string.shareing));
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void onShareSuccess() {
        ShareMessageEvent event = new ShareMessageEvent();
        // The event is posted on the default EventBus with the target topic and the sent message,
        // for any subscriber.
        event.topic = sessionData.topic;
        event.message = pendingMessage;
        EventBus.getDefault().post(event);

        dismissLoading();
        ToastUtils.show(getString(R.string.share_success));
    }

    private void onShareFailed() {
        dismissLoading();
        ToastUtils.show(getString(R.string.share_fail));
    }

    @Override
    public void setMessageList(List<Message> list, boolean needRefresh) {
        if (list != null) {
            List<UIMessage> uiMessageList = ConvertMessageUtils.getUIMessage(5, list, true);
            LogUtils.i("dev","本地的消息数据="+uiMessageList.size());
            // An empty converted page ends paging and leaves the current list untouched.
            if (uiMessageList.size() == 0) {
                adapter.loadMoreEnd();
                return;
            }
            // needRefresh false is the first load, which hides the empty view and replaces the
            // data; true is a load-more page appended after the current items.
            if (!needRefresh) {
                emptyLayout.setVisibility(View.GONE);
                adapter.setNewData(uiMessageList);
            } else {
                adapter.addData(uiMessageList);
                adapter.loadMoreComplete();
            }
        } else {
            // A null list also ends paging.
            adapter.loadMoreEnd();
        }

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        if (adapter == null) {
            return;
        }
        // The last data item anchors the next page; with an empty list the index is -1, getItem
        // returns null, and nothing is requested.
        UIMessage uiMessage = (UIMessage) adapter.getItem(adapter.getData().size() - 1);
        if (uiMessage == null) {
            return;
        }
        Message message = uiMessage.message;
        if (message == null) {
            return;
        }
        // Same page size as the first load, with needRefresh true so results are appended.
        getPresent().getMessageList(message, UserInfoUtil.getUserId(),sessionKey, 20, true);

    }
    //头部的多个搜索按钮
    private void initHeaderView(){
        // With attachToRoot true, inflate returns the new LinearLayout, so headerView is that
        // wrapper holding the inflated layout.
        headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.search_record_header, new LinearLayout(getActivity()), true);
        imageVideoView = headerView.findViewById(R.id.tv_image_video);
        fileView = headerView.findViewById(R.id.tv_file);
        linkView = headerView.findViewById(R.id.tv_link);
        // emptyLayout sits inside the header, so it scrolls with the list rather than replacing
        // it.
        emptyLayout = headerView.findViewById(R.id.ll_empty);
        imageVideoView.setOnClickListener(this::onImageVideoClick);
        fileView.setOnClickListener(this::onFileClick);
        linkView.setOnClickListener(this::onLinkClick);
    }

    private void onImageVideoClick(View view) {
        searchImageVideo();
    }

    private void onFileClick(View view) {
        searchFile();
    }

    private void onLinkClick(View view) {
        searchLink();
    }
    @Override
    public void initIntentData() {
        super.initIntentData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            select = bundle.getBoolean("select", false);
            sessionData = bundle.getParcelable("parcelableData");
            sessionType = bundle.getInt("sessionType");
            userInfo = bundle.getParcelable("userInfo");
            groupInfo = bundle.getParcelable("group_info");
            //窗口类型
            if(sessionType==2||sessionType==5){
                sessionKey = userInfo.userId;
            }else if(sessionType==3){
                sessionKey = groupInfo.gid;
            }
        }
    }
    /**
     * Stores the hint for searchText and shows it formatted into the search button label.
     */
    public void showSearchHintRoot(String searchHint){
        this.searchHint = searchHint;
        llSearchRoot.setVisibility(View.VISIBLE);
        tvSearchBtn.setText(String.format(getString(R.string.text_search_hint), searchHint));
    }
    public void hideSearchHintRoot(){
        llSearchRoot.setVisibility(View.GONE);
    }
    /**
     * 图片视频
     */
    public void searchImageVideo() {
        // All three search routes pass the same session key, target session and select flag.
        ARouter.getInstance().build("/app/activity/searchMediaMessageResult")
                .withString("sessionKey", sessionKey)
                .withParcelable("parcelableData",sessionData)
                .withBoolean("select",select).navigation();
    }

    /**
     * 文件
     */
    public void searchFile() {
        ARouter.getInstance().build("/app/activity/searchFileMessageResult")
                .withString("sessionKey", sessionKey)
                .withParcelable("parcelableData",sessionData)
                .withBoolean("select",select).navigation();


    }

    /**
     * 链接
     */
    public void searchLink() {
        ARouter.getInstance().build("/app/activity/searchLinkMessageResult")
                .withString("sessionKey", sessionKey)
                .withParcelable("parcelableData",sessionData)
                .withBoolean("select",select).navigation();
    }

    @OnClick(R.id.tv_search_btn)
    public void searchText(){
        // searchHint is null until showSearchHintRoot has been called.
        if(listener!=null){
            listener.onSearchText(searchHint);
        }
    }
    @Override
    public void onDestroy() {
        // Unregistering first stops send callbacks from reaching a destroyed fragment.
        IMManager.getInstance().removeSendMessageListener(this);
        dismissLoading();
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Implemented by the host to run a text search with the current hint.
     */
    public interface OnSearchDefaultListener{
         void onSearchText(String searchHint);
     }
}
