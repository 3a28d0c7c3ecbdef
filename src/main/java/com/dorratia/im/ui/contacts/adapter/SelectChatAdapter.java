/*
 * Binds a chat-selection list of section titles (type 1) and session rows (type 2) to layouts
 * registered in the constructor. Each session's avatar is drawn by session type, and searchKeyword
 * is highlighted in its remark and nickname. searchKeyword is a public field that callers write
 * and that is read only during binding, so a new value appears only on rows bound after it
 * changes.
 */
package com.dorratia.im.ui.contacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.bean.SelectChatBean;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.net.http.response.SessionListResponse;
import com.dorratia.im.R;
import com.lqr.emoji.MoonUtils;

import java.util.List;

public class SelectChatAdapter extends BaseMultiItemQuickAdapter<SelectChatBean, BaseViewHolder> {

    private Context context;

    /**
     * Empty by default, which makes the nickname check below accept any non-empty nickname.
     */
    public String searchKeyword = "";

    public SelectChatAdapter(Context context, List<SelectChatBean> data) {
        super(data);
        this.context = context;
        addItemType(1, R.layout.select_chat_title_item);
        addItemType(2, R.layout.select_chat_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, SelectChatBean item) {

        // Items of any other type bind nothing.
        switch (item.type) {
            case 1:
                convertTitle(holder, item);
                break;
            case 2:
                convertSession(holder, item);
                break;
        }
    }

    private void convertTitle(BaseViewHolder holder, SelectChatBean item) {
        holder.setText(R.id.tv_title, item.title);
    }

    private void convertSession(BaseViewHolder holder, SelectChatBean item) {
        SessionListResponse session = item.session;
        // Returns before touching any view when the item carries no session.
        if (session == null) {
            return;
        }
        RoundImageView iv_avatar = holder.getView(R.id.iv_avatar);
        TextView remarkname = holder.getView(R.id.tv_remark_name);
        TextView nickname = holder.getView(R.id.tv_nickname);
        // Type 3 sessions get a group avatar, and types 2 and 5 a user avatar keyed by receiveId
        // and named by sessionName.
        if (session.sessionType == 3) {
            ImageLoaderUtil.loadGroupHeader(session.receiveId, session.portrait, iv_avatar);
        } else if (session.sessionType == 2 || session.sessionType == 5) {
            ImageLoaderUtil.loadIMHeader(session.receiveId, session.sessionName, session.portrait, iv_avatar);
        }

        // The remark text is written with keyword matches highlighted when it is non-empty,
        // and cleared otherwise.
        if (!TextUtils.isEmpty(item.remarkname)) {
            MoonUtils.identifySearchExpression(context, remarkname, item.remarkname, 0, 0.35f, true, searchKeyword, null, Color.parseColor("#0285E8"));
        } else {
            remarkname.setText("");
        }
        // String.contains is case-sensitive: keyword "Bo" matches nickname "Bob" but not "bob", so
        // the line for "bob" is hidden.
        if (!TextUtils.isEmpty(item.nickname) && item.nickname.contains(searchKeyword)) {
            MoonUtils.identifySearchExpression(context, nickname, context.getString(R.string.nickname)
                            + ": " + item.nickname,
                    0, 0.35f, true, searchKeyword, null, Color.parseColor("#0285E8"));
            nickname.setVisibility(View.VISIBLE);
        } else {
            nickname.setVisibility(View.GONE);
        }
    }
}
