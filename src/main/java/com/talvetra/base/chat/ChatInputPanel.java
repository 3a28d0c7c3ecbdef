/*
 * Provides the chat screen's bottom input bar as a custom FrameLayout. `init` inflates its layout
 * and binds its views with ButterKnife, after which the bar switches between text,
 * voice-recording, emoji and extension panels through the shared `InputAwareLayout`. When the send
 * button is tapped, the typed text, the @-mentions tracked by `AitManager` and an optional quoted
 * message go to an `ISendMessage` listener. Per-session drafts are loaded in `setupConversation`
 * and saved or deleted in `onActivityPause`; image and video quotes get a decryption key filled in
 * before they are serialized. `init` must run before `setupConversation`, which needs
 * `conversationExtension`, `aitManager` and `activity` already set.
 */
package com.talvetra.base.chat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.chat.ait.AitBlock;
import com.talvetra.base.chat.ait.AitManager;
import com.talvetra.base.chat.ait.AitTextChangeListener;
import com.talvetra.base.chat.audio.AudioRecorderPanel;
import com.talvetra.base.chat.ext.core.ConversationExtension;
import com.talvetra.base.chat.widget.InputAwareLayout;
import com.talvetra.base.chat.widget.KeyboardHeightFrameLayout;
import com.talvetra.base.utils.EditTextUtil;
import com.talvetra.base.utils.permission.PermissionHelper;
import com.talvetra.lib_im.R;
import com.talvetra.lib_im.R2;
import com.talvetra.lib_im.bean.DraftBean;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.lib_im.widget.ChatSelectAllView;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.lqr.emoji.EmotionLayout;
import com.lqr.emoji.IEmotionExtClickListener;
import com.lqr.emoji.IEmotionSelectedListener;
import com.lqr.emoji.LQREmotionKit;
import com.lqr.emoji.MoonUtils;
import com.lqr.emoji.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatInputPanel extends FrameLayout implements AitTextChangeListener, IEmotionSelectedListener {

    @BindView(R2.id.inputContainerLinearLayout)
    LinearLayout inputContainerLinearLayout;

    @BindView(R2.id.audioImageView)
    ImageView audioImageView;

    @BindView(R2.id.editText)
    EditText editText;

    @BindView(R2.id.emotionImageView)
    ImageView emotionImageView;

    @BindView(R2.id.extImageView)
    ImageView extImageView;

    @BindView(R2.id.sendButton)
    ImageView sendButton;

    @BindView(R2.id.audioButton)
    Button audioButton;

    @BindView(R2.id.emotionContainerFrameLayout)
    KeyboardHeightFrameLayout emotionContainerFrameLayout;

    @BindView(R2.id.emotionLayout)
    EmotionLayout emotionLayout;

    @BindView(R2.id.extContainerFrameLayout)
    KeyboardHeightFrameLayout extContainerFrameLayout;

    @BindView(R2.id.extViewPager)
    ViewPagerFixed extViewPager;
    @BindView(R2.id.selectAllView)
    ChatSelectAllView selectAllView;

    @BindView(R2.id.ll_quote_root)
    LinearLayout llQuoteRoot;
    @BindView(R2.id.t_quote)
    TextView tQuote;
    @BindView(R2.id.img_quote_close)
    ImageView imgQuoteClose;
    @BindView(R2.id.tv_disable)
    TextView tvDisable;

    @BindView(R2.id.deleteImageView)
    ImageView deleteImageView;

    /**
     * Host activity, set in `init`. It is used for toasts, strings, colors and local message
     * lookups, so methods that touch it need `init` first.
     */
    private Activity activity;
    /**
     * Voice recorder. It is attached to `audioButton` in `showAudioPanel` and detached in
     * `showTextInput`.
     */
    private AudioRecorderPanel audioRecorderPanel;
    /**
     * Receives outgoing text, quote, voice and mention-picker events. Every call site checks it
     * for null, so the bar still works with no listener set.
     */
    private ISendMessage sendMessageListener;
    private OnConversationInputPanelStateChangeListener stateChangeListener;
    /**
     * Parent layout that swaps the soft keyboard with the emotion and extension containers. Many
     * methods dereference it without a check, so `init` must supply it.
     */
    private InputAwareLayout inputLayout;

    /**
     * Message currently being quoted. While it is non-null, the next send goes through
     * `onSendQuoteMessage` and the quote bar is visible (except during recording).
     */
    private Message quoteMessage;

    /**
     * Number of emoji inserted from the emoji panel. It is stored in and restored from drafts. The
     * panel's delete key decrements it but never below zero, and every send resets it to 0.
     */
    private int emojiCount = 0;
    /**
     * Draft loaded for the current session. `onActivityPause` compares its content with the
     * current text to skip an unchanged save.
     */
    private DraftBean draft;
    /**
     * Its `sessionKey` keys both the draft and the local message lookup. It is set only by
     * `setupConversation`.
     */
    private SessionListResponse sessionInfo;
    private SharedPreferences stickerPreferences;

    private AitManager aitManager;
    /**
     * Set in `loadDraft` when the stored quote cannot be used. It makes `onActivityPause` save
     * even when the text is unchanged, so the stale quote fields in the draft get overwritten.
     */
    private boolean quoteInvalid = false;//草稿中的引用消息是否已失效

    /**
     * True between `disableInput` and `enableInput`. It selects the disabled icons in
     * `showTextInput`, `hideEmotionPanel` and `closeConversationInputPanel`, and makes
     * `showQuotePanel` refuse.
     */
    private boolean inputDisabled;

    boolean unusedFlag = false;

    /**
     * Created in `init` around `extViewPager`. It is bound per conversation, reset when panels
     * close and destroyed in `onDestroy`.
     */
    ConversationExtension conversationExtension;

    /**
     * The standard view constructors only call super. No child views exist until `init` inflates
     * them.
     */
    public ChatInputPanel(Context context) {
        super(context);
    }

    public ChatInputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatInputPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setOnConversationInputPanelStateChangeListener(OnConversationInputPanelStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setSendMessage(ISendMessage listener) {
        this.sendMessageListener = listener;
    }

    /**
     * Must follow `init`. It binds the extension, and `loadDraft` dereferences
     * `sessionInfo.sessionKey` and `aitManager`, so a null `sessionInfo` fails here.
     */
    public void setupConversation(SessionListResponse sessionInfo) {
        //会话信息设置
        this.sessionInfo = sessionInfo;

        conversationExtension.bind();

        //加载草稿
        loadDraft();
    }

    /**
     * Collapses any open panel, forces text mode and hides the edit box behind `tvDisable`, which
     * shows the given string resource. The typed text is cleared, not kept.
     */
    public void disableInput(int resId) {
        closeConversationInputPanel();
        //切换到文字输入
        showTextInput();
        editText.setText("");
        // With focusability removed, the hidden field cannot pull up the keyboard.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setVisibility(INVISIBLE);
        tvDisable.setVisibility(VISIBLE);
        tvDisable.setText(resId);

        audioImageView.setEnabled(false);
        audioImageView.setImageResource(R.drawable.icon_voice_disable);

        emotionImageView.setEnabled(false);
        emotionImageView.setImageResource(R.drawable.icon_emoticon_disable);

        extImageView.setEnabled(false);
        extImageView.setImageResource(R.drawable.icon_chat_bottom_add_disable);

        // This flag is read later by `showTextInput`, `hideEmotionPanel`,
        // `closeConversationInputPanel` and `showQuotePanel`.
        inputDisabled = true;
    }

    /**
     * Reverses `disableInput`. It restores focusability, visibility and the normal icons, clears
     * the hint and requests focus. It reads a color through `activity`, so it needs `init` first.
     */
    public void enableInput() {
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setHint("");
        editText.setHintTextColor(ContextCompat.getColor(activity, R.color.color_text3));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setVisibility(VISIBLE);
        tvDisable.setVisibility(GONE);

        audioImageView.setEnabled(true);
        audioImageView.setImageResource(R.drawable.icon_voice);

        emotionImageView.setEnabled(true);
        emotionImageView.setImageResource(R.drawable.icon_emoticon);

        extImageView.setEnabled(true);
        extImageView.setImageResource(R.drawable.icon_chat_bottom_add);

        inputDisabled = false;
    }


    /**
     * `conversationExtension` exists only after `init`, so calling this earlier fails.
     */
    public void onDestroy() {
        conversationExtension.onDestroy();
    }

    public void bind(FragmentActivity activity, InputAwareLayout inputAwareLayout) {

    }

    public void init(final FragmentActivity activity, InputAwareLayout inputAwareLayout) {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_input_panel, this, true);
        // Binding has to come after inflation; otherwise the annotated ids are not in the
        // hierarchy yet.
        ButterKnife.bind(this, this);

        this.activity = activity;
        this.inputLayout = inputAwareLayout;
        conversationExtension = new ConversationExtension(activity, this, extViewPager);
        stickerPreferences = getContext().getSharedPreferences("sticker", Context.MODE_PRIVATE);


        //设置EditText文本最大长度
        editText.setFilters(new InputFilter[]{EditTextUtil.obtainMaxLenLimitFilter(10000, "")});

        // Hides the emotion panel's add and settings buttons.
        emotionLayout.setEmotionAddVisible(false);
        emotionLayout.setEmotionSettingVisible(false);

        audioRecorderPanel = new AudioRecorderPanel(getContext());
        audioRecorderPanel.setRecordListener(new AudioRecorderPanel.OnRecordListener() {
            @Override
            public void onRecordSuccess(String audioFile, long duration) {
                LogUtils.i("zjz", "audioFile=" + audioFile + ",duration=" + duration);
                File file = new File(audioFile);
                if (file.exists()) {
                    String deviceId = AndroidUtils.getDeviceId(Utils.getApp());
                    // `lastIndexOf` returns -1 for a path without "/", and -1 + 1 = 0, so the
                    // whole path is used as the base name.
                    String remote = "audio/im" + deviceId + audioFile.substring(audioFile.lastIndexOf("/") + 1);
                    LogUtils.i("zjz", "存在该文件可以进行上传" + remote + ",文件大小=" + file.length());
                    if (sendMessageListener != null) {
                        sendMessageListener.onSendVoiceMessage(remote, audioFile, file.length(), duration);
                    }
                }
            }

            @Override
            public void onRecordFail(String errDesc) {
                Toast.makeText(activity, errDesc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRecordStateChanged(AudioRecorderPanel.RecordState state) {
            }
        });

        // The bar itself receives emoji and sticker picks, through `onEmojiSelected` and
        // `onStickerSelected` below.
        emotionLayout.setEmotionSelectedListener(this);

        emotionLayout.setEmotionExtClickListener(new IEmotionExtClickListener() {
            @Override
            public void onEmotionAddClick(View view) {
                Toast.makeText(activity, "add", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEmotionSettingClick(View view) {
                Toast.makeText(activity, "setting", Toast.LENGTH_SHORT).show();
            }
        });

        initAitManager();
    }

    /**
     * `AitManager` reports its own edits back through the `AitTextChangeListener` methods at the
     * end of this class.
     */
    private void initAitManager() {
        aitManager = new AitManager(activity);
        aitManager.setTextChangeListener(this);
    }

    /**
     * Adds a member picked from the mention selector. Note the argument order:
     * `insertPickedMember` takes userId first, then nickname.
     */
    public void setAitMember(String nickname, String userId) {
        aitManager.insertPickedMember(userId, nickname);
    }

    /**
     * Writes "@" at the cursor, replacing any selection, then registers the sender as a mention
     * and opens the keyboard. Long-click-append mode is on while the "@" is written and switched
     * off before `insertPickedMember`. Empty sender id or name does nothing.
     */
    public void headLongClickAit(String senderName, String senderId) {
        if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(senderName)) {
            return;
        }

        if (aitManager != null) {
            aitManager.setLongClickAppend(true);
            String contract = "@";
            if (TextUtils.isEmpty(contract)) {
                return;
            }
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            // A negative selection start means the box has no cursor, so the "@" is appended at
            // the end instead.
            if (selectionStart < 0) {
                editText.append(contract);
            } else {
                // Taking min and max handles selections made right to left, where start is greater
                // than end.
                editText.getText().replace(Math.min(selectionStart, selectionEnd),
                        Math.max(selectionStart, selectionEnd), contract, 0, contract.length());
            }
            aitManager.setLongClickAppend(false);
            aitManager.insertPickedMember(senderId, senderName);
            inputLayout.showSoftkey(editText);
        }
    }

    /**
     * Appends the name as plain text with no mention record, then shows the keyboard.
     */
    public void singleHeadLongClick(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        editText.getEditableText().append(name);
        inputLayout.showSoftkey(editText);
    }

    /**
     * Only resets the emotion icon and reports a collapse; swapping the container out is left to
     * `inputLayout`.
     */
    public void onKeyboardShown() {
        hideEmotionPanel();
    }

    public void onKeyboardHidden() {
    }


    /**
     * Toggles the extension panel. If it is open, control goes back to the keyboard; otherwise the
     * emotion icon is reset and the extensions open. While `audioButton` carries a non-null tag,
     * the click is ignored.
     */
    @OnClick(R2.id.extImageView)
    void onExtImageViewClick() {
        if (audioButton.getTag() != null) {
            return;
        }
        if (inputLayout.getCurrentInput() == extContainerFrameLayout) {
            hideExtPanel();
            inputLayout.showSoftkey(editText);
        } else {
            emotionImageView.setImageResource(R.drawable.icon_emoticon);
            showExtPanel();
        }
    }

    @OnClick(R2.id.emotionImageView)
    void onEmotionImageViewClick() {
        // Ignored while the recorder is showing.
        if (audioRecorderPanel.isShowingRecorder()) {
            return;
        }

        if (inputLayout.getCurrentInput() == emotionContainerFrameLayout) {
            hideEmotionPanel();
            inputLayout.showSoftkey(editText);
        } else {
            // Switches to text mode first, so the emotion panel opens with the recorder detached
            // and the edit box visible.
            showTextInput();
            showEmotionPanel();
        }
    }


    /**
     * These three watchers forward every edit of the box to `AitManager`, each only once it
     * exists.
     */
    @OnTextChanged(value = R2.id.editText, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onInputTextChanged(CharSequence s, int start, int before, int count) {
        if (aitManager != null) {
            aitManager.onTextChanged(s, start, before, count);
        }
    }

    @OnTextChanged(value = R2.id.editText, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    void beforeInputTextChanged(CharSequence s, int start, int count, int after) {
        if (aitManager != null) {
            aitManager.beforeTextChanged(s, start, count, after);
        }
    }

    @OnTextChanged(value = R2.id.editText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterInputTextChanged(Editable s) {
        // Whitespace-only text counts as empty: the send button shows only when the trimmed text
        // is non-empty, and otherwise the extension button comes back.
        if (editText.getText().toString().trim().length() > 0) {
            activity.getCurrentFocus();

            sendButton.setVisibility(View.VISIBLE);
            extImageView.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            extImageView.setVisibility(View.VISIBLE);
        }

        if (aitManager != null) {
            aitManager.afterTextChanged(s);
        }
    }

    @OnClick(R2.id.audioImageView)
    public void showRecordPanel() {
        PermissionHelper.requestMicrophone(new PermissionHelper.OnPermissionGrantedListener() {

            @Override
            public void onPermissionGranted() {
                // Leaving voice mode: the box gets focus and the keyboard, and the quote bar
                // hidden when recording started is shown again.
                if (audioButton.isShown()) {
                    showTextInput();
                    editText.requestFocus();
                    inputLayout.showSoftkey(editText);
                    if (quoteMessage != null) {
                        //文本输入模式下,如果引用消息不为空，则显示引用框
                        llQuoteRoot.setVisibility(VISIBLE);
                    }
                } else {
                    // Entering voice mode hides the quote bar but keeps `quoteMessage`, so the
                    // quote survives the round trip back to text.
                    showAudioPanel();
                    if (quoteMessage != null) {
                        //语音录制状态，且有引用消息、则隐藏引用框
                        llQuoteRoot.setVisibility(GONE);
                    }
                    hideEmotionPanel();
                    inputLayout.hideSoftkey(editText, null);
                    hideExtPanel();
                }
            }
        });
    }

    /**
     * Shows a one-line preview of the quoted message and switches to keyboard input. While input
     * is disabled, it instead shows a toast, chosen by comparing `tvDisable`'s text with the
     * `group_talk_disable` string, and quotes nothing.
     */
    public void showQuotePanel(Message message) {
        if (inputDisabled) {
            if (TextUtils.equals(tvDisable.getText(), activity.getString(R.string.group_talk_disable))) {
                ToastUtils.showShort("全员禁言中");
            } else {
                ToastUtils.showShort(R.string.group_talk_disable2);
            }
            return;
        }

        if (message == null) return;
        LogUtils.i("zjz", "quoteMessage=" + message.msgId);

        String text = "";
        // The preview is the sender nickname, a colon, then either the message text or a bracketed
        // label (the file case adds `fileName`). Types not listed leave the preview empty but are
        // still quoted.
        switch (message.msgType) {
            case 1001: {
                TextMessageContent content = (TextMessageContent) message.content;
                text = content.fromNickName + ":" + content.text;
            }
            break;
            case 1002: {
                ImageMessageContent content = (ImageMessageContent) message.content;
                text = content.fromNickName + ":[图片]";
            }
            break;
            case 1007: {
                FileMessageContent content = (FileMessageContent) message.content;
                text = content.fromNickName + ":[文件]" + content.fileName;
            }
            break;
            case 1010: {
                VideoMessageContent content = (VideoMessageContent) message.content;
                text = content.fromNickName + ":[视频]";
            }
            break;

            case 1015: {
                QuoteMessageContent content = (QuoteMessageContent) message.content;
                text = content.fromNickName + ":" + content.text;
            }
            break;

            case 1105: {
                AnnounceMessageContent content = (AnnounceMessageContent) message.content;
                text = content.fromNickName + ":" + content.text;
            }
            break;


            default:
                break;
        }

        // Stored before rendering, so `sendMessage` and `saveDraft2` both see the quote.
        this.quoteMessage = message;
        llQuoteRoot.setVisibility(VISIBLE);
        // Turns emoticon codes in the preview into image spans.
        MoonUtils.identifyFaceExpression(activity, tQuote, text, ImageSpan.ALIGN_BOTTOM, 0.35f, false, null, 0);
        showTextInput();
        editText.requestFocus();
        inputLayout.showSoftkey(editText);
    }

    /**
     * Does nothing when no message is quoted. `isTip` also shows the `toast_quote_msg_enable`
     * string, the same toast `loadDraft` shows when a draft quote cannot be restored.
     */
    public void hideQuotePanel(boolean isTip) {
        //关闭引用框
        if (quoteMessage != null) {
            if (isTip) {
                com.hjq.toast.ToastUtils.show(activity.getString(R.string.toast_quote_msg_enable));
            }
            llQuoteRoot.setVisibility(GONE);
            quoteMessage = null;
        }
    }

    @OnClick(R2.id.img_quote_close)
    void closeQuotePanel() {
        hideQuotePanel(false);
    }

    /**
     * Only forwards to the listener; no local state changes.
     */
    @OnClick(R2.id.deleteImageView)
    void deleteRecord() {
        if (sendMessageListener != null) {
            sendMessageListener.onDeleteRecord();
        }
    }

    @OnClick(R2.id.sendButton)
    void sendMessage() {
        emojiCount = 0;
        Editable editable = editText.getText();
        if (TextUtils.isEmpty(editable)) {
            return;
        }
        if (sendMessageListener != null) {
            if (quoteMessage != null) {
                //引用消息

                //艾特逻辑
                if (aitManager != null && aitManager.getAitTeamMember() != null && aitManager.getAitTeamMember().size() != 0) {
                    LogUtils.i("zjz", "@人===" + GsonUtils.toJson(aitManager.getAitTeamMember()));
                    sendMessageListener.onSendQuoteMessage(editable, quoteMessage, transToMentionUserId(aitManager.getAitTeamMember()));
                    resetAitMsg();

                } else {
                    sendMessageListener.onSendQuoteMessage(editable, quoteMessage, null);
                }

            } else {
                //非引用消息

                //艾特逻辑
                if (aitManager != null && aitManager.getAitTeamMember() != null && aitManager.getAitTeamMember().size() != 0) {
                    LogUtils.i("zjz", "@人===" + GsonUtils.toJson(aitManager.getAitTeamMember()));
                    sendMessageListener.onSendMessage(editable, transToMentionUserId(aitManager.getAitTeamMember()));
                    resetAitMsg();

                } else {
                    sendMessageListener.onSendMessage(editable, null);
                }
            }
        }

        //关闭引用框
        hideQuotePanel(false);

    }

    /**
     * Clearing fires the text watchers, which hide the send button and notify `AitManager`.
     */
    public void clearInput() {
        editText.setText("");
    }

    public boolean hasQuote() {
        return quoteMessage != null;
    }

    public Message getQuoteMessage() {
        return quoteMessage;
    }

    /**
     * Maps each `AitBlock` to its `userid`, keeping order and duplicates. The list must be
     * non-null.
     */
    public List<String> transToMentionUserId(List<AitBlock> list) {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            stringList.add(list.get(i).userid);
        }
        return stringList;
    }

    public void resetAitMsg() {
        if (aitManager != null) {
            aitManager.reset();
        }
    }

    /**
     * Restores the text, mentions, emoji count and quote stored for `sessionInfo.sessionKey`, and
     * does nothing when there is no draft. Long-click-append mode stays on for the whole restore
     * and is switched off on both exit paths.
     */
    private void loadDraft() {
        draft = IMManager.getInstance().getDraft(sessionInfo.sessionKey);
        if (draft != null) {
            LogUtils.i("zjz", "draft=" + draft.sessionId);
            aitManager.setLongClickAppend(true);
            if (!TextUtils.isEmpty(draft.content)) {
                // Draft text goes through `MoonUtils`, so stored emoticon codes become image spans
                // again.
                MoonUtils.identifyFaceExpression(activity, editText, draft.content, ImageSpan.ALIGN_BOTTOM, 0.45f, false, null, 0);
            }

            if (!TextUtils.isEmpty(draft.mentionJson)) {
                // Mentions are stored as a JSON list of `AitBlock`. Each one is re-added at the
                // start of its first segment, so every stored block needs at least one segment.
                List<AitBlock> mentionList = GsonUtils.fromJson(draft.mentionJson, new TypeToken<List<AitBlock>>() {
                }.getType());
                for (AitBlock aitBlock : mentionList) {
                    aitManager.addAitTeamMember(aitBlock.userid, aitBlock.nickname, aitBlock.aitType, aitBlock.segments.get(0).start);
                }
            }

            //判断引用消息
            if (!TextUtils.isEmpty(draft.quoteContentJson) && !TextUtils.isEmpty(draft.quoteMsgId)) {
                // The quoted message is looked up locally by id within this session's topic id. A
                // missing message, a `DELETE` or `BURN` status, or type 1011 makes the quote
                // unusable.
                Message message = MessageHelper.getInstance().getMessageByMsgId(activity,
                        IMUtils.getIdFromTopic(sessionInfo.sessionKey), draft.quoteMsgId);
                //引用消息是否可用
                if (message == null || message.msgStatus == MessageStatus.DELETE
                        || message.msgStatus == MessageStatus.BURN || message.msgType == 1011) {
                    //提示引用消息已删除
                    com.hjq.toast.ToastUtils.show(activity.getString(R.string.toast_quote_msg_enable));
                    quoteInvalid = true;
                    quoteMessage = null;
                    emojiCount = draft.emojiCount;
                    aitManager.setLongClickAppend(false);
                    // This early return skips the `requestFocus` below, but `emojiCount` and the
                    // append flag are restored first.
                    return;
                } else {
                    //构造草稿引用对象
                    Message quoteMessage = IMUtils.formatMessageByQuoteContent(draft.quoteMsgType, draft.quoteMsgId,
                            draft.quoteContentJson);
                    if (quoteMessage != null) {
                        showQuotePanel(quoteMessage);
                    }
                }
            }

            emojiCount = draft.emojiCount;
            editText.requestFocus();
            aitManager.setLongClickAppend(false);
        }

    }

    /**
     * Replaces the whole box with the text, puts the cursor at its end and opens the keyboard.
     * Null or empty text is ignored.
     */
    public void setInputText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        editText.setText(text);
        editText.setSelection(text.length());
        editText.requestFocus();
        inputLayout.showSoftkey(editText);
    }

    /**
     * Deletes the session draft when there is no quote and the text is only whitespace. Otherwise
     * it saves, unless the quote is valid, a draft was loaded and the text equals that draft's
     * content. Needs `sessionInfo` from `setupConversation`.
     */
    public void onActivityPause() {
        Editable editable = editText.getText();
        if (quoteMessage == null && TextUtils.isEmpty(editText.getText().toString().trim())) {
            IMManager.getInstance().deleteDraft(sessionInfo.sessionKey);
        } else {
            //引用有效且内容与草稿相同时不重复保存
            if (quoteInvalid || draft == null || !TextUtils.equals(draft.content, editable)) {
                saveDraft2();
            }
        }
    }

    /**
     * Builds a fresh `DraftBean` from the current bar state and hands it to `IMManager`, covering
     * text, mentions, emoji count, session key and quote fields. Returns without saving when no
     * session is set.
     */
    private void saveDraft2() {
        if (sessionInfo == null) {
            return;
        }

        DraftBean draftBean = new DraftBean();
        draftBean.emojiCount = emojiCount;
        if (aitManager != null && aitManager.getAitTeamMember() != null && aitManager.getAitTeamMember().size() != 0) {
            // Mentions are saved as the JSON of `AitManager`'s blocks, the same form `loadDraft`
            // parses back.
            draftBean.mentionJson = GsonUtils.toJson(aitManager.getAitTeamMember());
        } else {
            draftBean.mentionJson = "";
        }
        draftBean.content = editText.getText().toString();
        draftBean.sessionId = sessionInfo.sessionKey;
        //草稿中引用消息转化成对应局部变量存储
        if (quoteMessage != null) {
            draftBean.quoteMsgId = quoteMessage.msgId;
            draftBean.quoteMsgType = this.quoteMessage.msgType;
            //引用消息，只转化存储文本、图片、视频、引用消息  content对象部分对象存储为Json
            switch (quoteMessage.msgType) {
                case 1001:
                    TextMessageContent textMessageContent = (TextMessageContent) quoteMessage.content;
                    if (textMessageContent != null) {
                        draftBean.quoteContentJson = GsonUtils.toJson(textMessageContent);
                    }

                    break;
                case 1002:
                    // Before serializing, an image quote with no `decryptionKey` gets one derived
                    // by `sessionType`. Type 2 uses `HTCryptoUtil` for the current user's own
                    // messages and `SignalProtocol.getDecryptKey` for others; 3 uses
                    // `getGroupDecryptKey`; 5 uses `generateCloudEncryptKey`. An existing key is
                    // kept.
                    ImageMessageContent imageMessageContent = (ImageMessageContent) quoteMessage.content;
                    if (imageMessageContent != null) {
                        //补全解密密钥
                        String sessionId = IMUtils.getIdFromTopic(quoteMessage.sessionId);
                        // The message's ephemeral and identity key fields are first run through
                        // `SignalProtocol.decryptKey`, using the session id taken from the
                        // message's topic.
                        String ephemeralKey1 = SignalProtocol.getInstance()
                                .decryptKey(quoteMessage.msgEphemeralKey, quoteMessage.msgId, sessionId, 1);
                        String identityKey = SignalProtocol.getInstance()
                                .decryptKey(quoteMessage.msgIdentityKey, quoteMessage.msgId, sessionId, 1);
                        if (quoteMessage.sessionType == 2 && TextUtils.isEmpty(imageMessageContent.decryptionKey)) {
                            // Compares the sender with the logged-in user id to pick the branch:
                            // for the user's own messages the key comes from the receiver id and
                            // message id.
                            if (quoteMessage.senderId.equals(UserInfoUtil.getUserId())) {
                                String[] keys = HTCryptoUtil.generateEncryptKey(quoteMessage.receiverId,
                                        quoteMessage.msgId);
                                // Only the first entry of a result with at least two entries is
                                // used. A null or shorter result leaves the key empty.
                                if (keys != null && keys.length > 1) {
                                    imageMessageContent.decryptionKey = keys[0];
                                }
                            } else {
                                imageMessageContent.decryptionKey =
                                        SignalProtocol.getInstance()
                                                .getDecryptKey(ephemeralKey1, identityKey, quoteMessage.senderId);
                            }
                        } else if (quoteMessage.sessionType == 3 && TextUtils.isEmpty(imageMessageContent.decryptionKey)) {
                            imageMessageContent.decryptionKey =
                                    SignalProtocol.getInstance()
                                            .getGroupDecryptKey(ephemeralKey1, identityKey, quoteMessage.receiverId);
                        } else if (quoteMessage.sessionType == 5 && TextUtils.isEmpty(imageMessageContent.decryptionKey)) {
                            String[] keys = HTCryptoUtil.generateCloudEncryptKey("999999",
                                    quoteMessage.msgId);
                            if (keys != null && keys.length > 1) {
                                imageMessageContent.decryptionKey = keys[0];
                            }
                        }

                        // The key is written into the quoted message's own content object, so it
                        // stays there after this call too.
                        draftBean.quoteContentJson = GsonUtils.toJson(imageMessageContent);
                    }

                    break;
                case 1010:
                    // Same key completion as in the image case, applied to the video content.
                    VideoMessageContent videoMessageContent = (VideoMessageContent) quoteMessage.content;
                    if (videoMessageContent != null) {
                        //补全解密密钥
                        String sessionId = IMUtils.getIdFromTopic(quoteMessage.sessionId);
                        String ephemeralKey1 = SignalProtocol.getInstance()
                                .decryptKey(quoteMessage.msgEphemeralKey, quoteMessage.msgId, sessionId, 1);
                        String identityKey = SignalProtocol.getInstance()
                                .decryptKey(quoteMessage.msgIdentityKey, quoteMessage.msgId, sessionId, 1);
                        if (quoteMessage.sessionType == 2 && TextUtils.isEmpty(videoMessageContent.decryptionKey)) {
                            if (quoteMessage.senderId.equals(UserInfoUtil.getUserId())) {
                                String[] keys = HTCryptoUtil.generateEncryptKey(quoteMessage.receiverId,
                                        quoteMessage.msgId);
                                if (keys != null && keys.length > 1) {
                                    videoMessageContent.decryptionKey = keys[0];
                                }
                            } else {
                                videoMessageContent.decryptionKey =
                                        SignalProtocol.getInstance()
                                                .getDecryptKey(ephemeralKey1, identityKey, quoteMessage.senderId);
                            }
                        } else if (quoteMessage.sessionType == 3 && TextUtils.isEmpty(videoMessageContent.decryptionKey)) {
                            videoMessageContent.decryptionKey =
                                    SignalProtocol.getInstance()
                                            .getGroupDecryptKey(ephemeralKey1, identityKey, quoteMessage.receiverId);
                        } else if (quoteMessage.sessionType == 5 && TextUtils.isEmpty(videoMessageContent.decryptionKey)) {
                            String[] keys = HTCryptoUtil.generateCloudEncryptKey("999999",
                                    quoteMessage.msgId);
                            if (keys != null && keys.length > 1) {
                                videoMessageContent.decryptionKey = keys[0];
                            }
                        }

                        draftBean.quoteContentJson = GsonUtils.toJson(videoMessageContent);
                    }
                    break;
                case 1015:
                    QuoteMessageContent quoteMessageContent = (QuoteMessageContent) quoteMessage.content;
                    if (quoteMessageContent != null) {
                        draftBean.quoteContentJson = GsonUtils.toJson(quoteMessageContent);
                    }
                    break;
                default:
                    //不保存引用消息
                    draftBean.quoteMsgId = "";
                    draftBean.quoteMsgType = 0;
                    draftBean.quoteContentJson = "";
                    break;
            }

        } else {
            //无引用消息
            draftBean.quoteMsgId = "";
            draftBean.quoteMsgType = 0;
            draftBean.quoteContentJson = "";
        }
        // Stamps the save time in epoch milliseconds.
        draftBean.createTime = System.currentTimeMillis();
        IMManager.getInstance().saveDraft(draftBean);
    }

    /**
     * Voice mode: shows the hold-to-record button with the recorder attached, hides the edit box
     * and send button, swaps the voice icon for a keyboard icon, and collapses both the keyboard
     * and any attached panel.
     */
    private void showAudioPanel() {
        audioButton.setVisibility(View.VISIBLE);
        audioRecorderPanel.attach(inputLayout, audioButton);
        editText.setVisibility(View.GONE);
        extImageView.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        audioImageView.setImageResource(R.drawable.icon_keyboard);
        inputLayout.hideCurrentInput(editText);
        inputLayout.hideAttachedInput(true);
    }

    /**
     * Text mode: detaches the recorder and picks the send or extension button by whether the box
     * is empty. Unlike `afterInputTextChanged`, this check does not trim, so whitespace-only text
     * shows the send button here.
     */
    private void showTextInput() {
        audioButton.setVisibility(View.GONE);
        audioRecorderPanel.deattch();
        editText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(editText.getText())) {
            extImageView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            extImageView.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
        audioImageView.setImageResource(inputDisabled ? R.drawable.icon_voice_disable : R.drawable.icon_voice);
    }

    /**
     * Lets `inputLayout` replace the keyboard with the emotion container, swaps the emotion icon
     * for a keyboard icon and reports an expansion.
     */
    private void showEmotionPanel() {
        audioButton.setVisibility(View.GONE);
        emotionImageView.setImageResource(R.drawable.icon_keyboard);
        inputLayout.show(editText, emotionContainerFrameLayout);
        if (stateChangeListener != null) {
            stateChangeListener.onInputPanelExpanded();
        }
    }

    /**
     * Only resets the icon, respecting `inputDisabled`, and reports a collapse; hiding the
     * container is left to `inputLayout`.
     */
    private void hideEmotionPanel() {
        emotionImageView.setImageResource(inputDisabled ? R.drawable.icon_emoticon_disable : R.drawable.icon_emoticon);
        if (stateChangeListener != null) {
            stateChangeListener.onInputPanelCollapsed();
        }
    }

    /**
     * Opens the extension container and leaves voice mode if it is active, so the edit box is
     * visible beside the panel.
     */
    private void showExtPanel() {
        inputLayout.show(editText, extContainerFrameLayout);
        if (audioButton.isShown()) {
            showTextInput();
        }
        if (stateChangeListener != null) {
            stateChangeListener.onInputPanelExpanded();
        }
    }

    private void hideExtPanel() {
        if (stateChangeListener != null) {
            stateChangeListener.onInputPanelCollapsed();
        }
    }


    /**
     * Collapses the keyboard and any attached panel and resets the extension pager, except while
     * the select-all bar is visible.
     */
    public void closeConversationInputPanel() {
        //全选面板显示时不处理
        if (selectAllView != null && selectAllView.getVisibility() == VISIBLE) {
            return;
        }
        conversationExtension.reset();
        emotionImageView.setImageResource(inputDisabled ? R.drawable.icon_emoticon_disable : R.drawable.icon_emoticon);
        inputLayout.hideAttachedInput(true);
        inputLayout.hideCurrentInput(editText);
    }

    /**
     * Panels must be closed before the bar becomes visible, because the close is skipped once it
     * is shown. Both tabs start disabled and the edit box cannot take focus.
     */
    public void showSelectAllPanel() {
        if (selectAllView == null) return;
        closeConversationInputPanel();
        selectAllView.showView(true);
        selectAllView.setTabDisEnable(false, false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }

    /**
     * Hides the select-all bar and lets the edit box take focus again; the keyboard is not opened.
     */
    public void hideSelectAllPanel() {
        if (selectAllView == null) return;
        selectAllView.showView(false);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }

    public void setTabDisEnable(boolean... enable) {
        if (selectAllView == null) return;
        selectAllView.setTabDisEnable(enable);
    }


    /**
     * Callbacks through which the bar hands off everything it produces. The mention lists are null
     * when nothing was mentioned.
     */
    public interface ISendMessage {

        void onSendMessage(Editable text, List<String> mentionedIdList);

        void onSendQuoteMessage(Editable text, Message quoteMessage, List<String> mentionedIdList);

        /**
         * `objectKey` is the remote key built in `init`'s recorder callback, and `size` is the
         * file length in bytes.
         */
        void onSendVoiceMessage(String objectKey, String audioFile, long size, long duration);

        void openSelectView();

        void onDeleteRecord();
    }

    /**
     * Expanded fires when the emotion or extension panel opens. Collapsed fires when either hides,
     * which includes the keyboard appearing.
     */
    public interface OnConversationInputPanelStateChangeListener {
        void onInputPanelExpanded();

        void onInputPanelCollapsed();
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = editText.getText();
        if (key.equals("/DEL")) {
            emojiCount--;
            emojiCount = emojiCount < 0 ? 0 : emojiCount;
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            emojiCount++;
            // Code points above 0xFFFF give a surrogate pair. For example, 0x1F600 yields two
            // chars, and the loop joins both into `emojiText`.
            int i = Integer.decode(key);
            char[] chars = Character.toChars(i);
            String emojiText = Character.toString(chars[0]);
            for (int j = 1; j < chars.length; j++) {
                emojiText = emojiText + Character.toString(chars[j]);
            }

            int start;
            int end;

            start = editText.getSelectionStart();
            end = editText.getSelectionEnd();
            // A negative start (no cursor) is clamped to 0.
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);

            mEditable.replace(start, end, emojiText);

            // The cursor position after the insert is read before `replaceEmoticons` rescans the
            // whole text into spans, then put back.
            end = editText.getSelectionEnd();
            MoonUtils.replaceEmoticons(LQREmotionKit.getContext(), mEditable, 0, mEditable.toString().length());
            //光标置于表情符号之后
            editText.setSelection(end);
        }
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
        stickerPreferences.getString(stickerBitmapPath, null);
    }

    @Override
    public void onTextAdd(String text, int start, int length) {
        Editable mEditable = editText.getEditableText();
        mEditable.insert(start, text);
    }

    @Override
    public void onTextDelete(int start, int length) {
        Editable mEditable = editText.getEditableText();
        mEditable.replace(start, length + start - 1, "");
    }

    @Override
    public void onSameAitMember() {
        keyDeleteEvent();
    }

    @Override
    public void openSelectMentionPerson() {
        if (sendMessageListener != null) {
            sendMessageListener.openSelectView();
        }
    }

    /**
     * Sends only an `ACTION_DOWN` for DEL, which the `EditText` handles as one backspace at the
     * cursor.
     */
    public void keyDeleteEvent() {
        if (editText == null) return;
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
