/*
 * Builds outgoing chat `Message` objects for an instant-messaging library. A nested `Builder`
 * gathers the envelope fields, such as sender, receiver, session, message id, status and notify
 * settings. Its `build()` hands them to the outer constructor, which copies them into one private
 * `CommonMessage`. Each `create*` method then fills a content object, stamping the current user's
 * nickname, portrait and sex from `UserInfoUtil` in most cases, and writes a numeric type code and
 * that content into the shared `commonMessage.message` before returning `getMessage()`. The quote
 * path also works out a media decryption key through `SignalProtocol` or `HTCryptoUtil` before
 * serialising the quoted content with Gson.
 */
package com.talvetra.lib_im.message;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.crypto.HTCryptoUtil;
import com.talvetra.lib_im.crypto.SignalProtocol;
import com.talvetra.lib_im.model.AnnounceMessageContent;
import com.talvetra.lib_im.model.CardMessageContent;
import com.talvetra.lib_im.model.ClearCloudMessageContent;
import com.talvetra.lib_im.model.ExtraContent;
import com.talvetra.lib_im.model.FaceMessageContent;
import com.talvetra.lib_im.model.FileMessageContent;
import com.talvetra.lib_im.model.GroupSaveMessageContent;
import com.talvetra.lib_im.model.ImageMessageContent;
import com.talvetra.lib_im.model.LinkMessageContent;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.MessageStatus;
import com.talvetra.lib_im.model.MoreDeviceMessageContent;
import com.talvetra.lib_im.model.MsgPushMessageContent;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.RTCMessageContent;
import com.talvetra.lib_im.model.ReadMessageContent;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.model.SnapChatStatus;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.lib_im.model.TipMessageContent;
import com.talvetra.lib_im.model.UnknownMessageContent;
import com.talvetra.lib_im.model.VideoCallMessageContent;
import com.talvetra.lib_im.model.VideoMessageContent;
import com.talvetra.lib_im.model.VoiceCallMessageContent;
import com.talvetra.lib_im.model.VoiceMessageContent;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.MessageIdUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * One instance wraps a single `CommonMessage`, so every `create*` call on it writes into the same
 * `message` fields; calling two create methods in a row leaves the type and content of the last
 * call in that shared message.
 */
public class MessageBuilder {

    /**
     * Holds the envelope copied from the `Builder`; `create*` methods only add `msgType` and
     * `content` to its `message`, or in the keep-alive case change the session type.
     */
    private CommonMessage commonMessage = new CommonMessage();

    /**
     * Copies every envelope field across in one pass, so values set on the `Builder` after this
     * runs do not reach this instance. Fields the caller never set arrive as Java defaults: `null`
     * for strings, lists and objects, and `0` for the int and long fields.
     */
    public MessageBuilder(Builder builder) {
        commonMessage.setSenderId(builder.senderId);
        commonMessage.setReceiverId(builder.receiverId);
        commonMessage.setMsgStatus(builder.status);
        commonMessage.setMsgId(builder.msgId);
        commonMessage.setNotifyType(builder.notifyType);
        commonMessage.setNotifyUsers(builder.notifyUsers);
        commonMessage.setSessionId(builder.sessionId);
        commonMessage.setSessionType(builder.sessionType);
        commonMessage.setDeviceId(builder.deviceId);
        // Role type is written as the constant 2 here rather than taken from the builder, so
        // whatever `setRoleType` stored has no effect on the built envelope.
        commonMessage.setRoleType(2);
        commonMessage.setDisplayType(builder.displayType);
        commonMessage.setTopic(builder.topic);
        commonMessage.setSnapChatStatus(builder.snapChatStatus);
        commonMessage.setExtraContent(builder.extraContent);
        commonMessage.setReadTimeStamp(builder.readTimestamp);
    }

