/*
 * Binds one row per SessionListResponse: avatar, name, time, preview, unread marks and a state
 * background. Each bind looks up the newest message of the session's current list and records it
 * in shownLast. When that list is null, the recorded message is used instead. Message JSON is
 * parsed through ProtoConvertUtil and cached by msgId and type, so rebinding while scrolling
 * reuses the parsed content.
 */
package com.dorratia.im.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.BaseContainerRecyclerAdapter;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.utils.TimeAgoUtils;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.model.MessageContent;
import com.talvetra.lib_im.model.RecallMessageContent;
import com.talvetra.lib_im.utils.ProtoConvertUtil;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protobuf.IMMessage;

/**
 * Conversation rows of the messages tab: avatar, name, time and a preview of the newest message
 * (or of the draft), an unread badge (a plain dot for muted sessions, messageFlag 2), and a grey
 * background for pinned ones. The newest message is the last entry of the session's user or
 * group message list, whose content is stored JSON.
 */
public class MessageAdapter extends BaseContainerRecyclerAdapter<SessionListResponse, BaseViewHolder> {

    /**
     * Public so the presenter's tab-bar total can skip muted sessions using the same value.
     */
    public static final int MESSAGE_FLAG_MUTED = 2;

    /**
     * One red is used for the badge, the dot and the highlighted draft, mention and notice labels.
     */
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#F04B4B");

    /**
     * Previews parsed from message JSON, by msgId; a row is bound on every scroll, the JSON is
     * parsed once.
     */
    private final LruCache<String, MessageContent> contentCache = new LruCache<>(200);

    /**
     * The newest message each row showed, by session key: the list empties a row's message lists
     * when it opens the chat, and the row keeps its preview and time.
     */
    private final Map<String, MessageResponse> shownLast = new HashMap<>();

    public MessageAdapter(Context context) {
        super(context, R.layout.item_home_message);
    }

    @Override
    protected void convert(BaseViewHolder helper, SessionListResponse item) {
        if (item == null) {
            return;
        }
        bindAvatar(helper, item);
        // Falls back to the peer id when the session has no name.
        helper.setText(R.id.msg_name, TextUtils.isEmpty(item.sessionName) ? item.receiveId : item.sessionName);

        MessageResponse last = getLastMessage(item);
        if (last != null) {
            shownLast.put(item.sessionKey, last);
        } else if ((item.sessionType == 3 ? item.groupMessageList : item.userMessageList) == null) {
            last = shownLast.get(item.sessionKey);
        }
        // The row shows the later of the newest message and the draft: a message at 1000 and a
        // draft at 1500 show 1500, and a time of 0 shows nothing.
        long time = last == null ? 0 : last.createTime;
        if (item.isDraft && item.draftCreateTime > time) {
            time = item.draftCreateTime;
        }
        helper.setText(R.id.msg_time, time > 0 ? TimeAgoUtils.getFriendlyTimeSpanByNow(time) : "");
        ((TextView) helper.getView(R.id.msg_content)).setText(buildPreview(item, last));
        bindUnread(helper, item);
        helper.itemView.setBackground(rowBackground(item.isTop));
    }

    private void bindAvatar(BaseViewHolder helper, SessionListResponse item) {
        RoundImageView avatar = helper.getView(R.id.msg_avatar);
        // Only a non-empty portrait is turned into a thumbnail key; an empty one is passed on as
        // it is.
        String thumb = TextUtils.isEmpty(item.portrait) ? item.portrait : ObjectKeyUtils.getThumbnailByOriginal(item.portrait);
        if (item.sessionType == 3) {
            ImageLoaderUtil.loadGroupHeader(item.receiveId, thumb, (ImageView) avatar);
        } else {
            ImageLoaderUtil.loadIMHeader(item.receiveId, item.sessionName, thumb, avatar);
        }
    }

    private void bindUnread(BaseViewHolder helper, SessionListResponse item) {
        TextView badge = helper.getView(R.id.msg_unread);
        View dot = helper.getView(R.id.msg_unread_dot);
        boolean muted = item.messageFlag == MESSAGE_FLAG_MUTED;
        // An unread count of zero or less hides both the badge and the dot.
        if (item.unReadNum <= 0) {
            badge.setVisibility(View.GONE);
            dot.setVisibility(View.GONE);
        } else if (muted) {
            badge.setVisibility(View.GONE);
            dot.setVisibility(View.VISIBLE);
            dot.setBackground(roundRect(COLOR_HIGHLIGHT, 100));
        } else {
            dot.setVisibility(View.GONE);
            badge.setVisibility(View.VISIBLE);
            // The badge is capped: 7 shows "7", and 150 shows "99+".
            badge.setText(item.unReadNum > 99 ? "99+" : String.valueOf(item.unReadNum));
            badge.setBackground(roundRect(COLOR_HIGHLIGHT, 100));
        }
        helper.setGone(R.id.msg_muted, muted);
    }

