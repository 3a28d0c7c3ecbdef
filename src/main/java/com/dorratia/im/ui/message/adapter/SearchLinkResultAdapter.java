/*
 * Binds chat-message search results in a recycler list and picks a layout from the message type:
 * msgType 1009 uses item_search_link and msgType 1001 uses item_search_link_text. Every row first
 * gets the sender's name, avatar and relative time. Text rows then render their text through
 * MoonUtils with clickable links. For each binding, a touch listener and the link callback share a
 * pair of timestamps, so a link press held past the system long-press timeout is ignored and only
 * short taps reach the LinkClickListener given to the constructor.
 */
package com.dorratia.im.ui.message.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.BaseContainerRecyclerAdapter;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.lqr.emoji.MoonUtils;

import java.util.concurrent.atomic.AtomicLong;

public class SearchLinkResultAdapter extends BaseContainerRecyclerAdapter<Message, BaseViewHolder> {

    /**
     * View-type ids, tied to their layouts in the constructor and returned by getItemViewType.
     */
    public static final int TYPE_LINK = 1;
    public static final int TYPE_LINK_TEXT = 2;

    /**
     * Receives short link taps. It may be null, and then dispatchLinkClick drops the tap.
     */
    private LinkClickListener linkClickListener;

    public SearchLinkResultAdapter(Context context,LinkClickListener linkClickListener) {
        super(context);
        this.linkClickListener = linkClickListener;
        addItemType(TYPE_LINK, R.layout.item_search_link);
        addItemType(TYPE_LINK_TEXT, R.layout.item_search_link_text);
    }

    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        // Any other msgType falls back to the base view type, and for that type convert binds only
        // the sender info.
        if (message.msgType == 1009){
            return TYPE_LINK;
        }else if (message.msgType == 1001){
            return TYPE_LINK_TEXT;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        bindSenderInfo(helper,item);
        switch (getItemViewType(helper.getLayoutPosition())){
            case TYPE_LINK:
                bindLinkContent(helper,item);
                break;
            case TYPE_LINK_TEXT:
                bindTextContent(helper, item);
                break;
        }
    }

    private void bindSenderInfo(BaseViewHolder helper, Message message){
        // Prefers the stored user profile. When none is found, it uses the nickname and portrait
        // carried on the message content, and each is null if the content itself is null.
        UserInfoResponse userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(mContext,message.senderId);
        RoundImageView avatar = helper.getView(R.id.avatar);
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(message.receivedTimestamp));
        if (userInfo != null) {
            helper.setText(R.id.tv_nickname, userInfo.getDisplayName());
            ImageLoaderUtil.loadIMHeader(userInfo.userId,userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait),avatar);
        } else {
            String fromNickName = message.content != null ? message.content.fromNickName : null;
            String fromPortrait = message.content != null ? message.content.fromPortrait : null;
            helper.setText(R.id.tv_nickname, fromNickName);
            ImageLoaderUtil.loadIMHeader(message.senderId,fromNickName, ObjectKeyUtils.getThumbnailByOriginal(fromPortrait),avatar);
        }
    }


    private void bindTextContent(BaseViewHolder helper, Message msg) {
        if (!(msg.content instanceof TextMessageContent)){
            return;
        }
        TextMessageContent textMessageContent = (TextMessageContent) msg.content;
        TextView textView = helper.getView(R.id.tv_content);
        // A fresh pair is made for each binding and captured by both lambdas below. AtomicLong
        // acts as a mutable holder because lambdas can only capture effectively final locals.
        final AtomicLong touchDownTime = new AtomicLong(0L);
        final AtomicLong touchUpTime = new AtomicLong(0L);
        textView.setOnTouchListener((v, event) -> recordTouchTime(touchDownTime, touchUpTime, v, event));

        MoonUtils.identifyFaceExpression(mContext, textView, textMessageContent.text, 0, false, (linkSpan, url) ->
                dispatchLinkClick(touchUpTime, touchDownTime, msg, linkSpan, url), ContextCompat.getColor(mContext, R.color.color_main_tone));
    }

    private static boolean recordTouchTime(AtomicLong touchDownTime, AtomicLong touchUpTime, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime.set(System.currentTimeMillis());
                break;
            case MotionEvent.ACTION_UP:
                touchUpTime.set(System.currentTimeMillis());
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the TextView still handles it and the
        // link span still gets the tap. The touch listener runs before the view's own touch
        // handling, so the up time is already set when the link callback reads it.
        return false;
    }

    private void dispatchLinkClick(AtomicLong touchUpTime, AtomicLong touchDownTime, Message msg, String linkText, String url){
        // a press held longer than the long-press timeout does not open the link
        boolean isLongClick = (touchUpTime.get() - touchDownTime.get())  > ViewConfiguration.getLongPressTimeout();
        // Example: a press down at 1000 ms and up at 1700 ms gives 700. With a 500 ms timeout that
        // counts as a long press, so no callback fires. A release at 1300 ms gives 300 and does
        // fire.
        if (!isLongClick && linkClickListener != null){
            linkClickListener.onLinkClick(url, msg);
        }
    }

    private void bindLinkContent(BaseViewHolder helper, Message item) {

    }


    /**
     * Implemented by the host to handle a tapped link. It receives the URL and the message the
     * link came from.
     */
    public interface LinkClickListener{
        void onLinkClick(String link, Message message);
    }


}