    /**
     * Fluent collector for envelope values; each setter stores one field and returns `this`, so
     * calls chain and may come in any order before `build()`.
     */
    public static class Builder {
        /**
         * Fields are public, so they can also be assigned directly without the setters; `build()`
         * reads them as they stand at that moment.
         */
        public String senderId;
        public String sessionId;
        public String receiverId;
        public String msgId;
        public int notifyType;
        public List<String> notifyUsers;
        public int roleType;
        public MessageStatus status;
        public int sessionType;
        public String deviceId;
        public int displayType;
        public String topic;
        public SnapChatStatus snapChatStatus;
        public ExtraContent extraContent;
        public long readTimestamp;

        public Builder setSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public Builder setMsgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setSessionType(int sessionType) {
            this.sessionType = sessionType;
            return this;
        }

        public Builder setReceiverId(String receiverId) {
            this.receiverId = receiverId;
            return this;
        }

        public Builder setNotifyType(int notifyType) {
            this.notifyType = notifyType;
            return this;
        }

        public Builder setNotifyUsers(List<String> notifyUsers) {
            this.notifyUsers = notifyUsers;
            return this;
        }

        public Builder setRoleType(int roleType) {
            this.roleType = roleType;
            return this;
        }

        public Builder setMsgStatus(MessageStatus messageStatus) {
            this.status = messageStatus;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDisplayType(int displayType) {
            this.displayType = displayType;
            return this;
        }

        public Builder setTopic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder setSnapChatStatus(SnapChatStatus snapChatStatus) {
            this.snapChatStatus = snapChatStatus;
            return this;
        }


        public Builder setExtraContent(ExtraContent extraContent) {
            this.extraContent = extraContent;
            return this;
        }

        public Builder setReadTimestamp(long readTimestamp) {
            this.readTimestamp = readTimestamp;
            return this;
        }

        /**
         * Creates a new `MessageBuilder` each time, so one `Builder` can yield several independent
         * outer instances that carry the same envelope values.
         */
        public MessageBuilder build() {
            return new MessageBuilder(this);
        }
    }

