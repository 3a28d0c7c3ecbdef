/*
 * Sends content handed over by another screen or app to one chat the user picks. initIntentData
 * reads the content, and the presenter fills the list with recent chats or search results. A click
 * goes through a confirm dialog to startSend, which may first fetch the peer's user record. sendTo
 * sends every item, tracking each outstanding message id in sendingMsgIds and each running
 * compression in compressingCount. IMManager's send callbacks and the compression callbacks shrink
 * both, and checkSendFinished ends the send once both are empty; the sending flag blocks new picks
 * meanwhile.
 */
package com.dorratia.im.ui.contacts.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.upload.OssFileUploadInfo;
import com.talvetra.base.alioss.upload.OssFileUploadManager;
import com.talvetra.base.bean.SchemeBean;
import com.talvetra.base.bean.SelectChatBean;
import com.talvetra.base.event.ShareMessageEvent;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.utils.FileCompressHelper;
import com.talvetra.base.utils.MimeTypeUtils;
import com.talvetra.custom.widget.SearchEditText;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.listener.OnSendMessageListener;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.message.MessageBuilder;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.LinkMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.adapter.SelectChatAdapter;
import com.dorratia.im.ui.contacts.contract.SelectChatContract;
import com.dorratia.im.ui.contacts.presenter.SelectChatPresenter;
import com.dorratia.im.widget.dialog.DeleteDialog;
import com.dorratia.im.widget.dialog.LoadingDialog;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Picks the chat that receives shared content, then sends it there. Callers pass one kind of
 * content: "message" (messages to forward), "userInfo" (a contact card), "group_info" (a group
 * card), "imageUploadBean" (a local image), "parcelableData" / "listParcelableData" (text or files
 * shared from other apps). Recent chats are listed, the search box finds contacts and groups, and
 * "share to other app" hands text and files to the system share sheet. The screen closes once
 * every message sent has been confirmed.
 */
