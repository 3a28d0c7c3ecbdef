/*
 * Binds a chat conversation's messages to RecyclerView rows through BaseMultiItemQuickAdapter's
 * multi-layout mechanism. The constructor pairs numeric type codes with send, receive, tip and
 * placeholder layouts, and convert switches on each UIMessage's msgTypeCode to fill the matching
 * views. Most rows first get shared sender, time, avatar, burn-countdown and checkbox state, then
 * type-specific content; images and video previews are decrypted into local files when missing.
 * Per-message flags live on the data items: isShowTime is recomputed whenever rows are inserted or
 * removed, and isSelect drives multi-select mode. Burn rows register with an external countdown
 * listener that calls back into observerUpdate; when a countdown ends, the row becomes an empty
 * placeholder and the stored message is overwritten on a background executor.
 */
package com.dorratia.im.ui.message.adapter;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.MessageSpec;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.alioss.OssUtils;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.base.utils.FileExtensionUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.base.utils.countdown.CountDownManager;
import com.talvetra.base.utils.countdown.ICountDownListener;
import com.talvetra.custom.utils.CTimeUtil;
import com.talvetra.custom.utils.TimeAgoUtils;
import com.talvetra.custom.widget.FileUploadProgressView;
import com.talvetra.custom.widget.LodingCircleView;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.custom.widget.UploadLoadingView;
import com.talvetra.lib_im.dbhelper.GroupHelper;
import com.talvetra.lib_im.dbhelper.MessageHelper;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.BurnMessageContent;
import com.talvetra.lib_im.model.CallMessageContent;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.model.VideoCallMessageContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceCallMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.select.SelectConfig;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.GroupManagerResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.im.R;
import com.lqr.emoji.MoonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicLong;

public class ChatMsgAdapter extends BaseMultiItemQuickAdapter<UIMessage, BaseViewHolder> implements BaseViewHolder.ObserverUpdate {
    /**
     * Fixed for the adapter's lifetime. The shown code compares it with 5 (recalled rows use the
     * empty layout and are not bound), 2 (nicknames of received rows are hidden) and 3 (the recall
     * notice may name whoever withdrew the message).
     */
    private int chatType;
    /**
     * Conversation topic. Every database lookup here first turns it into an id with
     * IMUtils.getIdFromTopic, so quoted messages, talk-button state and burned messages are all
     * looked up under that id.
     */
    private String topic;
    //群管理员列表
    private List<GroupManagerResponse> manageList;
    /**
     * Supplied by the caller and used without a null check in bindCommonInfo, so it must be
     * non-null for any row that reaches the countdown step. It holds the per-message observer
     * registrations that end up calling observerUpdate.
     */
    private ICountDownListener countDownListener;
    /**
     * Shared decryptor used by the image and video binders to turn a remote object into a local
     * file. Results come back through callbacks, not return values, so the views are updated
     * later.
     */
    private IFileEncrypt fileEncrypt = AESFileEncrypt.getInstance();
    /**
     * True while multi-select mode is on. bindCommonInfo reads it on every bind to show or hide
     * each row's checkbox, so changing it requires a full refresh.
     */
    private boolean showSelectAll;

    /**
     * Registers one layout per type code with the base adapter before any row is bound; convert
     * later switches on msgTypeCode over the same codes. Codes 0, 10, 15 to 19 and 21 to 24 share
     * greet_msg. Each content kind has a send layout and a receive layout, for example 65 with
     * send_text_msg and 129 with receive_text_msg.
     */
    public ChatMsgAdapter(List<UIMessage> data, int chatType, String topic, ICountDownListener listener) {
        super(data);
        this.countDownListener = listener;
        this.chatType = chatType;
        this.topic = topic;
        //占位被过滤的数据
        addItemType(-3, R.layout.empty_msg);
        // When chatType is 5, recalled messages (-2) also get the empty layout, and convert skips
        // bindRecallMessage for that chatType, so no recall text is ever set.
        if (this.chatType == 5){
            addItemType(-2, R.layout.empty_msg);
        }else{
            addItemType(-2, R.layout.recall_msg);
        }

        // bindCommonInfo skips -1 and convert has no case for it, so this layout is shown as
        // inflated, apart from whatever bindSendStatus sets.
        addItemType(-1, R.layout.unknown_msg);
        addItemType(0, R.layout.greet_msg);
        addItemType(10, R.layout.greet_msg);
        addItemType(15, R.layout.greet_msg);
        addItemType(16, R.layout.greet_msg);
        addItemType(17, R.layout.greet_msg);
        addItemType(18, R.layout.greet_msg);
        addItemType(19, R.layout.greet_msg);
        addItemType(21, R.layout.greet_msg);
        addItemType(24, R.layout.greet_msg);
        addItemType(22, R.layout.greet_msg);
        addItemType(23, R.layout.greet_msg);

        // From here on, each content kind has a send-side code and a receive-side code with
        // separate layouts. isBubbleType lists exactly the receive-side codes registered here.
        addItemType(65, R.layout.send_text_msg);
        addItemType(129, R.layout.receive_text_msg);
        addItemType(84, R.layout.send_announce_msg);
        addItemType(148, R.layout.receive_announce_msg);
        addItemType(66, R.layout.send_img_msg);
        addItemType(130, R.layout.receive_img_msg);
        //个人名片
        addItemType(67, R.layout.send_personal_card_msg);
        addItemType(131, R.layout.receive_personal_card_msg);
        //群名片
        addItemType(68, R.layout.send_group_card_msg);
        addItemType(132, R.layout.receive_group_card_msg);

        addItemType(73, R.layout.send_voice_msg);
        addItemType(137, R.layout.receive_voice_msg);

        addItemType(72, R.layout.send_video_msg);
        addItemType(136, R.layout.receive_video_msg);

        addItemType(75, R.layout.send_video_call_msg);
        addItemType(139, R.layout.receive_video_call_msg);

        addItemType(76, R.layout.send_voice_call_msg);
        addItemType(140, R.layout.receive_voice_call_msg);
        //引用
        addItemType(77, R.layout.send_quote_msg);
        addItemType(141, R.layout.receive_quote_msg);
        //开启/关闭聊天
        addItemType(14, R.layout.group_talk_status_msg);

        //文件类型
        addItemType(70, R.layout.send_file_msg);
        addItemType(134, R.layout.receive_file_msg);
    }

    /**
     * Returns the adapter's own list, not a copy, so caller edits change what getGroupRole sees
     * the next time a row attaches.
     */
    public List<GroupManagerResponse> getManageList() {
        return manageList;
    }

    /**
     * Replaces the list and redraws every row. The role badges themselves are applied in
     * onViewAttachedToWindow as rows attach.
     */
    public void setManageList(List<GroupManagerResponse> manageList) {
        this.manageList = manageList;
        notifyDataSetChanged();
    }

    /**
     * Merges or removes members through HashSets, so duplicates collapse according to
     * GroupManagerResponse equals and hashCode, and the result follows HashSet iteration order,
     * not input order. For example, with managers {A, B} and the argument {B, C}, adding yields
     * {A, B, C} and removing yields {A}. A null manageList is first replaced by an empty list. The
     * merged list then goes through setManageList, which triggers one full refresh.
     */
    public void addOrRemoveManage(boolean isAddManage, List<GroupManagerResponse> delMembers) {
        if (manageList == null) {
            manageList = new ArrayList<>();
        }
        HashSet<GroupManagerResponse> adds = new HashSet<>(manageList);
        HashSet<GroupManagerResponse> newAdds = new HashSet<>(delMembers);
        if (isAddManage){
            adds.addAll(newAdds);
        }else{
            adds.removeAll(newAdds);
        }
        List<GroupManagerResponse> deDupList = new ArrayList<>();
        deDupList.addAll(adds);
        setManageList(deDupList);
    }

    /**
     * Turning the mode off clears every isSelect flag through resetSelectItem, which does its own
     * full refresh. Turning it on with a message pre-selects that message and, if a SelectConfig
     * listener is set, reports that something is selected. A null message enters the mode with
     * nothing selected and without notifying the listener.
     */
    public void setShowSelectAll(boolean show, UIMessage message) {
        this.showSelectAll = show;
        if (!this.showSelectAll) {
            resetSelectItem();
        } else {
            if (message != null) {
                message.isSelect = true;
                if (SelectConfig.getInstance().getViewListener() != null) {
                    SelectConfig.getInstance().getViewListener().isSelectMessage(true);
                }
            }
            // Needed because checkbox visibility is set only during binding, in bindCommonInfo.
            notifyDataSetChanged();
        }
    }

    public boolean isShowSelectAll() {
        return showSelectAll;
    }