    /**
     * Pinned rows are grey; a long-pressed row (activated) is darker until its menu closes.
     */
    private static StateListDrawable rowBackground(boolean top) {
        // A StateListDrawable uses the first state that matches, so activated wins over pressed
        // and the empty state set must come last as the default.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.parseColor("#E0E0E0")));
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#EBEBEB")));
        // A pinned row rests on light grey, any other row on white.
        drawable.addState(new int[]{}, new ColorDrawable(top ? Color.parseColor("#F5F5F5") : Color.WHITE));
        return drawable;
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Draft first, then the mention and announcement marks, then the newest message; group
     * messages from others are prefixed with the sender's name.
     */
    private CharSequence buildPreview(SessionListResponse item, MessageResponse last) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A draft with content replaces everything else, including the mention mark and the muted
        // count.
        if (item.isDraft && !TextUtils.isEmpty(item.draftContent)) {
            appendHighlighted(builder, mContext.getString(R.string.app_msg_draft));
            builder.append(item.draftContent);
            return builder;
        }
        // The mention mark shows only while something is unread; otherwise a group notice mark may
        // show.
        if (item.mention && item.unReadNum > 0) {
            appendHighlighted(builder, mContext.getString(R.string.app_msg_mention_me));
        } else if (item.groupNotify) {
            appendHighlighted(builder, mContext.getString(R.string.app_msg_group_notice));
        }
        if (last == null) {
            return builder;
        }
        MessageContent content = parseContent(last);
        String digest = digest(last, content);
        // The sender prefix is only for group messages from other users, and never for types 1103
        // and 1011.
        if (item.sessionType == 3 && content != null && !TextUtils.isEmpty(content.fromNickName)
                && !TextUtils.equals(last.senderId, UserInfoUtil.getUserId())
                && last.msgType != 1103 && last.msgType != 1011) {
            builder.append(content.fromNickName).append(": ");
        }
        builder.append(digest);
        if (item.messageFlag == MESSAGE_FLAG_MUTED && item.unReadNum > 1) {
            // Muted sessions with more than one unread get the count in front of everything, marks
            // included: 5 unread gives "[5" plus the suffix and "] ".
            builder.insert(0, "[" + item.unReadNum + mContext.getString(R.string.app_msg_count_suffix) + "] ");
        }
        return builder;
    }

    private static void appendHighlighted(SpannableStringBuilder builder, String text) {
        int start = builder.length();
        builder.append(text);
        // Exclusive bounds keep text appended after the label from taking the highlight colour.
        builder.setSpan(new ForegroundColorSpan(COLOR_HIGHLIGHT), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private String digest(MessageResponse last, MessageContent content) {
        // Type 1011 is handled before the null-content check, so a recall still shows a line when
        // its content could not be parsed.
        if (last.msgType == 1011) {
            if (TextUtils.equals(last.senderId, UserInfoUtil.getUserId())) {
                return mContext.getString(R.string.app_msg_you_recalled);
            }
            // The recalled message's sender name is preferred; otherwise the name comes from the
            // content's fromNickName, and it is empty when there is no content.
            String name = content instanceof RecallMessageContent && !TextUtils.isEmpty(((RecallMessageContent) content).recallMsgSenderName)
                    ? ((RecallMessageContent) content).recallMsgSenderName
                    : (content == null ? "" : content.fromNickName);
            return String.format(mContext.getString(R.string.app_msg_other_recalled), name == null ? "" : name);
        }
        if (content == null) {
            return "";
        }
        // The context-aware digest is tried first, and the sender-only overload is used when it
        // gives nothing.
        String text = content.digest(last.senderId, mContext);
        if (TextUtils.isEmpty(text)) {
            text = content.digest(last.senderId);
        }
        return text == null ? "" : text;
    }

    private MessageContent parseContent(MessageResponse message) {
        if (TextUtils.isEmpty(message.content)) {
            return null;
        }
        // The type is part of the key, so the same msgId stored under another type is parsed again
        // rather than served from the old entry: "m1#1001" and "m1#1011" are separate entries.
        String key = message.msgId + "#" + message.msgType;
        MessageContent cached = contentCache.get(key);
        if (cached != null) {
            return cached;
        }
        // Type numbers the protobuf enum does not know give a null result and an empty preview.
        IMMessage.MsgType type = IMMessage.MsgType.forNumber(message.msgType);
        if (type == null) {
            return null;
        }
        MessageContent content = null;
        try {
            content = ProtoConvertUtil.contentOfType(type, message.content.getBytes(), "", "",
                    message.sessionType, message.msgId, message.senderId, message.receiverId, 1);
        } catch (RuntimeException e) {
            // Unreadable content shows an empty preview rather than breaking the list.
        }
        // A message without an id is parsed on every bind, because its key would not tell it apart
        // from others.
        if (content != null && !TextUtils.isEmpty(message.msgId)) {
            contentCache.put(key, content);
        }
        return content;
    }

    /**
     * The newest message of a session: message lists are kept oldest first.
     */
    public static MessageResponse getLastMessage(SessionListResponse session) {
        List<MessageResponse> list = session.sessionType == 3 ? session.groupMessageList : session.userMessageList;
        // A null or empty list of the session's own type gives null; the other type's list is
        // never read.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Lists are oldest first, so the last index holds the newest message.
        return list.get(list.size() - 1);
    }
}