    /**
     * Type 1001 carries plain text together with the burn-after-reading settings `snapChat` and
     * `snapChatTime`. The sender profile is read from `UserInfoUtil` at call time rather than
     * taken from the envelope.
     */
    public Message createTextMessage(String text, int snapChat, long snapChatTime) {
        TextMessageContent textMessageContent = new TextMessageContent();
        textMessageContent.fromNickName = UserInfoUtil.getNickName();
        textMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        textMessageContent.fromSex = UserInfoUtil.getSex();
        textMessageContent.text = text;
        textMessageContent.snapChat = snapChat;
        textMessageContent.snapChatTime = snapChatTime;
        // Type and content are written into the shared message before `getMessage()`, so the
        // returned value reflects this call's content.
        commonMessage.message.msgType = 1001;
        commonMessage.message.content = textMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Same shape as a text message but tagged 1105 and built from `AnnounceMessageContent`;
     * `createQuoteMessage` serialises this class when quoting a 1105 message.
     */
    public Message createAnnounceMessage(String text, int snapChat, long snapChatTime) {
        AnnounceMessageContent announceMessageContent = new AnnounceMessageContent();
        announceMessageContent.fromNickName = UserInfoUtil.getNickName();
        announceMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        announceMessageContent.fromSex = UserInfoUtil.getSex();
        announceMessageContent.text = text;
        announceMessageContent.snapChat = snapChat;
        announceMessageContent.snapChatTime = snapChatTime;
        commonMessage.message.msgType = 1105;
        commonMessage.message.content = announceMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Fills the caller's own `CardMessageContent` in place instead of copying it, so the sender
     * profile and snap-chat fields also appear on the object the caller passed in.
     */
    public Message createPersonCardMessage(CardMessageContent cardMessageContent, int snapChat, long snapChatTime) {
        cardMessageContent.fromNickName = UserInfoUtil.getNickName();
        cardMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        cardMessageContent.fromSex = UserInfoUtil.getSex();
        cardMessageContent.snapChat = snapChat;
        cardMessageContent.snapChatTime = snapChatTime;
        commonMessage.message.msgType = 1005;
        commonMessage.message.content = cardMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Sets only the sender profile and type 1003; no face-specific field is filled here, so any
     * such data has to be added to the returned content by the caller.
     */
    public Message createFaceMessage() {
        FaceMessageContent faceMessageContent = new FaceMessageContent();
        faceMessageContent.fromNickName = UserInfoUtil.getNickName();
        faceMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        faceMessageContent.fromSex = UserInfoUtil.getSex();
        commonMessage.message.msgType = 1003;
        commonMessage.message.content = faceMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Takes name, MIME type, size and object key straight from the picked `LocalMedia`, and tags
     * the message 1007.
     */
    public Message createFileMessage(LocalMedia file, int snapChat, long snapChatTime) {
        FileMessageContent fileMessageContent = new FileMessageContent();
        fileMessageContent.fromNickName = UserInfoUtil.getNickName();
        fileMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        fileMessageContent.fromSex = UserInfoUtil.getSex();
        fileMessageContent.fileName = file.getFileName();
        fileMessageContent.fileType = file.getMimeType();
        // Prefers the real path and falls back to `getPath()` only when the real path is null or
        // empty. For example, a real path of "" leads to `getPath()` being stored.
        fileMessageContent.fileLocalPath = TextUtils.isEmpty(
                file.getRealPath()) ? file.getPath() : file.getRealPath();
        fileMessageContent.snapChat = snapChat;
        fileMessageContent.snapChatTime = snapChatTime;
        fileMessageContent.size = file.getSize();
        fileMessageContent.objectKey = file.getObjectKey();
        commonMessage.message.msgType = 1007;
        commonMessage.message.content = fileMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Base image constructor that the other two overloads delegate to; it tags the message 1002
     * and stores the given dimensions and size as they are.
     */
    public Message createImageMessage(String oriUrl, int height, int width, int size) {
        ImageMessageContent imageMessageContent = new ImageMessageContent();
        imageMessageContent.fromNickName = UserInfoUtil.getNickName();
        imageMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        imageMessageContent.fromSex = UserInfoUtil.getSex();
        imageMessageContent.oriUrl = oriUrl;
        imageMessageContent.height = height;
        imageMessageContent.width = width;
        imageMessageContent.size = size;
        commonMessage.message.msgType = 1002;
        commonMessage.message.content = imageMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Delegates with zero height, width and size, then attaches a local path, so this overload
     * yields an image message with no dimensions.
     */
    public Message createImageMessage(String thumbUrl, String localPath) {
        Message message = this.createImageMessage(thumbUrl, 0, 0, 0);
        ((ImageMessageContent) message.content).localPath = localPath;
        return message;
    }

    /**
     * Starts from zeroed dimensions through the base overload, then overwrites width, height, size
     * and the two object keys from the `LocalMedia`, so the zeros never remain when `file`
     * supplies values.
     */
    public Message createImageMessage(String thumbUrl, LocalMedia file, int snapChat, long snapChatTime) {
        Message message = this.createImageMessage(thumbUrl, 0, 0, 0);
        ImageMessageContent content = (ImageMessageContent) message.content;
        // Local path comes from the same cut/compress/Android Q choice used for videos, not from
        // `getPath()` directly.
        content.localPath = this.pickMediaPath(file);
        content.width = file.getWidth();
        content.height = file.getHeight();
        content.size = file.getSize();
        content.objectKey = file.getObjectKey();
        content.previewKey = file.getThumbnailObjectKey();
        content.snapChat = snapChat;
        content.snapChatTime = snapChatTime;
        return message;
    }

    /**
     * Picks the on-device file that best matches what was picked: the cropped file, the compressed
     * file or the original file, then lets a non-empty Android Q copy path take precedence over
     * all three.
     */
    private String pickMediaPath(LocalMedia file) {
        String mediaPath;
        // Only the cut-but-uncompressed case uses the crop output; once compression has run, the
        // compressed file wins even when the image was also cut.
        if (file.isCut() && !file.isCompressed()) {
            // 裁剪过
            mediaPath = file.getCutPath();
        } else if (file.isCompressed() || (file.isCut() && file.isCompressed())) {
            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
            mediaPath = file.getCompressPath();
        } else {
            // 原图
            mediaPath = file.getPath();
        }
        // Android 10 special path
        if (!TextUtils.isEmpty(file.getAndroidQToPath())) {
            // Overrides any result chosen above, so with a non-empty Android Q path the cut or
            // compress choice is discarded.
            mediaPath = file.getAndroidQToPath();
        }
        return mediaPath;
    }

    /**
     * Type 1009; title, body text, target URL and preview URL are stored as given, with no checks
     * for null or empty values.
     */
    public Message createLinkMessage(String title, String content, String url, String previewUrl) {
        LinkMessageContent linkMessageContent = new LinkMessageContent();
        linkMessageContent.url = url;
        linkMessageContent.title = title;
        linkMessageContent.content = content;
        linkMessageContent.previewUrl = previewUrl;
        linkMessageContent.fromNickName = UserInfoUtil.getNickName();
        linkMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        linkMessageContent.fromSex = UserInfoUtil.getSex();
        commonMessage.message.msgType = 1009;
        commonMessage.message.content = linkMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Type 1011; the id and sender of the message being recalled are carried in the content, while
     * the envelope still describes the recall message itself.
     */
    public Message createRecallMessage(String recallType, String msgid, String recallMsgSenderId, String recallMsgSenderName) {
        RecallMessageContent recallMessageContent = new RecallMessageContent();
        recallMessageContent.fromNickName = UserInfoUtil.getNickName();
        recallMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        recallMessageContent.fromSex = UserInfoUtil.getSex();
        recallMessageContent.msgid = msgid;
        recallMessageContent.recallMsgSenderId = recallMsgSenderId;
        recallMessageContent.recallMsgSenderName = recallMsgSenderName;
        recallMessageContent.recallType = recallType;
        commonMessage.message.msgType = 1011;
        commonMessage.message.content = recallMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Type 1010; duration, size and dimensions come from the `LocalMedia`, and the object key and
     * thumbnail key are stored for later lookup by the receiver.
     */
    public Message createVideoMessage(LocalMedia file, int snapChat, long snapChatTime) {
        VideoMessageContent videoMessageContent = new VideoMessageContent();
        videoMessageContent.fromNickName = UserInfoUtil.getNickName();
        videoMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        videoMessageContent.fromSex = UserInfoUtil.getSex();
        videoMessageContent.duration = file.getDuration();
        videoMessageContent.size = file.getSize();
        videoMessageContent.width = file.getWidth();
        videoMessageContent.height = file.getHeight();
        // Uses `pickMediaPath`, so a compressed or Android Q copy of the video is preferred over
        // the original path.
        videoMessageContent.localVideoPath = this.pickMediaPath(file);
        videoMessageContent.objectKey = file.getObjectKey();
        videoMessageContent.previewKey = file.getThumbnailObjectKey();
        videoMessageContent.snapChat = snapChat;
        videoMessageContent.snapChatTime = snapChatTime;
        commonMessage.message.msgType = 1010;
        commonMessage.message.content = videoMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Type 1004; unlike video, size and duration are passed in separately rather than read from
     * `file`.
     */
    public Message createVoiceMessage(LocalMedia file, long size, long duration, int snapChat, long snapChatTime) {
        VoiceMessageContent voiceMessageContent = new VoiceMessageContent();
        voiceMessageContent.fromNickName = UserInfoUtil.getNickName();
        voiceMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        voiceMessageContent.fromSex = UserInfoUtil.getSex();
        // Stores `getPath()` directly and does not go through `pickMediaPath`, so crop, compress
        // and Android Q paths are ignored for voice.
        voiceMessageContent.localVoicePath = file.getPath();
        voiceMessageContent.size = size;
        voiceMessageContent.duration = duration;
        voiceMessageContent.objectKey = file.getObjectKey();
        voiceMessageContent.snapChat = snapChat;
        voiceMessageContent.snapChatTime = snapChatTime;
        commonMessage.message.msgType = 1004;
        commonMessage.message.content = voiceMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Type 3003 with an empty `UnknownMessageContent` placeholder, so the message carries meaning
     * only through its type and envelope.
     */
    public Message createFriendReqMessage() {
        commonMessage.message.msgType = 3003;
        commonMessage.message.content = new UnknownMessageContent();
        return commonMessage.getMessage();
    }

    /**
     * Type 1012 with placeholder content; the envelope, including any read timestamp set on the
     * builder, carries the data.
     */
    public Message createSessionReadMessage() {
        commonMessage.message.msgType = 1012;
        commonMessage.message.content = new UnknownMessageContent();
        return commonMessage.getMessage();
    }

    /**
     * Type 1103; `tipType` and `tipText` are stored unchanged with the sender profile.
     */
    public Message createTipsMessage(int tipType, String tipText) {
        TipMessageContent tipMessageContent = new TipMessageContent();
        tipMessageContent.fromNickName = UserInfoUtil.getNickName();
        tipMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        tipMessageContent.fromSex = UserInfoUtil.getSex();
        tipMessageContent.tipText = tipText;
        tipMessageContent.tipType = tipType;
        commonMessage.message.msgType = 1103;
        commonMessage.message.content = tipMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Type 1013 with placeholder content; which session it concerns comes from the envelope's
     * session fields.
     */
    public Message createDelSessionMessage() {
        commonMessage.message.msgType = 1013;
        commonMessage.message.content = new UnknownMessageContent();
        return commonMessage.getMessage();
    }

    /**
     * Type 3006 with placeholder content; the target comes from the envelope rather than from the
     * content.
     */
    public Message createClearFriendRecordsMessage() {
        commonMessage.message.msgType = 3006;
        commonMessage.message.content = new UnknownMessageContent();
        return commonMessage.getMessage();
    }

    /**
     * Does not set `msgType`, so the message keeps whatever type the shared message already holds:
     * its initial value on a fresh instance, or the type from an earlier `create*` call on the
     * same instance.
     */
    public Message createKeepAliveMessage() {
        commonMessage.message.content = new UnknownMessageContent();
        // Forces session type 4 on the shared message, replacing the value copied from the builder
        // for this instance and for any later create call on it.
        commonMessage.setSessionType(4);
        return commonMessage.getMessage();
    }

    /**
     * Type 4201; carries a group id and a save flag together with the sender profile.
     */
    public Message createGroupSaveMessage(String groupId, boolean saveFlag) {
        GroupSaveMessageContent groupSaveMessageContent = new GroupSaveMessageContent();
        groupSaveMessageContent.fromNickName = UserInfoUtil.getNickName();
        groupSaveMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        groupSaveMessageContent.fromSex = UserInfoUtil.getSex();
        groupSaveMessageContent.groupId = groupId;
        groupSaveMessageContent.saveFlag = saveFlag;
        commonMessage.message.content = groupSaveMessageContent;
        commonMessage.message.msgType = 4201;
        return commonMessage.getMessage();
    }

    /**
     * Type 4202; carries one boolean flag with the sender profile.
     */
    public Message createMoreDeviceMessage(boolean moreDeviceFlag) {
        MoreDeviceMessageContent moreDeviceMessageContent = new MoreDeviceMessageContent();
        moreDeviceMessageContent.fromNickName = UserInfoUtil.getNickName();
        moreDeviceMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        moreDeviceMessageContent.fromSex = UserInfoUtil.getSex();
        moreDeviceMessageContent.moreDeviceFlag = moreDeviceFlag;
        commonMessage.message.content = moreDeviceMessageContent;
        commonMessage.message.msgType = 4202;
        return commonMessage.getMessage();
    }

    /**
     * Type 4203; carries a flag, a numeric message type and a relation id, all stored unchanged.
     */
    public Message createMsgPushMessage(boolean messageFlag, int messageType, String relationId) {
        MsgPushMessageContent msgPushMessageContent = new MsgPushMessageContent();
        msgPushMessageContent.fromNickName = UserInfoUtil.getNickName();
        msgPushMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        msgPushMessageContent.fromSex = UserInfoUtil.getSex();
        msgPushMessageContent.messageFlag = messageFlag;
        msgPushMessageContent.messageType = messageType;
        msgPushMessageContent.relationId = relationId;
        commonMessage.message.content = msgPushMessageContent;
        commonMessage.message.msgType = 4203;
        return commonMessage.getMessage();
    }

    /**
     * Type 1014; `msgids` is a single string, so several ids must already be joined by the caller
     * in whatever format the receiver expects.
     */
    public Message createMsgReadMessage(String msgids) {
        ReadMessageContent readMessageContent = new ReadMessageContent();
        readMessageContent.msgids = msgids;
        readMessageContent.fromNickName = UserInfoUtil.getNickName();
        readMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        readMessageContent.fromSex = UserInfoUtil.getSex();
        commonMessage.message.content = readMessageContent;
        commonMessage.message.msgType = 1014;
        return commonMessage.getMessage();
    }

    /**
     * Type 1104; the content gets its own id from `MessageIdUtils`, separate from the envelope
     * `msgId` set on the builder.
     */
    public Message createRTCMessage(int type, int status) {
        RTCMessageContent rtcMessageContent = new RTCMessageContent();
        // A new id is drawn on every call, so two RTC messages built this way never reuse the same
        // content id unless `getMsgId` repeats values.
        rtcMessageContent.msgid = MessageIdUtils.getMsgId();
        rtcMessageContent.status = status;
        rtcMessageContent.type = type;
        rtcMessageContent.fromNickName = UserInfoUtil.getNickName();
        rtcMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        rtcMessageContent.fromSex = UserInfoUtil.getSex();
        commonMessage.message.content = rtcMessageContent;
        commonMessage.message.msgType = 1104;
        return commonMessage.getMessage();
    }

    /**
     * Copies six fields into a fresh `RTCMessageContent` instead of storing `content`, so later
     * edits to the returned content do not touch the caller's object. The sender profile comes
     * from `content`, not from the current user.
     */
    public Message createRTCMessage(RTCMessageContent content) {
        RTCMessageContent rtcMessageContent = new RTCMessageContent();
        rtcMessageContent.msgid = content.msgid;
        rtcMessageContent.status = content.status;
        rtcMessageContent.type = content.type;
        rtcMessageContent.fromNickName = content.fromNickName;
        rtcMessageContent.fromPortrait = content.fromPortrait;
        rtcMessageContent.fromSex = content.fromSex;
        commonMessage.message.content = rtcMessageContent;
        commonMessage.message.msgType = 1104;
        return commonMessage.getMessage();
    }

    /**
     * Type 1101; nickname, portrait and sex are copied from the given RTC content, so the card
     * shows that party rather than the current user; `content` must not be null.
     */
    public Message createVoiceCallMessage(long duration, int status, RTCMessageContent content) {
        VoiceCallMessageContent voiceCallMessageContent = new VoiceCallMessageContent();
        voiceCallMessageContent.status = status;
        voiceCallMessageContent.duration = duration;
        voiceCallMessageContent.fromNickName = content.fromNickName;
        voiceCallMessageContent.fromPortrait = content.fromPortrait;
        voiceCallMessageContent.fromSex = content.fromSex;
        commonMessage.message.content = voiceCallMessageContent;
        commonMessage.message.msgType = 1101;
        return commonMessage.getMessage();
    }

    /**
     * Type 1102; built the same way as the voice call message, with the profile copied from the
     * RTC content and the call duration and status as given.
     */
    public Message createVideoCallMessage(long duration, int status, RTCMessageContent content) {
        VideoCallMessageContent videoCallMessageContent = new VideoCallMessageContent();
        videoCallMessageContent.status = status;
        videoCallMessageContent.duration = duration;
        videoCallMessageContent.fromNickName = content.fromNickName;
        videoCallMessageContent.fromPortrait = content.fromPortrait;
        videoCallMessageContent.fromSex = content.fromSex;
        commonMessage.message.content = videoCallMessageContent;
        commonMessage.message.msgType = 1102;
        return commonMessage.getMessage();
    }

    /**
     * Builds a type 1015 reply that embeds the quoted message's id, type and, for text, announce,
     * image, video and quote types, a JSON snapshot of its content. For image and video, a missing
     * decryption key is derived first so the snapshot can open the media. `quotedMsg` must be
     * non-null, and its content must be of the class its `msgType` implies, or the casts below
     * throw `ClassCastException`.
     */
    public Message createQuoteMessage(String text, int snapChat, long snapChatTime, Message quotedMsg) {
        QuoteMessageContent quoteMessageContent = new QuoteMessageContent();
        quoteMessageContent.fromNickName = UserInfoUtil.getNickName();
        quoteMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        quoteMessageContent.fromSex = UserInfoUtil.getSex();
        quoteMessageContent.text = text;
        // Id and type are copied before the switch, so even quoted types the switch does not
        // handle keep a reference to the original message.
        quoteMessageContent.msgid = quotedMsg.msgId;
        quoteMessageContent.quoteMsgType = quotedMsg.msgType;
        quoteMessageContent.snapChat = snapChat;
        quoteMessageContent.snapChatTime = snapChatTime;
        // Selects how the quoted content is embedded. Types not listed fall to the default branch
        // and leave `contentJson` unassigned.
        int msgType = quotedMsg.msgType;
        switch (msgType) {
            // Text content is serialised as is; a null content skips serialisation and leaves
            // `contentJson` unassigned.
            case 1001:
                TextMessageContent textMessageContent = ((TextMessageContent) quotedMsg.content);
                if (textMessageContent != null) {
                    quoteMessageContent.contentJson = GsonUtils.toJson(textMessageContent);
                }
                break;
            case 1105:
                AnnounceMessageContent announceMessageContent = ((AnnounceMessageContent) quotedMsg.content);
                if (announceMessageContent != null) {
                    quoteMessageContent.contentJson = GsonUtils.toJson(announceMessageContent);
                }
                break;
            // For images, a missing key is filled in place on the quoted message's own content
            // object, so `quotedMsg` keeps the derived key after this call.
            case 1002:
                ImageMessageContent content = ((ImageMessageContent) quotedMsg.content);
                if (content != null) {
                    // Both stored keys are unwrapped with the destination id taken from the
                    // session topic and the message id. This runs before the session-type check,
                    // so it also runs when the key is already present or the session type is 5.
                    String dst_id = IMUtils.getIdFromTopic(quotedMsg.sessionId);
                    String ek_dec = SignalProtocol.getInstance().decryptKey(quotedMsg.msgEphemeralKey, quotedMsg.msgId, dst_id, 1);
                    String ik_dec = SignalProtocol.getInstance().decryptKey(quotedMsg.msgIdentityKey, quotedMsg.msgId, dst_id, 1);
                    // Session type 2: when the key is empty, the branch below picks a route by
                    // whether the current user sent the quoted message. A non-empty key skips
                    // every branch and is kept.
                    if (quotedMsg.sessionType == 2 && TextUtils.isEmpty(content.decryptionKey)) {
                        // `senderId` must be non-null here, since `equals` is called on it.
                        // Messages the user sent themselves derive the key from the receiver id
                        // and message id rather than from unwrapped Signal keys.
                        if (quotedMsg.senderId.equals(UserInfoUtil.getUserId())) { // 判断是否自己发的消息
                            String[] keys = HTCryptoUtil.generateEncryptKey(quotedMsg.receiverId, quotedMsg.msgId);
                            // Requires at least two entries and takes the first, so a null result
                            // or one with a single entry leaves the key empty.
                            if (keys != null && keys.length > 1) {
                                content.decryptionKey = keys[0];
                            }
                        } else {
                             // Messages from others derive the key from the two unwrapped keys
                             // plus the sender's id.
                             content.decryptionKey = SignalProtocol.getInstance().getDecryptKey(ek_dec, ik_dec, quotedMsg.senderId);
                        }
                    } else if (quotedMsg.sessionType == 3 && TextUtils.isEmpty(content.decryptionKey)) {
                        // Session type 3 derives a group key from the unwrapped keys and
                        // `receiverId`, which for this type is passed where the other branches use
                        // a peer id.
                        content.decryptionKey = SignalProtocol.getInstance().getGroupDecryptKey(ek_dec, ik_dec, quotedMsg.receiverId);
                    } else if(quotedMsg.sessionType == 5 && TextUtils.isEmpty(content.decryptionKey)) {
                        // Session type 5 derives the key from a fixed id string and the message
                        // id; the same two-entry check as above applies.
                        String[] keys = HTCryptoUtil.generateCloudEncryptKey("999999", quotedMsg.msgId);
                        if (keys != null && keys.length > 1) {
                            content.decryptionKey = keys[0];
                        }
                    }
                    // Serialised after the key step, so the JSON includes whatever decryption key
                    // was present or derived; other session types are serialised with the key
                    // unchanged.
                    quoteMessageContent.contentJson = GsonUtils.toJson(content);
                }
                break;
            // Video follows the same key steps as the image case, applied to
            // `VideoMessageContent`, and also writes the derived key into the quoted message's
            // content.
            case 1010:
                VideoMessageContent videoMessageContent = ((VideoMessageContent) quotedMsg.content);
                if (videoMessageContent != null) {
                    String dst_id = IMUtils.getIdFromTopic(quotedMsg.sessionId);
                    String ek_dec = SignalProtocol.getInstance().decryptKey(quotedMsg.msgEphemeralKey, quotedMsg.msgId, dst_id, 1);
                    String ik_dec = SignalProtocol.getInstance().decryptKey(quotedMsg.msgIdentityKey, quotedMsg.msgId, dst_id, 1);
                    if (quotedMsg.sessionType == 2 && TextUtils.isEmpty(videoMessageContent.decryptionKey)) {
                        if (quotedMsg.senderId.equals(UserInfoUtil.getUserId())) { // 判断是否自己发的消息
                            String[] keys = HTCryptoUtil.generateEncryptKey(quotedMsg.receiverId, quotedMsg.msgId);
                            if (keys != null && keys.length > 1) {
                                videoMessageContent.decryptionKey = keys[0];
                            }
                        } else {
                            videoMessageContent.decryptionKey = SignalProtocol.getInstance().getDecryptKey(ek_dec, ik_dec, quotedMsg.senderId);
                        }
                    } else if (quotedMsg.sessionType == 3 && TextUtils.isEmpty(videoMessageContent.decryptionKey)) {
                        videoMessageContent.decryptionKey = SignalProtocol.getInstance().getGroupDecryptKey(ek_dec, ik_dec, quotedMsg.receiverId);
                    } else if(quotedMsg.sessionType == 5 && TextUtils.isEmpty(videoMessageContent.decryptionKey)) {
                        String[] keys = HTCryptoUtil.generateCloudEncryptKey("999999", quotedMsg.msgId);
                        if (keys != null && keys.length > 1) {
                            videoMessageContent.decryptionKey = keys[0];
                        }
                    }
                    quoteMessageContent.contentJson = GsonUtils.toJson(videoMessageContent);
                }
                break;
            // Quoting a quote serialises the inner `QuoteMessageContent` whole, including its own
            // `contentJson`, so nesting adds one layer of JSON per level.
            case 1015:
                QuoteMessageContent quoteMsgContent = ((QuoteMessageContent) quotedMsg.content);
                if (quoteMsgContent != null) {
                    quoteMessageContent.contentJson = GsonUtils.toJson(quoteMsgContent);
                }
                break;
            // Any other quoted type, for example a voice or file message, gets no content
            // snapshot; only its id and type travel with the quote.
            default:
                break;
        }
        // The outer type is set after the switch, so the quoted type in `quoteMsgType` and this
        // message's own type 1015 stay distinct.
        commonMessage.message.msgType = 1015;
        commonMessage.message.content = quoteMessageContent;
        return commonMessage.getMessage();
    }

    /**
     * Type 3008; stores the given user id in the content alongside the sender profile.
     */
    public Message createClearCloudMessage(String userId) {
        ClearCloudMessageContent clearCloudMessageContent = new ClearCloudMessageContent();
        clearCloudMessageContent.fromNickName = UserInfoUtil.getNickName();
        clearCloudMessageContent.fromPortrait = UserInfoUtil.getPortrait();
        clearCloudMessageContent.fromSex = UserInfoUtil.getSex();
        clearCloudMessageContent.userId = userId;
        commonMessage.message.content = clearCloudMessageContent;
        commonMessage.message.msgType = 3008;
        return commonMessage.getMessage();
    }
}