    @Override
    protected void convert(BaseViewHolder helper, UIMessage message) {
        // A null item leaves the row as inflated.
        if (null == message)
            return;
        // Order matters. Shared views and send status are set first. hideNickname then hides what
        // bindCommonInfo filled. The type-specific binders run last, so their visibility changes
        // win over bindSendStatus, for example the upload indicator of an image or file.
        bindCommonInfo(helper, message);
        bindSendStatus(helper, message);
        hideNickname(helper, message);
        switch (message.msgTypeCode) {
            case -3:
                //被过滤掉的消息
                break;
            case 66:
            case 130:
                bindImageMessage(helper, message);
                break;
            case 65:
            case 129:
                bindTextMessage(helper, message);
                break;
            // 84 is registered with send_announce_msg and 148 with receive_announce_msg; the flag
            // passed below is true only for 84.
            case 84:
            case 148:
                //群公告
                bindAnnounceMessage(helper, message, message.msgTypeCode == 84);
                break;
            case 10:
            case 15:
            case 16:
                // For 10, 15 and 16 the text is taken straight from the tip content. The codes
                // below build it with TipMessageContent.tipText instead.
                bindTipMessage(helper, message);
                break;
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
                // These codes build the tip text with isFromMine false; only code 17 passes true.
                bindTipText(helper, message, false);
                break;
            case 17:
                bindTipText(helper, message, true);
                break;
            case 67:
            case 131:
                bindUserCard(helper, message);
                break;
            case 68:
            case 132:
                bindGroupCard(helper, message);
                break;
            case -2:
                //消息被撤回
                if (chatType != 5) {
                    bindRecallMessage(helper, message);
                }
                break;
            case 73:
            case 137:
                bindVoiceMessage(helper, message);
                break;
            case 72:
            case 136:
                bindVideoMessage(helper, message);
                break;
            case 75:
            case 139:
                bindVideoCall(helper, message);
                break;
            case 76:
            case 140:
                bindVoiceCall(helper, message);
                break;
            case 77:
            case 141:
                //引用
                bindQuoteMessage(helper, message);
                break;
            case 14:
                bindGroupTipStatus(helper, message);
                break;
            case 70:
            case 134:
                bindFileMessage(helper, message);
                break;
            // Codes without a case, such as -1 and 0, get only the shared binding above.
            default:
                break;
        }

    }

    /**
     * 绑定提示文案
     */
    private void bindTipText(BaseViewHolder helper, UIMessage message, boolean isFromMine) {
        // Fills tv_tips from TipMessageContent.tipText, passing the sender id, the context and
        // whether the tip is the current user's own. Content that is not a tip clears the text. A
        // null message or null content leaves the view untouched.
        if (null != message && null != message.message) {
            if (null != message.message.content) {
                String tipText = "";
                if (message.message.content instanceof TipMessageContent) {
                    TipMessageContent tip = (TipMessageContent) message.message.content;
                    tipText = tip.tipText(message.message.senderId, mContext, isFromMine);
                }
                helper.setText(R.id.tv_tips, tipText);
            }
        }
    }

    //绑定文件类型
    private void bindFileMessage(BaseViewHolder helper, UIMessage message) {
        // Fills in a file row: name, size, type icon, send-state indicators and upload progress.
        // Content that is not a file binds nothing. ConvertUtils formats the byte size with one
        // decimal place.
        Message msgItem = message.message;
        if (msgItem != null && msgItem.content instanceof FileMessageContent) {
            FileMessageContent content = (FileMessageContent) msgItem.content;
            helper.setText(R.id.tv_filename, content.fileName);
            helper.setText(R.id.tv_filesize, ConvertUtils.byte2FitMemorySize(content.size, 1));
            ImageView imageView = helper.getView(R.id.iv_file_type_icon);
            // An outgoing file that is still uploading shows the fixed uploading icon. Otherwise
            // the icon comes from objectKey's extension, and a zero resource id leaves the current
            // image as it is.
            if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.SEND_DIRECTION && message.getMessageStatus() == MessageStatus.UPLOADING) {
                imageView.setImageResource(R.drawable.icon_file_uploading);
            } else {
                int id = FileExtensionUtils.getFileTypeIconResId(content.objectKey);
                if (imageView != null && id != 0) {
                    imageView.setImageResource(id);
                }
            }

            //切换loading和发送状态的icon
            if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.SEND_DIRECTION) {
                // This switch only adds the file-specific uploading_wrap. bindSendStatus has
                // already set progressbar and iv_msg_status for SENDING, NORMAL, FAILED and
                // READED, and the fail or read image of iv_msg_status also comes from there.
                switch (message.getMessageStatus()) {
                    case UPLOADING:
                        helper.setVisible(R.id.uploading_wrap, true);
                        helper.setVisible(R.id.progressbar, false);
                        helper.setVisible(R.id.iv_msg_status, false);
                        break;
                    case SENDING:
                        helper.setVisible(R.id.iv_msg_status, false);
                        helper.setVisible(R.id.progressbar, true);
                        helper.setVisible(R.id.uploading_wrap, false);
                        break;
                    case NORMAL:
                        helper.setVisible(R.id.iv_msg_status, false);
                        helper.setVisible(R.id.uploading_wrap, false);
                        break;
                    case FAILED:
                    case NOSENDREAD:
                    case READED:
                        helper.setVisible(R.id.iv_msg_status, true);
                        helper.setVisible(R.id.uploading_wrap, false);
                    default:
                        break;
                }
            }

