package com.dorratia.im.ui.message.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.event.ChatEvent;
import com.talvetra.base.helper.ClearRecordsHelper;
import com.talvetra.base.livedata.UpdateNewFriendRedNumLiveData;
import com.talvetra.base.mvp.activity.BaseActivity;
import com.talvetra.base.mvp.fragment.BaseLazyFragment;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.listener.OnReceiveMessageListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.event.LoginSuccessEvent;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.adapter.MessageAdapter;
import com.dorratia.im.ui.message.contract.HomeMessageContract;
import com.dorratia.im.ui.message.presenter.HomeMessagePresenter;
import com.dorratia.im.ui.message.view.NoFriendsEmptyStatus;
import com.dorratia.im.widget.BottomShowPopup;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.Transport;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMessageFragment extends BaseLazyFragment<HomeMessagePresenter> implements  View.OnClickListener, OnReceiveMessageListener,
        HomeMessageContract.View {


    private BaseActivity activity; //不用getActivity()
    @BindView(R.id.rv_msg)
    public RecyclerView mRvMsg;
    private MessageAdapter messageAdapter;

    private DeleteDialog clearRecordsDialog, deleteChatDialog, deleteTipsDialog;

    private String selectedTopic = ""; // 选中item的topic，不会变

    private SmartPopupWindow popupWindow; //pop window
    private View selectedView; // 选中的，用于设置activated状态

    public interface ISelectSession {
        boolean onSelectSession(SessionListResponse session);
    }

    private ISelectSession selectListener;

    public void setSelectSession(ISelectSession isSelecteSession) {
        this.selectListener = isSelecteSession;
    }

    @Override
    protected HomeMessagePresenter createPresenter() {
        return new HomeMessagePresenter((RxAppCompatActivity) getActivity(), this);
    }

    @Override
    public int getContentLayoutID() {
        return R.layout.fragment_home_message;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void lazyInit() {
        //第一次查一下
        getPresent().getLocalMessageList(null,null);
    }

    @Override
    public void onResume() {
        if(isLoaded()) {
            getPresent().getLocalMessageList(null,null);
        }
        super.onResume();
    }

    @Override
    public void initView() {
        IMManager.getInstance().addOnReceiveMessageListener(this);

        //初始化列表和适配器
        initRecycler();

        mBaseLoadService.setCallBack(getEmptyStatus().getClass(), new Transport() {
            @Override
            public void order(Context context, View view) {
                Button btnAddFriend = view.findViewById(R.id.btn_add_friend);
                btnAddFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/app/activity/addFriend").navigation();
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginSuccess(LoginSuccessEvent event) {
        LogUtils.i("devlog", "+++++++++++++++++ Login Success +++++++++++++++++");
        getPresent().getMessageList(null);
    }

    @Override
    public Callback getEmptyStatus() {
        return new NoFriendsEmptyStatus();
    }

    //初始化会话列表RecyclerView
    private void initRecycler() {
        messageAdapter = new MessageAdapter(getActivity());
        mRvMsg.setAdapter(messageAdapter);
        layoutManager = new ControllableScrollLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvMsg.setLayoutManager(layoutManager);

        //消除状态改变时的闪烁
        if (mRvMsg.getItemAnimator() != null) {
            ((SimpleItemAnimator) mRvMsg.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        //会话点击事件
        messageAdapter.setOnItemLongClickListener((adapter, view, position) -> onSessionLongClick(adapter, view, position));
        messageAdapter.setOnItemClickListener(this::onSessionClick);
    }

    private ControllableScrollLinearLayoutManager layoutManager;

    // 长按会话时弹出操作弹框
    private boolean onSessionLongClick(BaseQuickAdapter adapter, View view, int position) {
        if (selectListener != null) { // 选择模式下不显示action弹框
            return true;
        }
        selectedTopic = ((SessionListResponse) messageAdapter.getItem(position)).topic;
        selectedView = view;
        view.setActivated(true);
        showSessionPopup(view);
        layoutManager.setCanScrollVertically(false);
        if(getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).controllScroll(false);
        }
        return true;
    }

    private void onSessionClick(BaseQuickAdapter adapter, View view, int position) {
        SessionListResponse session = (SessionListResponse) messageAdapter.getData().get(position);
        session.topic = session.sessionKey;
        if (selectListener != null) {
            if (selectListener.onSelectSession(session)) { // 选中某个联系人后返回
                return;
            }
        }
        // 清除占用的内存(大）
        session.groupMessageList = null;
        session.userMessageList = null;
        ARouter.getInstance().build("/app/activity/chat")
                .withParcelable("parcelableData", session).navigation();

    }

    private void showSessionPopup(View view) {
        SessionListResponse session = findSession(selectedTopic);
        if (session == null) {
            return;
        }
        if (popupWindow == null) {
            View mDeletePopWindow = LayoutInflater.from(getActivity()).inflate(R.layout.session_action_pop, null);
            mDeletePopWindow.findViewById(R.id.top_option).setOnClickListener(this);
            mDeletePopWindow.findViewById(R.id.delete_chat).setOnClickListener(this);
            SmartPopupWindow.IDownEvent event = null;
            if (getActivity() instanceof SmartPopupWindow.IDownEvent) {
                event = (SmartPopupWindow.IDownEvent) getActivity();
            }
            popupWindow = new SmartPopupWindow(getContext(), event, mDeletePopWindow,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOnDismissListener(this::onPopupDismiss);
        }

        TextView top = popupWindow.getContentView().findViewById(R.id.top_option);
        if (session.isTop) {
            top.setText(getString(R.string.untop_chat));
        } else {
            top.setText(getString(R.string.top_chat));
        }

        popupWindow.showPopup(view);
    }

    private void onPopupDismiss() {
        if (selectedView != null) {
            selectedView.setActivated(false);
            layoutManager.setCanScrollVertically(true);
            if(getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).controllScroll(true);
            }
        }
    }

    /*pop window内点击事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_option:  //置顶/取消置顶
                toggleTop();
                break;
            case R.id.delete_chat:  //删除聊天
                onDeleteChatClicked();
                break;
            case R.id.delete_conversation_not_clear_cloud: // 删除会话，不清楚云端
                deleteConversation(); //直接从本地删除
                BottomShowPopup.dismiss();
                break;
            case R.id.delete_conversation_and_clear_cloud: // 删除会话，且清除云端
                clearCloudAndConversation();
                BottomShowPopup.dismiss();
                break;
            case R.id.tv_cancel:
                BottomShowPopup.dismiss();
                break;
        }
    }

    private void deleteConversation() { //从本地删除
        SessionListResponse session = findSession(selectedTopic);
        LogUtils.i("devlog", "删除的session=" + GsonUtils.toJson(session));
        ConversationsHelper.getInstance().deleteOneConversation(getActivity().getContentResolver(), session.sessionKey);
        removeSelectedSession();
    }

    private void clearCloudAndConversation() { //清除云端和本地
        IMUtils.sendClearCloudMessage(getActivity());
        this.deleteSession(findSession(selectedTopic));
    }

    //查找此条聊天的位置，
    private int findSessionPosition(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return -1;
        }
        for (int i = 0; i < messageAdapter.getData().size(); i++) {
            if (topic.equals(((SessionListResponse) messageAdapter.getItem(i)).topic)) {
                return i;
            }
        }
        return -1;
    }

    //查找此条聊天
    private SessionListResponse findSession(String topic) {
        int index = findSessionPosition(topic);
        if (index != -1) {
            return messageAdapter.getItem(index);
        }
        return null;
    }

    /*点击“删除该聊天”按钮事件*/
    private void onDeleteChatClicked() {
        popupWindow.dismiss();
        SessionListResponse session = findSession(selectedTopic);
        if (session == null) {
            return;
        }
        if (session.sessionType == 2) {
            showDeleteTipsDialog(session);

        } else if (session.sessionType == 3) {
            showDeleteChatDialog(session);

        }
        if (session.sessionType == 5) { // 删除陌生人的选择窗口
            showDeleteCloudDialog();
        }
    }

    private void showDeleteCloudDialog() { //删除云端的聊天记录，底部弹窗
        BottomShowPopup.newBuilder()
                .setView(R.layout.delete_cloud_dialog)
                .setAnimationStyle(R.style.bottom_popup)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .setBackgroundDrawable(new BitmapDrawable())
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener(this::bindDeleteDialogButtons)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setBackgroundDrawable(new ColorDrawable(999999))
                .build(getActivity())
                .showAsBottom(flContainer);
    }

    //BottomShowPopup的回调，onShowView，d单独删除会话和删除会话且清云
    private void bindDeleteDialogButtons(PopupWindow window, View contentView, int itemPosition) {
        contentView.findViewById(R.id.delete_conversation_not_clear_cloud).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.delete_conversation_and_clear_cloud).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this::onClick);
    }

    /*顶部消息和取消置顶*/
    private void toggleTop() {
        popupWindow.dismiss();
        SessionListResponse session = findSession(this.selectedTopic);
        if (session == null) {
            return;
        }
        if (session.isTop) { //取消置顶
            getPresent().cancelTopchat(session.receiveId, session.sessionType, session);
        } else { //置顶
            getPresent().setTopchat(session.receiveId, session.sessionType, session);
        }
    }

    // 置顶聊天和取消置顶，这里只是更新数据库和列表。
    private void updateTopState(SessionListResponse session, boolean isTop) {
        if (session.sessionType == 2 ||
                session.sessionType == 5) {
            ContentValues values = new ContentValues();
            values.put("top", isTop ? 1 : 0);
            UserInfoHelper.getInstance().updateUser(activity.getContentResolver(),
                    session.receiveId, values);
        } else if (session.sessionType == 3) {
            ContentValues values = new ContentValues();
            values.put("top", isTop ? 1 : 0);
            GroupHelper.getInstance().updateGroupByGid(activity.getContentResolver(),
                    values, session.receiveId);
        }
        if (isTop) { // 置顶时间，根据服务器端的时间来记录，当前服务器端系统的时间
            session.topTimestamp = IMUtils.correctMessageSendTime();
        }
        session.isTop = isTop;
        IMUtils.sortDescSessionList(messageAdapter.getData()); //按照时间倒序
        messageAdapter.notifyItemRangeChanged(0, messageAdapter.getItemCount());
        // 保存到数据库
        ConversationsHelper.getInstance().updateConversation(getContext().getContentResolver(), session);
    }

    @Override
    public void setTopChatResult(boolean result, SessionListResponse session) {
        if(result) {
            updateTopState(session, true);
        }
    }

    @Override
    public void cancelTopChatResult(boolean result, SessionListResponse session) {
        if(result) {
            updateTopState(session, false);
        }
    }

    // 显示聊天记录确认删除             DeleteDialog   R.layout.dialog_clear_chat_records
    private void showDeleteChatDialog(SessionListResponse session) {
        dismissDialogs();
        if (clearRecordsDialog == null) {
            clearRecordsDialog = new DeleteDialog(activity, R.layout.dialog_clear_chat_records,
                    R.style.DeleteDialogTheme);

            clearRecordsDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    dismissDialogs();
                }

                @Override
                public void onDelete() {
                    deleteSession(session);
                }
            });
        }
        clearRecordsDialog.show();
    }

    // 显示删除聊天确认，勾选时再提示清除记录              DeleteDialog   R.layout.dialog_delete_chat
    private void showDeleteTipsDialog(SessionListResponse session) {
        dismissDialogs();
        if (deleteChatDialog == null) {
            deleteChatDialog = new DeleteDialog(activity, R.layout.dialog_delete_chat,
                    R.style.DeleteDialogTheme);
            deleteChatDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    dismissDialogs();
                }

                @Override
                public void onDelete() {
                    if (deleteChatDialog.mCheckBox.isChecked()) {
                        showDeleteCloudDialogTips(session);
                    } else {
                        deleteSession(session);
                    }
                }
            });
        }
        deleteChatDialog.mCheckBox.setChecked(false);
        deleteChatDialog.show();
    }

    private void showDeleteCloudDialogTips(SessionListResponse session) {
        if (deleteTipsDialog == null) {//                                       DeleteDialog   R.layout.dialog_delete_layout
            deleteTipsDialog = new DeleteDialog(activity, R.layout.dialog_delete_layout,
                    R.style.DeleteDialogTheme);
            deleteTipsDialog.setTitle(getString(R.string.warning));
            String[] tips = getResources().getStringArray(R.array.delete_chat_tips);
            SpanUtils.with(deleteTipsDialog.mTvContent).append(tips[0]).append(tips[1]).setBold().
                    append(tips[2]).create();
            deleteTipsDialog.setBtnDelete(getString(R.string.del_all));
            deleteTipsDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                    if (deleteChatDialog != null) {
                        deleteChatDialog.show();
                    }
                }

                @Override
                public void onDelete() {
                    ClearRecordsHelper.getInstance().clearFriendRecords(activity, session.receiveId);
                    deleteSession(session);
                }
            });
        }
        deleteTipsDialog.show();
    }

    private void removeSelectedSession() {
        int index = findSessionPosition(this.selectedTopic);
        if (index >= 0 && index < messageAdapter.getData().size()) {
            messageAdapter.getData().remove(index);
            messageAdapter.notifyItemRemoved(index);
        }
    }

    private void deleteSession(SessionListResponse session) { //在适配器里真正删除，减未读数
        //删除UI
        removeSelectedSession();

        if (session.sessionType == 2) {
            ClearRecordsHelper.getInstance().delSingleSession((RxAppCompatActivity) getActivity(), session);
        } else if (session.sessionType == 3) {
            ClearRecordsHelper.getInstance().delGroupSession((RxAppCompatActivity) getActivity(), session);
        } else if (session.sessionType == 5) {
            ClearRecordsHelper.getInstance().delSingleSession((RxAppCompatActivity) getActivity(), session);
        }
        // 更新首页未读数
        getPresent().updateMainTabRedNum(messageAdapter);

        if (messageAdapter.getData().size() == 0) {
            showEmptyLayout();
        }
        dismissDialogs();
    }

    @Override
    public void setMessageList(List<SessionListResponse> result, String type) {
        LogUtils.e("devlog", "适配器=" + result.size());
        messageAdapter.setNewData(result);
        getPresent().updateMainTabRedNum(messageAdapter);
        UpdateNewFriendRedNumLiveData.getInstance().setValue(System.currentTimeMillis());
        if (!TextUtils.isEmpty(type)) {
            getPresent().getMessageList(type);
        }
    }

    // 清除会话未读数或刷新会话列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFriendEventBus(ChatEvent event) {
        if ("release_unread_num".equals(event.type)) { //首页聊天列表清理红点
            if (messageAdapter != null) {
                for (int i = 0; i < messageAdapter.getData().size(); i++) {
                    if (messageAdapter.getData().get(i).sessionKey.equals(event.sessionKey)) {
                        messageAdapter.getData().get(i).unReadNum = 0;
                        messageAdapter.getData().get(i).mention = false;
                        messageAdapter.getData().get(i).groupNotify = false;
                        messageAdapter.notifyItemChanged(i); //更新，清理红点
                        break;
                    }
                }
                getPresent().updateMainTabRedNum(messageAdapter); //减未读条目和未读总数
            }
        } else if ("notify_message_list".equals(event.type)) {
            getPresent().getLocalMessageList(null,null);
        }
    }

    @Override
    public List<SessionListResponse> getShowSessionList() {
        return messageAdapter == null ? null : messageAdapter.getData();
    }

    // 收到新消息 包括自己发的
    @Override
    public void onMessageReceive(List<Message> messages) {
        LogUtils.e("devlog", "收到的所有聊天消息 ==" + messages.size() + "   " + GsonUtils.toJson(messages));
        for (Message message : messages) { //聊天列表只管1v1和群聊消息，无论是自己发的还是别人发的
            if (message.sessionType == 4 || message.msgType == 1014) { //遇到系统消息等则跳过
                continue;
            }
            if (message.senderId.equals(UserInfoUtil.getUserId()) &&
                    message.deviceId.equals(AndroidUtils.getDeviceId(Utils.getApp()))) { //from me, and sent from this device
                continue;
            }
            LogUtils.i("devlog", "别人发，收到的message=" + GsonUtils.toJson(message));
            if (message.msgType == 1004 && !message.sessionId.equals(UserInfoUtil.getUserId())) {
                getPresent().preloadVoiceMessage(message); //语音消息预加载
            }
            if (activity != null && messageAdapter != null) {
                getPresent().dealIncomeNewMessage(message, messageAdapter);
            }
        }
    }


    @Override
    public void onDestroyView() {
        IMManager.getInstance().removeOnReceiveMessageListener(this);
        dismissDialogs();
        super.onDestroyView();
    }

    private void dismissDialogs() {
        if (deleteChatDialog != null) {
            deleteChatDialog.cancel();
            deleteChatDialog = null;
        }
        if (deleteTipsDialog != null) {
            deleteTipsDialog.cancel();
            deleteTipsDialog = null;
        }
        if (clearRecordsDialog != null) {
            clearRecordsDialog.cancel();
            clearRecordsDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}
