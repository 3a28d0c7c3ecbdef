/*
 * Shows a group's pinned messages in a bottom dialog and lets the user act on them: play voice
 * clips, browse images and videos, open files, copy or share text, unpin one message or clear them
 * all. The constructor binds the layout and calls initDialog, which builds the list and fetches
 * the pinned messages; both that fetch and any TopMsgEvent posted on EventBus go through
 * applyTopMessages, which replaces the whole list. A long press stores selectedMsgId, and the
 * popup and confirm-dialog actions later look the message up again by that id. lastAudioMessage is
 * shared by the audio methods to tell a first tap from a second tap on the same clip. show
 * registers with EventBus and dismiss unregisters and releases the popup, delete dialog and
 * viewer.
 */
package com.dorratia.im.ui.message.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.MessageSpec;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.chat.audio.AudioPlayManager;
import com.talvetra.base.chat.audio.IAudioPlayListener;
import com.talvetra.base.dialog.BaseDialog;
import com.talvetra.base.dialog.PromptCenterDialog;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.event.NoTopMsgEvent;
import com.talvetra.base.event.TopMsgEvent;
import com.talvetra.base.utils.ClipboardUtils;
import com.talvetra.base.utils.ConvertMessageUtils;
import com.talvetra.base.utils.countdown.CountDownManager;
import com.talvetra.custom.widget.SmartPopupWindow;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.MessageResponse;
import com.dorratia.im.R;
import com.dorratia.im.transfer.GlideImageLoader;
import com.dorratia.im.transfer.ImageThumbState;
import com.dorratia.im.transfer.ImageVideoPreviewAdapter;
import com.dorratia.im.transfer.MyTransferChangeListener;
import com.dorratia.im.ui.message.adapter.ChatMsgAdapter;
import com.dorratia.im.widget.ControllableScrollLinearLayoutManager;
import com.dorratia.im.widget.MyIndexIndicator;
import com.dorratia.im.widget.MyItemAnimator;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.hitomi.tilibrary.transfer.BaseTransferChangeListener;
import com.hitomi.tilibrary.transfer.IDecryptCallback;
import com.hitomi.tilibrary.transfer.ITransferAdapter;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.TransferLayout;
import com.hitomi.tilibrary.transfer.TransferState;
import com.hitomi.tilibrary.transfer.Transferee;
import com.hitomi.tilibrary.transfer.VideoThumbState;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.tools.DoubleUtils;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A bottom dialog listing a group's pinned messages. It also acts as the
 * SmartPopupWindow.IDownEvent source, so the action popup can read the touch coordinates this
 * dialog records.
 */
public class TopMsgDialog extends BaseDialog implements SmartPopupWindow.IDownEvent {


    @BindView(R.id.msgRecyclerView)
    RecyclerView msgRecyclerView;
    @BindView(R.id.tvClearAllMsg)
    TextView tvClearAllMsg;

    private CountDownManager countDownManager;
    private ChatMsgAdapter adapter;
    private ControllableScrollLinearLayoutManager layoutManager;
    /**
     * Id of the message last long-pressed. Popup actions and the unpin confirmation read it after
     * the popup has closed, so they always re-resolve it against the current list.
     */
    private String selectedMsgId;
    private SmartPopupWindow popupWindow;
    /**
     * Copy of the latest ACTION_DOWN event, kept so the popup can be positioned from it.
     */
    public  MotionEvent  downEvent;


    private DeleteDialog deleteDialog = null;
    /**
     * Cleared in dismiss; until then role decides whether pin management is offered and gid names
     * the group for every server call.
     */
    private GroupInfoResponse groupInfo;

    private Transferee transferee;
    /**
     * Voice message whose playback was last requested; set before the file is ready and cleared on
     * stop, completion or failed decryption.
     */
    private Message lastAudioMessage;

    public TopMsgDialog(Context context,GroupInfoResponse groupInfo) {
        super(context, R.style.dialog_with_bottom_in_anim);
        bindContentView();
        this.groupInfo=groupInfo;
        setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        initDialog();
    }