public class SelectChatActivity extends BaseUIActivity<SelectChatPresenter> implements SelectChatContract.View,
        SearchEditText.OnTextChangedListener, OnSendMessageListener {

    /**
     * Images and videos below this size are sent as media, larger ones as files (as in chat).
     */
    private static final long MEDIA_SIZE_LIMIT = 20971520L;
    private static final String CLOUD_ID = "999999";
    /**
     * Topic id of the one session whose files and media are uploaded unencrypted; uploads to every
     * other session are encrypted.
     */
    private static final String NO_ENCRYPT_ID = "777777";

    @BindView(R.id.rv_session_list)
    RecyclerView rvSessionList;
    @BindView(R.id.et_search)
    SearchEditText etSearch;
    @BindView(R.id.share_to_other_app)
    RelativeLayout share_to_other_app;

    private SelectChatAdapter adapter;
    /**
     * The last list from getRecentChat, kept so that clearing the search restores it without
     * asking the presenter again.
     */
    private List<SelectChatBean> recentChats = new ArrayList<>();

    /**
     * The content to send, read once from the intent. Any mix of these may be set, and sendTo
     * sends all of it to the picked chat.
     */
    private ArrayList<Message> shareMessages;
    private UserInfoResponse cardUser;
    private GroupInfoResponse cardGroup;
    private OssFileUploadInfo imageUploadInfo;
    private List<SchemeBean.ShareExt> shareExts = new ArrayList<>();

    /**
     * Single chat waiting for its user record before sending (updateUserInfo).
     */
    private SessionListResponse pendingSession;
    /**
     * The chat of the current send; onSendSuccess posts its share events under this chat's topic.
     */
    private SessionListResponse targetSession;
    /**
     * Ids of messages sent or uploading whose result has not come back yet. An id leaves when
     * onSendSuccess or onSendFailed reports it, and results for ids not in the set are ignored.
     */
    private final Set<String> sendingMsgIds = new HashSet<>();
    /**
     * Media still being compressed. Their messages only get an id after compression, so this count
     * keeps checkSendFinished from ending the send before those ids exist.
     */
    private int compressingCount;
    /**
     * True from sendTo until checkSendFinished ends the send; onChatClick ignores clicks while it
     * is set.
     */
    private boolean sending;
    /**
     * Set by any failed message, missing file or compression error; checkSendFinished uses it to
     * choose between the failure toast and closing the screen.
     */
    private boolean sendFailed;

    private DeleteDialog confirmDialog;
    private LoadingDialog sendingDialog;

    @Override
    public SelectChatPresenter ProvidePresent() {
        return new SelectChatPresenter(this, this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_select_chat;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.app_select_chat_title);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        // Each extra is read on its own; a missing one leaves its field null or adds nothing to
        // shareExts.
        shareMessages = intent.getParcelableArrayListExtra("message");
        cardUser = intent.getParcelableExtra("userInfo");
        cardGroup = intent.getParcelableExtra("group_info");
        imageUploadInfo = intent.getParcelableExtra("imageUploadBean");
        // A single shared item and a list of items are both accepted and merged. Null list entries
        // are dropped, so the later loops over shareExts need no null check.
        SchemeBean.ShareExt shareExt = intent.getParcelableExtra("parcelableData");
        if (shareExt != null) {
            shareExts.add(shareExt);
        }
        ArrayList<SchemeBean.ShareExt> list = intent.getParcelableArrayListExtra("listParcelableData");
        if (list != null) {
            for (SchemeBean.ShareExt ext : list) {
                if (ext != null) {
                    shareExts.add(ext);
                }
            }
        }
    }

    @Override
    public void initView() {
        adapter = new SelectChatAdapter(this, new ArrayList<>());
        rvSessionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvSessionList.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onChatClick(position));
        etSearch.setOnTextChangedListener(this);
        etSearch.setDelayTime(300);
        // The share-sheet row appears only when there is text, or an existing local file, to hand
        // to other apps.
        share_to_other_app.setVisibility(hasContentForOtherApps() ? View.VISIBLE : View.GONE);
        // Registered here and removed in onDestroy. onSendSuccess and onSendFailed filter the
        // results they receive by sendingMsgIds.
        IMManager.getInstance().addOnSendMessageListener(this);
    }

    @Override
    public void initData() {
        // The answer arrives in getRecentChatSuccess.
        getPresent().getRecentChat();
    }

    /**
     * share_to_other_app and tv_cancel are bound by SelectChatActivity_ViewBinding.
     */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.share_to_other_app) {
            // buildShareIntent may return null, in which case the click opens nothing.
            Intent intent = ShareActivity.buildShareIntent(this, sharedText(), sharedFilePaths());
            if (intent != null) {
                startActivity(Intent.createChooser(intent, getString(R.string.app_share_to_other_app)));
            }
        }
    }

    public void cancelSearch() {
        etSearch.setText("");
        KeyboardUtils.hideSoftInput(this);
        showRecentChats();
    }

    @Override
    public void onTextChanged(String text) {
        // Null text is stored as empty, so the adapter never holds a null keyword.
        adapter.searchKeyword = text == null ? "" : text;
        if (TextUtils.isEmpty(text)) {
            showRecentChats();
        } else {
            getPresent().getFriendsAndGroupsSession(text);
        }
    }

    private void showRecentChats() {
        adapter.searchKeyword = "";
        // setNewData gets a copy, so later changes to the adapter's list leave recentChats intact.
        adapter.setNewData(new ArrayList<>(recentChats));
    }

    @Override
    public void getRecentChatSuccess(List<SelectChatBean> datas) {
        // Stored even while a search is shown, but displayed only if the box is empty, so a late
        // answer does not replace search results.
        recentChats = new ArrayList<>(datas);
        if (TextUtils.isEmpty(etSearch.getText())) {
            showRecentChats();
        }
    }

    @Override
    public void getFriendsAndGroupsSessionSuccess(List<SelectChatBean> datas) {
        // A result that arrives after the box was cleared is stale.
        if (TextUtils.isEmpty(etSearch.getText())) {
            return;
        }
        adapter.setNewData(new ArrayList<>(datas));
    }

    private void onChatClick(int position) {
        SelectChatBean bean = adapter.getItem(position);
        // Only content rows that carry a session can be picked, and none while a send is running.
        if (bean == null || bean.type != SelectChatBean.IType.CONTENT || bean.session == null || sending) {
            return;
        }
        showConfirmDialog(bean.session);
    }

    private void showConfirmDialog(SessionListResponse session) {
        // The dialog is created once and reused; its listener is set again on each show, so it
        // captures the session just clicked.
        if (confirmDialog == null) {
            confirmDialog = new DeleteDialog(this, R.layout.dialog_select_chat, R.style.DeleteDialogTheme);
        }
        confirmDialog.setActionListener(new DeleteDialog.IOnActionListener() {
            @Override
            public void onDelete() {
                confirmDialog.dismiss();
                startSend(session);
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setContent(session.sessionName);
        confirmDialog.show();
    }

    /**
     * A single chat needs the peer's record (its keys encrypt the message); when it is not stored
     * it is fetched first and the send goes on in setUserInfo.
     */
    private void startSend(SessionListResponse session) {
        if (session.sessionType == 2 && UserInfoHelper.getInstance().getUserInfoByUserId(this, session.receiveId) == null) {
            // Only one chat can wait at a time. setUserInfo takes and clears it, so an answer that
            // arrives with nothing pending does nothing.
            pendingSession = session;
            showSendingDialog();
            getPresent().updateUserInfo(session.receiveId);
            return;
        }
        sendTo(session);
    }

    @Override
    public void setUserInfo(UserInfoResponse userInfo) {
        SessionListResponse session = pendingSession;
        pendingSession = null;
        if (session == null) {
            return;
        }
        // A failed fetch ends the attempt without sending anything. sending was never set, so the
        // user can pick a chat again.
        if (userInfo == null) {
            dismissSendingDialog();
            ToastUtils.show(getString(R.string.share_fail));
            return;
        }
        sendTo(session);
    }

    private void sendTo(SessionListResponse session) {
        // A chat without a topic is sent on its session key instead.
        if (TextUtils.isEmpty(session.topic)) {
            session.topic = session.sessionKey;
        }
        targetSession = session;
        sending = true;
        sendFailed = false;
        // Clears the state of an earlier failed attempt. A new send can only start after
        // checkSendFinished has cleared sending, so no results from that attempt are still
        // tracked.
        sendingMsgIds.clear();
        showSendingDialog();
        ensureConversation(session);

        if (shareMessages != null) {
            for (Message message : shareMessages) {
                // IMUtils sends the forward itself. Only messages it returns with an id are
                // tracked, so a message it did not send adds nothing to wait for.
                Message sent = IMUtils.sendShareMessage(this, message, session);
                if (sent != null && !TextUtils.isEmpty(sent.msgId)) {
                    sendingMsgIds.add(sent.msgId);
                }
            }
        }
        if (cardUser != null) {
            sendMessage(session, createCardMessage(session, userCard(cardUser)));
        }
        if (cardGroup != null) {
            sendMessage(session, createCardMessage(session, groupCard(cardGroup)));
        }
        // imageUploadInfo only supplies the local media; a new message is built for the target
        // chat.
        if (imageUploadInfo != null && imageUploadInfo.localMedia != null) {
            sendMedia(session, imageUploadInfo.localMedia);
        }
        // Text items become text messages, and empty text is skipped. Any other item type is
        // treated as a file path.
        for (SchemeBean.ShareExt ext : shareExts) {
            if ("text".equals(ext.type)) {
                if (!TextUtils.isEmpty(ext.text)) {
                    sendMessage(session, builder(session).build().createTextMessage(ext.text, snapChat(session), snapChatTime(session)));
                }
            } else if (!TextUtils.isEmpty(ext.filepath)) {
                sendFile(session, ext.filepath, ext.fileName);
            }
        }
        // Needed when nothing was left to wait for. For example, with only a missing shared file,
        // sendingMsgIds stays empty and compressingCount stays 0, so this call ends the send with
        // the failure toast.
        checkSendFinished();
    }

    /**
     * A chat picked from contacts may have no conversation row yet; it gets one so the sent
     * messages show up in the conversation list.
     */
    private void ensureConversation(SessionListResponse session) {
        // A conversation row that already exists is left as it is.
        if (ConversationsHelper.getInstance().querySessionBySessionId(this, session.sessionKey) != null) {
            return;
        }
        try {
            // A clone is stored, so setting its unread count to 0 leaves the caller's session and
            // its list item unchanged.
            SessionListResponse copy = (SessionListResponse) session.clone();
            copy.unReadNum = 0;
            ConversationsHelper.getInstance().addOneConversation(getContentResolver(), copy);
        } catch (CloneNotSupportedException e) {
            LogUtils.e("SelectChatActivity", "ensureConversation: " + e);
        }
    }

    private MessageBuilder.Builder builder(SessionListResponse session) {
        // Each call takes a new msgId. The snap-chat status is Burn whenever the target chat has a
        // non-zero burn time.
        return new MessageBuilder.Builder()
                .setDeviceId(AndroidUtils.getDeviceId(this))
                .setMsgId(MessageIdUtils.getMsgId())
                .setSenderId(UserInfoUtil.getUserId())
                .setReceiverId(session.receiveId)
                .setSessionId(session.sessionKey)
                .setSessionType(session.sessionType)
                .setTopic(session.topic)
                .setMsgStatus(MessageStatus.status(MessageStatus.NORMAL.getValue()))
                .setSnapChatStatus(snapChatSecond(session) == 0 ? SnapChatStatus.Normal : SnapChatStatus.Burn);
    }

    /**
     * The burn-after-reading time set for the target chat, as the chat screen applies it.
     */
    private long snapChatSecond(SessionListResponse session) {
        // Type 2 reads the burn time from the peer's user record and type 3 from the group record.
        // Any other type, or a missing record, gives 0, meaning no burn.
        if (session.sessionType == 2) {
            UserInfoResponse user = UserInfoHelper.getInstance().getUserInfoByUserId(this, session.receiveId);
            return user == null ? 0 : user.snapchatSecond;
        } else if (session.sessionType == 3) {
            GroupInfoResponse group = GroupHelper.getInstance().getGroupInfoByGid(this, session.receiveId);
            return group == null ? 0 : group.snapchatSecond;
        }
        return 0;
    }

    private int snapChat(SessionListResponse session) {
        // Flag passed to the message factories: 1 when the chat has no burn time, 2 when it has
        // one.
        return snapChatSecond(session) == 0 ? 1 : 2;
    }

    private long snapChatTime(SessionListResponse session) {
        // The burn time itself, or 0 when burning is off.
        return snapChatSecond(session);
    }

    private static CardMessageContent userCard(UserInfoResponse user) {
        CardMessageContent card = new CardMessageContent();
        // cardType 1 marks a user card; groupCard uses 2.
        card.cardType = 1;
        card.userid = user.userId;
        card.nickName = user.nickName;
        card.portrait = user.portrait;
        card.userAccount = user.getDisplayAccount();
        return card;
    }

    private static CardMessageContent groupCard(GroupInfoResponse group) {
        CardMessageContent card = new CardMessageContent();
        card.cardType = 2;
        card.groupid = group.gid;
        card.groupName = group.name;
        card.portrait = group.portrait;
        card.groupMemberCount = group.membercount;
        // The receiver joins through this user's invitation (GroupCardActivity).
        card.fromUserId = UserInfoUtil.getUserId();
        return card;
    }

    private Message createCardMessage(SessionListResponse session, CardMessageContent card) {
        return builder(session).build().createPersonCardMessage(card, snapChat(session), snapChatTime(session));
    }

    private void sendMessage(SessionListResponse session, Message message) {
        // The id is tracked before the send, so a result that comes back at once still finds it in
        // the set.
        sendingMsgIds.add(message.msgId);
        IMManager.getInstance().sendMessage(session.topic, message);
    }

    /**
     * Same split as the chat's file picker: small images and videos go as media, everything else
     * as a file message uploaded first.
     */
    private void sendFile(SessionListResponse session, String path, String fileName) {
        // A missing or empty file counts as a failure but sends nothing; the other items still go.
        if (!FileUtils.isFileExists(path) || FileUtils.getFileLength(path) <= 0) {
            sendFailed = true;
            return;
        }
        // Encryption is decided per session: it is off only when the topic id equals
        // NO_ENCRYPT_ID.
        boolean encrypt = !NO_ENCRYPT_ID.equals(IMUtils.getIdFromTopic(session.sessionKey));
        String mimeType = MimeTypeUtils.getMIMEType(path);
        LocalMedia media = new LocalMedia();
        media.setIsNeedEncrypt(encrypt);
        media.setPath(path);
        media.setRealPath(path);
        media.setFileName(TextUtils.isEmpty(fileName) ? FileUtils.getFileName(path) : fileName);
        media.setSize(FileUtils.getFileLength(path));
        media.setMimeType(mimeType);
        // MEDIA_SIZE_LIMIT is 20 × 1024 × 1024 bytes. A 5 MB image goes through sendMedia, while a
        // 30 MB video, or any file that is neither image nor video, becomes a file message.
        if (FileUtils.getFileLength(path) < MEDIA_SIZE_LIMIT
                && (PictureMimeType.isHasImage(mimeType) || PictureMimeType.isHasVideo(mimeType))) {
            sendMedia(session, media);
            return;
        }
        // A random UUID is passed along with the path and extension to build the upload's object
        // key.
        media.setObjectKey(ObjectKeyUtils.getFileKey(path, FileUtils.getFileExtension(path),
                UUID.randomUUID().toString(), encrypt));
        Message message = builder(session).build().createFileMessage(media, snapChat(session), snapChatTime(session));
        // The topic is set on the message here because the upload manager sends it only after the
        // upload.
        message.topic = session.topic;
        upload(media, message, encrypt);
    }

    /**
     * Compresses the image or video (making its thumbnail and object keys), then uploads it; the
     * upload manager sends the message when the upload is done.
     */
    private void sendMedia(SessionListResponse session, LocalMedia media) {
        List<LocalMedia> medias = new ArrayList<>(1);
        medias.add(media);
        // Incremented before compression starts and decremented in onCompleteAll or onError, so
        // checkSendFinished waits for the compression even before any message id exists.
        compressingCount++;
        FileCompressHelper.getInstance().compressMediaFile(this, medias, session, new FileCompressHelper.ICompressCallback() {
            @Override
            public void onCompressStart() {
            }

            @Override
            public void onCompleteOne(LocalMedia compressed) {
                // Each compressed file gets its own message, whose id is tracked when upload runs.
                uploadMedia(session, compressed);
            }

            @Override
            public void onCompleteAll() {
                compressingCount--;
                checkSendFinished();
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("SelectChatActivity", "compress: " + e);
                compressingCount--;
                sendFailed = true;
                checkSendFinished();
            }
        });
    }

    private void uploadMedia(SessionListResponse session, LocalMedia media) {
        MessageBuilder msgBuilder = builder(session).build();
        Message message;
        // Videos become video messages; anything else becomes an image message with an empty first
        // argument.
        if (PictureMimeType.isHasVideo(media.getMimeType())) {
            message = msgBuilder.createVideoMessage(media, snapChat(session), snapChatTime(session));
        } else {
            message = msgBuilder.createImageMessage("", media, snapChat(session), snapChatTime(session));
        }
        message.topic = session.topic;
        upload(media, message, !NO_ENCRYPT_ID.equals(IMUtils.getIdFromTopic(session.sessionKey)));
    }

    private void upload(LocalMedia media, Message message, boolean encrypt) {
        OssFileUploadInfo info = new OssFileUploadInfo();
        info.localMedia = media;
        info.message = message;
        info.isNeedEncrypt = encrypt;
        info.encryptType = 0;
        info.portraitId = UserInfoUtil.getUserId();
        // The id is tracked when the upload starts. Its result comes through onSendSuccess or
        // onSendFailed once the upload manager has sent the message.
        sendingMsgIds.add(message.msgId);
        OssFileUploadManager.getInstance().uploadFile(info);
    }

    @Override
    public void onSendSuccess(Message message, boolean success) {
        // remove both checks and consumes the id, so results for other messages, or a second
        // result for the same id, are ignored.
        if (message == null || !sendingMsgIds.remove(message.msgId)) {
            return;
        }
        if (success) {
            // An open chat with this session adds the message to its list.
            ShareMessageEvent event = new ShareMessageEvent();
            // targetSession was set in sendTo before any id was tracked, so it is the chat of this
            // message.
            event.topic = targetSession.topic;
            event.message = message;
            EventBus.getDefault().post(event);
        } else {
            // A result with success false counts as a failure, the same as onSendFailed.
            sendFailed = true;
        }
        checkSendFinished();
    }

    @Override
    public void onSendFailed(Message message, int code) {
        if (message == null || !sendingMsgIds.remove(message.msgId)) {
            return;
        }
        sendFailed = true;
        checkSendFinished();
    }

    @Override
    public void onUploadSuccess(Message message) {
    }

    private void checkSendFinished() {
        // The send ends only when it is running, no message result is outstanding and no
        // compression is pending. For example, with one shared text and one small image, the
        // text's id and a count of 1 are outstanding. The image's id is added after compression,
        // and the screen closes only after the last of these has been reported.
        if (!sending || !sendingMsgIds.isEmpty() || compressingCount > 0) {
            return;
        }
        sending = false;
        dismissSendingDialog();
        if (sendFailed) {
            // Failed messages stay in the chat marked as failed and can be resent there.
            ToastUtils.show(getString(R.string.share_fail));
        } else {
            ToastUtils.show(getString(R.string.share_success));
            // Only a fully successful send closes the screen; after a failure the user stays and
            // may pick a chat again.
            finish();
        }
    }

    private void showSendingDialog() {
        // Created once and reused for later sends.
        if (sendingDialog == null) {
            sendingDialog = new LoadingDialog(this);
            sendingDialog.setLoadingText(getString(R.string.shareing));
        }
        sendingDialog.show();
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null) {
            sendingDialog.dismiss();
        }
    }

    private boolean hasContentForOtherApps() {
        return !TextUtils.isEmpty(sharedText()) || !sharedFilePaths().isEmpty();
    }

    /**
     * Text that other apps can take: forwarded texts and links, or shared text.
     */
    private String sharedText() {
        // Forwarded texts add their text and forwarded links their url, while other forwarded
        // kinds add nothing. Shared text items follow, one entry per line.
        StringBuilder text = new StringBuilder();
        if (shareMessages != null) {
            for (Message message : shareMessages) {
                String part = null;
                if (message.content instanceof TextMessageContent) {
                    part = ((TextMessageContent) message.content).text;
                } else if (message.content instanceof LinkMessageContent) {
                    part = ((LinkMessageContent) message.content).url;
                }
                appendLine(text, part);
            }
        }
        for (SchemeBean.ShareExt ext : shareExts) {
            if ("text".equals(ext.type)) {
                appendLine(text, ext.text);
            }
        }
        return text.toString();
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        // The separator goes only between entries, so "a", an empty entry and "b" give "a\nb".
        if (builder.length() > 0) {
            builder.append('\n');
        }
        builder.append(line);
    }

    /**
     * Local files that exist: shared files, the image to share, and the local copies of
     * forwarded images and files.
     */
    private List<String> sharedFilePaths() {
        // A path is added only if its file exists at the time of the call, so the share intent
        // gets no missing files.
        List<String> paths = new ArrayList<>();
        for (SchemeBean.ShareExt ext : shareExts) {
            if (!"text".equals(ext.type)) {
                addIfExists(paths, ext.filepath);
            }
        }
        if (imageUploadInfo != null && imageUploadInfo.localMedia != null) {
            LocalMedia media = imageUploadInfo.localMedia;
            // The real path is preferred; the plain path is used when the real path is empty.
            addIfExists(paths, TextUtils.isEmpty(media.getRealPath()) ? media.getPath() : media.getRealPath());
        }
        if (shareMessages != null) {
            for (Message message : shareMessages) {
                if (message.content instanceof ImageMessageContent) {
                    addIfExists(paths, ((ImageMessageContent) message.content).localPath);
                } else if (message.content instanceof FileMessageContent) {
                    addIfExists(paths, ((FileMessageContent) message.content).fileLocalPath);
                }
            }
        }
        return paths;
    }

    private static void addIfExists(List<String> paths, String path) {
        if (!TextUtils.isEmpty(path) && FileUtils.isFileExists(path)) {
            paths.add(path);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered so IMManager no longer calls into this destroyed screen; results still
        // pending are then no longer handled here.
        IMManager.getInstance().removeSendMessageListener(this);
        // Both dialogs are cancelled and dropped so that neither outlives the activity.
        if (confirmDialog != null) {
            confirmDialog.cancel();
            confirmDialog = null;
        }
        if (sendingDialog != null) {
            sendingDialog.cancel();
            sendingDialog = null;
        }
        super.onDestroy();
    }
}
