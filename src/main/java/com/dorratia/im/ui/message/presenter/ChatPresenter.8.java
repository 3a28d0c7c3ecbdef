package com.dorratia.im.ui.message.presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.base.utils.SchemeUtils;
import com.talvetra.base.utils.countdown.CountDownManager;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.ui.message.contract.ChatContract;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.dorratia.im.widget.dialog.LoadingStatusDialog;
import com.hjq.toast.ToastUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import java.util.ArrayList;

public class ChatPresenter extends BaseMvpPresent<ChatContract.View> implements
        ChatContract.Present, SmartPopupWindow.IDownEvent {

    private SessionListResponse session;
    private String groupId;

    private RxAppCompatActivity activity;
    private LoadingDialog loadingDialog;
    private LoadingDialog progressDialog;
    private LoadingStatusDialog loadingStatusDialog;
    private ChatMsgAdapter chatAdapter;
    private Message currentMessage;
    private CountDownManager countDownManager;
    private boolean enabled;
    private ControllableScrollLinearLayoutManager layoutManager;
    private SmartPopupWindow popupWindow;
    private DeleteDialog deleteDialog;
    private DeleteDialog secondDeleteDialog;
    private DeleteDialog deleteDialog2 = null;
    private MutableLiveData<UIMessage> messageLiveData;
    private String currentMsgId;

    private void showMemberActionPopup(View view, int layoutId, int direction,
                                       UIMessage uiMessage, short tag) {
        // The one popup field serves every menu layout, and the short tag set on its content view
        // tells them apart. A cached window is reused only while the tag matches, so each layout
        // needs its own tag, or a stale menu is shown.
        if (popupWindow == null ||
                (short) popupWindow.getContentView().getTag() != tag) {
            View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
            // This tag is always stored as a boxed short, which is what lets the (short) cast in
            // the reuse check above unbox it.
            contentView.setTag(tag);
            View atView = contentView.findViewById(R.id.tv_ait);
            // The nick name and sender id are kept as view tags so onPopupItemClick can read them
            // back from the clicked view.
            if (atView != null) {
                // 下面三个视图的点击事件，点击后走onPopupItemClick，在那边根据view的ID判断是点击了哪一个。分发处理
                atView.setTag(R.id.tag_txt_nick_name, uiMessage.message.content.fromNickName);
                atView.setTag(R.id.tag_txt_sender_id, uiMessage.message.senderId);
                atView.setOnClickListener(v -> onPopupItemClick(v));
                if (mvpView.canAitShow()) {
                    atView.setVisibility(View.VISIBLE);
                } else {
                    atView.setVisibility(View.GONE);
                }
            }
            View tickView = contentView.findViewById(R.id.tv_tick);
            if (tickView != null) {
                tickView.setTag(R.id.tag_txt_nick_name, uiMessage.message.content.fromNickName);
                tickView.setTag(R.id.tag_txt_sender_id, uiMessage.message.senderId);

                tickView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View forbidView = contentView.findViewById(R.id.tv_forbid);
            if (forbidView != null) {
                forbidView.setTag(R.id.tag_txt_sender_id, uiMessage.message.senderId);
                forbidView.setOnClickListener(v -> onPopupItemClick(v));
            }
            popupWindow = new SmartPopupWindow(activity, this, contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setOnDismissListener(() -> restoreListScroll());
        }
        popupWindow.showPopup(view);

        // Set only after showPopup, so isLongClickPopupShow reports true while a menu is up.
        enabled = true;
    }

    public boolean isLongClickPopupShow() {
        return enabled;
    }

    private void onPopupItemClick(View v) {
        // The popup is closed before the action runs, so any dialog or navigation it opens is not
        // covered by the menu.
        dismissPopup();
        String uid;
        String name;
        switch (v.getId()) {
            case R.id.tv_copy://复制
                copyMessage();
                break;
            case R.id.tv_recall://撤回
                // For the message's own sender, recall goes through showGroupTopDialog with an
                // empty group id and message id. Otherwise it needs a group id, and nothing
                // happens in a chat without one.
                boolean isSender = (boolean) v.getTag(R.id.tag_sender);
                if (isSender) {
                    showGroupTopDialog("", "", activity.getString(R.string.withdraw));
                } else {
                    String senderId = (String) v.getTag(R.id.tag_txt_sender_id);
                    if (!TextUtils.isEmpty(groupId)) {
                        showRecallMsgDialog(groupId, senderId);
                    }
                }
                break;
            case R.id.tv_delete:
                // Delete, save and top all act on currentMsgId and do nothing while it is empty.
                if (!TextUtils.isEmpty(currentMsgId)) {
                    showGroupTopDialog("", currentMsgId, activity.getString(R.string.delete));
                }
                break;
            case R.id.tv_selectMulti:
                mvpView.resetMultiView(true);
            case R.id.tv_ait:
                name = (String) v.getTag(R.id.tag_txt_nick_name);
                uid = (String) v.getTag(R.id.tag_txt_sender_id);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(uid)) {
                    mvpView.headLongClickAit(name, uid);
                }

                break;
            case R.id.tv_tick:
                name = (String) v.getTag(R.id.tag_txt_nick_name);
                uid = (String) v.getTag(R.id.tag_txt_sender_id);
                // Only the uid and the group id must be non-empty. The nick name may be null or
                // empty when it is passed on.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(groupId)) {
                    showDeleteDialog(groupId, uid, name);
                }
                break;
            case R.id.tv_forbid:
                uid = (String) v.getTag(R.id.tag_txt_sender_id);
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(groupId)) {
                    dealWithForbid(groupId, uid);
                }
                break;
            case R.id.tv_top:
                if (!TextUtils.isEmpty(currentMsgId) && !TextUtils.isEmpty(groupId)) {
                    showGroupTopDialog(groupId, currentMsgId, activity.getString(R.string.msg_long_click_top));
                }
                break;
            case R.id.tv_recommend:
                recommendMessage();
                break;
            case R.id.tv_save://收藏
                if (!TextUtils.isEmpty(currentMsgId)) {
                    showGroupTopDialog("", currentMsgId, activity.getString(R.string.store));
                }
                break;
            case R.id.tv_scan:
                scanImageMessage();
                break;
            case R.id.tv_share:
                shareMessage();
                break;
            case R.id.tv_quote://引用
                quoteMessage();
                break;
        }

    }

    private void copyMessage() {
        // Only text and announce content can be copied. Any other content type is ignored without
        // feedback.
        Message message = chatAdapter.getItem(getCurrentIndex()).message;
        if (message.content instanceof TextMessageContent) {
            String copyContent = ((TextMessageContent) (message.content)).text;
            ClipboardUtils.setClipeBoardContent(activity, copyContent);
            ToastUtils.show(R.string.copied);
        } else if (message.content instanceof AnnounceMessageContent) {
            String copyContent = ((AnnounceMessageContent) (message.content)).text;
            ClipboardUtils.setClipeBoardContent(activity, copyContent);
            ToastUtils.show(R.string.copied);
        }
    }

    private void scanImageMessage() {
        // The loading dialog is built once and reused. scanImageResult dismisses it whether or not
        // the scan produced a result.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setLoadingText("扫描中...");
        }

        loadingDialog.show();
        Message message = chatAdapter.getItem(getCurrentIndex()).message;
        scanImage(message);
    }

    public void scanImageResult(String result) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // A null or empty result means nothing could be decoded, and only a toast is shown.
        if (!TextUtils.isEmpty(result)) {
            SchemeUtils.start(result, 3);
        } else {
            ToastUtils.show("无法解析");
        }
    }

    private void shareMessage() {
        Message message = chatAdapter.getItem(getCurrentIndex()).message;
        // A message whose file has failed is never forwarded. The notice dialog is shown instead.
        if (UserFileManager.getInstance().checkFileIsFail(message)) {
            showFileFailDialog();
            return;
        }
        Message newMessage = IMUtils.convertToShareMessage(message);
        // The chat picker route takes a list under the key "message", so the single converted
        // message is wrapped in one.
        ArrayList<Message> transmitList = new ArrayList<>();
        transmitList.add(newMessage);
        ARouter.getInstance().build("/app/activity/selectChat")
                .withParcelableArrayList("message", transmitList)
                .navigation();
    }

    private void showFileFailDialog() {
        // Built once. Both actions are empty, so the dialog only informs and closes.
        if (deleteDialog2 == null) {
            deleteDialog2 = new DeleteDialog(activity, R.layout.dialog_file_fail, R.style.DeleteDialogTheme);
            deleteDialog2.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onDelete() {
                }
            });
        }
        deleteDialog2.show();
    }

    /**
     * Recommend forwards the message exactly as share does.
     */
    private void recommendMessage() {
        shareMessage();
    }

    private void quoteMessage() {
        UIMessage uiMessage = chatAdapter.getItem(getCurrentIndex());
        // The adapter may return null for the current index, and then no quote panel is opened.
        if (uiMessage == null) {
            return;
        }
        Message message = uiMessage.message;
        mvpView.showQuotePanel(message);
    }

    /**
     * The flag is cleared here as well as in onLongClickPopupDismiss, because restoreListScroll,
     * the member popup's dismiss listener, leaves it unchanged.
     */
    private void dismissPopup() {
        enabled = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** In search mode or multi-select mode the item click is consumed here. */
    private boolean interceptItemClick(int position) {
        if (mvpView.isSearchMode()) {
            return true;
        }
        if (chatAdapter.isShowSelectAll()) {
            chatAdapter.handleItemSelect(position, layoutManager.findViewByPosition(position));
            return true;
        }
        return false;
    }

    /**
     * Turns vertical scrolling and pull-to-refresh back on when the member popup closes.
     */
    private void restoreListScroll() {
        layoutManager.setCanScrollVertically(true);
        mvpView.setEnableRefresh(true);
    }

    /***一般单聊或群聊（普通群聊）长按消息弹出来的菜单***/
    private void showMessageMenuPopup(View view, int layoutId,
                                      int direction, MessageStatus status, short tag, boolean isLiveRoom, String senderId) {
        // While the tag is unchanged, the cached window keeps the tags and visibility decided when
        // it was first built. So the sender id, direction and status used below come from the
        // message that first built it.
        if (popupWindow == null || (short) popupWindow.getContentView().getTag() != tag) {
            View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
            contentView.setTag(tag);
            View copyView = contentView.findViewById(R.id.tv_copy);
            if (copyView != null) {
                copyView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View recallView = contentView.findViewById(R.id.tv_recall);
            if (recallView != null) {
                recallView.setOnClickListener(v -> onPopupItemClick(v));
                // tag_sender holds whether direction equals 64. It is set only here, next to the
                // listener, so the boolean cast in onPopupItemClick always finds a value for
                // tv_recall.
                recallView.setTag(R.id.tag_sender, direction == 64);
                recallView.setTag(R.id.tag_txt_sender_id, senderId);
            }
            View scanView = contentView.findViewById(R.id.tv_scan);
            if (scanView != null) {
                scanView.setOnClickListener(v -> onPopupItemClick(v));
            }
            // Despite the variable name, this is the share entry, which onPopupItemClick routes to
            // shareMessage.
            View deleteView = contentView.findViewById(R.id.tv_share);
            if (deleteView != null) {
                deleteView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View recommendView = contentView.findViewById(R.id.tv_recommend);
            if (recommendView != null) {
                recommendView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View quoteView = contentView.findViewById(R.id.tv_quote);
            if (quoteView != null) {
                quoteView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View deleteView2 = contentView.findViewById(R.id.tv_delete);
            if (deleteView2 != null) {
                deleteView2.setOnClickListener(v -> onPopupItemClick(v));
            }
            View save = contentView.findViewById(R.id.tv_save);
            if (save != null) {
                save.setOnClickListener(v -> onPopupItemClick(v));
                // The session must already be set here, since sessionType is read without a null
                // check. Save is hidden in live rooms and when sessionType is 5.
                contentView.findViewById(R.id.tv_save).setVisibility((isLiveRoom || session.sessionType == 5) ? View.GONE : View.VISIBLE);
            }
            View selectView = contentView.findViewById(R.id.tv_selectMulti);
            if (selectView != null) {
                selectView.setVisibility(View.VISIBLE);
                selectView.setOnClickListener(v -> onPopupItemClick(v));
            }
            View topView = contentView.findViewById(R.id.tv_top);
            if (topView != null) {
                topView.setOnClickListener(v -> onPopupItemClick(v));
                // Top is offered only to managers, and only for messages in status NORMAL, READED
                // or NOSENDREAD.
                if (mvpView.currentUserIsManager() && (status == MessageStatus.NORMAL ||
                        status == MessageStatus.READED ||
                        status == MessageStatus.NOSENDREAD)) {
                    topView.setVisibility(View.VISIBLE);
                } else {
                    topView.setVisibility(View.GONE);
                }


            }

            // Recall is shown when direction is 64 or the user is a manager, the status is NORMAL,
            // READED or NOSENDREAD, and sessionType is not 5.
            if (contentView.findViewById(R.id.tv_recall) != null) {
                if ((direction == 64 || mvpView.currentUserIsManager())
                        && (status == MessageStatus.NORMAL
                        || status == MessageStatus.READED
                        || status == MessageStatus.NOSENDREAD) && session.sessionType != 5) {
                    contentView.findViewById(R.id.tv_recall).setVisibility(View.VISIBLE);
                } else {
                    contentView.findViewById(R.id.tv_recall).setVisibility(View.GONE);
                }
            }


            popupWindow = new SmartPopupWindow(activity, this, contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Unlike restoreListScroll, this dismiss path also clears the shown flag.
            popupWindow.setOnDismissListener(this::onLongClickPopupDismiss);

        }
        popupWindow.showPopup(view);
        enabled = true;
    }

    /***长按消息弹出来的菜单所消失的时候***/
    private void onLongClickPopupDismiss() {
        layoutManager.setCanScrollVertically(true);
        mvpView.setEnableRefresh(true);
        enabled = false;
    }

    /***判断与展示不同类型的长按菜单***/
    private void showActionPopupByType(int type, View itemView, int direction,
                                       MessageStatus status,
                                       short tag, boolean isLiveRoom, String senderId) {
        // Each message type selects its own menu layout. Types not listed here show no menu.
        switch (type) {
            case 1:
            case 13:
                // Types 1 and 13 also overwrite the item view's tag with Boolean true before the
                // menu is shown.
                itemView.setTag(true);
                showMessageMenuPopup(itemView,
                        R.layout.text_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 2:
                showMessageMenuPopup(itemView,
                        R.layout.img_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 3:
            case 4:
                showMessageMenuPopup(itemView,
                        R.layout.card_msg_action_pop, direction, status, tag, isLiveRoom, senderId);

                break;
            case 9:
                showMessageMenuPopup(itemView,
                        R.layout.voice_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 6:
                showMessageMenuPopup(itemView,
                        R.layout.file_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 8:
                showMessageMenuPopup(itemView,
                        R.layout.video_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
            case 20:
                showMessageMenuPopup(itemView,
                        R.layout.announce_msg_action_pop, direction, status, tag, isLiveRoom, senderId);
                break;
        }
    }


}