    /**
     * Sizes the list, wires the adapter and spacing, starts the pinned-message request and hooks
     * up item clicks. Runs once, from the constructor.
     */
    private void initDialog() {

        // For role 0 the clear-all button is hidden and the list gets 40dp more height (screen
        // minus 180dp instead of 220dp). On a 2000px screen at density 3 that is 2000 - 540 =
        // 1460px versus 2000 - 660 = 1340px.
        if(groupInfo.role == 0/*普通成员*/){
            tvClearAllMsg.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams)msgRecyclerView.getLayoutParams()).height=ScreenUtils.getScreenHeight()- com.yalantis.ucrop.util.ScreenUtils.dip2px(mContext,180f);

        }else {
            tvClearAllMsg.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)msgRecyclerView.getLayoutParams()).height=ScreenUtils.getScreenHeight()- com.yalantis.ucrop.util.ScreenUtils.dip2px(mContext,220f);
        }

        // The manager ticks every 200 ms and is bound to the list and handed to the adapter, so
        // rows that depend on it share one timer.
        int countDownInterval = 200;
        countDownManager = new CountDownManager(countDownInterval, true);
        countDownManager.bindRecyclerView(msgRecyclerView);

        // The adapter starts with no data; rows arrive only through applyTopMessages.
        adapter = new ChatMsgAdapter(null, 3, "group/msg/", countDownManager);
        msgRecyclerView.setItemAnimator(new MyItemAnimator());
        msgRecyclerView.setAdapter(adapter);
        layoutManager = new ControllableScrollLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        msgRecyclerView.setLayoutManager(layoutManager);
        adapter.bindToRecyclerView(msgRecyclerView);
        // Rows that contain v_msg_empty get no spacing. Every other row gets
        // chat_msg_item_interval below it, and the first row also gets it above, so each gap
        // between rows is one interval rather than two.
        msgRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (view.findViewById(R.id.v_msg_empty) != null) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                } else {
                    int vertical = (int) mContext.getResources().getDimension(R.dimen.chat_msg_item_interval);
                    outRect.bottom = vertical;
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.top = vertical;
                    }
                }
            }
        });

        // The request is asynchronous; the list stays empty until its success callback fills it.
        groupTopList(groupInfo.gid);

        bindItemChildClick();
        bindItemChildLongClick();

    }

    private void bindItemChildClick() {
        adapter.setOnItemChildClickListener((adapter1, view, position) -> onItemChildClick(adapter1, view, position));
    }

    /**
     * The clicked row is resolved by adapter position. A tap on an image or video opens the viewer
     * over every media message in the list, starting at this one. A tap on the voice area starts
     * or stops playback, and a tap on the content wrapper opens a file message.
     */
    private void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
        UIMessage msg = this.adapter.getItem(position);
        Message message = msg.message;
        switch (view.getId()) {
            case R.id.img:
            case R.id.iv_video_preview:
                videoAndImageViewer(getMediaMsgMapFromAdapter(this.adapter), groupInfo.gid,message.msgId);
                break;
            case R.id.ll_voice_root:
                playAudioAt(position);
                break;
            case R.id.ll_content_wrap:
                this.fileMsgClick(message);
                break;
            default:
                break;
        }
    }


    private void bindItemChildLongClick() {
        adapter.setOnItemChildLongClickListener((adapter1, view, position) -> onItemChildLongClick(adapter1, view, position));
    }

    /**
     * Locks vertical scrolling while the action popup is up; the popup's dismiss listener unlocks
     * it. The status key is the bitwise OR of item type, direction, send status and snap-chat
     * flag, and it is what showActionPopup compares to decide whether its cached popup can be
     * reused. Returning true consumes the long press.
     */
    private boolean onItemChildLongClick(BaseQuickAdapter adapter1, View view, int position) {
        view.setTag(true);
        layoutManager.setCanScrollVertically(false);
        UIMessage item = this.adapter.getItem(position);
        // Defaults to a normal message when the row has no message, so the key can still be built.
        int snapChatFlag = SnapChatStatus.Normal.getValue();
        boolean isMessageBurn = false;
        if (item != null && item.message != null) {
            selectedMsgId=item.message.msgId;
            snapChatFlag = item.message.content.snapChat;
            isMessageBurn = item.message.content.snapChat == SnapChatStatus.Burn.getValue();
        }
        short msgTypeCode = item.msgTypeCode;
        int itemType = MessageSpec.getMsgType(msgTypeCode);
        int directionType = MessageSpec.getMsgDirection(msgTypeCode);
        MessageStatus messageStatus = item.getMessageStatus();
        short status = (short) (itemType | directionType | messageStatus.getValue() | snapChatFlag);
        // A long press on the avatar opens no popup.
        if (view.getId() != R.id.avatar) {
            String senderId = item != null && item.message != null ? item.message.senderId : "";
            showActionPopupByType(itemType, view, directionType, messageStatus, status, isMessageBurn, senderId);
        }
        return true;
    }

    /**
     * Each supported item type has its own popup layout. Any other type shows nothing.
     */
    private void showActionPopupByType(int itemType, View view, int directionType, MessageStatus messageStatus, short status, boolean isMessageBurn, String senderId) {
        switch (itemType) {
            case 1:
                view.setTag(true);
                showActionPopup(view, R.layout.text_msg_action_pop, directionType, messageStatus, status, isMessageBurn, senderId);
                break;
            case 2:
                showActionPopup(view, R.layout.img_msg_action_pop, directionType, messageStatus, status, isMessageBurn, senderId);
                break;
            case 8:
                showActionPopup(view, R.layout.video_msg_action_pop, directionType, messageStatus, status, isMessageBurn, senderId);
                break;
            case 9:
                showActionPopup(view, R.layout.voice_msg_action_pop, directionType, messageStatus, status, isMessageBurn, senderId);
                break;
            case 6:
                showActionPopup(view, R.layout.file_msg_action_pop, directionType, messageStatus, status, isMessageBurn, senderId);
                break;
            case 20:
                showActionPopup(view, R.layout.announce_msg_action_pop, directionType, messageStatus, status, isMessageBurn, senderId);
                break;
            default:
                break;
        }
    }

    /**
     * The cached key lives in the content view's tag as a boxed short, which is why it is cast
     * back to short. Recall, scan, quote, delete, save and multi-select are always hidden here.
     * Copy and share are wired to onPopupItemClick. The pin entry is hidden for role 0; otherwise
     * it is relabelled as unpin and wired as well.
     */
    private void showActionPopup(View anchor, @LayoutRes int actionLayoutId, int directionType, MessageStatus messageStatus, short status, boolean isMessageBurn, String senderId) {
        // The popup is rebuilt only when the message's type/status key differs from the cached one
        if (popupWindow == null || (short) popupWindow.getContentView().getTag() != status) {
            View contentView = LayoutInflater.from(getActivity()).inflate(actionLayoutId, null);
            contentView.setTag(status);
            View tvCopy = contentView.findViewById(R.id.tv_copy);
            if (tvCopy != null) {
                tvCopy.setOnClickListener(v -> onPopupItemClick(v));
            }
            View tvRecall = contentView.findViewById(R.id.tv_recall);
            if (tvRecall != null) {
                tvRecall.setVisibility(View.GONE);
            }
            View tvScan = contentView.findViewById(R.id.tv_scan);
            if (tvScan != null) {
                tvScan.setVisibility(View.GONE);
            }
            View tvShare = contentView.findViewById(R.id.tv_share);
            if (tvShare != null) {
                tvShare.setOnClickListener(v -> onPopupItemClick(v));
            }
            View tvReply = contentView.findViewById(R.id.tv_quote);
            if (tvReply != null) {
                tvReply.setVisibility(View.GONE);
            }
            View tvDelete = contentView.findViewById(R.id.tv_delete);
            if (tvDelete != null) {
                tvDelete.setVisibility(View.GONE);
            }
            View tvSave = contentView.findViewById(R.id.tv_save);
            if (tvSave != null) {
                tvSave.setVisibility(View.GONE);
            }
            View tvMore = contentView.findViewById(R.id.tv_selectMulti);
            if (tvMore != null) {
                tvMore.setVisibility(View.GONE);
            }
            View tvTop = contentView.findViewById(R.id.tv_top);
            if (tvTop != null) {
                if (this.groupInfo != null&&groupInfo.role == 0) {
                    tvTop.setVisibility(View.GONE);
                } else {
                    tvTop.setOnClickListener(v -> onPopupItemClick(v));
                    ((TextView) tvTop).setText(mContext.getResources().getString(R.string.untop_chat));
                }
            }
            // The dialog itself is passed as the down-event source, giving the popup the
            // coordinates saved by dispatchTouchEvent. The dismiss listener is the only place
            // scrolling is re-enabled after a long press.
            popupWindow = new SmartPopupWindow(mContext, this, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOnDismissListener(() -> enableScroll());
        }
        popupWindow.showPopup(anchor);
    }

    private void enableScroll() {
        layoutManager.setCanScrollVertically(true);
    }

    /**
     * The popup is closed first, which also re-enables scrolling through its dismiss listener.
     * Unpin goes through a confirmation dialog and needs both a selected id and live group info.
     */
    private void onPopupItemClick(View view) {
        dismissPopup();
        switch (view.getId()) {
            case R.id.tv_top:
                if(!TextUtils.isEmpty(selectedMsgId) && this.groupInfo !=null){
                    showClearTopDialog(false);

                }
                break;
            case R.id.tv_copy:
                copyMessageText();
                break;
            case R.id.tv_share:
                shareMessage();
                break;
            default:
                break;
        }
    }

    /**
     * The index is looked up again by id because the list may have changed since the long press;
     * if the message is gone, nothing happens. Messages that UserFileManager reports through
     * checkFileIsFail show the file-failure dialog instead of being shared.
     */
    private void shareMessage() {
        int index = getSelectedIndex();
        if (index < 0) {
            return;
        }
        Message message = adapter.getItem(index).message;
        boolean fileFailOrExists = UserFileManager.getInstance().checkFileIsFail(message);
        if (fileFailOrExists) {
            showFileFailDialog();
            return;
        }

        // The converted copy is sent as a one-element list under the "message" key to the chat
        // picker route.
        Message shareMessage = IMUtils.convertToShareMessage(message);
        ArrayList<Message> list = new ArrayList<>();
        list.add(shareMessage);
        ARouter.getInstance().build("/app/activity/selectChat")
                .withParcelableArrayList("message", list).navigation();
    }

    /**
     * The dialog is created once and reused. Both listener methods are empty, so neither button
     * triggers anything beyond the dialog's own behaviour. dismiss cancels it and drops the
     * reference.
     */
    private void showFileFailDialog() {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(mContext, R.layout.dialog_file_fail, R.style.DeleteDialogTheme);
            deleteDialog.setActionListener(new DeleteDialog.IOnActionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onDelete() {

                }
            });
        }
        deleteDialog.show();
    }





    /**
     * Text and announcement messages copy their text to the clipboard and show a toast. Any other
     * content type copies nothing.
     */
    private void copyMessageText() {
        int index = getSelectedIndex();
        if (index < 0) {
            return;
        }
        Message message = adapter.getItem(index).message;
        if (message != null && message.content instanceof TextMessageContent) {
            String text = ((TextMessageContent) message.content).text;
            ClipboardUtils.setClipeBoardContent(mContext, text);
            ToastUtils.show(R.string.copied);
        }else if(message.content instanceof AnnounceMessageContent){
            String text = ((AnnounceMessageContent) message.content).text;
            ClipboardUtils.setClipeBoardContent(mContext, text);
            ToastUtils.show(R.string.copied);
        }
    }

    private int getSelectedIndex() {
        return getIndexByMsgId(selectedMsgId);
    }



    /**
     * Scans from the end, so the last match wins: for ids [a, b, a] and "a" the result is 2.
     * Returns -1 when nothing matches. A null id is searched as the empty string. Every row must
     * have a message with a non-null msgId.
     */
    public int getIndexByMsgId(String msgId) {
        int index = -1;
        if (msgId == null) {
            msgId = "";
        }
        List<UIMessage> listData = this.adapter.getData();
        for (int i = listData.size() - 1; i >= 0; i--) {
            UIMessage uiMessage = listData.get(i);
            if (uiMessage.message.msgId.equals(msgId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Inflates the layout and then binds the annotated views and click handlers; no bound field
     * may be touched before this runs.
     */
    private void bindContentView() {
        setContentView(R.layout.dialog_top_msg);
        ButterKnife.bind(this);

    }





    /**
     * Clear-all ignores rapid repeat taps and does nothing when the list is empty; otherwise it
     * asks for confirmation. The close icon dismisses the dialog.
     */
    @OnClick({R.id.tvClearAllMsg, R.id.ivClose})
    public void onclick(View view) {

        if (view.getId() == R.id.tvClearAllMsg) {
            if (DoubleUtils.isFastDoubleClick()) return;
            if( adapter.getItemCount()==0){
                return;
            }
            showClearTopDialog(true);

        } else if (view.getId() == R.id.ivClose) {
            dismiss();
        }
    }

    /**
     * A null list is ignored and leaves the adapter's current manager list in place.
     */
    public void setManagerList(List<GroupManagerResponse> data){
        if(data!=null){
            adapter.setManageList(data);
        }
    }



    /**
     * The local list is emptied only after the server reports success, and NoTopMsgEvent then
     * tells other EventBus subscribers that the group has no pinned messages left.
     */
    private void clearAllTopMessages() {
        ApiUtils.groupClearTop(mContext, groupInfo.gid, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                adapter.setNewData(null);
                EventBus.getDefault().post(new NoTopMsgEvent());
            }
        });
    }


    //取消群置顶消息
    private void setGroupTop(final String msgId) {

        // Passes false to the pin call to unpin. The row is removed locally only in the success
        // callback, so a failed request leaves the list unchanged.
        ApiUtils.groupSetTop(mContext,groupInfo.gid,msgId,false,new DefaultObserver<BaseResponse>(){

            @Override
            public void onSuccess(BaseResponse response) {
                removeMessageById(msgId);
            }
        });

    }

    /**
     * Removes only the first row with this id and stops, so the shifting indices after the removal
     * are never used.
     */
    private void removeMessageById(String msgId) {
        for(int i=0;i<adapter.getItemCount();i++){
            if(TextUtils.equals(msgId,adapter.getItem(i).message.msgId)){
                adapter.remove(i);
                break;
            }
        }
    }

    //置顶消息列表
    public  void groupTopList(String groupId){
        // The server response is converted into Message objects and then replaces the whole
        // adapter list through applyTopMessages.
        ApiUtils.groupTopList(mContext,groupId,new DefaultObserver<BaseResponse<List<MessageResponse>>>(){

            @Override
            public void onSuccess(BaseResponse<List<MessageResponse>> response) {
                List<Message> messageListByMessageResponseList =
                        IMUtils.getMessageListByMessageResponseList(response.getData(), 0);

                applyTopMessages(messageListByMessageResponseList);

            }
        });
    }


    /**
     * Registration happens after the dialog is shown, so TopMsgEvent refreshes reach it only while
     * it is open.
     */
    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
    }

    /**
     * The popup and delete dialog are closed and nulled so that they are rebuilt if the dialog is
     * shown again. The viewer is destroyed but its reference is kept. groupInfo is cleared, and
     * methods that read groupInfo.gid directly need it to be set. Unregistering matches the
     * register call in show.
     */
    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (deleteDialog != null) {
            deleteDialog.cancel();
            deleteDialog = null;
        }
        if (transferee != null) {
            transferee.destroy();
        }

        groupInfo=null;
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    /**
     * Android recycles a MotionEvent after dispatch, so obtain makes a copy that stays valid until
     * the popup reads it. The event is still passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            downEvent=MotionEvent.obtain(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Raw X is in screen coordinates. downEvent is null until the first touch-down.
     */
    @Override
    public int getDownEventRawX() {
        return (int) (downEvent.getRawX());
    }

    @Override
    public int getDownEventRawY() {
        return (int) (downEvent.getY());
    }



    /**
     * One confirmation dialog serves both flows: true clears every pinned message and false unpins
     * the selected one. The flag also picks the prompt text. A new dialog is built on each call.
     */
    private void showClearTopDialog(boolean isClearTop) {

        PromptCenterDialog build = new PromptCenterDialog.Builder(mContext)
                .setClickListener(()->handleClearTopConfirm(isClearTop))
                .setDialogLeftStr(mContext.getResources()
                        .getString(R.string.cancel))
                .setDialogRightStr(mContext.getResources().getString(R.string.assure))
                .setDialogContent(mContext.getResources()
                        .getString(isClearTop?R.string.dialog_clear_top_msg:R.string.dialog_cancel_top_msg))
                .build();

        build.show();

    }

    /**
     * The unpin branch reads selectedMsgId when the user confirms, not when the dialog opens.
     */
    private void handleClearTopConfirm(boolean isClearTop) {
        if(isClearTop){
            clearAllTopMessages();
        }else {
            setGroupTop(selectedMsgId);
        }
    }



    /**
     * Keeps rows whose msgType is 1002 or 1010 and whose msgTypeCode is not -3, keyed by msgId in
     * list order. If an id repeats, its first position is kept and the later message replaces the
     * value.
     */
    public LinkedHashMap<String, Message> getMediaMsgMapFromAdapter(ChatMsgAdapter adapter){
        LinkedHashMap<String, Message> messages = new LinkedHashMap<>();
        List<UIMessage> data = adapter.getData();
        for (UIMessage uiMessage : data) {
            Message message=  uiMessage.message;
            if ((message.msgType == 1002 || message.msgType==1010)
                    && uiMessage.msgTypeCode != -3) {
                messages.put(message.msgId,message);
            }
        }
        return messages;
    }

    public void videoAndImageViewer(LinkedHashMap<String, Message> messages,
                                    String currentGroupId, String messageId) {

        // The database read and list building run on an IO thread. The finished config is shown on
        // the main thread, where the viewer must be created.
        Maybe.create(emitter -> loadMediaAndEmit(currentGroupId, messages , messageId, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> showTransferConfig((TransferConfig) config));
    }

    /**
     * Loads the group's stored image and video messages, merges in the pinned ones, and collects
     * each file message's object key as the viewer's source list; missing keys become "".
     * nowThumbIndex is the position of the clicked message in that list and stays 0 if it is not
     * found. For example, merged messages [x, y, clicked] give keys [kx, ky, kc] and index 2.
     */
    private  void loadMediaAndEmit(String currentGroupId, LinkedHashMap<String, Message> messages,
                                          String messageId, MaybeEmitter emitter) throws Exception {
        List<Message> message = MessageHelper.getInstance().getVideoAndImageMessageByUserId(mContext, currentGroupId);

        mergeMediaMessages( messages,message);
        List<String> imageList = new ArrayList<>(message.size());
        int nowThumbIndex = 0;
        for (Message msgItem : message) {
            if (msgItem.content instanceof AbsFileMessageContent) {
                String imageURL = ((AbsFileMessageContent) msgItem.content).objectKey;
                imageURL = TextUtils.isEmpty(imageURL) ? "" : imageURL;
                imageList.add(imageURL);
                if (msgItem.msgId .equals(messageId)) {
                    nowThumbIndex = imageList.size() - 1;
                }
            }
        }
        emitter.onSuccess(buildTransferConfig(currentGroupId, imageList, nowThumbIndex, message));
    }
    private void showTransferConfig(TransferConfig transferConfig) throws Exception {

        pictureAndVideoViewer(transferConfig);
    }
    /**
     * Stored messages that also appear among the pinned ones are removed, and all pinned messages
     * are appended at the end. Stored [a, b, c] with pinned {b, d} becomes [a, c, b, d]. If either
     * argument is null, nothing changes.
     */
    private void mergeMediaMessages(LinkedHashMap<String,Message> messages,List<Message> list) {
        if(messages==null || list==null ){
            return;
        }
        Iterator<Message> iterator = list.iterator();
        while (iterator.hasNext()){
            if(messages.containsKey(iterator.next().msgId)){
                iterator.remove();
            }
        }
        list.addAll(messages.values());
    }

    /**
     * Both the decrypt callback and the state provider capture the merged message list and index
     * it by viewer position.
     */
    private TransferConfig buildTransferConfig(String currentGroupId, List<String> imageList, int nowThumbIndex, List<Message> message) {
        return TransferConfig.build()
                .setMissPlaceHolder(R.drawable.drawable_image_placeholder_default)
                .setErrorPlaceHolder(R.drawable.picture_icon_data_error)
                .setImageLoader(GlideImageLoader.with(BaseApplication.getApp(), currentGroupId))
                .setSourceUrlList(imageList)
                .setNowThumbnailIndex(nowThumbIndex)
                .setIndexIndicator(new MyIndexIndicator((Activity) mContext))
                .setObtainTransferAdapter(new TransferLayout.IObtainTransferAdatper() {
                    @Override
                    public ITransferAdapter obtainTransferAdatper(TransferLayout transfer, int transferSize,
                                                                  int originOrientation) {
                        return new ImageVideoPreviewAdapter(mContext, transfer, transferSize, originOrientation);
                    }


                    @Override
                    public BaseTransferChangeListener obtainOnPageChangeListener(TransferLayout transfer,
                                                                                 TransferConfig config) {
                        return new MyTransferChangeListener(transfer, config);
                    }
                })
                .setDecrypt((position, callback) -> decryptImage(message, currentGroupId, position, callback))
                .setTransferStateProvider((config, transferLayout, currentPosition) ->
                        createThumbState(message, config, transferLayout, currentPosition))
                .create();
    }

    /**
     * The cache path is derived from the group id and object key. A cached file is reported at
     * once. Otherwise the object URL is downloaded and decrypted into that path, and the cache
     * path is reported on success. Non-file messages, an empty cache path and decryption failures
     * all invoke no callback.
     */
    private void decryptImage(List messages, String currentGroupId, int position, IDecryptCallback callback) {
        IFileEncrypt fileEncrypt = AESFileEncrypt.getInstance();
        Message message = (Message) messages.get(position);
        if (!(message.content instanceof AbsFileMessageContent)) {
            return;
        }
        String imageURL = ((AbsFileMessageContent) message.content).objectKey;
        imageURL = TextUtils.isEmpty(imageURL) ? "" : imageURL;
        String cacheImagePath = UserFileManager.getInstance().getChatFilePath(mContext, currentGroupId, imageURL);
        if (FileUtils.isFileExists(cacheImagePath)) {
            if (callback != null) {
                callback.onDecryptSuccess(cacheImagePath);
            }
        } else if (!TextUtils.isEmpty(cacheImagePath)) {
            String url = OssUtils.getObjectURL(imageURL);
            fileEncrypt.decrypt(mContext, message, url, cacheImagePath,
                    new IFileEncrypt.IDecryptCallback() {
                        @Override
                        public void decryptSuccess(String imagePath) {
                            if (callback != null) {
                                callback.onDecryptSuccess(cacheImagePath);
                            }
                        }

                        @Override
                        public void decryptFailure(String error) {

                        }
                    });
        }
    }

    /**
     * Video positions get a plain video thumbnail state, and image positions get an image state
     * that carries the message at that position.
     */
    private static TransferState createThumbState(List message, TransferConfig config, TransferLayout transferLayout, int currentPosition) {
        TransferState transferState;
        if (config.isVideoSource(currentPosition)) {
            transferState = new VideoThumbState(transferLayout);
        } else {
            transferState = new ImageThumbState(transferLayout, (Message) message.get(currentPosition));
        }
        return transferState;
    }
    /**
     * The viewer is created on first use and reused afterwards; each call applies the new config
     * before showing it.
     */
    public void pictureAndVideoViewer(TransferConfig transferConfig){

        if (transferee == null) {
            transferee = Transferee.getDefault(mContext);
        }
        transferee.apply(transferConfig).show();
    }

    private void playAudioAt(int index) {
        if (adapter == null) {
            return;
        }
        UIMessage uiMessage = adapter.getData().get(index);
        playAudioMessage(uiMessage);
    }

    /**
     * A tap on a clip that is playing stops it. A second tap on the clip last requested but not
     * yet playing (for example, while it is still decrypting) stops playback and forgets the
     * request. Otherwise the message becomes lastAudioMessage and is played from the cache, or
     * downloaded and decrypted first. On failure lastAudioMessage is cleared only if no other clip
     * has been requested since.
     */
    public void playAudioMessage(UIMessage uiMessage) {
        final Message message = uiMessage.message;
        if (uiMessage.isPlaying) {
            //正在播放
            AudioPlayManager.getInstance().stopPlay();
            return;
        } else {
            if (lastAudioMessage != null && lastAudioMessage.equals(message)) {
                //正暂停播放
                AudioPlayManager.getInstance().stopPlay();
                lastAudioMessage = null;
                return;
            }
        }
        // Set before the content-type check, so a non-voice message still becomes the remembered
        // message.
        lastAudioMessage = message;

        if (!(message.content instanceof VoiceMessageContent)) {
            return;
        }
        VoiceMessageContent voiceMessageContent = (VoiceMessageContent) message.content;
        if (voiceMessageContent != null) {
            final String cacheAudioPath = UserFileManager.getInstance().
                    getChatFilePathByTopic(mContext, message.sessionId, voiceMessageContent.objectKey);
            if (!TextUtils.isEmpty(cacheAudioPath) && FileUtils.isFileExists(cacheAudioPath)) {
                //文件已存在
                playAudioFile(cacheAudioPath, uiMessage);
            } else if (!TextUtils.isEmpty(cacheAudioPath)) {
                //文件不存在,先下载文件
                IFileEncrypt fileEncrypt = AESFileEncrypt.getInstance();
                String url = OssUtils.getObjectURL(voiceMessageContent.objectKey);
                fileEncrypt.decrypt(mContext, uiMessage.message, url, cacheAudioPath,
                        new IFileEncrypt.IDecryptCallback() {
                            @Override
                            public void decryptSuccess(String audioPath) {
                                playAudioFile(cacheAudioPath, uiMessage);
                            }

                            @Override
                            public void decryptFailure(String error) {
                                if (message.equals(lastAudioMessage)) {
                                    lastAudioMessage = null;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Each callback compares the player's URI with this file's URI, so events from the shared
     * player about another clip do not change this row. Start marks the row as playing; stop and
     * completion unmark it and clear lastAudioMessage so the next tap starts fresh.
     */
    private void playAudioFile(String audioPath, final UIMessage uiMessage) {
        Uri audioUri = null;
        File audioFile = new File(audioPath);
        if (audioFile.exists()) {
            audioUri = Uri.fromFile(audioFile);
        }
        final Uri finalAudioUri = audioUri;
        AudioPlayManager.getInstance().startPlay(mContext, audioUri, new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
                if (finalAudioUri.equals(uri)) {
                    uiMessage.isPlaying = true;
                    updateAdapterMessage(uiMessage);
                }
            }

            @Override
            public void onStop(Uri uri) {
                if (finalAudioUri.equals(uri)) {
                    uiMessage.isPlaying = false;
                    lastAudioMessage = null;
                    updateAdapterMessage(uiMessage);
                }
            }

            @Override
            public void onComplete(Uri uri) {
                if (finalAudioUri.equals(uri)) {
                    uiMessage.isPlaying = false;
                    lastAudioMessage = null;
                    updateAdapterMessage(uiMessage);
                }
            }
        });
    }

    /**
     * The refresh is posted to the main thread so the adapter is touched only there, whichever
     * thread the player callback arrives on.
     */
    private void updateAdapterMessage(final UIMessage message) {
        if (message == null || message.message == null) {
            return;
        }
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (message != null && adapter != null) {
                    adapter.updateMessage(message);
                }
            }
        });
    }

    /**
     * Only file messages open the download screen, receiving the message under the "message" key;
     * other content is ignored.
     */
    public void fileMsgClick(Message message) {
        if (!(message.content instanceof FileMessageContent)) {
            return;
        }
        ARouter.getInstance().build("/app/activity/fileDownload")
                .withParcelable("message", message).navigation();
    }

    /**
     * Delivered on the main thread while the dialog is registered, and replaces the whole list
     * with the event's messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTopList(TopMsgEvent event) {
        List<Message> messages = event.getMessageList();
        applyTopMessages(messages);
    }
    /**
     * A null conversion result keeps the current rows. After an update the list scrolls to its
     * last row; an empty list is not scrolled.
     */
    private void applyTopMessages(List<Message> messages) {
        List<UIMessage> uiMessages = ConvertMessageUtils.getUIMessage(3, messages,false);
        if (uiMessages != null) {
            adapter.setNewData(uiMessages);
        }
        if (msgRecyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            msgRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }


    }

}
