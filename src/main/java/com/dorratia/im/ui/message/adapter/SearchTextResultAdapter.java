/*
 * Binds text search results. Each row shows the sender's name, avatar and relative time, then the
 * message text with the current keyword highlighted through MoonUtils. Plain text (msgType 1001)
 * gets no link listener, while quoted messages (msgType 1015) show a tapped link's URL in a toast.
 */
package com.dorratia.im.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.BaseContainerRecyclerAdapter;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.dbhelper.UserInfoHelper;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.model.QuoteMessageContent;
import com.talvetra.lib_im.model.TextMessageContent;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.lqr.emoji.MoonUtils;

public class SearchTextResultAdapter extends BaseContainerRecyclerAdapter<Message, BaseViewHolder> {

    /**
     * The search term applied during binding. setKeyword does not trigger a rebind, so rows
     * already on screen keep their old highlighting until the adapter is refreshed.
     */
    private String keyword;

    public SearchTextResultAdapter(Context context) {
        super(context, R.layout.item_search_msg_result);
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {
        // Uses the stored profile first. Otherwise it uses the nickname and portrait embedded in
        // the message content.
        UserInfoResponse userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(mContext,item.senderId);
        RoundImageView avatar = helper.getView(R.id.avatar);
        helper.setText(R.id.tv_time, TimeUtils.getFriendlyTimeSpanByNow(item.receivedTimestamp));
        if (userInfo != null) {
            helper.setText(R.id.tv_nickname, userInfo.getDisplayName());
            ImageLoaderUtil.loadIMHeader(userInfo.userId,userInfo.getDisplayName(), ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait),avatar);
        } else {
            helper.setText(R.id.tv_nickname, item.content.fromNickName);
            ImageLoaderUtil.loadIMHeader(item.senderId,item.content.fromNickName, ObjectKeyUtils.getThumbnailByOriginal(item.content.fromPortrait),avatar);
        }
        // Any other msgType leaves the content text untouched.
        switch (item.msgType){
            case 1001:
                TextMessageContent textMessageContent = (TextMessageContent) item.content;
                if (textMessageContent != null) {
                    // Passes no click listener, so this adapter adds no link handling for plain
                    // text results.
                    MoonUtils.identifySearchExpression(mContext, helper.getView(R.id.tv_content), textMessageContent.text, 0, 0.35f,
                            true,keyword,null, Color.parseColor("#0285E8"));
                }
                break;
            case 1015:
                QuoteMessageContent quoteMessageContent = (QuoteMessageContent) item.content;
                if (quoteMessageContent != null) {
                    MoonUtils.identifySearchExpression(mContext, helper.getView(R.id.tv_content), quoteMessageContent.text, 0, 0.35f,
                            true, keyword, new MoonUtils.IClickSpanListener() {
                                @Override
                                public void clickSpan(String linkSpan, String url) {
                                    // Shows the link URL as a short toast instead of opening it.
                                    ToastUtils.showShort(url);
                                }
                            }, Color.parseColor("#0285E8"));
                }
                break;
        }

    }
}