            // Progress is pushed on every bind whatever the direction or status, so rebinding the
            // row shows the current uploadProgress value.
            FileUploadProgressView progressView = helper.getView(R.id.uploading);
            if (progressView != null) {
                progressView.setProgerss(content.uploadProgress);
            }
            helper.addOnLongClickListener(R.id.ll_content_wrap);
            helper.addOnClickListener(R.id.ll_content_wrap);
        }
    }

    //绑定群聊开启/关闭状态提示
    private void bindGroupTipStatus(BaseViewHolder helper, UIMessage message) {
        // Shows the status text and the open/close talk buttons for rows with code 14. A
        // GroupHelper role of 0 hides both buttons. Otherwise, tipType 3 can show only tv_close
        // and tipType 4 only tv_open, each visible when groupDisableTalkButtonStatus returns true
        // for this message id. Any other tipType leaves the buttons as they were.
        Message msgItem = message.message;
        if (msgItem != null && msgItem.content instanceof TipMessageContent) {
            if (message.message.content instanceof TipMessageContent) {
                TipMessageContent tip = (TipMessageContent) message.message.content;
                if (!TextUtils.isEmpty(tip.tipText)) {
                    helper.setText(R.id.tv_status, tip.tipText);
                }
                //根据消息状态和角色判断
                String groupId = IMUtils.getIdFromTopic(this.topic);
                // Read from MessageHelper on every bind for this message id, so the button state
                // follows the stored state, not anything kept in the row.
                boolean blockStatus = MessageHelper.getInstance().groupDisableTalkButtonStatus(mContext, groupId, message.message.msgId);
                int groupRole = GroupHelper.getInstance().getGroupMemberRoleByGid(mContext, groupId);
                if (groupRole == 0){
                    //普通群成员 是不让交互
                    helper.setGone(R.id.tv_open, false);
                    helper.setGone(R.id.tv_close, false);
                }else{
                    if (tip.tipType == 3) {
                        helper.setGone(R.id.tv_open, false);
                        helper.setGone(R.id.tv_close, blockStatus);
                    } else if (tip.tipType == 4) {
                        helper.setGone(R.id.tv_open, blockStatus);
                        helper.setGone(R.id.tv_close, false);
                    }
                }
            } else {
                helper.setText(R.id.tv_status, "");
            }
            // Both buttons are registered for child clicks even when hidden; a button set to GONE
            // cannot receive a tap, so only a visible one can report a click.
            helper.addOnClickListener(R.id.tv_open);
            helper.addOnClickListener(R.id.tv_close);
        }

    }


    /**
     * Renders the reply text with emoji and links, then a one-line summary of the quoted message.
     * The quoted message is read from the local database by content.msgid under the topic's id. If
     * it is absent, it is rebuilt from the quoteMsgType and contentJson carried in the quote
     * itself. If that also yields nothing, the unknown-type placeholder is shown.
     */
    private void bindQuoteMessage(BaseViewHolder helper, UIMessage message) {
        Message msgItem = message.message;
        if (msgItem != null && msgItem.content instanceof QuoteMessageContent) {
            QuoteMessageContent content = (QuoteMessageContent) message.message.content;
            TextView tvText = helper.getView(R.id.text);
            TextView tvQuote = helper.getView(R.id.tv_quote);
            // Press-down and release times shared with the link callback below. AtomicLong serves
            // as a mutable holder that both lambdas can capture.
            AtomicLong time1 = new AtomicLong(0l);
            AtomicLong time2 = new AtomicLong(0l);
            // Returns false so the event still reaches the TextView's own handling of link spans,
            // clicks and long clicks. The listener only records timestamps, and setting it
            // replaces the one from an earlier bind of this view.
            tvText.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        time1.set(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_UP:
                        time2.set(System.currentTimeMillis());
                        break;
                }
                return false;
            });
            // Black text for received bubbles, white for sent ones. The same color goes to
            // MoonUtils for the formatted text.
            int textColor = Color.parseColor(MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.RECEIVE_DIRECTION ? "#000000" : "#ffffff");
            MoonUtils.identifyFaceExpression(mContext, tvText, content.text, ImageSpan.ALIGN_BOTTOM, true, (type, value) -> {
                //区分链接类型，长按时不进行回调
                boolean isLongClick = time2.get() - time1.get() > ViewConfiguration.getLongPressTimeout();
                // Type "1" opens the web view route with the tapped value as its URL. Type "2"
                // opens the text detail screen with the whole reply text rather than the tapped
                // value.
                if (type.equals("1")) {
                    if (!isLongClick) {
                        ARouter.getInstance()
                                .build("/base/activity/webview")
                                .withString("webUrl", value)
                                .withString("webTitle", "")
                                .navigation();
                    }
                } else if (type.equals("2")) {
                    if (!isLongClick) {
                        ARouter.getInstance()
                                .build("/app/activity/quoteTextDetail")
                                .withString("quoteText", content.text)
                                .withTransition(R.anim.activity_scale_alpha_in, 0)
                                .navigation(mContext);
                    }
                }
            }, textColor);
            //这里去获取所引用的内容
            String groupId = IMUtils.getIdFromTopic(this.topic);
            Message message1 = MessageHelper.getInstance().getMessageByMsgId(mContext, groupId, content.msgid);

            //本地查不到时，直接读取引用中的内容
            if (message1 == null) {
                // A rebuild needs both a nonzero quoteMsgType and non-empty contentJson; otherwise
                // message1 stays null and the unknown-type text is shown.
                if (content.quoteMsgType != 0 && !TextUtils.isEmpty(content.contentJson)) {
                    message1 = IMUtils.formatMessageByQuoteContent(content.quoteMsgType, content.msgid, content.contentJson);
                }
            }
            if (message1 != null) {
                // A quoted message that was burned, for example by burnMessage below once its
                // countdown ran out, shows the not-exists placeholder instead of its content.
                if (message1.msgStatus == MessageStatus.BURN) {
                    //阅后即焚
                    tvQuote.setText("[引用内容不存在]");
                } else {
                    // Each case checks that the content has the class it expects before casting. A
                    // mismatched class or an unlisted msgType leaves tvQuote's current text
                    // unchanged. Text-bearing kinds go through MoonUtils so emoji render in the
                    // summary. Image, video and file kinds show a bracketed label after the
                    // sender's nickname, and the file kind also appends the file name.
                    switch (message1.msgType) {
                        case 1001:
                            //文本消息
                            if (message1.content instanceof TextMessageContent) {
                                TextMessageContent textMessageContent = (TextMessageContent) message1.content;
                                MoonUtils.identifyFaceExpression(mContext, tvQuote, textMessageContent.fromNickName + ":" + textMessageContent.text, ImageSpan.ALIGN_BOTTOM, 0.35f, false, null, 0);
                            }
                            break;
                        case 1002:
                            if (message1.content instanceof ImageMessageContent) {
                                ImageMessageContent imageMessageContent = (ImageMessageContent) message1.content;
                                tvQuote.setText(imageMessageContent.fromNickName + ":" + "[图片]");
                            }
                            break;
                        case 1010:
                            if (message1.content instanceof VideoMessageContent) {
                                VideoMessageContent videoMessageContent = (VideoMessageContent) message1.content;
                                tvQuote.setText(videoMessageContent.fromNickName + ":" + "[视频]");
                            }
                            break;
                        case 1105:
                            if (message1.content instanceof AnnounceMessageContent) {
                                AnnounceMessageContent textMessageContent = (AnnounceMessageContent) message1.content;
                                MoonUtils.identifyFaceExpression(mContext, tvQuote, textMessageContent.fromNickName + ":" + textMessageContent.text, ImageSpan.ALIGN_BOTTOM, 0.35f, false, null, 0);
                            }
                            break;
                        case 1015:
                            if (message1.content instanceof QuoteMessageContent) {
                                QuoteMessageContent textMessageContent = (QuoteMessageContent) message1.content;
                                MoonUtils.identifyFaceExpression(mContext, tvQuote, textMessageContent.fromNickName + ":" + textMessageContent.text, ImageSpan.ALIGN_BOTTOM, 0.35f, false, null, 0);
                            }
                            break;
                        case 1007:
                            if (message1.content instanceof FileMessageContent) {
                                FileMessageContent textMessageContent = (FileMessageContent) message1.content;
                                tvQuote.setText(textMessageContent.fromNickName + ":" + "[文件]" + textMessageContent.fileName);
                            }
                            break;
                        case 1011:
                            tvQuote.setText("引用内容已撤回");
                            break;
                    }
                }
            } else {
                tvQuote.setText("[未知消息类型]");
            }
            // Click and long click are on the reply text, while the quote summary has its own
            // click, so handlers can tell the two apart by view id.
            helper.addOnLongClickListener(R.id.text);
            helper.addOnClickListener(R.id.text);
            helper.addOnClickListener(R.id.tv_quote);
        }
    }


    /**
     * Thin wrapper over mContext.getString, used by getCallStatusText.
     */
    private String getString2(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Video call and voice call rows differ only in the view id they fill. Both content classes go
     * to getCallStatusText as CallMessageContent, and the text view's id is registered for child
     * clicks.
     */
    private void bindVideoCall(BaseViewHolder helper, UIMessage message) {
        Message msgItem = message.message;
        if (msgItem != null && msgItem.content != null && msgItem.content instanceof VideoCallMessageContent) {
            VideoCallMessageContent content = (VideoCallMessageContent) msgItem.content;
            String text = getCallStatusText(msgItem, content);
            TextView tvVideoCall = helper.getView(R.id.tv_video);
            tvVideoCall.setText(text);
            helper.addOnClickListener(tvVideoCall.getId());
        }
    }

    /**
     * Same as bindVideoCall, but fills tv_voice from VoiceCallMessageContent.
     */
    private void bindVoiceCall(BaseViewHolder helper, UIMessage message) {
        Message msgItem = message.message;
        if (msgItem != null && msgItem.content != null && msgItem.content instanceof VoiceCallMessageContent) {
            VoiceCallMessageContent content = (VoiceCallMessageContent) msgItem.content;
            String text = getCallStatusText(msgItem, content);
            TextView tvVoice = helper.getView(R.id.tv_voice);
            tvVoice.setText(text);
            helper.addOnClickListener(tvVoice.getId());
        }
    }

    /**
     * Maps content.status to a string resource. Statuses 3, 4, 5, 8 and 9 choose between two
     * strings depending on whether senderId equals the current user id. Any status outside 0 to 9
     * returns an empty string. For status 2 with a duration of 65000, the result is the chat_time
     * string, a space, then CTimeUtil.millis2Time(65000); a zero duration leaves only chat_time.
     */
    private String getCallStatusText(Message msgItem, CallMessageContent content) {
        //0.未知 1.待接听 2.已接听 3.取消 4.拒绝 5.呼叫/接听失败 6.系统中断 7.已在其他设备处理 8.未响应 9.对方忙
        String text = "";
        switch (content.status) {
            case 0:
                text = getString2(R.string.unknown_status);
                break;
            case 1:
                text = getString2(R.string.wait_accept);
                break;
            case 2:
                text = getString2(R.string.chat_time);
                if (content.duration > 0) {
                    text += (" " + CTimeUtil.millis2Time(content.duration));
                }
                break;
            case 3:
                // isFromMe is true when the current user sent the call message. The same test is
                // repeated in each direction-dependent case below, with its own variable.
                boolean isFromMe = false;
                isFromMe = msgItem.senderId.equals(UserInfoUtil.getUserId());
                if (isFromMe) {
                    text = getString2(R.string.canceled);
                } else {
                    text = getString2(R.string.other_canceled);
                }
                break;
            case 4:
                boolean isFromMe1 = false;
                isFromMe1 = msgItem.senderId.equals(UserInfoUtil.getUserId());
                if (isFromMe1) {
                    text = getString2(R.string.other_rejected);
                } else {
                    text = getString2(R.string.rejected);
                }
                break;
            case 5:
                boolean isFromMe3 = false;
                isFromMe3 = msgItem.senderId.equals(UserInfoUtil.getUserId());
                if (isFromMe3) {
                    text = getString2(R.string.call_fail);
                } else {
                    text = getString2(R.string.accept_fail);
                }
                break;
            case 6:
                text = getString2(R.string.system_interrupt);
                break;
            case 7:
                text = getString2(R.string.deal_on_other_device);
                break;
            case 8:
                boolean isFromMe4 = false;
                isFromMe4 = msgItem.senderId.equals(UserInfoUtil.getUserId());
                if (isFromMe4) {
                    text = getString2(R.string.other_no_response);
                } else {
                    text = getString2(R.string.other_cancel);
                }
                break;
            case 9:
                boolean isFromMe2 = false;
                isFromMe2 = msgItem.senderId.equals(UserInfoUtil.getUserId());
                if (isFromMe2) {
                    text = getString2(R.string.other_busying);
                } else {
                    text = getString2(R.string.busy_no_accept);
                }
                break;
        }
        return text;
    }

    /**
     * 绑定视频类型
     */
    private void bindVideoMessage(BaseViewHolder helper, UIMessage message) {
        // Shows the preview frame of a video row at a size derived from content.width and
        // content.height, plus upload state for outgoing videos. The preview comes from a local
        // file found by sessionId and previewKey. If that path is known but the file is missing,
        // the object is fetched from its OSS URL and decrypted, and the callback loads the result,
        // or a placeholder, into the same ImageView.
        Message msgItem = message.message;
        if (msgItem != null && msgItem.content instanceof VideoMessageContent) {
            VideoMessageContent content = (VideoMessageContent) msgItem.content;
            ImageView videoPreview = helper.getView(R.id.iv_video_preview);
            String objectKey = content.previewKey;
            String filePath = UserFileManager.getInstance().getChatFilePathByTopic(mContext, msgItem.sessionId, objectKey);
            // Only a non-empty path to a missing file starts the decrypt. An empty path skips the
            // download entirely, and an existing file needs no download.
            if (TextUtils.isEmpty(filePath) || !FileUtils.isFileExists(filePath)) {
                if (!TextUtils.isEmpty(filePath)) {
                    String imageUrl = OssUtils.getObjectURL(objectKey);
                    fileEncrypt.decrypt(mContext, msgItem, imageUrl, filePath, new IFileEncrypt.IDecryptCallback() {
                        @Override
                        public void decryptSuccess(String path) {
                            ImageLoaderUtil.loadNoCache(path, videoPreview, R.drawable.drawable_video_placeholder_default);
                        }

                        @Override
                        public void decryptFailure(String path) {
                            ImageLoaderUtil.loadLocalResource(R.drawable.drawable_video_placeholder_default, videoPreview);
                        }
                    });
                }
            }
            // Layout params change only when both computed sides are positive. A very thin source
            // can round one side to zero: 1 by 1000 with a max height of 400 gives a rate of 2.5
            // and a width of (int) 0.4 = 0, so the view keeps its current size.
            int[] size = calcImageSize(content.width, content.height);
            if (size[0] > 0 && size[1] > 0) {
                ViewGroup.LayoutParams par = videoPreview.getLayoutParams();
                par.width = size[0];
                par.height = size[1];
                videoPreview.setLayoutParams(par);
            }
            //先加载本地路径
            ImageLoaderUtil.loadNoCache(filePath, videoPreview, R.drawable.drawable_video_placeholder_default);
            // Only outgoing rows adjust these views here. Statuses without a case leave them as
            // bindSendStatus and the layout left them.
            if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.SEND_DIRECTION) {
                switch (message.getMessageStatus()) {
                    case UPLOADING:
                        helper.getView(R.id.progressbar).setVisibility(View.GONE);
                        helper.getView(R.id.uploading).setVisibility(View.VISIBLE);
                        helper.getView(R.id.icon_play).setVisibility(View.GONE);
                        helper.getView(R.id.iv_msg_status).setVisibility(View.GONE);
                        break;
                    case FAILED:
                        helper.getView(R.id.uploading).setVisibility(View.GONE);
                        helper.getView(R.id.icon_play).setVisibility(View.GONE);
                        break;
                    case SENDING:
                        helper.getView(R.id.uploading).setVisibility(View.GONE);
                        helper.getView(R.id.progressbar).setVisibility(View.VISIBLE);
                        break;
                    case READED:
                    case NORMAL:
                        helper.getView(R.id.uploading).setVisibility(View.GONE);
                        helper.getView(R.id.icon_play).setVisibility(View.VISIBLE);
                        break;
                }
            }
            // In the video layout the uploading id is treated as a LodingCircleView, while
            // bindImageMessage treats it as an UploadLoadingView. Each layout must use the
            // matching class under that id, or the generic getView cast fails.
            LodingCircleView loadingCircleView = helper.getView(R.id.uploading);
            if (loadingCircleView != null) {
                loadingCircleView.setProgerss(content.uploadProgress);
            }
            helper.addOnClickListener(videoPreview.getId());
            helper.addOnLongClickListener(videoPreview.getId());
        }
    }

    /**
     * Sizes the voice bubble by duration and shows either the running playback animation or the
     * static icon for its direction. Duration is in milliseconds and is truncated to whole seconds
     * before display with two apostrophes, so 11500 is shown as 11''.
     */
    private void bindVoiceMessage(BaseViewHolder helper, UIMessage message) {
        Message msgItem = message.message;
        if (msgItem != null && msgItem.content != null && msgItem.content instanceof VoiceMessageContent) {
            VoiceMessageContent content = (VoiceMessageContent) msgItem.content;
            LinearLayout voiceContentWrap = helper.getView(R.id.ll_voice_root);
            int textLength = (int) (content.duration / 1000);
            helper.setText(R.id.tv_voice_duration, textLength + "''");
            // Above one second, the width grows from 86 dp by 2.4 dp per extra second and is
            // capped at 226 dp. 11 seconds gives (int)(86 + 24) = 110 dp, 59 seconds gives 225 dp,
            // and from 60 seconds on the cap applies. Zero or one second keeps 86 dp.
            if (textLength > 1) {
                int theLength = (int) (86 + (textLength - 1) * 2.4);
                theLength = SizeUtils.dp2px(theLength);
                ((ConstraintLayout.LayoutParams) voiceContentWrap.getLayoutParams()).width = Math.min(theLength, SizeUtils.dp2px(226));
            } else {
                ((ConstraintLayout.LayoutParams) voiceContentWrap.getLayoutParams()).width = SizeUtils.dp2px(86);
            }
            ImageView imageView = helper.getView(R.id.iv_voice);
            // The cast requires the view's current background to be an AnimationDrawable. It is
            // started only when not already running, so repeated binds during playback do not
            // restart it.
            if (message.isPlaying) {
                AnimationDrawable background = (AnimationDrawable) imageView.getBackground();
                if (!background.isRunning()) {
                    background.start();
                }
            } else {
                // Clearing and then setting the direction drawable replaces the background, which
                // drops any animation instance started on an earlier bind.
                imageView.setBackground(null);
                if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.SEND_DIRECTION) {
                    imageView.setBackgroundResource(R.drawable.drawable_chat_right_voice);
                } else {
                    imageView.setBackgroundResource(R.drawable.drawable_chat_left_voice);
                }
            }

            helper.addOnClickListener(R.id.ll_voice_root);
            helper.addOnLongClickListener(R.id.ll_voice_root);
        }
    }

    /**
     * Used for codes 10, 15 and 16. Tip types 5 and 6 pass their text through
     * IMUtils.getGroupManagerContent before display. Other types show tipText as is. Empty text,
     * or content that is not a tip, clears tv_tips.
     */
    private void bindTipMessage(BaseViewHolder helper, UIMessage message) {
        if (null != message && null != message.message) {
            if (null != message.message.content) {
                if (message.message.content instanceof TipMessageContent) {
                    TipMessageContent tip = (TipMessageContent) message.message.content;
                    if (!TextUtils.isEmpty(tip.tipText)) {
                        if (tip.tipType == 5
                                || tip.tipType == 6) {
                            helper.setText(R.id.tv_tips, IMUtils.getGroupManagerContent(tip.tipText));
                        } else {
                            helper.setText(R.id.tv_tips, tip.tipText);
                        }
                    } else {
                        helper.setText(R.id.tv_tips, "");
                    }
                } else {
                    helper.setText(R.id.tv_tips, "");
                }
            }
        }
    }

    /**
     * 绑定通用信息（昵称、时间、头像、阅后即焚、多选框）
     */
    private void bindCommonInfo(BaseViewHolder helper, UIMessage message) {
        // Messages with displayType 2 skip everything below, and so do -1 and the greeting codes
        // listed in the switch. Most view lookups here are null-checked, so layouts that lack the
        // time, avatar, burn or checkbox views still bind.
        if (message.message.displayType == 2) {
            return;
        }
        switch (message.msgTypeCode) {
            case 0:
            case -1:
            case 17:
            case 18:
            case 19:
            case 21:
            case 24:
            case 22:
            case 23:
            case 10:
                break;
            default:
                //绑定发送人昵称
                UserInfoResponse userInfo = null;
                // Only received rows get a nickname: the stored user's display name if found,
                // otherwise the nickname carried in the message content, otherwise an empty
                // string. userInfo is kept for the avatar below.
                if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.RECEIVE_DIRECTION) {
                    userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(mContext, message.message.senderId);
                    if (userInfo != null) {
                        helper.setText(R.id.tv_nickname, userInfo.getDisplayName());
                    } else {
                        helper.setText(R.id.tv_nickname, message.message.content != null ? message.message.content.fromNickName : "");
                    }
                }

                //时间
                TextView tvTime = helper.getView(R.id.time);
                if (tvTime != null) {
                    // isShowTime is computed by updateShowTime and updateShowTimeInterval when
                    // rows are added or removed; this code only reads it.
                    if (message.isShowTime) {
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeAgoUtils.getFriendlyTimeSpanByNow2(message.message.receivedTimestamp));
                    } else {
                        tvTime.setVisibility(View.GONE);
                    }
                }

                //头像
                RoundImageView ivAvatar = helper.getView(R.id.avatar);
                helper.addOnLongClickListener(R.id.avatar);
                if (ivAvatar != null) {
                    helper.addOnClickListener(ivAvatar.getId());
                    // Outgoing rows always show the current user's avatar from UserInfoUtil.
                    // Received rows prefer the stored user info and fall back to the sender id
                    // with the nickname and portrait in the content. Both paths load the thumbnail
                    // key derived from the original portrait.
                    if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.SEND_DIRECTION) {
                        ImageLoaderUtil.loadIMHeader(UserInfoUtil.getUserId(),
                                UserInfoUtil.getUserInfo("nickName"),
                                ObjectKeyUtils.getThumbnailByOriginal(UserInfoUtil.getUserInfo("portrait")), ivAvatar);
                    } else {
                        if (userInfo != null) {
                            ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait), ivAvatar);
                        } else if (message.message.content != null) {
                            ImageLoaderUtil.loadIMHeader(message.message.senderId, message.message.content.fromNickName, ObjectKeyUtils.getThumbnailByOriginal(message.message.content.fromPortrait), ivAvatar);
                        }
                    }
                }


                // The burn tag and countdown text are shown only when the content is marked for
                // burning, the message is not uploading, isBurnMessage is set and time remains.
                // The text is cleared here and filled by observerUpdate on each tick.
                if (helper.getView(R.id.iv_burning_tag) != null) {
                    //阅后即焚
                    if (message.message != null
                            && message.message.content != null
                            && message.message.content.snapChat == SnapChatStatus.Burn.getValue() &&
                            message.getMessageStatus() != MessageStatus.UPLOADING) {
                        helper.setGone(R.id.iv_burning_tag, message.isBurnMessage && message.getRemainTime() > 0);
                        helper.setGone(R.id.tv_count_down, message.isBurnMessage && message.getRemainTime() > 0);
                        helper.setText(R.id.tv_count_down, "");
                        // Registered once per msgId. observerUpdate later finds the row by msgId
                        // and position instead of going through this holder, and its
                        // deleteObserver call ends the registration.
                        if (!countDownListener.containHolder(message.message.msgId)) {
                            countDownListener.addObserver(message.message.msgId, helper);
                        }
                    } else {
                        helper.setGone(R.id.iv_burning_tag, false);
                        helper.setGone(R.id.tv_count_down, false);
                    }
                }
                // The holder forwards countdown updates to this adapter's observerUpdate.
                // startCountdown is called on every bind that reaches this point, whether or not
                // the row is a burn message.
                helper.setObserverUpdate(this);
                countDownListener.startCountdown();

                //多选框
                CheckBox checkBox = helper.getView(R.id.checkbox);
                // Visible only in multi-select mode. The checked state comes from isSelect, which
                // handleItemSelect also writes to the checkbox directly, without a rebind.
                if (checkBox != null) {
                    checkBox.setVisibility(showSelectAll ? View.VISIBLE : View.GONE);
                    if (showSelectAll) {
                        checkBox.setChecked(message.isSelect);
                    }
                }

                break;
        }

    }


    //消息发送状态
    private void bindSendStatus(BaseViewHolder helper, UIMessage message) {
        // Applies only to outgoing rows. SENDING shows the progress bar. NORMAL and UNKNOWN hide
        // both views. FAILED shows the enabled fail icon, so its registered click can fire. READED
        // shows the disabled read icon. UPLOADING is left to the image, video and file binders,
        // which run after this and set the upload views themselves.
        if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.SEND_DIRECTION) {
            View progressView = helper.getView(R.id.progressbar);
            ImageView successView = helper.getView(R.id.iv_msg_status);
            if (successView != null) {
                helper.addOnClickListener(successView.getId());
            }
            switch (message.getMessageStatus()) {
                case SENDING:
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    if (successView != null) {
                        successView.setVisibility(View.GONE);
                    }
                    break;
                case UPLOADING:
                    break;
                case NORMAL:
                case UNKNOWN:
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (successView != null) {
                        successView.setVisibility(View.GONE);
                    }
                    break;
                case FAILED:
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (successView != null) {
                        successView.setVisibility(View.VISIBLE);
                        successView.setImageResource(R.drawable.icon_send_fail);
                        successView.setEnabled(true);
                    }
                    break;
                case READED:
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                    if (successView != null) {
                        successView.setVisibility(View.VISIBLE);
                        successView.setImageResource(R.drawable.icon_readed);
                        successView.setEnabled(false);
                    }
                    break;
            }
        }
    }

    //隐藏用户名
    private void hideNickname(BaseViewHolder helper, UIMessage item) {
        // Hides the nickname of received rows when chatType is 2. chatType never changes after
        // construction, so every received row in such an adapter is hidden the same way, and a
        // recycled view never needs its nickname shown again.
        if (MessageSpec.getMsgDirection(item.msgTypeCode) == MessageSpec.RECEIVE_DIRECTION && this.chatType == 2) {
            TextView tvNickname = helper.getView(R.id.tv_nickname);
            if (tvNickname != null) {
                tvNickname.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 绑定文本消息
     */
    private void bindTextMessage(BaseViewHolder helper, UIMessage message) {
        // Same press timing and link handling as bindQuoteMessage, applied to a plain text row.
        // Content that is not text clears the text view and registers no listeners; a null message
        // or null content leaves the row untouched.
        if (null != message && null != message.message) {
            if (null != message.message.content) {
                if (message.message.content instanceof TextMessageContent) {
                    TextMessageContent content = (TextMessageContent) message.message.content;
                    TextView tvText = helper.getView(R.id.text);
                    AtomicLong time1 = new AtomicLong(0l);
                    AtomicLong time2 = new AtomicLong(0l);
                    tvText.setOnTouchListener((v, event) -> {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                time1.set(System.currentTimeMillis());
                                break;
                            case MotionEvent.ACTION_UP:
                                time2.set(System.currentTimeMillis());
                                break;
                        }
                        return false;
                    });
                    int textColor = Color.parseColor(MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.RECEIVE_DIRECTION ? "#000000" : "#ffffff");
                    MoonUtils.identifyFaceExpression(mContext, tvText, content.text, ImageSpan.ALIGN_BOTTOM, true, (type, value) -> {
                        //区分链接类型，长按时不进行回调
                        boolean isLongClick = time2.get() - time1.get() > ViewConfiguration.getLongPressTimeout();
                        if (type.equals("1")) {
                            //网页
                            if (!isLongClick) {
                                ARouter.getInstance()
                                        .build("/base/activity/webview")
                                        .withString("webUrl", value)
                                        .withString("webTitle", "")
                                        .navigation();
                            }
                        } else if (type.equals("2")) {
                            if (!isLongClick) {
                                ARouter.getInstance()
                                        .build("/app/activity/quoteTextDetail")
                                        .withString("quoteText", content.text)
                                        .withTransition(R.anim.activity_scale_alpha_in, 0)
                                        .navigation(mContext);
                            }
                        }
                    }, textColor);
                    helper.addOnLongClickListener(R.id.text);
                    helper.addOnClickListener(R.id.text);
                } else {
                    helper.setText(R.id.text, "");
                }
            }
        }
    }


    /**
     * Shows a group announcement as a hash sign and the group_announce label, then a newline, then
     * the text. Links behave as in bindTextMessage, and the detail screen receives content.text
     * without the prefix. Only a long-click listener is registered, on noticeText.
     */
    private void bindAnnounceMessage(BaseViewHolder helper, UIMessage message, boolean isToSend) {
        if (null != message && null != message.message) {
            if (null != message.message.content) {
                if (message.message.content instanceof AnnounceMessageContent) {
                    AnnounceMessageContent content = (AnnounceMessageContent) message.message.content;
                    int textColor = Color.parseColor(MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.RECEIVE_DIRECTION ? "#000000" : "#ffffff");
                    TextView tvText = helper.getView(R.id.noticeText);
                    AtomicLong time1 = new AtomicLong(0l);
                    AtomicLong time2 = new AtomicLong(0l);
                    tvText.setOnTouchListener((v, event) -> {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                time1.set(System.currentTimeMillis());
                                break;
                            case MotionEvent.ACTION_UP:
                                time2.set(System.currentTimeMillis());
                                break;
                        }
                        return false;
                    });
                    String atMsgDesc = String.format("#%s\n%s", mContext.getResources().getString(R.string.group_announce), content.text);
                    MoonUtils.identifyFaceExpression(mContext, tvText, atMsgDesc, ImageSpan.ALIGN_BOTTOM, true, (type, value) -> {
                        //区分链接类型，长按时不进行回调
                        boolean isLongClick = time2.get() - time1.get() > ViewConfiguration.getLongPressTimeout();
                        if (type.equals("1")) {
                            //网页
                            if (!isLongClick) {
                                ARouter.getInstance()
                                        .build("/base/activity/webview")
                                        .withString("webUrl", value)
                                        .withString("webTitle", "")
                                        .navigation();
                            }
                        } else if (type.equals("2")) {
                            if (!isLongClick) {
                                ARouter.getInstance()
                                        .build("/app/activity/quoteTextDetail")
                                        .withString("quoteText", content.text)
                                        .withTransition(R.anim.activity_scale_alpha_in, 0)
                                        .navigation(mContext);
                            }
                        }
                    }, textColor);

                    helper.addOnLongClickListener(R.id.noticeText);
                }
            }
        }
    }


    /**
     * Shows an image row. It resolves the local file, starts a download and decrypt when the file
     * is missing, sizes the view with calcImageSize and sets upload state for outgoing rows. The
     * click listener is registered before any loading, so the row reports taps even while the
     * image is still missing.
     */
    private void bindImageMessage(BaseViewHolder helper, UIMessage message) {
        if (null != message && null != message.message) {
            if (null != message.message.content) {
                if (message.message.content instanceof ImageMessageContent) {
                    ImageMessageContent content = (ImageMessageContent) message.message.content;
                    ImageView imageView = helper.getView(R.id.img);
                    helper.addOnClickListener(imageView.getId());
                    String objectKey = content.previewKey;
                    // For a GIF original, the original object key replaces previewKey, so both the
                    // local file and any download use the .gif object. Other images use the
                    // preview.
                    if (!TextUtils.isEmpty(content.objectKey) && content.objectKey.endsWith(".gif")) {
                        objectKey = content.objectKey;
                    }

                    String localPath = UserFileManager.getInstance().getChatFilePathByTopic(
                            mContext, message.message.sessionId, objectKey);

                    // Same local-file and decrypt flow as bindVideoMessage, using the image
                    // placeholder on failure.
                    if (TextUtils.isEmpty(localPath) || !FileUtils.isFileExists(localPath)) {
                        if (!TextUtils.isEmpty(localPath)) {
                            String imageUrl = OssUtils.getObjectURL(objectKey);
                            fileEncrypt.decrypt(mContext, message.message, imageUrl, localPath,
                                    new IFileEncrypt.IDecryptCallback() {
                                        @Override
                                        public void decryptSuccess(String path) {
                                            ImageLoaderUtil.loadNoCache(path, imageView,
                                                    R.drawable.drawable_image_placeholder_default);
                                        }

                                        @Override
                                        public void decryptFailure(String path) {
                                            ImageLoaderUtil.loadLocalResource(
                                                    R.drawable.drawable_image_placeholder_default, imageView);
                                        }
                                    });
                        }
                    }

                    // Same size rule as for videos: layout params change only when calcImageSize
                    // returns two positive sides.
                    int[] size = calcImageSize(content.width, content.height);
                    if (size[0] > 0 && size[1] > 0) {
                        ViewGroup.LayoutParams par = imageView.getLayoutParams();
                        par.width = size[0];
                        par.height = size[1];
                        imageView.setLayoutParams(par);
                    }
                    // Loaded right away from the local path. If a decrypt was started above, its
                    // callback later loads the decrypted file into the same view.
                    ImageLoaderUtil.loadNoCache(localPath, imageView, R.drawable.drawable_image_placeholder_default);
                    if (MessageSpec.getMsgDirection(message.msgTypeCode) == MessageSpec.SEND_DIRECTION) {
                        // Unlike bindVideoMessage there is no play icon. FAILED, READED, NORMAL
                        // and NOSENDREAD only hide the upload indicator, leaving the status icon
                        // to bindSendStatus.
                        switch (message.getMessageStatus()) {
                            case UPLOADING:
                                helper.getView(R.id.progressbar).setVisibility(View.GONE);
                                helper.getView(R.id.uploading).setVisibility(View.VISIBLE);
                                helper.getView(R.id.iv_msg_status).setVisibility(View.GONE);
                                break;
                            case SENDING:
                                helper.getView(R.id.progressbar).setVisibility(View.VISIBLE);
                                helper.getView(R.id.uploading).setVisibility(View.GONE);
                                break;
                            case NOSENDREAD:
                            case FAILED:
                            case READED:
                            case NORMAL:
                                helper.getView(R.id.uploading).setVisibility(View.GONE);
                                break;
                        }
                    }

                    // Receives the upload progress on every bind, in either direction, whenever
                    // the layout has the view.
                    UploadLoadingView loadingCircleView = helper.getView(R.id.uploading);
                    if (loadingCircleView != null) {
                        loadingCircleView.setProgress(content.uploadProgress);
                    }
                    helper.addOnLongClickListener(R.id.img);

                }
            }
        }
    }


    /**
     * 描述：根据图片原始大小计算消息中图片/视频的显示大小
     *
     * @return 计算的imageView大小
     */
    private int[] calcImageSize(int originWidth, int originHeight) {
        // Large sources are scaled down by the larger of the two ratios to the max box, so both
        // sides fit. If the max were 400 by 400, 800 by 400 gives ratios 2 and 1 and becomes 400
        // by 200. Smaller sources are scaled by the smaller ratio to the min box, so the
        // relatively smaller side reaches its minimum. With a 100 by 100 min, 50 by 200 gives
        // ratios 0.5 and 2 and becomes 100 by 400. The aspect ratio is kept in both cases.
        int[] size = new int[2];
        float maxWidth = mContext.getResources().getDimension(R.dimen.chat_img_msg_maxwidth);
        float maxHeight = mContext.getResources().getDimension(R.dimen.chat_img_msg_maxheight);
        float minWidth = mContext.getResources().getDimension(R.dimen.chat_img_msg_minwidth);
        float minHeight = mContext.getResources().getDimension(R.dimen.chat_img_msg_minheight);

        size[0] = originWidth;
        size[1] = originHeight;
        if (originWidth > maxWidth || originHeight > maxHeight) {
            double rateW = originWidth / maxWidth;
            double rateH = originHeight / maxHeight;
            double rate = rateW > rateH ? rateW : rateH;
            size[0] = (int) (originWidth / rate);
            size[1] = (int) (originHeight / rate);
        } else {
            double rateW = originWidth / minWidth;
            double rateH = originHeight / minHeight;
            double rate = rateW < rateH ? rateW : rateH;
            // A zero side makes the smaller ratio 0, so the larger one is used instead. With a 100
            // min, 0 by 200 gives rate 2 and a size of 0 by 100, and the zero width is replaced
            // below. With both sides 0 the rate stays 0, 0 divided by 0.0 is NaN, which casts to
            // 0, and both sides fall back to the minimums.
            if (rate <= 0) {
                rate = rateW > rateH ? rateW : rateH;
            }
            size[0] = (int) (originWidth / rate);
            size[1] = (int) (originHeight / rate);
        }

        // Any non-positive source side ends up at the minimum dimension, so missing dimensions
        // still give the view a usable size.
        if (originWidth <= 0) {
            size[0] = (int) minWidth;
        }
        if (originHeight <= 0) {
            size[1] = (int) minHeight;
        }
        return size;
    }


    /**
     * 描述：绑定个人名片信息
     */
    private void bindUserCard(BaseViewHolder helper, UIMessage item) {
        // Shows a personal card from CardMessageContent: the avatar thumbnail, the nickname and
        // the account prefixed with "ID: ". The whole bubble is registered for click and long
        // click.
        if (null != item && null != item.message) {
            if (null != item.message.content) {
                if (item.message.content instanceof CardMessageContent) {
                    CardMessageContent content = (CardMessageContent) item.message.content;
                    RoundImageView ivUserCardAvatar = helper.getView(R.id.card_avatar);
                    ImageLoaderUtil.loadIMHeader(content.userid, content.nickName, ObjectKeyUtils.getThumbnailByOriginal(content.portrait), ivUserCardAvatar);
                    helper.setText(R.id.card_nickname, content.nickName);
                    helper.setText(R.id.card_account, "ID: " + content.userAccount);
                    helper.addOnLongClickListener(R.id.bubble);
                    helper.addOnClickListener(R.id.bubble);
                }
            }
        }
    }


    /**
     * 描述：绑定群名片信息
     */
    private void bindGroupCard(BaseViewHolder helper, UIMessage item) {
        // The group card counterpart shows the group avatar thumbnail, the group name and the
        // member count followed by a fixed members suffix. It reads the same CardMessageContent
        // class as bindUserCard, so the type code, not the content class, decides which fields are
        // used.
        if (null != item && null != item.message) {
            if (null != item.message.content) {
                if (item.message.content instanceof CardMessageContent) {
                    CardMessageContent content = (CardMessageContent) item.message.content;
                    ImageView ivGroupCardAvatar = helper.getView(R.id.card_avatar);
                    ImageLoaderUtil.loadGroupHeader(content.groupid, ObjectKeyUtils.getThumbnailByOriginal(content.portrait), ivGroupCardAvatar);
                    helper.setText(R.id.card_nickname, content.groupName);
                    helper.setText(R.id.card_account, content.groupMemberCount + "位成员");
                    helper.addOnLongClickListener(R.id.bubble);
                    helper.addOnClickListener(R.id.bubble);
                }
            }
        }
    }


    /**
     * 描述：绑定消息被撤回的界面
     */
    private void bindRecallMessage(BaseViewHolder helper, UIMessage item) {
        // Builds the withdrawal notice from two format resources. When the current user sent the
        // withdrawn message, the plain format gets the word for you. When chatType is 3 and the
        // recall content names a different, non-empty recaller, the group format is used instead,
        // with the word for you and that recaller's name.
        Message message = item.message;
        if (message == null) {
            return;
        }

        String recallTip = "";
        if (UserInfoUtil.getUserId().equals(message.senderId)) {
            recallTip = String.format(mContext.getString(R.string.recall_msg_format), "你");

            if (this.chatType == 3) {
                if (item.message.content instanceof RecallMessageContent) {
                    RecallMessageContent messageContent = (RecallMessageContent) item.message.content;

                    if (!TextUtils.isEmpty(messageContent.recallMsgSenderId) && !messageContent.recallMsgSenderId.equals(UserInfoUtil.getUserId())) {
                        recallTip = String.format(mContext.getString(R.string.recall_group_msg_format), "你", messageContent.recallMsgSenderName);
                    }
                }
            }
        } else {

            // For someone else's message, the name is the local remark name if set, otherwise the
            // fromNickName in the recall content, otherwise empty. When chatType is 3 and the
            // content is a recall: a recaller id that equals the current user, or is empty, gives
            // the owner/admin label with the word for you. A recaller other than the sender gives
            // the label with the recaller's name. A recaller equal to the sender keeps the plain
            // format.
            String nickName = "";
            UserInfoResponse userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(mContext, message.senderId);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.remarkname)) {
                nickName = userInfo.remarkname;
            } else if (message.content instanceof RecallMessageContent) {
                RecallMessageContent messageContent = (RecallMessageContent) message.content;
                if (messageContent.fromNickName != null) {
                    nickName = messageContent.fromNickName;
                }
            }

            recallTip = String.format(mContext.getString(R.string.recall_msg_format), nickName);
            if (this.chatType == 3) {
                if (item.message.content instanceof RecallMessageContent) {
                    RecallMessageContent messageContent = (RecallMessageContent) item.message.content;
                    if (!TextUtils.isEmpty(messageContent.recallMsgSenderId)) {
                        if (messageContent.recallMsgSenderId.equals(UserInfoUtil.getUserId())) {
                            recallTip = String.format(mContext.getString(R.string.recall_group_msg_format), "群主/管理员", "你");
                        } else if (!messageContent.recallMsgSenderId.equals(message.senderId)) {
                            recallTip = String.format(mContext.getString(R.string.recall_group_msg_format), "群主/管理员", messageContent.recallMsgSenderName);
                        }
                    } else {
                        recallTip = String.format(mContext.getString(R.string.recall_group_msg_format), "群主/管理员", "你");
                    }
                }
            }
        }
        helper.setText(R.id.tv_withdraw_msg, recallTip);
    }


    //计算是否显示时间
    @Override
    public void addData(Collection<? extends UIMessage> newData) {
        // Flags are set on the new items before they reach the list. The first new item is
        // compared with the current last item, and each later one with its predecessor; in an
        // empty adapter the first new item always shows its time. updateShowTimeInterval then
        // scans the whole list. A null or empty collection changes nothing.
        if (newData != null && !newData.isEmpty()) {
            UIMessage before = null;
            if (!getData().isEmpty()) {
                before = getData().get(getData().size() - 1);
            }
            for (UIMessage item : newData) {
                updateShowTime(before, item);
                before = item;
            }
            super.addData(newData);
            updateShowTimeInterval();
        }
    }

    /**
     * Wraps a single item so the time logic runs through the collection overload; null is ignored.
     */
    @Override
    public void addData(UIMessage data) {
        if (data == null) {
            return;
        }
        List<UIMessage> newData = new ArrayList<>(1);
        newData.add(data);
        addData(newData);
    }

    /**
     * Wraps a single item for the positional collection overload; null is ignored.
     */
    @Override
    public void addData(int position, UIMessage data) {
        if (data == null) {
            return;
        }
        List<UIMessage> newData = new ArrayList<>(1);
        newData.add(data);
        addData(position, newData);
    }

    /**
     * Inserts at position and uses the existing item just before it as the first comparison. At
     * position 0 there is none, so the first inserted item shows its time. Only the inserted items
     * are recomputed. The collection is cast to List, so callers must pass a List.
     */
    @Override
    public void addData(int position, Collection<? extends UIMessage> newData) {
        if (newData != null && !newData.isEmpty()) {
            List<UIMessage> input = (List<UIMessage>) newData;
            UIMessage prevData = null;
            List<UIMessage> uiList = getData();
            if (!uiList.isEmpty()) {
                int index = position - 1;
                if (index >= 0 && index < uiList.size()) {
                    prevData = getData().get(index);
                }
            }

            for (UIMessage item : input) {
                updateShowTime(prevData, item);
                prevData = item;
            }
            super.addData(position, newData);
            updateShowTimeInterval();
        }
    }

    /**
     * Before a middle row is removed, the row after it is compared with the row before it, so it
     * can gain a time label. With rows at 10:00, 10:03 and 10:06 where only the first is labelled,
     * removing 10:03 leaves a six-minute gap and 10:06 gets a label. The first and last positions
     * skip this step, and the flags are only ever set, never cleared.
     */
    @Override
    public void remove(int position) {
        if (position != 0 && position != getItemCount() - 1) {
            updateShowTime(getData().get(position - 1), getData().get(position + 1));
        }
        super.remove(position);
        updateShowTimeInterval();

    }

    /**
     * 时间显示逻辑
     * 没有前一条消息，或与前一条消息的时间差不小于5分钟时显示时间
     */
    private void updateShowTime(UIMessage prevData, UIMessage data) {
        // Only ever sets the flag to true. A message already showing its time keeps it even if its
        // new predecessor is close in time. Both messages' message fields must be non-null. For
        // example, timestamps 1,000,000 and 1,300,000 differ by exactly 300000, so the time is
        // shown.
        boolean noPrevData = prevData == null;
        boolean fiveMinutes = !noPrevData && isOverFiveMinutes(prevData.message.receivedTimestamp, data.message.receivedTimestamp);
        if (noPrevData || fiveMinutes) {
            data.isShowTime = true;
        }
    }

    /**
     * 防止显示时间间隔过大，连续超过100条未显示时间时显示一次
     */
    private void updateShowTimeInterval() {
        // Scans the whole list only once it holds 100 or more rows, counting consecutive rows
        // without a time label; a labelled row resets the count. The row that would bring the
        // count to 101 is labelled, refreshed and restarts the count, so at most 100 unlabelled
        // rows can appear in a row. With 250 rows where only row 0 is labelled, rows 101 and 202
        // gain labels.
        int size = getItemCount();
        if (size >= 100) {
            List<UIMessage> UIMessageList = getData();
            int i = 0;
            for (int j = 0; j < UIMessageList.size(); j++) {
                UIMessage item = UIMessageList.get(j);
                if (item.isShowTime) {
                    i = 0;
                } else {
                    ++i;
                }
                if (i > 100) {
                    item.isShowTime = true;
                    notifyItemChanged(j);
                    i = 0;
                }
            }
        }
    }


    //局部更新
    public void updateMessage(UIMessage message) {
        // Searches from the end by msgId, replaces that entry with the given object and refreshes
        // only that row. An unknown msgId changes nothing, and if ids repeat only the last match
        // is replaced.
        int position = -1;
        for (int i = getData().size() - 1; i >= 0; i--) {
            if (getData().get(i).message.msgId.equals(message.message.msgId)) {
                getData().set(i, message);
                position = i;
                break;
            }
        }
        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    //倒计时监听
    @Override
    public void observerUpdate(Observable o, Object arg) {
        // Called through the view holder on each countdown tick, and handles only PositionFL
        // arguments. The row is found by msgId and its views are fetched by position. A message
        // that is not in the list, or not currently laid out, yields null views and nothing
        // happens; rows off screen use getRemainTime when they are next bound.
        if (arg != null && arg instanceof CountDownManager.PositionFL) {
            CountDownManager.PositionFL data = (CountDownManager.PositionFL) arg;
            String msgId = data.msgId;
            int position = indexOfMessage(msgId);
            TextView tvCountDown = (TextView) getViewByPosition(position, R.id.tv_count_down);
            ImageView imgBurnTag = (ImageView) getViewByPosition(position, R.id.iv_burning_tag);
            if (tvCountDown != null && imgBurnTag != null) {
                long countdown = getData().get(position).getRemainTime();
                LogUtils.i("countdown", msgId + "修改当前暴露的item样式" + position + "[" + countdown + "]");
                // A remaining time of 0 hides the tag and the text but keeps the observer; only a
                // negative value ends the countdown. The text is built in milliseconds: 125
                // remaining becomes 125000 and formats as 2 with the minutes suffix.
                if (countdown >= 0) {
                    imgBurnTag.setVisibility(countdown > 0 ? View.VISIBLE : View.GONE);
                    tvCountDown.setVisibility(countdown > 0 ? View.VISIBLE : View.GONE);
                    String formatCountdownTrue = formatCountdown(getData().get(position).getRemainTime() * 1000);
                    tvCountDown.setText(formatCountdownTrue);
                } else {
                    //倒计时结束
                    countDownListener.deleteObserver(msgId);
                    // Switching the code to -3 turns the row into the filtered placeholder:
                    // convert binds nothing for it, and the constructor maps -3 to empty_msg. The
                    // database update follows on the IO executor.
                    getData().get(position).msgTypeCode = -3;
                    notifyItemChanged(position);
                    scheduleBurn(msgId);
                }
            }
        }
    }

    /**
     * 描述：销毁掉阅后即焚消息
     */
    private void scheduleBurn(String msgId) {
        // Runs burnMessage on AppExecutors' IO executor, so the database write happens there and
        // not on the thread that delivered the tick.
        AppExecutors.getInstance().wrapperIO().execute(() -> {
            burnMessage(msgId);
        });
    }

    /**
     * Overwrites the stored row for this msgId under the topic's id. The status becomes BURN, the
     * text is emptied and the content becomes the JSON of a fresh BurnMessageContent. It takes the
     * application context from Utils.getApp, not the adapter's context. bindQuoteMessage later
     * shows BURN quotes as missing.
     */
    private void burnMessage(String curMessageLocalID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgStatus", MessageStatus.BURN.getValue());
        //销毁文本消息
        contentValues.put("text", "");
        BurnMessageContent messageContent = new BurnMessageContent();
        contentValues.put("content", GsonUtils.toJson(messageContent));
        MessageHelper.getInstance().updateMessageByMsgId(
                Utils.getApp(), IMUtils.getIdFromTopic(this.topic), curMessageLocalID, contentValues);
    }


    //精确到秒的处理
    private String formatCountdown(Long time) {
        // Takes milliseconds and returns only the largest non-zero unit with its suffix. 90061000
        // ms is 1 day, 1 hour, 1 minute and 1 second, and prints 1 with the day suffix. 125000
        // prints 2 with the minute suffix. 45000 prints just 45. Exactly 0 returns an empty
        // string, and any value under one second prints 0.
        if (time == 0l) {
            return "";
        }
        Integer seconds = 1000;
        Integer minutes = seconds * 60;
        Integer hours = minutes * 60;
        Integer day = hours * 24;
        Long exactDays = time / day;         //天
        Long exactHours = (time - exactDays * day) / hours;    //小时
        Long exactMinutes = (time - exactDays * day - exactHours * hours) / minutes;  //分钟
        Long exactSeconds = (time - exactDays * day - exactHours * hours - exactMinutes * minutes) / seconds; //秒
        if (exactDays > 0) {
            return String.format("%d天", exactDays);
        } else if (exactHours > 0) {
            return String.format("%d时", exactHours);
        } else if (exactMinutes > 0) {
            return String.format("%d分", exactMinutes);
        } else {
            return String.format("%s", String.valueOf(exactSeconds));
        }
    }

    //根据消息id从底部向前查找消息的位置
    private int indexOfMessage(String messageId) {
        // A null id is searched as an empty string. Returns the index of the last match, or -1
        // when no message matches. Every stored message must have a non-null msgId.
        if (messageId == null)
            messageId = "";
        int index = -1;
        List<UIMessage> messages = getData();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).message.msgId.equals(messageId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    //是否有多选消息
    public boolean hasSelectMsg() {
        // Stops at the first selected item found from the end. Used after each toggle to tell the
        // SelectConfig listener whether any selection remains.
        boolean hasSelect = false;
        for (int i = getData().size() - 1; i >= 0; i--) {
            if (getData().get(i).isSelect){
                hasSelect = true;
                break;
            }
        }
        return hasSelect;
    }


    //多选状态下点击某个item触发的事件
    public void handleItemSelect(int pos, View view) {
        // Toggles isSelect for the row at pos, which must be a valid index. Uploading rows cannot
        // be toggled. Selecting a new row is refused once 20 are selected, but deselecting is
        // always allowed: with 20 selected, tapping a 21st shows the limit toast, while tapping a
        // selected one drops the count to 19. The checkbox inside the tapped view is updated
        // directly, and the listener learns whether any selection remains.
        UIMessage item = getData().get(pos);
        if (null != item && view != null) {
            if (item.getMessageStatus() == MessageStatus.UPLOADING) {
                ToastUtils.showShort(R.string.toast_file_uploading);
                return;
            }
            if (!item.isSelect && getSelectMessage().size() >= 20) {
                ToastUtils.showShort(R.string.multi_select_limit);
                return;
            }
            item.isSelect = !item.isSelect;
            CheckBox checkbox = view.findViewById(R.id.checkbox);
            if (checkbox != null) {
                checkbox.setChecked(item.isSelect);
            }
            if (SelectConfig.getInstance().getViewListener() != null) {
                SelectConfig.getInstance().getViewListener().isSelectMessage(hasSelectMsg());
            }
        }
    }

    //获得选中的消息
    public List<UIMessage> getSelectMessage() {
        // Collects selected items in list order from mData, the same list getData returns.
        // handleItemSelect counts this list to enforce the selection limit.
        List<UIMessage> selectList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            UIMessage item = mData.get(i);
            if (item.isSelect){
                selectList.add(mData.get(i));
            }
        }
        return selectList;
    }

    /**
     * Clears every isSelect flag and redraws all rows. It does not notify the SelectConfig
     * listener.
     */
    public void resetSelectItem() {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).isSelect){
                getData().get(i).isSelect = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the role badge of received bubble rows as they attach, using the holder's absolute
     * adapter position to find the message. A getGroupRole result of 0 makes the badge invisible
     * while keeping its space, 1 shows icon_group_admin and 2 shows icon_group_own; other values
     * leave it unchanged. Nothing changes while manageList is null or empty.
     */
    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (manageList != null && manageList.size() != 0) {
            int viewType = holder.getAbsoluteAdapterPosition();
            UIMessage uiMessage = getItem(viewType);
            if (uiMessage != null && uiMessage.message != null) {
                if (isBubbleType(uiMessage.msgTypeCode)) {
                    ImageView ivRole = holder.getView(R.id.ivRole);
                    int groupRole = getGroupRole(uiMessage.message.senderId);
                    if (ivRole != null) {
                        if (groupRole == 0) {
                            ivRole.setVisibility(View.INVISIBLE);
                        } else if (groupRole == 1) {
                            ivRole.setVisibility(View.VISIBLE);
                            ivRole.setImageResource(R.drawable.icon_group_admin);
                        } else if (groupRole == 2) {
                            ivRole.setVisibility(View.VISIBLE);
                            ivRole.setImageResource(R.drawable.icon_group_own);
                        }
                    }
                }
            }
        }
    }

    /**
     * Overridden with an empty body, so recycling does no per-holder cleanup here. In this
     * adapter, countdown registrations are removed only in observerUpdate, once the time runs out.
     */
    @Override
    public void onViewRecycled(BaseViewHolder holder) {
    }

    /**
     * 是否是接收的气泡类型
     */
    private boolean isBubbleType(short msgTypeCode) {
        // True for exactly the receive-side codes registered in the constructor, such as 129
        // (receive_text_msg) and 148 (receive_announce_msg), so send-side rows never get a role
        // badge.
        return msgTypeCode == 129 ||
                msgTypeCode == 130 ||
                msgTypeCode == 131 ||
                msgTypeCode == 132 ||
                msgTypeCode == 137 ||
                msgTypeCode == 136 ||
                msgTypeCode == 140 ||
                msgTypeCode == 139 ||
                msgTypeCode == 134 ||
                msgTypeCode == 141 ||
                msgTypeCode == 148;
    }

    /**
     * Returns the type of the first manager entry whose userid equals senderId. Returns 0 when the
     * list is null, the id is empty or no entry matches.
     */
    private int getGroupRole(String senderId) {
        if (manageList == null || TextUtils.isEmpty(senderId)) {
            return 0;
        }
        for (GroupManagerResponse response : manageList) {
            if (TextUtils.equals(senderId, response.userid)) {
                return response.type;
            }
        }
        return 0;
    }

    //是否超过了5分钟 300000 = 5分钟
    private boolean isOverFiveMinutes(long oldTime, long newTime) {
        // The boundary is inclusive: a gap of exactly 300000 counts, 299999 does not. A newer
        // message with an earlier timestamp gives a negative gap and never counts.
        boolean overFiveMinutes = (newTime - oldTime) >= 300000;
        return overFiveMinutes;
    }
}
